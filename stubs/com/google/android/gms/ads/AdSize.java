/*
 * Stand-in for the Google Mobile Ads SDK (no registry here serves it, and no ad service exists):
 * the banner size the app asks for.
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
