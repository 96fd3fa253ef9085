/*
 * Stand-in for the StartApp SDK (no registry here serves it, and no ad service exists): the ad
 * object that follows the activity's pause, resume and back press, and that has no ad to show.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}

	public void showAd(AdDisplayListener listener) {
		listener.adNotDisplayed(new Ad());
	}
}
