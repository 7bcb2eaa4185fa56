/*
 * Robolectric tests for the settings screen, whose RecyclerView rows store the card length,
 * recharge prefix and suffix, vibrate and beep, and start store, mail, policy and about actions.
 * Rows are found by laying the list out by hand and looking up view holders by adapter position,
 * then taps go through TestSupport by visible text. Each check reads the default SharedPreferences
 * directly, and some reopen the screen or resume MainActivity to prove another screen reads the
 * stored values. The static AdCounter fields are reset before each test because the bottom-bar
 * test asserts an exact count.
 */
package com.seldevan.scancard.ethio.telecom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.ethio.telecom.ads.AdCounter;
import com.seldevan.scancard.ethio.telecom.items.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySettingTest {
    private SharedPreferences prefs;

    /**
     * AdCounter holds its state in static fields, so each test sets them to a known zero state
     * first; fromFourthOpeningUtilitiesResetsCountAndStillOpens depends on the exact count it
     * starts with.
     */
    @Before
    public void setUp() {
        AdCounter.count = 0;
        AdCounter.skipNext = false;
        AdCounter.interstitialPending = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MySetting start() {
        MySetting a = Robolectric.buildActivity(MySetting.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Lays the settings list out tall enough for every row and returns the row at pos. */
    private static View row(MySetting a, int pos) {
        RecyclerView rv = a.findViewById(R.id.rv_settings);
        // Measures and lays out a fixed 1080 by 5000 area by hand so every row gets bound;
        // otherwise findViewHolderForAdapterPosition returns null for rows that are not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void tap(MySetting a, String label) {
        // The layout side effect of row() is all that is needed here; it makes the rows exist
        // before the search by label.
        row(a, 0);
        TestSupport.tapText(a.findViewById(R.id.rv_settings), label);
    }

    /**
     * Row 1 holds the length choices as children of btnLay, and i picks one of those labels.
     */
    private static TextView lengthLabel(MySetting a, int i) {
        return (TextView) ((ViewGroup) row(a, 1).findViewById(R.id.btnLay)).getChildAt(i);
    }

    @Test
    public void lengthRowPutsStoredChoiceFirstAndTapIsReadByMainScreenOnResume() {
        // MainActivity is started with 15 stored, then the settings change it to 12 while
        // MainActivity stays in the back, and its resume must pick up the new value.
        prefs.edit().putInt(PreferenceStore.NUMBER_LENGTH_KEY, 15).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MySetting a = start();
        int red = a.getColor(R.color.red);

        // The stored choice is moved to the front of the row and drawn in red.
        TextView first = lengthLabel(a, 0);
        assertEquals("15 digits", first.getText().toString());
        assertEquals(red, first.getCurrentTextColor());

        TestSupport.tapText(a.findViewById(R.id.rv_settings), "12 digits");
        assertEquals(12, prefs.getInt(PreferenceStore.NUMBER_LENGTH_KEY, -1));
        // After choosing another length, the former first label is no longer red.
        assertNotEquals(red, first.getCurrentTextColor());

        // Pausing and resuming the existing MainActivity, without recreating it, is enough to
        // refresh its status line to the new length.
        main.pause().resume();
        TextView status = main.get().findViewById(R.id.txtStatusOnTop);
        assertEquals("Scanning... 12 numbers", status.getText().toString());
    }

    @Test
    public void lengthRowWithNothingStoredHighlightsAnyLengthAndStoresIt() {
        MySetting a = start();
        TextView first = lengthLabel(a, 0);
        assertEquals("Any length", first.getText().toString());
        assertEquals(a.getColor(R.color.red), first.getCurrentTextColor());
        // Opening settings with no length stored writes 1020, the "Any length" value, so the
        // preference exists after this screen has been shown.
        assertEquals(1020, prefs.getInt(PreferenceStore.NUMBER_LENGTH_KEY, -1));
    }

    @Test
    public void prefixAndSuffixShowStoredOrDefaultAndStoreEditsWithoutSpaces() {
        View fields = row(start(), 2);
        EditText prefix = fields.findViewById(R.id.txtPrefixInSettings);
        EditText suffix = fields.findViewById(R.id.txtSuffixInSettings);
        assertEquals("*705*", prefix.getText().toString());
        assertEquals("#", suffix.getText().toString());

        // Each edit is stored at once, with spaces removed: "*8 05*" becomes "*805*" and " 1 #"
        // becomes "1#".
        prefix.setText("*8 05*");
        suffix.setText(" 1 #");
        assertEquals("*805*", prefs.getString("PREFIX_RECHARGE", null));
        assertEquals("1#", prefs.getString("SUFFIX_RECHARGE", null));

        // A fresh settings screen shows the stored, space-free values instead of the defaults.
        fields = row(start(), 2);
        assertEquals("*805*", ((EditText) fields.findViewById(R.id.txtPrefixInSettings)).getText().toString());
        assertEquals("1#", ((EditText) fields.findViewById(R.id.txtSuffixInSettings)).getText().toString());
    }

    @Test
    public void vibrateAndBeepSwitchesStoreTheirState() {
        MySetting a = start();
        CheckBox vibrate = (CheckBox) row(a, 3);
        CheckBox beep = (CheckBox) row(a, 4);
        assertEquals("Vibrate", vibrate.getText().toString());
        assertTrue(vibrate.isChecked() && beep.isChecked());

        // A click on one switch writes only its own key; the beep key stays absent until the beep
        // switch is clicked, though it showed as checked.
        vibrate.performClick();
        assertFalse(prefs.getBoolean("preferences_vibrate", true));
        assertFalse(prefs.contains("preferences_play_beep"));
        beep.performClick();
        assertFalse(prefs.getBoolean("preferences_play_beep", true));
        beep.performClick();
        assertTrue(prefs.getBoolean("preferences_play_beep", false));

        // A fresh settings screen reads the stored vibrate value and shows it unchecked.
        assertFalse(((CheckBox) row(start(), 3)).isChecked());
    }

    @Test
    public void actionRowsOpenStoreDeveloperMailPolicyAndAbout() {
        MySetting a = start();
        // Each action row is reached through tap(), which lays the list out before searching for
        // the label.
        tap(a, "Rate this app");
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), rate.getDataString());

        tap(a, "More apps");
        assertEquals("market://search?q=pub:example-developer",
                shadowOf(a).getNextStartedActivity().getDataString());

        tap(a, "Feedback");
        // Feedback goes through a chooser whose wrapped intent is an e-mail send.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        tap(a, "Privacy policy");
        Intent policy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://example.com/privacy", policy.getDataString());

        tap(a, "About");
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        TextView message = about.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Scans the code on a recharge card"));
    }

    @Test
    public void withoutStoreOrMailAppRateOpensWebPageAndFeedbackToasts() {
        MySetting a = start();
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents no
        // activity resolves, so the market link and the mail chooser fail; only the http and https
        // store pages get a resolving browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        for (String scheme : new String[]{"http", "https"}) {
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(scheme + "://play.google.com/store/apps/details?id=" + a.getPackageName())), browser);
        }

        // Rating falls back to the store web page when the market link cannot be opened.
        tap(a, "Rate this app");
        Uri web = shadowOf(a).getNextStartedActivity().getData();
        assertEquals("play.google.com", web.getHost());
        assertEquals("/store/apps/details", web.getPath());
        assertEquals(a.getPackageName(), web.getQueryParameter("id"));

        tap(a, "Feedback");
        // A mail intent that cannot start ends in this toast instead of a crash.
        assertEquals("No e-mail app is set up", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void utilitiesOpensToolsCentreClosesAndBannerFallsBack() {
        MySetting a = start();
        assertEquals(View.GONE, a.findViewById(R.id.flAdmob).getVisibility());
        ViewGroup startApp = a.findViewById(R.id.startapp_banner_container_settings);
        assertTrue(startApp.getChildAt(0) instanceof com.startapp.sdk.ads.banner.Banner);

        // Opening Utilities from here also finishes the settings screen.
        TestSupport.tapText(a.findViewById(R.id.space), "Utilities");
        assertEquals(ToolActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        MySetting b = start();
        // The centre button only finishes settings, which returns to the screen below.
        TestSupport.tapCentre(b.findViewById(R.id.space));
        assertTrue(b.isFinishing());
    }

    @Test
    public void fromFourthOpeningUtilitiesResetsCountAndStillOpens() {
        // A count of 3 before the tap ends at 1 afterwards, and Utilities still opens and settings
        // still finishes.
        AdCounter.count = 3;
        MySetting a = start();

        TestSupport.tapText(a.findViewById(R.id.space), "Utilities");
        assertEquals(1, AdCounter.count);
        assertEquals(ToolActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
