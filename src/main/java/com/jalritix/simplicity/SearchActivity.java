/*
 * Lets the user type a search term and shows matching images from the app's assets in a grid.
 * Tapping an image opens a full-screen dialog where it can be marked as a favorite, set as
 * wallpaper or saved to the Download folder. Each text change calls refreshSearchList, which
 * raises nIndex and switches between two result lists and two thumbnail lists, freeing the other
 * pair's bitmaps before it fills the new one. Most handlers pick images1 or images2 by the parity
 * of nIndex, so nIndex, the current adapter and nCurrentImageIndex must stay in step. An
 * interstitial ad is loaded at creation and shown on every second wallpaper set, and pause and
 * resume are forwarded to an ad object held by MainActivity.
 */
package com.jalritix.simplicity;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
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
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.EditText;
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

public class SearchActivity extends Activity {
	
	/**
	 * Id passed to showDialog, onCreateDialog, dismissDialog and removeDialog for the image
	 * dialog.
	 */
	private static final int DLG_PICTURE = 1;
	/**
	 * Target thumbnail width in pixels that the loader tasks give calculateInSampleSize; the
	 * height target is derived from each image's aspect ratio.
	 */
	private static final int THUMBNAIL_SIZE = 50;
	
	/**
	 * Set in onCreate and returned by getInstance so other activities can reach this one.
	 */
	private static SearchActivity mInstance;
	private GridView gridImageList;
	private ImageArrayAdapter gridAdapter;
	
	private LayoutInflater mInflater;
	
	/**
	 * Result list used for odd nIndex values; mFirstBitmaps holds one thumbnail slot for each
	 * entry, at the same index.
	 */
	private ArrayList<ImageData> images1;
	private ArrayList<Bitmap> mFirstBitmaps;
	
	private ArrayList<ImageData> images2;
	private ArrayList<Bitmap> mSecondBitmaps;
	
	// Odd values select images1/mFirstBitmaps, even values images2/mSecondBitmaps
	private int nIndex = 0;
	
	/**
	 * Position of the tapped grid item in whichever list nIndex currently selects; the dialog and
	 * its buttons read it.
	 */
	private int nCurrentImageIndex = 0;
	
	/**
	 * Full-size, screen-scaled bitmap of the image shown in the dialog; it is recycled when the
	 * dialog is dismissed, when a new one is loaded and in onDestroy.
	 */
	private Bitmap mPictureBitmap;
	
	private EditText edtSearch;
	
	/**
	 * Held as a field so the star's own click listener can swap its drawable.
	 */
	private ImageView ivStar;
	
	/**
	 * Becomes true once the star is tapped in the dialog and is reset on each grid tap; on dismiss
	 * it decides whether FavoritesActivity reloads its list.
	 */
	private boolean bChangeFavImage = false;
    
    /**
     * Counts wallpaper sets between interstitials, cycling 0, 1, 0.
     */
    private int countAds = 0;
    
    private static final String interstitialKey = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; 
    
