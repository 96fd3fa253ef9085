/*
 * Holds one banner AdView in static fields and moves it between LinearLayouts. initAdManager
 * builds the view and starts loading it, setAdview records a default layout, and addtoParent
 * reattaches the banner to the layout that should show it. Instances come from a lazy synchronized
 * singleton, though all the state is static.
 */
package com.jalritix.simplicity;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdIDManager {
	private static AdIDManager _instance = null;
	public static AdView adviewLayout;
	public static LinearLayout parentview;
	public static LinearLayout mainmenuad;
	public static synchronized AdIDManager getInstance()
	{
		if(_instance == null)
		{
			_instance = new AdIDManager();
		}
		
		return _instance;
	}
	private AdIDManager()
	{
		
	}
	
	/**
	 * Must run before addtoParent, which dereferences adviewLayout. Each call replaces the
	 * previous view and starts a fresh request.
	 */
	public static void initAdManager(Activity act, AdSize sizeAd,  String key){
		
		adviewLayout = new AdView(act);
		adviewLayout.setAdUnitId(key);
		adviewLayout.setAdSize(sizeAd);
		adviewLayout.setAdListener(new AdIDListener(act));
		AdRequest adRequest_banner = new AdRequest.Builder()
			.build();

	// Start loading the ad in the background.
		adviewLayout.loadAd(adRequest_banner);
	}
	public static void addtoParent(LinearLayout parent){
		// With no current parent, the layout given to setAdview is used; if that is also null,
		// nothing moves.
		if (parentview == null )
			parentview = mainmenuad;
		if ((parentview!= null) && (parent !=null)){						
			parentview.removeAllViews();
			// The banner's actual parent is cleared as well, because a view that still has a
			// parent cannot be added to another one.
			parentview = (LinearLayout)adviewLayout.getParent();
			if (parentview != null)
				parentview.removeAllViews();
			parent.addView(adviewLayout);
			parentview = parent;
		}
	}
	public static void setAdview(LinearLayout adview){
		parentview = adview;
		mainmenuad = adview;
	}

}
