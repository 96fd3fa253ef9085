package com.jalritix.simplicity;

import android.app.Application;

import com.jalritix.simplicity.db.MyDBHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

/**
 * Opens the image database, copying it from R.raw.images on first start, and readies the image
 * loader that every grid uses for its thumbnails.
 */
public class MainApplication extends Application {

	public static MyDBHelper dbHelper;

	@Override
	public void onCreate() {
		super.onCreate();

		dbHelper = new MyDBHelper(getApplicationContext());
		try {
			dbHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		dbHelper.openDataBase();

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
