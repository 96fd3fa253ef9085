/*
 * Stand-in for the StartApp SDK (no registry here serves it, and no ad service exists): what
 * StartAppAd.showAd tells its caller.
 */
package com.startapp.android.publish;

public interface AdDisplayListener {

	void adHidden(Ad ad);

	void adDisplayed(Ad ad);

	void adClicked(Ad ad);

	void adNotDisplayed(Ad ad);
}
