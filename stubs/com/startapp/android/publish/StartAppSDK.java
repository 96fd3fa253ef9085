/*
 * Stand-in for the StartApp SDK (no registry here serves it, and no ad service exists): its set-up
 * call, which has nothing to set up here.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
