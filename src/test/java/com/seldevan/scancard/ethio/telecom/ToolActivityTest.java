/*
 * Robolectric tests of ToolActivity covering its list of dial codes, the add, edit and delete
 * dialogs, dialling on tap, the add button hiding on scroll, the bottom bar and the ad count. Each
 * test builds a fresh activity with start(). Most tests check the screen through rows() and check
 * the saved list through stored(), so a change must reach both the RecyclerView and
 * PreferenceStore to pass. Entries are seeded into preferences before start() so the activity
 * reads them when it is created.
 */
package com.seldevan.scancard.ethio.telecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.ethio.telecom.ads.AdCounter;
import com.seldevan.scancard.ethio.telecom.items.BalanceEntry;
import com.seldevan.scancard.ethio.telecom.items.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {
    private PreferenceStore store;

    @Before
    public void resetAds() {
        // AdCounter fields are static and keep their values between tests in one process, so they
        // are reset here to keep each test independent of the order the tests run in.
        store = new PreferenceStore(RuntimeEnvironment.getApplication());
        AdCounter.count = 0;
        AdCounter.skipNext = false;
        AdCounter.interstitialPending = false;
    }

    private ToolActivity start() {
        ToolActivity a = Robolectric.buildActivity(ToolActivity.class).setup().get();
        // Runs work posted to the main looper during setup, so the list and the bar are ready
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Saves n entries, for example n = 2 gives "n0|*100#" and "n1|*101#". Call it before start()
     * so the activity loads them.
     */
    private void storeEntries(int n) {
        List<BalanceEntry> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            BalanceEntry e = new BalanceEntry();
            e.setLabel("n" + i);
            e.setValue("*10" + i + "#");
            list.add(e);
        }
        store.saveItems(list);
    }

    /** Lays the list out and returns its rows as "label|value". */
    private static List<String> rows(ToolActivity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // A RecyclerView has no child rows until it is measured and laid out. Only rows that fit
        // in the 3000 px height are created, so only those rows are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 3000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.tvLabel)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tvValue)).getText());
        }
        return out;
    }

    private static View row(ToolActivity a, int i) {
        // Lays the list out first so that getChildAt(i) finds a row.
        rows(a);
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(i);
    }

    private static List<String> stored(PreferenceStore s) {
        List<String> out = new ArrayList<>();
        // loadItems returns null when nothing is saved, so call this only after the activity or a
        // test has stored a list.
        for (BalanceEntry e : s.loadItems()) out.add(e.getLabel() + "|" + e.getValue());
        return out;
    }

    /** Fills the latest dialog's two fields and presses its positive button. */
    private static void answer(String name, String number) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Finds the EditTexts in view-tree order and takes the first as the name field and the
        // second as the code field.
        List<EditText> fields = new ArrayList<>();
        collect(d.getWindow().getDecorView(), fields);
        fields.get(0).setText(name);
        fields.get(1).setText(number);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void firstStartSeedsMainBalanceAndStoredListIsShownLater() {
        // With nothing stored, the first start adds one entry and saves it. A start that finds a
        // stored list shows that list and adds no seed.
        assertEquals(List.of("main balance|*804#"), rows(start()));
        assertEquals(List.of("main balance|*804#"), stored(store));

        storeEntries(2);
        assertEquals(List.of("n0|*100#", "n1|*101#"), rows(start()));
    }

    @Test
    public void addDialogSavesOnlyWithANumber() {
        ToolActivity a = start();
        View fab = a.findViewById(R.id.fabAddItemTool);

        fab.performClick();
        answer("", "");
        // Each rejected answer shows its own toast. The size check below confirms that neither
        // rejected answer was saved.
        assertEquals("Not saved: please fill in both fields", ShadowToast.getTextOfLatestToast());
        fab.performClick();
        answer("Data", " ");
        assertEquals("Not saved: the code is not valid", ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.loadItems().size());

        fab.performClick();
        // The name is entered with spaces around it and is shown and stored as "Data", so names
        // are trimmed.
        answer(" Data ", "*999#");
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("main balance|*804#", "Data|*999#"), rows(a));
        assertEquals(List.of("main balance|*804#", "Data|*999#"), stored(store));
    }

    @Test
    public void tapDialsAndLongPressYesDeletes() {
        storeEntries(2);
        ToolActivity a = start();

        row(a, 1).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // '#' is percent-encoded as %23 in the tel: URI, so the whole code reaches the dialer.
        assertEquals("tel:*101%23", dial.getData().toString());

        row(a, 0).performLongClick();
        // Pressing the positive button of the confirm dialog removes row 0 from the screen and
        // from preferences.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("n1|*101#"), rows(a));
        assertEquals(List.of("n1|*101#"), stored(store));
    }

    @Test
    public void editKeepsOldNumberWhenEmptyAndIgnoresBothEmpty() {
        storeEntries(2);
        ToolActivity a = start();

        // btnCheck opens the edit dialog for that row. With both fields empty, nothing is written.
        row(a, 1).findViewById(R.id.btnCheck).performClick();
        answer("", "");
        assertEquals("Nothing changed", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("n0|*100#", "n1|*101#"), stored(store));

        row(a, 1).findViewById(R.id.btnCheck).performClick();
        // With only a new name, the row keeps its old code *101#.
        answer("Bonus", "");
        assertEquals(List.of("n0|*100#", "Bonus|*101#"), rows(a));
        assertEquals(List.of("n0|*100#", "Bonus|*101#"), stored(store));
    }

    @Test
    public void addButtonHidesOnScrollDownAndShowsOnScrollUp() {
        // 40 entries make the list tall enough to scroll. idleFor lets the button's hide and show
        // run to the end before visibility is checked.
        storeEntries(40);
        ToolActivity a = start();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        View fab = a.findViewById(R.id.fabAddItemTool);

        rv.scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(View.VISIBLE, fab.getVisibility());

        rv.scrollBy(0, -200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void settingsOpensMySettingCentreClosesAndBannerFallsBack() {
        ToolActivity a = start();
        ViewGroup startApp = a.findViewById(R.id.startapp_banner_container_tools);
        // The AdMob frame is hidden, and a StartApp banner is the first child of its container.
        assertEquals(View.GONE, a.findViewById(R.id.flAdmob).getVisibility());
        assertTrue(startApp.getChildAt(0) instanceof com.startapp.sdk.ads.banner.Banner);

        // The Settings item starts MySetting and finishes this screen. The centre button only
        // finishes the screen.
        TestSupport.tapText(a.findViewById(R.id.space), "Settings");
        assertEquals(MySetting.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        ToolActivity b = start();
        TestSupport.tapCentre(b.findViewById(R.id.space));
        assertTrue(b.isFinishing());
    }

    @Test
    public void fromFourthOpeningSettingsResetsCountAndStillOpens() {
        AdCounter.count = 3;
        ToolActivity a = start();

        TestSupport.tapText(a.findViewById(R.id.space), "Settings");
        // Starting from 3, the Settings tap leaves the count at 1 instead of 4, and the screen
        // still opens.
        assertEquals(1, AdCounter.count);
        assertEquals(MySetting.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
