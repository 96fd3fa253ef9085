/*
 * Keeps one shared banner AdView in static fields and moves it between LinearLayout containers,
 * remembering the current container and a main-menu fallback.
 */
package com.jalritix.simplicity;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdManager {
	
	private  static AdManager _instance;
	public static AdView adviewLayout;
	public static LinearLayout parentview;
	
	public static synchronized AdManager getInstance() {
        if(_instance == null) {
            _instance =new AdManager();
        }
        return _instance;
    }

	
	private AdManager(){};
	
	/**
	 * Replaces any earlier AdView with a new one and starts loading it; this must run before
	 * addtoParent, which reads adviewLayout.
	 */
	public static void initAdManager(Activity act, AdSize sizetype, String adunitid) {
		adviewLayout = new AdView(act, sizetype, adunitid);
		
		AdRequest re = new AdRequest();
		 adviewLayout.loadAd(re);
		
	}
	
	public static void addtoParent(LinearLayout parent) {
		// Fall back to the main menu container when no parent has been tracked yet
		if (parentview == null)
			parentview = mainmenuad;
		if (parentview != null && parent != null) {
			parentview.removeAllViews();
			// The AdView's own parent is emptied as well, because Android refuses to add a view
			// that still has a parent.
			parentview=  (LinearLayout) adviewLayout.getParent();
			if (parentview != null)
				parentview.removeAllViews();
			parent.addView(adviewLayout);
			parentview = parent;
		}
	}
	
	public static LinearLayout mainmenuad;
	
	/**
	 * Sets both the current container and the fallback that addtoParent uses when parentview is
	 * null.
	 */
	public static void setAdview(LinearLayout adview) {
		parentview = adview;
		mainmenuad = adview;
	}

}
