/*
 * Stand-in for the Google Mobile Ads SDK (no registry here serves it, and no ad service exists):
 * the banner, an empty frame (so it takes no room) that takes its settings and a request and never
 * shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/**
	 * With no ad service nothing loads, and no listener is called.
	 */
	public void loadAd(AdRequest request) {
	}
}
