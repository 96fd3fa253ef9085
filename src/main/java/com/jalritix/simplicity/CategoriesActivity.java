/*
 * Shows every image from the database as a grid of thumbnails and opens a full-screen dialog for
 * the tapped image. In the dialog the user can toggle the image as a favourite, set it as
 * wallpaper or save a copy to external storage. A tap stores the grid position in
 * nCurrentImageIndex, which the dialog and all its handlers read; the dialog is removed on
 * dismiss, so the next tap builds it anew for the new image. An interstitial ad is loaded at
 * creation, requested again after each close or failure, and shown after every second successful
 * wallpaper change.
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
import android.view.Window;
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

public class CategoriesActivity extends Activity {

	private static final int DLG_PICTURE = 1;
	private static final int THUMBNAIL_SIZE = 50;
	/**
	 * Set in onCreate so other screens can reach this activity through getInstance; null until
	 * then.
	 */
	private static CategoriesActivity mInstance;
	private ArrayList<ImageData> images;
	private ImageArrayAdapter gridAdapter;
	private GridView gridImageList;
	private LayoutInflater mInflater;

	/**
	 * Size of the thumbnail array. The loader indexes it by list position, so the list must hold
	 * no more entries than this.
	 */
	private static final int MAX_IMAGE_COUNT = 329;
	/**
	 * Position of the last tapped grid item; the dialog and its buttons all act on images.get of
	 * this index.
	 */
	private int nCurrentImageIndex = 0;
	private Bitmap mPictureBitmap;
	private Bitmap[] mImageBitmaps = new Bitmap[MAX_IMAGE_COUNT];

	private ImageView ivStar;
	/**
	 * Set when the star is tapped while the dialog is open, so that dismissing the dialog
	 * refreshes the favourites screen.
	 */
	private boolean bChangeFavImage = false;

	private InterstitialAd interstitialAd;
	private static final String interstitialKey = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Counts successful wallpaper changes since the last interstitial; it is kept only in memory.
	 */
	private int countAds = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categories_view);
		mInstance = this;
		initLayout();

		initInterstitialAds();

	}

	@Override
	public boolean onKeyDown(int keyDown, KeyEvent keyEvent) {
		Log.i("Test", "CategoriesActivity BACK_KEY");
		switch (keyDown) {
		case KeyEvent.KEYCODE_BACK:
			// The back key asks MainActivity for its exit prompt, and the event still goes on to
			// the default handling afterwards.
			MainActivity.getInstance().showExitApp2();
			break;
		}
		return super.onKeyDown(keyDown, keyEvent);
	}

	public void refreshScreen() {
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetInvalidated();
		}
	}

	public static CategoriesActivity getInstance() {
		return mInstance;
	}

	private void initLayout() {
		mInflater = getLayoutInflater();
		gridImageList = (GridView) findViewById(R.id.gridImageList);

		// The same list backs both the adapter and the click handler, so grid positions are
		// indices into images.
		images = MainApplication.dbHelper.getImageList();
		gridAdapter = new ImageArrayAdapter(CategoriesActivity.this, images);
		gridImageList.setAdapter(gridAdapter);
		gridImageList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int nPosition, long id) {
						nCurrentImageIndex = nPosition;
						// The favourite flag is read from the database on each tap, so the star
						// shows the stored value. The change flag is reset for the new dialog.
						int nFav = MainApplication.dbHelper
								.getFavById(images.get(nCurrentImageIndex)
										.getId());
						images.get(nCurrentImageIndex).setStars(nFav);
						bChangeFavImage = false;
						showDialog(DLG_PICTURE);
					}
				});

		new BitmapLoadTask().execute();
	}

	/**
	 * Grid adapter that inflates one row layout per cell, reusing convertView when one is given,
	 * and has the image loader fetch the picture from the assets images folder.
	 */
	class ImageArrayAdapter extends ArrayAdapter<ImageData> {
		ImageLoader mImageLoader = ImageLoader.getInstance();

		public ImageArrayAdapter(Context context, ArrayList<ImageData> list) {
			super(context, 0, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mainview = convertView;
			if (mainview == null) {
				mainview = mInflater.inflate(R.layout.image_list_row, parent,
						false);
			}

			ImageData image = getItem(position);

			ImageView ivPhoto = (ImageView) mainview
					.findViewById(R.id.ivPhoto);
			TextView tvName = (TextView) mainview.findViewById(R.id.tvName);
			// Reads the path from the activity's images list at the same position as getItem.
			mImageLoader.displayImage("assets://images/" + images.get(position).getPath(), ivPhoto);
			tvName.setText(image.getName());

			return mainview;
		}
	}

	/**
	 * Decodes down-sampled thumbnails into mImageBitmaps in the background. It starts at position
	 * 10 and skips slots that are already filled; a failure on one file is printed and the loop
	 * goes on.
	 */
	class BitmapLoadTask extends AsyncTask<String, String, String> {

		String errorMsg = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			for (int i = 10; i < images.size(); i++) {
				if (mImageBitmaps[i] != null)
					continue;
				try {
					InputStream is = getApplication().getAssets().open(
							"images/" + images.get(i).getPath());
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass reads only the dimensions and allocates no pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, options);

					// The target is 50 px wide, with the height scaled to keep the aspect ratio.
					// For a 1000x2000 image the target is 50x100, so both ratios are 20 and the
					// sample size is 20.
					options.inSampleSize = calculateInSampleSize(options,
							THUMBNAIL_SIZE, options.outHeight * THUMBNAIL_SIZE
							/ options.outWidth);
					options.inJustDecodeBounds = false;
					// The bounds decode has read the stream, so it is rewound for the second one.
					is.reset();
					mImageBitmaps[i] = BitmapFactory.decodeStream(is, null, options);

					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
		}
	}

	/**
	 * Returns the smaller of the two rounded ratios of actual to requested size, or 1 when the
	 * image already fits. For 800x600 against 100x100, the ratios are 8 and 6, giving 6.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = Math.round((float) height
					/ (float) reqHeight);
			final int halfWidth = Math.round((float) width / (float) reqWidth);

			if (halfHeight < halfWidth) {
				inSampleSize = halfHeight;
			} else {
				inSampleSize = halfWidth;
			}
		}

		return inSampleSize;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Recycles each decoded thumbnail and the dialog picture, so their pixel memory is freed
		// when the activity goes away.
		for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
			if (mImageBitmaps[i] != null) {
				mImageBitmaps[i].recycle();
				mImageBitmaps[i] = null;
			}
		}

		if (mPictureBitmap != null) {
			mPictureBitmap.recycle();
			mPictureBitmap = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int nDlgId) {
		Context mContext = getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Dialog dlg = null;

		switch (nDlgId) {
		case DLG_PICTURE:

			// Full-screen theme without a title bar.
			dlg = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);

			View pictureView = inflater.inflate(R.layout.picture_dialog, null);

			// Must run before the image view is set, since it replaces mPictureBitmap with the
			// picture for the current index.
			loadPictureBitmap();

			ImageView ivPicture = (ImageView) pictureView
					.findViewById(R.id.ivPicture);
			ivPicture.setImageBitmap(mPictureBitmap);

			ivStar = (ImageView) pictureView.findViewById(R.id.ivStar);

			// A stars value of 1 marks a favourite; any other value shows the white star.
			if (images.get(nCurrentImageIndex).getStars() == 1) {
				ivStar.setImageResource(R.drawable.yellow_star);
			} else {
				ivStar.setImageResource(R.drawable.white_star);
			}

			ivStar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					bChangeFavImage = true;

					// Toggles the flag between 0 and 1 and writes the change to the database at
					// once, keeping the cached flag and the table in step.
					if (images.get(nCurrentImageIndex).getStars() == 0) {
						ivStar.setImageResource(R.drawable.yellow_star);
						images.get(nCurrentImageIndex).setStars(1);

						MainApplication.dbHelper
								.insertFavorite(images.get(nCurrentImageIndex)
										.getId());

					} else {
						ivStar.setImageResource(R.drawable.white_star);
						images.get(nCurrentImageIndex).setStars(0);

						MainApplication.dbHelper
								.deleteFavorite(images.get(nCurrentImageIndex)
										.getId());
					}
				}
			});

			ImageView ivBackground = (ImageView) pictureView
					.findViewById(R.id.ivBackground);
			// Tapping the background closes the dialog, which runs the dismiss handler below.
			ivBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DLG_PICTURE);
				}
			});

			Button btnSetWallpaper = (Button) pictureView
					.findViewById(R.id.btnSetWallpaper);
			btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						WallpaperManager wpm = WallpaperManager
								.getInstance(CategoriesActivity.this);

						// Before Honeycomb the picture is first scaled to the exact screen size in
						// pixels; newer versions pass it on unchanged.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									dm);
							mPictureBitmap = Bitmap.createScaledBitmap(
									mPictureBitmap, dm.widthPixels,
									dm.heightPixels, false);
						}

						wpm.setBitmap(mPictureBitmap);

						Toast.makeText(CategoriesActivity.this,
								"Background set", Toast.LENGTH_SHORT).show();
						// An interstitial is shown on every second successful change. The first
						// change sets countAds to 1; the second sees 1, shows the ad and resets
						// the count to 0. A failed set is not counted.
						if (countAds == 1) {
							showInterstitialAd();
							countAds = 0;
						}else
							countAds++;
						
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(CategoriesActivity.this,
								"Failed to set background", Toast.LENGTH_SHORT).show();
					}
				}
			});

			Button btnSaveImage = (Button) pictureView
					.findViewById(R.id.btnSaveImage);
			btnSaveImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Saves into the Download folder of external storage and creates that folder
                    // if it is absent. If the folder cannot be made, opening the output throws and
                    // the catch branch reports the failure.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
                    File fParent = new File(path);
                    if(!fParent.exists())
                    	fParent.mkdir();
                    
					final String fullPath = path + "/" + images.get(nCurrentImageIndex).getPath();
					File file = new File(fullPath);
					// An existing file with the same name is replaced.
					if (file.exists())
						file.delete();

					// The streams are also closed when the copy fails.
					try (InputStream in = getApplication().getAssets().open(
								"images/" + images.get(nCurrentImageIndex).getPath());
							OutputStream out = new FileOutputStream(fullPath)) {

						// Copies the asset byte for byte in 1 KB chunks until read returns -1.
						byte[] buf = new byte[1024];
						int length;
						while ((length = in.read(buf)) != -1) {
							out.write(buf, 0, length);
						}
						in.close();
						out.flush();
						out.close();

						// Registers the saved file in the media store under its path, with the
						// asset file name as display name and title.
						Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						ContentValues contentValues = new ContentValues();
						contentValues.put(MediaStore.Images.Media.DATA, fullPath);
						contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, images.get(nCurrentImageIndex).getPath());
						contentValues.put(MediaStore.MediaColumns.TITLE, images.get(nCurrentImageIndex).getPath());
						getContentResolver().insert(contentUri, contentValues);

						Toast.makeText(CategoriesActivity.this,
								"Success to save image", Toast.LENGTH_SHORT)
								.show();
					} catch (IOException e) {
						e.printStackTrace(); 
						// Removes a partly written file, so no truncated image is left behind.
						file.delete();
						Toast.makeText(CategoriesActivity.this,
								"Failed to save image", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			TextView tvName = (TextView)pictureView.findViewById(R.id.tvName);
			tvName.setText(images.get(nCurrentImageIndex).getName());
			TextView tvDesc = (TextView)pictureView.findViewById(R.id.tvDesc);
			tvDesc.setText(images.get(nCurrentImageIndex).getDesc());
			
			dlg.setContentView(pictureView);
			// A transparent window background, so only the dialog content is visible.
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dlg.setCancelable(true);
			// Recycles the large picture and removes the managed dialog, so the next showDialog
			// calls onCreateDialog again for the new index. It also refreshes the favourites list
			// if the star changed.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mPictureBitmap != null) {
						mPictureBitmap.recycle();
						mPictureBitmap = null;
					}

					removeDialog(DLG_PICTURE);

					if (bChangeFavImage)
						FavoritesActivity.getInstance().refreshImageList();
				}

			});

			dlg.show();
			break;
		}

		return dlg;
	}

	/**
	 * Decodes the full asset for the current index, then scales it to the shorter screen side,
	 * keeping the height in proportion. On a 1080x1920 screen, a 2000x3000 image becomes
	 * 1080x1620. On an IOException, mPictureBitmap stays null.
	 */
	private void loadPictureBitmap() {

		if (mPictureBitmap != null) {
			mPictureBitmap.recycle();
			mPictureBitmap = null;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		try {
			InputStream is = getApplication().getAssets().open(
					"images/" + images.get(nCurrentImageIndex).getPath());
			mPictureBitmap = BitmapFactory
					.decodeStream(is);

			int nFinalWidth = dm.widthPixels;
			if (dm.widthPixels < dm.heightPixels)
				nFinalWidth = dm.widthPixels;
			else
				nFinalWidth = dm.heightPixels;

			mPictureBitmap = Bitmap.createScaledBitmap(mPictureBitmap,
					nFinalWidth,
					mPictureBitmap.getHeight() * nFinalWidth
							/ mPictureBitmap.getWidth(), false);

			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a counter stored under COUNTADS in the default shared preferences, or 0 if it is
	 * absent.
	 */
	private int getCountAds() {
		SharedPreferences spe = PreferenceManager
				.getDefaultSharedPreferences(CategoriesActivity.this);
		return spe.getInt("COUNTADS", 0);
	}

	/**
	 * Writes the counter under the same key; commit saves it synchronously.
	 */
	private void setCountAds(int count) {
		SharedPreferences spe = PreferenceManager
				.getDefaultSharedPreferences(CategoriesActivity.this);
		SharedPreferences.Editor editor = spe.edit();
		editor.putInt("COUNTADS", count);
		editor.commit();
	}

	private void showNextLevelAds() {
	}

	/**
	 * Loads a new interstitial with a plain request. The listener below calls this again after
	 * each failure and each close, so an ad can be ready for the next show.
	 */
	private void requestAds() {
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

	}

	private void initInterstitialAds() {
		// Create the interstitial.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(interstitialKey);
		// Extends the logging listener; each override calls super to keep the debug log.
		AdIDListener adIDListener = new AdIDListener(this) {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.e("interstitialAd", "onAdLoaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				requestAds();
				Log.e("interstitialAd", "onAdFailedToLoad");
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Log.e("interstitialAd", "onAdOpened");
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				requestAds();
				showNextLevelAds();
				Log.e("interstitialAd", "onAdClosed");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				Log.e("interstitialAd", "onAdLeftApplication");
			}

		};
		interstitialAd.setAdListener(adIDListener);
		requestAds();
	}

	/**
	 * Shows the ad only if it has finished loading; otherwise it logs, and the wallpaper flow goes
	 * on without an ad.
	 */
	public void showInterstitialAd() {

		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			Log.e("interstitialAd", "Interstitial ad was not ready to be shown.");
			showNextLevelAds();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Forwards pause and resume to the ad object held by MainActivity, relying on MainActivity
		// having been created.
		MainActivity.getInstance().startAppAd.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.getInstance().startAppAd.onResume();
	}
}
