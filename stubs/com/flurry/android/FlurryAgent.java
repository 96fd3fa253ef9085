/*
 * Stand-in for the Flurry analytics SDK (no registry here serves it, and no analytics service
 * exists): the session calls, which report nothing.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	public static void setContinueSessionMillis(long millis) {
	}

	public static void onStartSession(Context context) {
	}

	public static void onEndSession(Context context) {
	}
}
