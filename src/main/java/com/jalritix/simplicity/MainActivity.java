/*
 * Hosts three child screens (categories, favorites, search) as activities started inside a
 * LocalActivityManager, whose window decor views become the pages of a ViewPager. onCreate sets up
 * the toolbar, the analytics settings and the banner, interstitial and StartApp ads, then the
 * pager, and finally selects page 0; that order matters because onTabChanged needs the labels, the
 * pager and the child activities' static instances to exist already. Three text labels act as a
 * sliding header: the left and right ones step back or forward one page, and swiping routes
 * through the same onTabChanged. onStart starts the analytics session that onStop ends, and counts
 * launches in default shared preferences to decide when a rating dialog appears; the options menu
 * opens an about dialog, a share chooser, a store listing or a web page.
 */
package com.jalritix.simplicity;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate and never cleared here, so getInstance returns the most recently created
     * activity, or null before the first onCreate.
     */
    private static MainActivity mInstance = null;
    /**
     * Hosts the child screen activities; it must receive dispatchCreate before getView starts
     * anything in it.
     */
    private LocalActivityManager mActivityMng = null;
    private ViewPager mPager = null;
    /**
     * Page views in pager order: 0 categories, 1 favorites, 2 search. The index matches the cases
     * in onTabChanged, onClick and onPageSelected.
     */
    private List<View> mListViews = null;
    private MyPagerAdapter mPageAdapter = null;

    private TextView tvMenu1 = null;
    private TextView tvMenu2 = null;
    private TextView tvMenu3 = null;

    /**
     * Dialog ids passed to showDialog and matched by the switch in onCreateDialog.
     */
    private static final int DLG_HOWTO = 1;
    private static final int DLG_ABOUT = 2;
    private static final String bannerKey = "YOUR_BANNER_AD_UNIT_ID";
    final private static String interstitialKey = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    private LinearLayout adview;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    private int countAds = 0;

    private InterstitialAd interstitialAd;

    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_launcher);
        setSupportActionBar(toolbar);
        // Set before initViewPager starts the child activities, so they are created while the
        // static reference already points at this activity.
        mInstance = this;
        FlurryAgent.setContinueSessionMillis(0);
        initAds();
        initInterstitialAds();
        initStartApp();
        // Must come before initViewPager, since getView starts the child activities through this
        // manager; dispatchCreate hands it the saved state.
        mActivityMng = new LocalActivityManager(this, true);
        mActivityMng.dispatchCreate(savedInstanceState);
        initLayout();
        initViewPager();
        // Calls onTabChanged directly because the pager listener is attached after
        // setCurrentItem(0), so no page-selected callback fires for the first page.
        this.onTabChanged(0); // show screen1
    }

    private void initAds() {
        AdIDManager.getInstance();
        // initAdManager must run before the adviewLayout field is read below.
        AdIDManager.initAdManager(this, AdSize.SMART_BANNER, bannerKey);
        adview = (LinearLayout) findViewById(R.id.ad);
        LinearLayout.LayoutParams adWhirlLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The manager's banner layout fills the ad container, which setAdview then records with
        // the manager.
        adview.addView(AdIDManager.adviewLayout, adWhirlLayoutParams);
        AdIDManager.setAdview(adview);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The counter starts at 0 and is incremented after the checks, so the dialog shows on the
        // second, fifth and eleventh start. Example: first start reads 0, shows nothing, stores 1;
        // the second start reads 1, shows the dialog and stores 2.
        int RateCount = prefs.getInt("COUNT", 0);
        if (RateCount == 1) {
            final RateDialog rdialog = new RateDialog(MainActivity.this, R.style.Dialog_NoTitle);
            rdialog.show();
        }
        if (RateCount == 4) {
            final RateDialog rdialog = new RateDialog(MainActivity.this, R.style.Dialog_NoTitle);
            rdialog.show();
        }
        if (RateCount == 10) {
            final RateDialog rdialog = new RateDialog(MainActivity.this, R.style.Dialog_NoTitle);
            rdialog.show();
        }
        editor = prefs.edit();
        editor.putInt("COUNT", ++RateCount);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the banner to its container on every resume.
        AdIDManager.addtoParent(adview);
        startAppAd.onResume();
        mActivityMng.dispatchResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        mActivityMng.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hosted pages end with this activity.
        mActivityMng.dispatchDestroy(isFinishing());
    }

    /**
     * init components
     */
    private void initLayout() {
        tvMenu1 = (TextView) findViewById(R.id.tvMenu1);
        tvMenu1.setOnClickListener(this);
        tvMenu2 = (TextView) findViewById(R.id.tvMenu2);
        tvMenu2.setOnClickListener(this);
        tvMenu3 = (TextView) findViewById(R.id.tvMenu3);
        tvMenu3.setOnClickListener(this);
    }

    /**
     * init view pager
     */
    private void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        mListViews = new ArrayList<View>();
        // The adapter keeps a reference to this same list, so the views added below are visible to
        // it before setAdapter.
        mPageAdapter = new MyPagerAdapter(mListViews);

        // add screen 1
        Intent it1 = new Intent(this, CategoriesActivity.class);
        mListViews.add(getView("Categories", it1));

        // add screen 2
        Intent it2 = new Intent(this, FavoritesActivity.class);
        mListViews.add(getView("Favorites", it2));

        // add screen 3
        Intent it3 = new Intent(this, SearchActivity.class);
        mListViews.add(getView("Search", it3));

        mPager.setAdapter(mPageAdapter);
        mPager.setCurrentItem(0);
        // A limit of 3 is above the two other pages, so every page stays attached and the pager
        // never destroys a child screen's view.
        mPager.setOffscreenPageLimit(3);
        // Attached after setCurrentItem(0), so that initial selection does not reach
        // onPageSelected.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Starts the activity in the local activity manager and returns its window's decor view.
     */
    private View getView(String id, Intent intent) {
        // Starts the child activity under the given id and uses its window's decor view as the
        // page content.
        return mActivityMng.startActivity(id, intent).getDecorView();
    }

    /**
     * Updates the tab labels and shows the page at the given index.
     */
    private void onTabChanged(int index) {
        // Resets visibility first, because a previous call for the first or last page may have
        // hidden the left or right label.
        tvMenu1.setVisibility(View.VISIBLE);
        tvMenu2.setVisibility(View.VISIBLE);
        tvMenu3.setVisibility(View.VISIBLE);

        // The labels read previous, current, next. On page 0 the left label is blank and hidden,
        // on page 2 the right one is; an index outside 0 to 2 only resets visibility.
        switch (index) {
            case 0:
                tvMenu1.setText("");
                tvMenu1.setVisibility(View.INVISIBLE);
                tvMenu2.setText(R.string.str_main);
                tvMenu3.setText(R.string.str_favorites);
                mPager.setCurrentItem(0);
                // Pages 0 and 1 hide the soft keyboard; page 2 leaves it as it is.
                hideSoftKeyboard();
                // Each case refreshes its child activity through a static instance, which exists
                // only after initViewPager has started that activity.
                CategoriesActivity.getInstance().refreshScreen();
                break;
            case 1:
                tvMenu1.setText(R.string.str_main);
                tvMenu2.setText(R.string.str_favorites);
                tvMenu3.setText(R.string.str_search);
                mPager.setCurrentItem(1);
                hideSoftKeyboard();
                FavoritesActivity.getInstance().refreshScreen();
                break;
            case 2:
                tvMenu1.setText(R.string.str_favorites);
                tvMenu2.setText(R.string.str_search);
                tvMenu3.setText("");
                tvMenu3.setVisibility(View.INVISIBLE);
                mPager.setCurrentItem(2);
                SearchActivity.getInstance().refreshScreen();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the side labels act. The left one moves back a page and the right one forward, so
        // on page 1 they lead to 0 and 2. The middle label and a hidden side label have no case
        // here.
        switch (v.getId()) {
            case R.id.tvMenu1:
                switch (mPager.getCurrentItem()) {
                    case 1:
                        this.onTabChanged(0);
                        break;
                    case 2:
                        this.onTabChanged(1);
                        break;
                }
                break;
            case R.id.tvMenu3:
                switch (mPager.getCurrentItem()) {
                    case 0:
                        this.onTabChanged(1);
                        break;
                    case 1:
                        this.onTabChanged(2);
                        break;
                }
                break;
        }
    }


    /**
     * Returns true only when a focused view with a window token exists and the input method
     * reports hiding the keyboard; any exception is printed and yields false.
     */
    public boolean hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All entries sit in one submenu whose item is always shown in the toolbar with the
        // overflow icon.
        SubMenu item = menu.addSubMenu("Action Item");
        item.add(this.getString(R.string.str_menu1));
        item.add(this.getString(R.string.str_menu2));
        item.add(this.getString(R.string.str_menu5));
        item.add(this.getString(R.string.str_menu4));
        MenuItem subMenu1Item = item.getItem();
        subMenu1Item.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_light);
        subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Entries have no ids, so they are matched by title text in this order; every selection,
        // including the submenu itself, returns true.
        if (item.getTitle().equals(this.getString(R.string.str_menu1))) {
            showDialog(DLG_ABOUT);
        } else if (item.getTitle().equals(this.getString(R.string.str_menu2))) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, MainActivity.this
                    .getString(R.string.menu_share_title)
                    + "\n" + MainActivity.this.getString(R.string.menu_applink));
            // Wraps the share intent in a chooser so the user picks the target app each time.
            MainActivity.this.startActivity(Intent.createChooser(share, "Share via"));
        } else if (item.getTitle().equals(this.getString(R.string.str_menu4))) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the privacy policy page through an external viewer.
            i.setData(Uri.parse("http://studio.example/p/privacy-policy_19.html"));
            MainActivity.this.startActivity(i);
        } else if (item.getTitle().equals(this.getString(R.string.str_menu5))) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The market scheme opens the store listing of the app named in the id.
            i.setData(Uri.parse("market://details?id=com.jalritix.simplicitynoads"));
            MainActivity.this.startActivity(i);
        }
        return true;
    }

    /**
     * call dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Both dialogs inflate the same common_dialog layout and differ only in the title and
        // content strings.
        LayoutInflater factory = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Stays null for an id that matches no case.
        Dialog dlg = null;
        switch (id) {
            case DLG_HOWTO:
                dlg = new Dialog(this);
                View howtoView = factory.inflate(R.layout.common_dialog, null);
                TextView tvhowtctitle = (TextView) howtoView.findViewById(R.id.tvTitle);
                tvhowtctitle.setText(R.string.str_howto_title);
                TextView tvhowtocontent = (TextView) howtoView.findViewById(R.id.tvContent);
                tvhowtocontent.setText(R.string.str_howto_content);
                Button btnhowback = (Button) howtoView.findViewById(R.id.btnBack);
                btnhowback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // removeDialog dismisses the dialog and drops the cached instance, so the
                        // next showDialog builds it again through onCreateDialog.
                        removeDialog(DLG_HOWTO);
                    }
                });
                // Window features must be requested before setContentView, otherwise the request
                // throws.
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(howtoView);
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dlg.setCancelable(true);
                dlg.show();
                break;
            case DLG_ABOUT:
                dlg = new Dialog(this);
                View aboutView = factory.inflate(R.layout.common_dialog, null);
                TextView tvabouttitle = (TextView) aboutView.findViewById(R.id.tvTitle);
                tvabouttitle.setText(R.string.str_about_title);
                TextView tvaboutcontent = (TextView) aboutView.findViewById(R.id.tvContent);
                tvaboutcontent.setText(R.string.str_about_content);
                Button btnaboutback = (Button) aboutView.findViewById(R.id.btnBack);
                btnaboutback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same teardown as the how-to dialog, for the about dialog's id.
                        removeDialog(DLG_ABOUT);
                    }
                });
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(aboutView);
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dlg.setCancelable(true);
                dlg.show();
                break;
        }
        return dlg;
    }


    private void showNextLevelAds() {

        // Ends the activity; it is reached after an interstitial closes or when none was loaded.
        finish();

    }

    private void requestAds() {

        // Each call builds a fresh request, so every load is independent of the previous one.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void initInterstitialAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialKey);
        // Every override calls the AdIDListener version first, then adds its own step and logs the
        // event.
        interstitialAd.setAdListener(new AdIDListener(this) {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("interstitialAd", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load immediately asks for another ad, so the retry repeats on each
                // failure.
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
                // After the ad closes, the next ad is requested and then the activity finishes.
                requestAds();
                showNextLevelAds();
                Log.e("interstitialAd", "onAdClosed");

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.e("interstitialAd", "onAdLeftApplication");
            }
        });
        // Starts the first load, so an ad may already be ready when showInterstitialAd is first
        // called.
        requestAds();
    }

    /**
     * Either path ends in finish: a loaded ad finishes in onAdClosed once dismissed, and an
     * unloaded one finishes right away.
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
        // Paired with onResume, so the StartApp ad object follows this activity's pause and
        // resume.
        startAppAd.onPause();
        mActivityMng.dispatchPause(isFinishing());
    }

    /**
     * ViewPager adapter
     */
    public class MyPagerAdapter extends PagerAdapter {

        /**
         * The same list the activity fills; the adapter never copies it.
         */
        public List<View> listViews = null;

        public MyPagerAdapter(List<View> listViews) {
            this.listViews = listViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Always 3 here, because initViewPager adds exactly three views.
            return listViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listViews.get(position), 0);
            // The page key is the view itself, which is why isViewFromObject can compare by
            // identity.
            return listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved; page content lives in the hosted activities.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * listen view pager
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Resumes the hosted activities on every page change before updating the labels.
            mActivityMng.dispatchResume();
            // Forwards the index to onTabChanged, whose setCurrentItem then targets the page
            // already selected.
            switch (position) {
                case 0:
                    MainActivity.this.onTabChanged(0);
                    break;
                case 1:
                    MainActivity.this.onTabChanged(1);
                    break;
                case 2:
                    MainActivity.this.onTabChanged(2);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    // STARTAPP ADS
    public StartAppAd startAppAd = new StartAppAd(this);

    private void initStartApp() {
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
    }

    private void showExitApp1() {
        // Both the not-displayed and the hidden callbacks finish the activity, so leaving happens
        // whether the ad shows or not.
        startAppAd.showAd(new AdDisplayListener() {

            @Override
            public void adNotDisplayed(Ad ad) {
                MainActivity.this.finish();
            }

            @Override
            public void adHidden(Ad ad) {
                MainActivity.this.finish();
            }

            @Override
            public void adDisplayed(Ad ad) {

            }

            @Override
            public void adClicked(Ad ad) {

            }
        });
    }

    /**
     * Finishes the activity and then passes the back press on to the StartApp ad object.
     */
    public void showExitApp2() {
        finish();
        Log.e("exit cate>>>", "exit cate>>>");
        startAppAd.onBackPressed();
    }

}
