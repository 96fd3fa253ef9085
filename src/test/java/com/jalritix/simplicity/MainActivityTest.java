/*
 * Tests drive the whole app under Robolectric by starting MainActivity with a user's steps and
 * checking what the screen, the database, the toast, the log and the started intents show
 * afterwards. Each test starts from startApp, which builds the activity and drains the main looper
 * so the three pages that MainActivity hosts exist before any page is reached through its static
 * getInstance. The tests share MainApplication.dbHelper with the app, so a star click is read back
 * through getFavById. The helpers openPicture, close, star and names reduce each check to one
 * call, and adRequests counts attempts to show an interstitial by their log lines.
 */
package com.jalritix.simplicity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalritix.simplicity.data.ImageData;
import com.jalritix.simplicity.db.MyDBHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's jobs, each started the way a user starts it: MainActivity and the three pages that its
 * LocalActivityManager starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The twelve names in the order the Categories grid lists them;
	 * aCopyThatFailsPartwayIsRedoneOnTheNextStart also uses the length, 12, as the row count a
	 * full copy yields.
	 */
	private static final String[] ALL_NAMES = {"Amber Dunes", "Blue Lagoon", "Coral Reef",
			"Desert Night", "Emerald Forest", "Frozen Lake", "Golden Field", "Harbor Lights",
			"Indigo Sky", "Jade Valley", "Lavender Mist", "Morning Fog"};
	/**
	 * Logged under the tag "interstitialAd" each time the app tries to show an interstitial;
	 * InterstitialAd.isLoaded here always returns false, so every attempt logs it and adRequests
	 * can count attempts by it.
	 */
	private static final String NOT_READY = "Interstitial ad was not ready to be shown.";

	/**
	 * Kept so that later tests can drive the same activity through further pause, stop, restart
	 * and resume calls.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void startApp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Posted work, such as filling the page grids, has to run before any test reads them.
		idle();
	}

	@After
	public void stopImageLoader() {
		// The loader is a singleton that would keep this test's application.
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void startShowsToolbarMenuBannerHeaderAndCategoriesFirst() {
		// The toolbar menu holds one item whose submenu carries the four entries; titles reads
		// them in menu order.
		assertEquals(Arrays.asList("About", "Share", "Ad-free version", "Privacy policy"),
				titles(toolbar().getMenu().getItem(0).getSubMenu()));
		assertTrue(((LinearLayout) main.findViewById(R.id.ad)).getChildAt(0) instanceof AdView);
		// On the first page the left label is blank because no page precedes Categories.
		assertHeader("", "Categories", "Favorites");
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// A height above zero shows the pager was laid out with room for its pages, not only
		// created.
		assertTrue(pager.getHeight() > 0);
	}

	@Test
	public void headerLabelsStepThroughPagesAndFollowASwipe() {
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		// A click on the right label moves one page on, and the labels shift so that the middle
		// one always names the current page.
		main.findViewById(R.id.tvMenu3).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertHeader("Categories", "Favorites", "Search");
		main.findViewById(R.id.tvMenu3).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertHeader("Favorites", "Search", "");
		// On the last page the right label is blank and hidden, and moving back a page shows it
		// again.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tvMenu3).getVisibility());
		main.findViewById(R.id.tvMenu1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvMenu3).getVisibility());

		// Setting the page directly checks that the labels follow a swipe as well as a click; idle
		// delivers the page change before the labels are read.
		pager.setCurrentItem(0);
		idle();
		assertHeader("", "Categories", "Favorites");
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tvMenu1).getVisibility());
	}

	@Test
	public void categoriesShowsEveryImageByNameWithThumbnailsFromTheAssets() throws Exception {
		assertEquals(Arrays.asList(ALL_NAMES), names(CategoriesActivity.getInstance()));

		GridView grid = grid(CategoriesActivity.getInstance());
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("Amber Dunes", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		ImageView photo = (ImageView) row.findViewById(R.id.ivPhoto);
		// The image loader decodes thumbnails away from the main thread, so this polls up to 200
		// times at 25 ms, about 5 seconds, draining the looper so the posted display can run; if
		// no drawable arrives the cast below fails with a NullPointerException.
		for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
			Thread.sleep(25);
			idle();
		}
		Bitmap thumbnail = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// The top-left pixel must match the colour of the first asset image, which shows the
		// thumbnail came from images/ in the assets.
		assertEquals(0xFFFFBF00, thumbnail.getPixel(0, 0));
	}

	@Test
	public void pictureDialogOpensOnEveryPageAndClosesOnTheBackground() {
		// Only "Frozen Lake" among the twelve names contains "lake", so the Search page gets
		// exactly one row.
		search("lake");
		// Each row holds the page, then the name, description and star drawable expected at
		// position 0; Amber Dunes starts as a favourite and Frozen Lake does not.
		Object[][] expected = {
				{CategoriesActivity.getInstance(), "Amber Dunes", "Warm amber of sand at noon.", R.drawable.yellow_star},
				{FavoritesActivity.getInstance(), "Amber Dunes", "Warm amber of sand at noon.", R.drawable.yellow_star},
				{SearchActivity.getInstance(), "Frozen Lake", "Pale blue of thick ice.", R.drawable.white_star}};
		for (Object[] page : expected) {
			Dialog dialog = openPicture((Activity) page[0], 0);
			assertTrue(dialog.isShowing());
			assertEquals(page[1], text(dialog, R.id.tvName));
			assertEquals(page[2], text(dialog, R.id.tvDesc));
			assertEquals(page[3], star(dialog));
			Bitmap picture = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.ivPicture)).getDrawable()).getBitmap();
			// The picture is scaled to the width of the shorter screen side, which
			// shorterScreenSide computes the same way for the wallpaper test.
			assertEquals(shorterScreenSide(), picture.getWidth());

			dialog.findViewById(R.id.ivBackground).performClick();
			idle();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void starMarksAndUnmarksAFavouriteAndFavoritesFollowOnClose() {
		// Position 1 in Categories is Blue Lagoon, which starts unmarked; the getFavById(3) check
		// below shows its row id is 3.
		Dialog dialog = openPicture(CategoriesActivity.getInstance(), 1);
		assertEquals(R.drawable.white_star, star(dialog));
		dialog.findViewById(R.id.ivStar).performClick();
		assertEquals(R.drawable.yellow_star, star(dialog));
		assertEquals(1, MainApplication.dbHelper.getFavById(3));
		// The database changes at the click, but the Favorites grid keeps its old list until the
		// dialog closes.
		assertEquals(Arrays.asList("Amber Dunes", "Emerald Forest"), names(FavoritesActivity.getInstance()));
		close(dialog);
		assertEquals(Arrays.asList("Amber Dunes", "Blue Lagoon", "Emerald Forest"),
				names(FavoritesActivity.getInstance()));

		dialog = openPicture(CategoriesActivity.getInstance(), 1);
		assertEquals(R.drawable.yellow_star, star(dialog));
		dialog.findViewById(R.id.ivStar).performClick();
		assertEquals(R.drawable.white_star, star(dialog));
		close(dialog);
		assertEquals(Arrays.asList("Amber Dunes", "Emerald Forest"), names(FavoritesActivity.getInstance()));
	}

	@Test
	public void setWallpaperSetsThePictureAndAsksForAnAdOnEverySecondSet() {
		search("lake");
		Activity[] pages = {CategoriesActivity.getInstance(), FavoritesActivity.getInstance(),
				SearchActivity.getInstance()};
		WallpaperManager wallpapers = WallpaperManager.getInstance(main);
		for (int i = 0; i < pages.length; i++) {
			Dialog dialog = openPicture(pages[i], 0);
			dialog.findViewById(R.id.btnSetWallpaper).performClick();
			assertEquals("Background set", ShadowToast.getTextOfLatestToast());
			Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
			assertEquals(shorterScreenSide(), wallpaper.getWidth());
			// The six sets run in order across the pages and the show attempts come on sets 2, 4
			// and 6, so after page i's first set the count is i, and after its second set it is i
			// + 1.
			assertEquals(i, adRequests());
			dialog.findViewById(R.id.btnSetWallpaper).performClick();
			assertEquals(i + 1, adRequests());
			close(dialog);
		}
	}

	@Test
	public void saveImageCopiesTheAssetIntoDownloadAndRegistersIt() throws Exception {
		search("lake");
		Object[][] pages = {{CategoriesActivity.getInstance(), "amber_dunes.png"},
				{FavoritesActivity.getInstance(), "amber_dunes.png"},
				{SearchActivity.getInstance(), "frozen_lake.png"}};
		for (Object[] page : pages) {
			Activity activity = (Activity) page[0];
			openPicture(activity, 0).findViewById(R.id.btnSaveImage).performClick();
			assertEquals("Success to save image", ShadowToast.getTextOfLatestToast());

			// The asset keeps its own file name inside the Download folder of external storage.
			File saved = new File(Environment.getExternalStorageDirectory(), "Download/" + page[1]);
			try (InputStream asset = main.getAssets().open("images/" + page[1])) {
				assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(saved.toPath()));
			}
			List<ShadowContentResolver.InsertStatement> inserts =
					shadowOf(activity.getContentResolver()).getInsertStatements();
			// The newest insert is taken because inserts from earlier rounds of the loop may still
			// be in the list.
			ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
			assertEquals(saved.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		}
	}

	@Test
	public void favoritesPageDropsAnUnmarkedImageWhenItsDialogCloses() {
		FavoritesActivity favorites = FavoritesActivity.getInstance();
		assertEquals(Arrays.asList("Amber Dunes", "Emerald Forest"), names(favorites));
		// Position 0 on Favorites is Amber Dunes, whose row id is 2 according to the last assert.
		Dialog dialog = openPicture(favorites, 0);
		dialog.findViewById(R.id.ivStar).performClick();
		assertEquals(R.drawable.white_star, star(dialog));
		// Unmarking does not change the grid at once; the row is dropped only when the dialog
		// closes.
		assertEquals(Arrays.asList("Amber Dunes", "Emerald Forest"), names(favorites));
		close(dialog);
		assertEquals(Arrays.asList("Emerald Forest"), names(favorites));
		assertEquals(0, MainApplication.dbHelper.getFavById(2));
	}

	@Test
	public void searchMatchesAnywhereInTheNameAndAnEmptyFieldEmptiesTheGrid() {
		SearchActivity page = SearchActivity.getInstance();
		// The match ignores case and may fall anywhere in the name: "la" finds "Lagoon", "Lake"
		// and "Lavender".
		search("la");
		assertEquals(Arrays.asList("Blue Lagoon", "Frozen Lake", "Lavender Mist"), names(page));
		search("ores");
		assertEquals(Arrays.asList("Emerald Forest"), names(page));
		assertEquals("Emerald Forest", text(openPicture(page, 0), R.id.tvName));
		// An empty field yields no rows, not all twelve; names treats a missing adapter as empty
		// too, so either state passes.
		search("");
		assertEquals(new ArrayList<String>(), names(page));
	}

	@Test
	public void starInSearchMarksAFavouriteThatFavoritesShowOnClose() {
		search("lake");
		Dialog dialog = openPicture(SearchActivity.getInstance(), 0);
		dialog.findViewById(R.id.ivStar).performClick();
		assertEquals(R.drawable.yellow_star, star(dialog));
		close(dialog);
		assertEquals(Arrays.asList("Amber Dunes", "Emerald Forest", "Frozen Lake"),
				names(FavoritesActivity.getInstance()));
	}

	@Test
	public void ratingPromptAppearsOnTheSecondFifthAndEleventhStart() {
		List<Integer> promptedAt = new ArrayList<Integer>();
		// Start 1 is the setup in startApp, so each round of the loop restarts the activity as
		// starts 2 through 12.
		for (int start = 2; start <= 12; start++) {
			controller.pause().stop().restart().resume();
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest instanceof RateDialog && latest.isShowing()) {
				promptedAt.add(start);
				// Only start 11 presses Rate, so the last activity started is the store listing
				// checked below; every other prompt is dismissed with Later.
				latest.findViewById(start == 11 ? R.id.btnRate : R.id.btnLater).performClick();
				assertFalse(latest.isShowing());
			}
		}
		assertEquals(Arrays.asList(2, 5, 11), promptedAt);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.jalritix.simplicity", store.getDataString());
	}

	@Test
	public void menuOpensAboutShareStoreListingAndPrivacyPolicy() {
		// The submenu item is passed straight to onOptionsItemSelected, as a tap on it would be.
		main.onOptionsItemSelected(menuItem("About"));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(main.getString(R.string.str_about_content), text(about, R.id.tvContent));
		about.findViewById(R.id.btnBack).performClick();
		assertFalse(about.isShowing());

		main.onOptionsItemSelected(menuItem("Share"));
		// Share goes through a chooser, and the text intent it wraps is read back from
		// EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.menu_share_title) + "\n" + main.getString(R.string.menu_applink),
				share.getStringExtra(Intent.EXTRA_TEXT));

		main.onOptionsItemSelected(menuItem("Ad-free version"));
		assertEquals("market://details?id=com.jalritix.simplicitynoads",
				shadowOf(main).getNextStartedActivity().getDataString());
		main.onOptionsItemSelected(menuItem("Privacy policy"));
		assertEquals("http://studio.example/p/privacy-policy_19.html",
				shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void backOnEveryPageEndsTheApp() {
		Activity[] pages = {CategoriesActivity.getInstance(), FavoritesActivity.getInstance(),
				SearchActivity.getInstance()};
		for (Activity page : pages) {
			// Only a key-down is sent, and it is sent to each child page, not to MainActivity.
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(main.isFinishing());
		// One "exit cate>>>" log line is expected per page, so all three pages handle back
		// themselves.
		assertEquals(3, ShadowLog.getLogsForTag("exit cate>>>").size());
	}

	@Test
	public void adsRunThroughTheStandIns() {
		LinearLayout holder = (LinearLayout) main.findViewById(R.id.ad);
		View banner = holder.getChildAt(0);
		// A pause and resume must keep the same single banner rather than add a second one or
		// replace it.
		controller.pause().resume();
		assertEquals(1, holder.getChildCount());
		assertSame(banner, holder.getChildAt(0));

		// Error code 3 is ERROR_CODE_NO_FILL, and the listener logs its readable name under the
		// tag "Find it".
		new AdIDListener(main).onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		assertEquals("onAdFailedToLoad(No fill)", ShadowLog.getLogsForTag("Find it").get(0).msg);

		// No interstitial is ever loaded here, so showing one ends the main screen at once.
		main.showInterstitialAd();
		assertEquals(NOT_READY, ShadowLog.getLogsForTag("interstitialAd").get(0).msg);
		assertTrue(main.isFinishing());
	}

	@Test
	public void favouritesOutliveARestartBecauseTheDatabaseIsCopiedOnlyOnce() throws Exception {
		// Row 4 is marked, then a second helper runs createDataBase as a new start would; a fresh
		// copy would wipe the mark and leave two favourites instead of 3.
		MainApplication.dbHelper.insertFavorite(4);
		MyDBHelper restarted = new MyDBHelper(main.getApplicationContext());
		restarted.createDataBase();
		restarted.openDataBase();
		assertEquals(1, restarted.getFavById(4));
		assertEquals(3, restarted.getFavoriteList().size());
	}

	@Test
	public void aCopyThatFailsPartwayIsRedoneOnTheNextStart() throws Exception {
		final Context app = main.getApplicationContext();
		// Its copy fails once the output file is open.
		Context failing = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				// The wrapper keeps the real assets, metrics and configuration, so only
				// openRawResource behaves differently.
				Resources real = app.getResources();
				return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new InputStream() {
							@Override
							public int read() throws IOException {
								throw new IOException("I/O error");
							}
						};
					}
				};
			}
		};
		// The existing file is deleted so that the failing helper really starts a copy.
		new File(MyDBHelper.DB_PATH + MyDBHelper.DB_NAME).delete();
		// This call must return without throwing, since the test declares nothing to catch; the
		// half-copied file stays behind for the next helper.
		new MyDBHelper(failing).createDataBase();

		MyDBHelper restarted = new MyDBHelper(app);
		restarted.createDataBase();
		restarted.openDataBase();
		// All twelve rows show that the next start copied the database again instead of keeping
		// the broken file.
		assertEquals(ALL_NAMES.length, restarted.getImageList().size());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Toolbar toolbar() {
		return (Toolbar) main.findViewById(R.id.toolbar);
	}

	/**
	 * Returns null when no entry has the title, which the caller then passes on unchecked.
	 */
	private MenuItem menuItem(String title) {
		Menu items = toolbar().getMenu().getItem(0).getSubMenu();
		for (int i = 0; i < items.size(); i++) {
			if (items.getItem(i).getTitle().equals(title)) {
				return items.getItem(i);
			}
		}
		return null;
	}

	private static List<String> titles(Menu menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	private void assertHeader(String left, String middle, String right) {
		assertEquals(Arrays.asList(left, middle, right), Arrays.asList(
				((TextView) main.findViewById(R.id.tvMenu1)).getText().toString(),
				((TextView) main.findViewById(R.id.tvMenu2)).getText().toString(),
				((TextView) main.findViewById(R.id.tvMenu3)).getText().toString()));
	}

	private static GridView grid(Activity page) {
		return (GridView) page.findViewById(R.id.gridImageList);
	}

	/**
	 * A grid with no adapter gives an empty list rather than failing.
	 */
	private static List<String> names(Activity page) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = grid(page).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((ImageData) adapter.getItem(i)).getName());
		}
		return names;
	}

	private static void search(String key) {
		((EditText) SearchActivity.getInstance().findViewById(R.id.edtSearch)).setText(key);
	}

	private static Dialog openPicture(Activity page, int position) {
		// No row view is passed and the id is set to the position; the app's item listener
		// receives both.
		grid(page).performItemClick(null, position, position);
		idle();
		// The latest dialog is the picture dialog only if the click opened one; otherwise an older
		// dialog is returned.
		return ShadowDialog.getLatestDialog();
	}

	private static void close(Dialog dialog) {
		dialog.findViewById(R.id.ivBackground).performClick();
		idle();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int star(Dialog dialog) {
		// The drawable's source resource id is compared against R.drawable.yellow_star or
		// R.drawable.white_star, since the drawables themselves cannot be compared directly.
		return shadowOf(((ImageView) dialog.findViewById(R.id.ivStar)).getDrawable()).getCreatedFromResId();
	}

	private int shorterScreenSide() {
		DisplayMetrics dm = main.getResources().getDisplayMetrics();
		// Taking the shorter side gives the same width in portrait and landscape.
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Each NOT_READY line stands for one attempt to show an interstitial, since none is ever
	 * loaded.
	 */
	private static int adRequests() {
		int requests = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("interstitialAd")) {
			if (NOT_READY.equals(item.msg)) {
				requests++;
			}
		}
		return requests;
	}
}
