/*
 * Stand-in for the Google Mobile Ads SDK (no registry here serves it, and no ad service exists):
 * the ad events that the app's listeners override. Nothing here ever fires them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
