/*
 * Builds the settings screen as a RecyclerView fed by one mixed list, where plain strings act as
 * section headings. The headings are followed by two view rows, two check options read from
 * default SharedPreferences, and icon-and-label buttons. onCreate runs initViews, which must load
 * prefs before populateItems reads them, then wires the bottom SpaceNavigationView, whose
 * Utilities tab opens ToolActivity. AdCounter.count is shared with ToolActivity: each screen
 * creation adds one, and at 4 or more an interstitial is loaded here and shown on the next
 * Utilities tap, which resets the count to 1.
 */
package com.seldevan.scancard.ethio.telecom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.ethio.telecom.ads.AdCounter;
import com.seldevan.scancard.ethio.telecom.ads.SettingBannerAd;
import com.seldevan.scancard.ethio.telecom.ads.SettingsInterstitialAd;
import com.seldevan.scancard.ethio.telecom.items.ButtonEntry;
import com.seldevan.scancard.ethio.telecom.items.CheckEntry;
import com.seldevan.scancard.ethio.telecom.items.SettingsAdapter;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class MySetting extends AppCompatActivity {
    /**
     * Display width in physical pixels, written by measureScreenWidth each time populateItems
     * runs; being public static, it keeps the last measured value after this Activity finishes.
     */
    public static int screenWidth;
    /**
     * Holds Strings, Views, CheckEntry and ButtonEntry objects in the order they are added; the
     * element type is Object because SettingsAdapter receives all of them in one list.
     */
    private List<Object> items;
    /**
     * Static, so it is shared by every instance of this Activity; it is null until initViews
     * assigns it, and populateItems dereferences it.
     */
    private static SharedPreferences prefs;
    private RecyclerView settingsList;

    /**
     * Appends 12 entries in a fixed order: heading, two view rows, vibrate and beep options,
     * heading, three buttons, heading, two more buttons. It then installs the adapter, so a second
     * call on the same list would append a second copy.
     */
    private void populateItems() {
        items.add(getString(R.string.settings));

        // Updates the static screenWidth before any row objects are created.
        measureScreenWidth();

        HorizontalScrollView lengthRow = new HorizontalScrollView(this);
        items.add(lengthRow);

        EditText prefixSuffixRow = new EditText(this);
        items.add(prefixSuffixRow);

        CheckEntry optionVibrate = new CheckEntry();
        // A missing key reads as true, so with nothing stored yet both vibrate and beep show as
        // checked; these key strings must match wherever the settings are written.
        optionVibrate.setChecked(prefs.getBoolean("preferences_vibrate", true));
        optionVibrate.setLabel(getString(R.string.vibrate));
        items.add(optionVibrate);

        CheckEntry optionBeep = new CheckEntry();
        optionBeep.setChecked(prefs.getBoolean("preferences_play_beep", true));
        optionBeep.setLabel(getString(R.string.beep));
        items.add(optionBeep);

        // A bare String in the list starts a new section.
        items.add(getString(R.string.options));
        //rate app
        ButtonEntry rateApp = new ButtonEntry();
        rateApp.setIcon(getResources().getDrawable(R.drawable.icon_star_black));
        rateApp.setLabel(getString(R.string.rate_app));
        items.add(rateApp);
        //download more
        ButtonEntry downloadMore = new ButtonEntry();
        downloadMore.setIcon(getResources().getDrawable(R.drawable.icon_download_black));
        downloadMore.setLabel(getString(R.string.download_more));
        items.add(downloadMore);
        //feedback
        ButtonEntry feedback = new ButtonEntry();
        feedback.setIcon(getResources().getDrawable(R.drawable.icon_email_black));
        feedback.setLabel(getString(R.string.feedBack));
        items.add(feedback);

        items.add(getString(R.string.more));
        //privacy policy
        ButtonEntry privacyPolicy = new ButtonEntry();
        privacyPolicy.setIcon(getResources().getDrawable(R.drawable.icon_privacy_policy));
        privacyPolicy.setLabel(getString(R.string.privacy_policy));
        items.add(privacyPolicy);
        //about us
        ButtonEntry aboutUs = new ButtonEntry();
        aboutUs.setIcon(getResources().getDrawable(R.drawable.icon_info));
        aboutUs.setLabel(getString(R.string.about_us));
        items.add(aboutUs);

        // The adapter is built only after every entry has been added, so it receives the complete
        // list at construction.
        SettingsAdapter adapter = new SettingsAdapter(MySetting.this, items);
        settingsList.setAdapter(adapter);
        settingsList.setLayoutManager(new LinearLayoutManager(this));


    }

    /**
     * Reads the default display's metrics into a fresh DisplayMetrics and keeps widthPixels, so
     * the value is in raw pixels, not dp; a 1080-pixel-wide screen stores 1080.
     */
    private int measureScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        return screenWidth;
    }

    private void initViews() {
        // Must run before populateItems, which reads the vibrate and beep flags from this store.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        settingsList = findViewById(R.id.rv_settings);

        // A new list on each call means populateItems starts from empty here rather than appending
        // to earlier rows.
        items = new ArrayList<>();
        populateItems();
    }

    /**
     * Two side items are added, Utilities at index 0 and Settings at index 1, with Home as the
     * centre button; changeCurrentItem(1) marks Settings as the active tab.
     */
    private void setupSpaceNavigation(Bundle savedInstanceState) {
        SpaceNavigationView spaceNavigationView = findViewById(R.id.space);
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);

        spaceNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.utilities),
                R.drawable.icon_tool));
        spaceNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.settings),
                R.drawable.icon_setting));

        spaceNavigationView.setBackgroundColor(Color.WHITE);
        spaceNavigationView.setCentreButtonIcon(R.drawable.icon_home);
        spaceNavigationView.setCentreButtonColor(getResources().getColor(R.color.colorPrimary));
        spaceNavigationView.changeCurrentItem(1);
        spaceNavigationView.setInActiveCentreButtonIconColor(Color.WHITE);
        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Only index 0 (Utilities) acts; any other index is ignored here.
                if (itemIndex == 0) {
                    // Example: if this screen's onCreate raised the count from 3 to 4, an
                    // interstitial was loaded then, so this branch resets the count to 1, flags it
                    // as pending, opens ToolActivity, shows the ad and finishes this screen.
                    if (AdCounter.count >= 4) {
                        AdCounter.count = 1;
                        AdCounter.interstitialPending = true;
                        Intent toToolActivity = new Intent(getApplicationContext(), ToolActivity.class);
                        startActivity(toToolActivity);
                        SettingsInterstitialAd.getInstance().show();
                        finish();
                    } else {
                        // Below the threshold the screen just switches to ToolActivity; finishing
                        // means Back from ToolActivity does not return here.
                        Intent toToolActivity = new Intent(getApplicationContext(), ToolActivity.class);
                        startActivity(toToolActivity);
                        finish();
                    }
                }

            }

            @Override
            public void onCentreButtonClick() {
                // Home just closes this screen, returning to whatever Activity is beneath it.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Both steps look up views, so they need setContentView to have run first.
        initViews();
        setupSpaceNavigation(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // Each creation of this screen counts once, and ToolActivity adds to the same counter;
        // from 1, three screen creations in a row reach 4.
        AdCounter.count += 1;
        // The banner singleton finds its containers in this Activity's layout, so it is set up
        // after setContentView.
        SettingBannerAd.getInstance().setup(this);
        // The interstitial is loaded only once the threshold is reached, so it is ready for the
        // navigation tap that resets the count.
        if (AdCounter.count >= 4) {
            SettingsInterstitialAd.getInstance().load(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