    private InterstitialAd interstitialAd;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.search_view);
		
		mInstance = this;
		
		mFirstBitmaps = new ArrayList<Bitmap>();
		mSecondBitmaps = new ArrayList<Bitmap>();
		
        initLayout();
         
        initInterstitialAds();
	}
	
	public void refreshScreen() {
		// notifyDataSetInvalidated makes the grid rebuild its views from the current adapter;
		// before the first search there is no adapter and nothing happens.
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetInvalidated();
		}
	}
	
	public static SearchActivity getInstance() {
		return mInstance;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both thumbnail sets are recycled here because either one may hold bitmaps, depending on
		// the parity of the last search.
		freeFirstBitmaps();
		freeSecondBitmaps();
		
		if (mPictureBitmap != null) {
			mPictureBitmap.recycle();
			mPictureBitmap = null;
		}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.i("Test", "SearchActivity BACK_KEY");
    	// The back press first asks MainActivity to show its exit prompt and is then still passed
    	// on to the default handling.
    	if  (keyCode == KeyEvent.KEYCODE_BACK) {
    		MainActivity.getInstance().showExitApp2();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initLayout() {
		mInflater = getLayoutInflater();
		
		gridImageList = (GridView) findViewById(R.id.gridImageList);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// An empty field clears the grid instead of searching with an empty key; every other
			// edit runs a full new search.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					resetSearchList();
				} else {
					refreshSearchList(s.toString());
				}
			}
		});
	}
	
	/**
	 * Example: the first edit raises nIndex to 1 and fills images1, the next raises it to 2 and
	 * fills images2, and the one after raises it to 3 and fills images1 again. The set filled by
	 * the previous search is kept, and the other set's bitmaps are freed before the database
	 * query.
	 */
	public void refreshSearchList(String key) {
		nIndex++;
		
		if (nIndex % 2 == 1) {
			freeSecondBitmaps();
			
			images1 = MainApplication.dbHelper.getSearchResult(key);
			
			// One null slot is appended per result so the loader task can store each thumbnail by
			// its result index with set(i).
			for (int i = 0; i < images1.size(); i++) {
				mFirstBitmaps.add(null);
			}
			
			gridAdapter = new ImageArrayAdapter(this, images1); 
			// Thumbnails decode on a background thread while the grid is shown at once.
			new FirstBitmapLoadTask().execute();
		} else {
			freeFirstBitmaps();
			
			images2 = MainApplication.dbHelper.getSearchResult(key);
			
			for (int i = 0; i < images2.size(); i++) {
				mSecondBitmaps.add(null);
			}
			
			gridAdapter = new ImageArrayAdapter(this, images2); 
			new SecondBitmapLoadTask().execute();
		}
		
		// The click listener is attached again on each search. It reads the stars value fresh from
		// the database so the dialog shows the current favorite state, and it clears
		// bChangeFavImage before opening the dialog.
		gridImageList.setAdapter(gridAdapter);
		gridImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				nCurrentImageIndex = position;
				
				if (nIndex % 2 == 1) {
					int stars = MainApplication.dbHelper.getFavById(images1.get(nCurrentImageIndex).getId());
					images1.get(nCurrentImageIndex).setStars(stars);
				} else {
					int stars = MainApplication.dbHelper.getFavById(images2.get(nCurrentImageIndex).getId());
					images2.get(nCurrentImageIndex).setStars(stars);
				}
				
				bChangeFavImage = false;
				
				showDialog(DLG_PICTURE);
			}
		});
	}
	
	public void resetSearchList() {
		// Only detaches the adapter; the result lists and nIndex are left as they are.
		gridImageList.setAdapter(null);
	}
	
	/**
	 * Recycles each loaded thumbnail and nulls its slot, keeping the list size so indexes still
	 * line up with images1.
	 */
	private void freeFirstBitmaps() {
		for (int i = 0; i < mFirstBitmaps.size(); i++) {
			if (mFirstBitmaps.get(i) != null) {
				mFirstBitmaps.get(i).recycle();
				mFirstBitmaps.set(i, null);
			}
		}
	}
	
	private void freeSecondBitmaps() {
		for (int i = 0; i < mSecondBitmaps.size(); i++) {
			if (mSecondBitmaps.get(i) != null) {
				mSecondBitmaps.get(i).recycle();
				mSecondBitmaps.set(i, null);
			}
		}
	}
	
	/**
	 * Returns the asset file name of the entry at index in the list selected by the parity of
	 * nIndex; an index past the end of that list throws.
	 */
	private String getImagePath(int index) {
    	String str_path = "";
    	
    	if (nIndex % 2 == 1) {
    		str_path = images1.get(index).getPath();
    	} else {
    		str_path = images2.get(index).getPath();
    	}
    	
    	return str_path;
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Dialog dlg = null; 
        
		switch (id) {
		case DLG_PICTURE:
			dlg= new Dialog(SearchActivity.this, android.R.style.Theme_Black_NoTitleBar);
			 
			View pictureView = inflater.inflate(R.layout.picture_dialog, null);
			
			// Must run before setImageBitmap, since it replaces mPictureBitmap with the bitmap for
			// the current image.
			loadPictureBitmap();
			
			ImageView ivPicture = (ImageView) pictureView.findViewById(R.id.ivPicture);
			ivPicture.setImageBitmap(mPictureBitmap);
			
			ivStar = (ImageView) pictureView.findViewById(R.id.ivStar);
			
			TextView tvName = (TextView) pictureView.findViewById(R.id.tvName);
			
			TextView tvDesc = (TextView) pictureView.findViewById(R.id.tvDesc);
			
			// A stars value of 1 marks a favorite and shows the yellow star; any other value shows
			// the white one.
			if (nIndex % 2 == 1) {
				if (images1.get(nCurrentImageIndex).getStars() == 1) {
					ivStar.setImageResource(R.drawable.yellow_star);
				} else {
					ivStar.setImageResource(R.drawable.white_star);
				}
				
				tvName.setText(images1.get(nCurrentImageIndex).getName());
				tvDesc.setText(images1.get(nCurrentImageIndex).getDesc());
			} else {
				if (images2.get(nCurrentImageIndex).getStars() == 1) {
					ivStar.setImageResource(R.drawable.yellow_star);
				} else {
					ivStar.setImageResource(R.drawable.white_star);
				}
				
				tvName.setText(images2.get(nCurrentImageIndex).getName());
				tvDesc.setText(images2.get(nCurrentImageIndex).getDesc());
			}
			
			ivStar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recorded so the dismiss listener knows the favorites may have changed.
					bChangeFavImage = true;
					
					// Toggles between 0 and 1. From 0 the image is stored as a favorite in the
					// database; otherwise its favorite row is deleted. The star drawable and the
					// in-memory value follow the change.
					if (nIndex % 2 == 1) {
						if (images1.get(nCurrentImageIndex).getStars() == 0) {
							ivStar.setImageResource(R.drawable.yellow_star);
							images1.get(nCurrentImageIndex).setStars(1);
							MainApplication.dbHelper.insertFavorite(images1.get(nCurrentImageIndex).getId());
						} else {
							ivStar.setImageResource(R.drawable.white_star);
							images1.get(nCurrentImageIndex).setStars(0);
							MainApplication.dbHelper.deleteFavorite(images1.get(nCurrentImageIndex).getId());
						}
					} else {
						if (images2.get(nCurrentImageIndex).getStars() == 0) {
							ivStar.setImageResource(R.drawable.yellow_star);
							images2.get(nCurrentImageIndex).setStars(1);
							MainApplication.dbHelper.insertFavorite(images2.get(nCurrentImageIndex).getId());
						} else {
							ivStar.setImageResource(R.drawable.white_star);
							images2.get(nCurrentImageIndex).setStars(0);
							MainApplication.dbHelper.deleteFavorite(images2.get(nCurrentImageIndex).getId());
						}
					}
				}
			});
			
			Button btnSetWallpaper = (Button) pictureView.findViewById(R.id.btnSetWallpaper);
			btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						WallpaperManager wpm = WallpaperManager.getInstance(SearchActivity.this);
						
						// Before Honeycomb the bitmap is stretched to the full display size in
						// pixels, and the scaled copy replaces mPictureBitmap, which the dismiss
						// listener later recycles.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						{
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(dm);
							
							mPictureBitmap = Bitmap.createScaledBitmap(mPictureBitmap, dm.widthPixels, dm.heightPixels, false);
						}
						
						// setBitmap can throw IOException, which skips the ad counting and shows
						// the failure toast instead.
						wpm.setBitmap(mPictureBitmap);
						
						Toast.makeText(SearchActivity.this, "Background set", Toast.LENGTH_SHORT).show();
						
						// Show an interstitial on every second wallpaper set
						if (countAds == 1) {
							// Example: the first set raises countAds from 0 to 1, and the second
							// set finds 1, shows the ad and resets the count to 0.
							showInterstitialAd();
							countAds = 0;
						} else {
							countAds++;
						}
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(SearchActivity.this, "Failed to set background", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			Button btnSaveImage = (Button) pictureView.findViewById(R.id.btnSaveImage);
			btnSaveImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The target is the Download folder under external storage; mkdir creates only
					// that last folder level.
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
					
					File folder = new File(path);
					if (!folder.exists()) {
						folder.mkdir();
					}
					
					String fullPath;
					
					if (nIndex % 2 == 1) {
						fullPath = path + "/" + images1.get(nCurrentImageIndex).getPath();
					} else {
						fullPath = path + "/" + images2.get(nCurrentImageIndex).getPath();
					}
					
					// An existing file with the same name is deleted so the copy starts from an
					// empty file.
					File file = new File(fullPath);
					if (file.exists()) {
						file.delete();
					}
					
					AssetManager assetManager = getApplication().getAssets();

	                // The streams are also closed when the copy fails.
	                try (InputStream input = assetManager.open("images/" + getImagePath(nCurrentImageIndex));
	                		OutputStream output = new FileOutputStream(fullPath)) {
	                    // Copies the asset in 1 KB chunks until read returns -1 at the end of the
	                    // stream.
	                    byte[] data = new byte[1024];
	                    
	                    int count = 0;

					    while ((count = input.read(data)) != -1) {
					    	output.write(data, 0, count);
					    }
	                    
					    // Flushing and closing here finish the file before it is registered with
					    // the media store.
					    input.close();
					    output.flush();
	                    output.close();
	                    
	                    // Register the saved file with the media store
	                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	                    // DATA holds the absolute file path, while the display name and the title
	                    // both use the asset file name.
	                    ContentValues values = new ContentValues();

	                    values.put(MediaStore.Images.Media.DATA, fullPath);
	                    if (nIndex % 2 ==1) {
		                    values.put(MediaStore.Images.Media.DISPLAY_NAME, images1.get(nCurrentImageIndex).getPath());
		                    values.put(MediaStore.Images.Media.TITLE, images1.get(nCurrentImageIndex).getPath());
	                    } else {
	                    	values.put(MediaStore.Images.Media.DISPLAY_NAME, images2.get(nCurrentImageIndex).getPath());
		                    values.put(MediaStore.Images.Media.TITLE, images2.get(nCurrentImageIndex).getPath());
	                    }
	                    
	                    getContentResolver().insert(uri, values);
	                    
	                    Toast.makeText(SearchActivity.this, "Success to save image", Toast.LENGTH_SHORT).show();
	                    
	                } catch (IOException e) {
	                    e.printStackTrace();
	                    // A partly written file is removed when the copy fails.
	                    file.delete();
	                    Toast.makeText(SearchActivity.this, "Failed to save image", Toast.LENGTH_SHORT).show();
	                }
				}
			});
			
			// Tapping the background closes the dialog, which triggers the dismiss listener below.
			ImageView ivBackground = (ImageView) pictureView.findViewById(R.id.ivBackground);
			ivBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DLG_PICTURE);
				}
			});
			
			dlg.setContentView(pictureView);
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dlg.setCancelable(true);
			// Recycles the full-size bitmap and calls removeDialog so the next tap rebuilds the
			// dialog. It refreshes FavoritesActivity only when the star was tapped.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mPictureBitmap != null) {
						mPictureBitmap.recycle();
						mPictureBitmap = null;
					}
					
					removeDialog(DLG_PICTURE);
					
					if (bChangeFavImage == true) {
						FavoritesActivity.getInstance().refreshImageList();
					}
				}
			});
			dlg.show();
			break;
		}
		return dlg;
	}
	
	/**
	 * Decodes the current image from assets at full size and then scales it down; if an
	 * IOException occurs, mPictureBitmap stays null because the old bitmap was already recycled.
	 */
	private void loadPictureBitmap() {
		if (mPictureBitmap != null) {
			mPictureBitmap.recycle();
			mPictureBitmap = null;
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		InputStream is = null;
		try {
			if (nIndex % 2 == 1) {
				is = getApplication().getAssets().open("images/" + images1.get(nCurrentImageIndex).getPath());
			} else {
				is = getApplication().getAssets().open("images/" + images2.get(nCurrentImageIndex).getPath());
			}
			
			mPictureBitmap = BitmapFactory.decodeStream(is);
			
			// Scale to the shorter screen side, keeping the aspect ratio
			int screenSize = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
			// Example: on a 1080x1920 screen the shorter side is 1080, so an 800x600 image becomes
			// 1080 wide and 600*1080/800 = 810 high.
			mPictureBitmap = Bitmap.createScaledBitmap(mPictureBitmap, screenSize, mPictureBitmap.getHeight() * screenSize / mPictureBitmap.getWidth(), false);
			
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Returns the smaller of the rounded height and width ratios, or 1 when the image already fits
     * the request. Example from the loader tasks: a 1000x500 image with reqWidth 50 gets reqHeight
     * 500*50/1000 = 25, both ratios round to 20, and 20 is returned.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        
        return inSampleSize;
    }
    
    /**
     * Reads the int stored under COUNTADS in the default shared preferences, or 0 when none is
     * stored.
     */
    private int getCountAds()
    {
    	SharedPreferences spe = PreferenceManager.getDefaultSharedPreferences(this);
    	return spe.getInt("COUNTADS", 0);
    }
    
    /**
     * Stores count under COUNTADS and writes it synchronously with commit.
     */
    private void setCountAds(int count)
    {
    	SharedPreferences spe = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = spe.edit();
		editor.putInt("COUNTADS", count);
		editor.commit();
    }
    
    private void showNextLevelAds(){
    }
    
    /**
     * Builds a default request and starts loading the next interstitial.
     */
    private void requestAds(){
    	AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
    }
    
    /**
     * Creates the interstitial, sets its unit id and listener, and starts the first load. The
     * listener requests a new ad after a failed load and after an ad is closed, so a fresh ad
     * starts loading for the next show.
     */
    private void initInterstitialAds(){
    	interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(interstitialKey);
		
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
    
    public void showInterstitialAd() {
    	// When no ad has finished loading, nothing is shown and the skip is only logged.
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
    	// Forwards the lifecycle to MainActivity's startAppAd, which requires
    	// MainActivity.getInstance() to return an instance.
    	MainActivity.getInstance().startAppAd.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	MainActivity.getInstance().startAppAd.onResume();
    }
	
	/**
	 * Decodes thumbnails for images2 into mSecondBitmaps off the main thread, skipping slots that
	 * are already filled. The loop starts at index 10, so the first ten entries get no thumbnail
	 * here.
	 */
	class SecondBitmapLoadTask extends AsyncTask<String, String, String> {
		String errorMsg = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			for (int i = 10; i < images2.size(); i++) {
				if (mSecondBitmaps.get(i) == null) {
					InputStream is;
			
					try {
						is = getApplication().getAssets().open("images/" + images2.get(i).getPath());
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A first pass with inJustDecodeBounds reads only the image size into
						// options, which is used to choose the sample size for the second pass.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, options);
						// The requested height keeps the aspect ratio: outHeight times 50 divided
						// by outWidth.
						options.inSampleSize = calculateInSampleSize(options, THUMBNAIL_SIZE, options.outHeight * THUMBNAIL_SIZE / options.outWidth);
						options.inJustDecodeBounds = false;
						// Rewinds the asset stream so the second decode reads the image from its
						// start.
						is.reset();
						mSecondBitmaps.set(i, BitmapFactory.decodeStream(is, null, options));
						is.close();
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
	 * Does the same work as SecondBitmapLoadTask, but for images1 and mFirstBitmaps, also starting
	 * at index 10.
	 */
	class FirstBitmapLoadTask extends AsyncTask<String, String, String> {
		String errorMsg = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			for (int i = 10; i < images1.size(); i++) {
				if (mFirstBitmaps.get(i) == null) {
					InputStream is;

					try {
						is = getApplication().getAssets().open("images/" + images1.get(i).getPath());
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, options);
						options.inSampleSize = calculateInSampleSize(options, THUMBNAIL_SIZE, options.outHeight * THUMBNAIL_SIZE / options.outWidth);
						options.inJustDecodeBounds = false;
						is.reset();
						mFirstBitmaps.set(i, BitmapFactory.decodeStream(is, null, options));
						is.close();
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
	
	class ImageArrayAdapter extends ArrayAdapter<ImageData> {
		ImageLoader mImageLoader = ImageLoader.getInstance();
		
		public ImageArrayAdapter(Context context, ArrayList<ImageData> object) {
			super(context, 0, object);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        View view = null;
	        
	        if (convertView == null) {
	        	view = mInflater.inflate(R.layout.image_list_row, parent, false);
        	} else {
        		view = convertView;
        	}
	        
	        ImageData image = getItem(position);
	        ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
	        TextView tvName = (TextView) view.findViewById(R.id.tvName);
	        
	        // The path comes from getImagePath, so it follows the parity of nIndex rather than
	        // this adapter's own list; the two match because each search sets nIndex and the
	        // adapter together.
	        mImageLoader.displayImage("assets://images/" + getImagePath(position), ivPhoto);
	        
			tvName.setText(image.getName());
			
			return view;
		}
	}
}
