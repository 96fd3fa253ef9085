/*
 * Shows the favorite images as a grid of thumbnails and opens a full-screen picture dialog for the
 * tapped entry. From the dialog the user can toggle the favorite star, copy the image asset into
 * the Download folder and register it with the media store, or set it as wallpaper.
 * refreshImageList reloads the list from MainApplication.dbHelper, rebuilds the grid adapter and
 * starts BitmapLoadTask, and the dialog's dismiss listener calls it again only when the star was
 * tapped. nCurrentImageIndex, set by the grid click, picks the entry that every dialog action
 * reads from images. An interstitial ad is loaded at creation, reloaded after it fails or closes,
 * and shown on every second wallpaper set.
 */
package com.jalritix.simplicity;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalritix.simplicity.data.ImageData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Keeps a static reference to the most recently created instance so other screens can reach
 * refreshScreen, refreshImageList or showInterstitialAd.
 */
public class FavoritesActivity extends Activity {
    
	private static final String interstitialKey = "ca-app-pub-0000000000000000/0000000000";
	private InterstitialAd interstitialAd;
	
	private static final int DLG_PICTURE = 1;
	private static final int THUMBNAIL_SIZE = 50;
	/**
	 * Position in images of the picture in the dialog; the grid click sets it before showDialog so
	 * onCreateDialog and all button handlers read the same entry.
	 */
	private int nCurrentImageIndex = 0;
	/**
	 * Size of images at the last refresh; the recycle loops use it as the bound over
	 * mImageBitmaps, so it must equal that array's length.
	 */
	private int nFavoriteCount = 0;
	private LayoutInflater mInflater;
	/**
	 * One slot per favorite, filled by BitmapLoadTask with downsampled decodes; null slots are
	 * skipped when recycling.
	 */
	private Bitmap[] mImageBitmaps;
	private ArrayList<ImageData> images;
	private GridView gridImageList;
	private ImageView ivStar;
	private ImageArrayAdapter gridAdapter;
	/**
	 * Scaled bitmap for the open dialog; it is recycled before a new one loads, on dismiss and in
	 * onDestroy.
	 */
	private Bitmap mPictureBitmap;
	private static FavoritesActivity mInstance = null;
	/**
	 * Cleared on each grid click and set when the star is tapped; it decides whether dismissing
	 * the dialog reloads the list.
	 */
	private boolean bChangeFavImage = false;
    /**
     * In-memory count of wallpaper sets that alternates between 0 and 1; it is separate from the
     * COUNTADS preference.
     */
    private int countAds = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.favorites_view);
        mInstance = this;
        // Must run before refreshImageList, which sets the adapter on the grid view found here.
        initLayout();
        refreshImageList();
        initInterstitialAds();
    }
	
	/**
	 * Makes the grid redraw from its data; it does nothing if no adapter has been built yet.
	 */
	public void refreshScreen() {
        if(gridAdapter!=null)
        gridAdapter.notifyDataSetInvalidated();
    }
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the count from the last refresh, which matches the current array's length.
        for (int i = 0; i < nFavoriteCount; i++) {
			if (mImageBitmaps[i] != null) {
				mImageBitmaps[i].recycle();
			}
		}
		if (mPictureBitmap != null) {
			mPictureBitmap.recycle();
			mPictureBitmap = null;
		}
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {

        Log.i("Test", "FavoritesActivity BACK_KEY");

        // Asks MainActivity to show its exit prompt, then still returns the default handling, so
        // the back key also acts as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity.getInstance().showExitApp2();
        }
        return super.onKeyDown(keyCode, e);
    }
	
	public static FavoritesActivity getInstance(){
	    return mInstance;
	}
	
	private void initLayout() {
		mInflater = getLayoutInflater();
		gridImageList = (GridView) findViewById(R.id.gridImageList);
		
	}
	
	public void refreshImageList() {
		// Must run before nFavoriteCount and mImageBitmaps are replaced, because it walks the old
		// array by the old count.
		freeBitmaps();
		images = MainApplication.dbHelper.getFavoriteList();
		nFavoriteCount = images.size();
		mImageBitmaps = new Bitmap[nFavoriteCount];
		
		gridAdapter = new ImageArrayAdapter(this, images);
        gridImageList.setAdapter(gridAdapter);
		
		gridImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
				nCurrentImageIndex = position;
				// A fresh dialog starts with no star change, so a dismiss without tapping the star
				// skips the reload.
				bChangeFavImage = false;
				showDialog(DLG_PICTURE);
			}
		});
		
		// Started only after the array is sized to the new list, since the task writes into it by
		// index.
		new BitmapLoadTask().execute();
	}
	
	private void freeBitmaps() {
		for (int i = 0; i < nFavoriteCount; i++) {
			if (mImageBitmaps[i] != null) {
				mImageBitmaps[i].recycle();
				mImageBitmaps[i] = null;
			}
		}
	}
	
	/**
	 * Returns the larger of the height and width ratios rounded, or 1 when the image already fits.
	 * Example: a 200x100 image with a 50x25 request gives ratios 4 and 4, so 4.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int nSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			nSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return nSampleSize;
	}
	
	/**
	 * Builds the picture dialog each time it is requested, because the dismiss listener calls
	 * removeDialog; this way the content follows the current nCurrentImageIndex.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater inflater =  (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (id) {
		case DLG_PICTURE:
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
			final View pictureView = inflater.inflate( R.layout.picture_dialog, null);
			// Must come before the image view is filled, since it replaces mPictureBitmap.
			loadPictureBitmap();

			final ImageView ivPicture = (ImageView) pictureView.findViewById(R.id.ivPicture);
			ivPicture.setImageBitmap(mPictureBitmap);
			ivStar = (ImageView) pictureView.findViewById(R.id.ivStar);
			// The star starts filled regardless of the entry; the click handler reads the stars
			// value to decide which way to toggle.
			ivStar.setImageResource(R.drawable.yellow_star);
			ivStar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					bChangeFavImage = true;
					// Stars 0 marks the entry a favorite and inserts its row; any other value
					// clears it and deletes the row. The database changes at once, while the grid
					// reloads only on dismiss.
					if (images.get(nCurrentImageIndex).getStars() == 0) {
						ivStar.setImageResource(R.drawable.yellow_star);
						images.get(nCurrentImageIndex).setStars(1);
						MainApplication.dbHelper.insertFavorite(images.get(nCurrentImageIndex).getId());
					} else {
						ivStar.setImageResource(R.drawable.white_star);
						images.get(nCurrentImageIndex).setStars(0);
						MainApplication.dbHelper.deleteFavorite(images.get(nCurrentImageIndex).getId());
					}
				}
			});
			
			ImageView ivBackground = (ImageView) pictureView.findViewById(R.id.ivBackground);
			// Tapping the background closes the dialog, which runs the dismiss listener below.
			ivBackground.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(DLG_PICTURE);
				}
			});
			
			final Button btnSaveImage = (Button) pictureView.findViewById(R.id.btnSaveImage);
			btnSaveImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { 
                	// The saved file takes the asset's path as its name under the Download folder;
                	// an existing file of that name is deleted first so the copy starts fresh.
                	String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
                	File folder = new File(extStorageDirectory);
                	if (!folder.exists()) {
                		folder.mkdir();
            		}
                	String fileName = extStorageDirectory + "/" + images.get(nCurrentImageIndex).getPath();
                	File file = new File(fileName);
                	if (file.exists()) {
                		file.delete();
                	}
                	
                	// The streams are also closed when the copy fails.
                	try (InputStream inputStream = getApplication().getAssets().open("images/" + images.get(nCurrentImageIndex).getPath());
							OutputStream outputStream = new FileOutputStream(fileName)) {
						// Copies in 1 KB chunks until read returns -1 at the end of the asset.
						byte[] nBuf = new byte[1024];
						int nCount;
						while ((nCount = inputStream.read(nBuf)) != -1) {
							outputStream.write(nBuf, 0, nCount);
						}
						inputStream.close();
						outputStream.flush();
						outputStream.close();
						
						// Adds a media store row whose DATA column points at the new file, so
						// gallery apps can list it.
						Uri outputFileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, fileName);
						values.put(MediaStore.Images.Media.DISPLAY_NAME, images.get(nCurrentImageIndex).getPath());
						values.put(MediaStore.Images.Media.TITLE, images.get(nCurrentImageIndex).getPath());
						getContentResolver().insert(outputFileUri, values);
						
						Toast.makeText(FavoritesActivity.this, "Success to save image", Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
						// Removes a partly written file when the copy fails.
						file.delete();
						Toast.makeText(FavoritesActivity.this, "Failed to save image", Toast.LENGTH_SHORT).show();
					}
			    }
			});

			TextView tvName = (TextView) pictureView.findViewById(R.id.tvName);
			tvName.setText(images.get(nCurrentImageIndex).getName());
			
			TextView tvDesc = (TextView) pictureView.findViewById(R.id.tvDesc);
			tvDesc.setText(images.get(nCurrentImageIndex).getDesc());
			
			final Button btnSetWallpaper = (Button) pictureView.findViewById(R.id.btnSetWallpaper);
			btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { 
                	try {
                		WallpaperManager wpm = WallpaperManager.getInstance(FavoritesActivity.this);
                		// Below Honeycomb the picture is first scaled to the full display size;
                		// the scaled bitmap replaces mPictureBitmap, so the dismiss listener
                		// recycles that one.
                		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                			DisplayMetrics dm = new DisplayMetrics();
                			getWindowManager().getDefaultDisplay().getMetrics(dm);
                			mPictureBitmap = Bitmap.createScaledBitmap(mPictureBitmap, dm.widthPixels, dm.heightPixels, false);
                		}
                		wpm.setBitmap(mPictureBitmap);
                		Toast.makeText(FavoritesActivity.this, "Background set", Toast.LENGTH_SHORT).show();
                        // show an interstitial on every second wallpaper change
                        if(countAds == 1) {
                            showInterstitialAd();
                            // Trace: the first set moves countAds from 0 to 1, the second shows
                            // the ad and returns it to 0.
                            countAds = 0;
                        } else {
                            countAds++;
                        }
                	} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(FavoritesActivity.this, "Failed to set background", Toast.LENGTH_SHORT).show();
					}
			    }
			});
			
			dialog.setContentView(pictureView);
			// A transparent color, so the dialog has no visible window background.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(true);
			// Recycles the picture, removes the dialog so the next showDialog rebuilds it, and
			// reloads the list only when the star was tapped.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (mPictureBitmap != null) {
						mPictureBitmap.recycle();
						mPictureBitmap = null;
					}
					removeDialog(DLG_PICTURE);
					if (bChangeFavImage) {
						refreshImageList();
					}
				}
			});
			// The dialog is shown here as well as returned to the framework.
			dialog.show();
			return dialog;
		}
		// Any id other than DLG_PICTURE has no dialog.
		return null;
	}
	
	/**
	 * Decodes the whole asset, then scales it to the display's shorter side in width with the
	 * height keeping the aspect ratio. Example: on a 720x1280 display a 1000x800 image becomes 720
	 * by 720*800/1000 = 576. If opening the asset fails, mPictureBitmap stays null.
	 */
	private void loadPictureBitmap() {
		if (mPictureBitmap != null) {
			mPictureBitmap.recycle();
			mPictureBitmap = null;
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		try {
			InputStream inputStream = getApplication().getAssets().open("images/" + images.get(nCurrentImageIndex).getPath());
			mPictureBitmap = BitmapFactory.decodeStream(inputStream);
			int widthPixels;
			if (dm.widthPixels < dm.heightPixels) {
				widthPixels = dm.widthPixels;
			} else {
				widthPixels = dm.heightPixels;
			}
			// The multiplication comes before the integer division, so the height is not truncated
			// to a ratio of 0 or 1 first.
			mPictureBitmap = Bitmap.createScaledBitmap(mPictureBitmap, widthPixels, widthPixels * mPictureBitmap.getHeight() / mPictureBitmap.getWidth(), false);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Grid adapter whose thumbnails come from ImageLoader via an assets URI, not from
     * mImageBitmaps; recycled cell views are reused and only their image and name are rebound.
     */
    class ImageArrayAdapter extends ArrayAdapter<ImageData> {
        ImageLoader mImageLoader = ImageLoader.getInstance();

        public ImageArrayAdapter(Context context, ArrayList<ImageData> images) {
            super(context, 0, images);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.favorite_list_item, parent, false);
            }

            ImageData image = getItem(position);

            final ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            TextView tvName = (TextView)view.findViewById(R.id.tvName);

            mImageLoader.displayImage("assets://images/" + images.get(position).getPath(), ivPhoto);
            tvName.setText(image.getName());

            return view;
        }
    }
	
	/**
	 * Fills mImageBitmaps off the UI thread with a two-pass decode: the first pass reads only the
	 * bounds, the second decodes with the computed sample size.
	 */
	class BitmapLoadTask extends AsyncTask<String, String, String> {

		String errorMsg = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			for (int i = 10; i < images.size(); i++) {
				if (mImageBitmaps[i] == null) {
					try {
						InputStream inputStream = getApplication().getAssets().open("images/" + images.get(i).getPath());
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(inputStream, null, options);
						// The requested height keeps the image's aspect at a 50-pixel width.
						// Example: 400x300 gives 50*300/400 = 37.
						options.inSampleSize = calculateInSampleSize(options, THUMBNAIL_SIZE, THUMBNAIL_SIZE * options.outHeight / options.outWidth);
						options.inJustDecodeBounds = false;
						// The bounds decode has read the stream, so it is rewound for the second one.
						inputStream.reset();
						mImageBitmaps[i] = BitmapFactory.decodeStream(inputStream, null, options);
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
		}
	}

    /**
     * Reads the persisted ad counter, 0 when the preference was never written.
     */
    private int getCountAds() {
        SharedPreferences spp = PreferenceManager.getDefaultSharedPreferences(this);
        return spp.getInt("COUNTADS", 0);
    }

    private void setCountAds(int num) {
        SharedPreferences spe = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = spe.edit();
        editor.putInt("COUNTADS", num);
        // commit writes the value to storage before it returns.
        editor.commit();
    }

    private void showNextLevelAds() {
    }

	private void requestAds() {
		AdRequest adRequest = new AdRequest.Builder()
		.build();

		// Loading is asynchronous; the outcome arrives through the listener set in
		// initInterstitialAds.
		this.interstitialAd.loadAd(adRequest);
	}

	/**
	 * The listener requests a new ad after a failure and after each close, so an ad can be ready
	 * for the next show.
	 */
	private void initInterstitialAds() {
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(interstitialKey);

		this.interstitialAd.setAdListener(new AdIDListener(this){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.e("interstitialAd","onAdLoaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Retries at once after each failed load.
				requestAds();
				Log.e("interstitialAd","onAdFailedToLoad");
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Log.e("interstitialAd","onAdOpened");
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				requestAds();
                showNextLevelAds();
				Log.e("interstitialAd","onAdClosed");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				Log.e("interstitialAd","onAdLeftApplication");
			}
		});

		this.requestAds();
	}

	/**
	 * Shows the ad only if a load has finished; otherwise it logs and skips.
	 */
	public void showInterstitialAd() {
		if(interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			Log.e("interstitialAd", "Interstitial ad was not ready to be shown.");
			showNextLevelAds();
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle to MainActivity's startAppAd, so MainActivity.getInstance must
        // already return an instance here and in onResume.
        MainActivity.getInstance().startAppAd.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.getInstance().startAppAd.onResume();
    }
}
