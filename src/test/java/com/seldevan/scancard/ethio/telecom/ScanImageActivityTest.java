/*
 * Robolectric tests for the screen that scans a recharge code out of a picked image. Startup asks
 * for storage read permission through a system screen that the tests answer with result extras;
 * once granted, an image picker is started for a result, and its intent is kept so results can be
 * delivered to it. Images are served as content URIs from the test classpath or an in-memory
 * stream, and recognition is awaited by polling until a result or no-code panel appears. The
 * result panel then supports editing prefix, code and suffix, dialing, copying, sharing and
 * rescanning.
 */
package com.seldevan.scancard.ethio.telecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevan.scancard.ethio.telecom.vm.ScanImageActivity;
import com.startapp.sdk.ads.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ScanImageActivityTest {
    /**
     * The only permission these tests grant, request or answer.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ScanImageActivity activity;
    /**
     * The last picker intent seen by assertPickerOpened; pick() and the cancel tests deliver their
     * results against it.
     */
    private Intent picker;

    private void start() {
        activity = Robolectric.buildActivity(ScanImageActivity.class).setup().get();
    }

    /** Starts with the permission granted and checks that the cropper (image picker) opened. */
    private void startGranted() {
        // Granting before start() makes the screen open the picker straight away, with no
        // permission screen.
        shadowOf(app).grantPermissions(STORAGE);
        start();
        assertPickerOpened();
    }

    private void assertPickerOpened() {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(next);
        // 203 is the request code the picker is started with; results are matched on this intent,
        // so it is stored below.
        assertEquals(203, next.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, next.intent.getAction());
        assertEquals("image/*", next.intent.getType());
        picker = next.intent;
    }

    /**
     * A content: uri whose stream is the test image. (A file: uri makes ImageView.setImageURI fail
     * inside Robolectric on this JDK, so the picked image is served through the content resolver.)
     */
    private Uri image(String name, Supplier<InputStream> stream) {
        Uri uri = Uri.parse("content://scan.test/" + name);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, stream);
        return uri;
    }

    private Uri resource(String name) {
        // Reads the named file from the root of the test resources each time the stream is
        // requested.
        return image(name, () -> getClass().getResourceAsStream("/" + name));
    }

    private void pick(Uri uri) {
        // RESULT_OK with the URI as intent data is the shape of a successful pick.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void scanCard() throws Exception {
        pick(resource("card_code.png"));
        // A single idle is not used here; the test polls until the result panel becomes visible,
        // since recognition completes after pick() returns.
        TestSupport.waitUntil(() -> view(R.id.llResult).getVisibility() == View.VISIBLE);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Taps a text, types into the dialog that opens and confirms it. */
    private void edit(int id, String value) {
        click(id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Checks that only the system permission screen opened, for storage, and answers it. */
    private void answerStorageRequest(int result) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        // Requires that the permission screen was the only activity started for a result, so the
        // picker must not have opened yet.
        assertNull(shadow.getNextStartedActivityForResult());
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(STORAGE, names[0]);
        // The answer is sent back as a result carrying the permission names and one grant result,
        // which the activity then handles as a permission callback.
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        idle();
    }

    private String dialed() {
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }

    @Test
    public void grantedPermissionOpensCropper() {
        startGranted();
    }

    @Test
    public void refusedPermissionShowsRationaleAndSettingsAsksAgain() {
        start();
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Declining the request shows the storage rationale message.
        assertEquals(app.getString(R.string.no_read_storage_permission), shadowOf(dialog).getMessage());

        // With a rationale allowed, the Settings button asks again through the system screen
        // instead of opening app settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Settings
        idle();
        assertFalse(activity.isFinishing());
        answerStorageRequest(PackageManager.PERMISSION_GRANTED);
        assertPickerOpened();
    }

    @Test
    public void permanentlyRefusedPermissionSettingsOpensAppSettings() {
        start();
        answerStorageRequest(PackageManager.PERMISSION_DENIED); // "don't ask again": no rationale
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Without the rationale flag, Settings opens the app details screen for this package.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals("package:" + app.getPackageName(), opened.intent.getDataString());

        // Once granted, a cancelled result from app settings is enough for the screen to check
        // again and open the picker.
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertPickerOpened();
    }

    @Test
    public void rationaleCloseFinishesScreen() {
        // When a rationale is due at startup, the dialog shows before any request, and its
        // positive Close button finishes the screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        start();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Close
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanShowsCodeWithDefaultPrefixSuffixAndBeeps() throws Exception {
        startGranted();
        scanCard();
        assertEquals("*705*", text(R.id.txtPrefix));
        assertEquals("1234 5678 9012 34", text(R.id.txtResult));
        assertEquals("#", text(R.id.txtSuffix));
        assertEquals(View.GONE, view(R.id.llNoCardCodeDetected).getVisibility());
        // Beep is on by default, so a successful scan plays at least one tone.
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
    }

    @Test
    public void noCodeShowsNoCardPanel() throws Exception {
        startGranted();
        pick(resource("no_code.png"));
        TestSupport.waitUntil(() -> view(R.id.llNoCardCodeDetected).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.llResult).getVisibility());
    }

    @Test
    public void recognitionFailureShowsToast() throws Exception {
        startGranted();
        // Bytes that are not an image must end in the error toast while the screen stays open.
        byte[] text = "not an image".getBytes("UTF-8");
        pick(image("broken.png", () -> new ByteArrayInputStream(text)));
        String error = app.getString(R.string.an_error_occurred);
        TestSupport.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(R.id.llResult).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cropErrorToastsAndFinishesAndCancelBeforeScanFinishes() {
        startGranted();
        // Result code 204 from the picker leads to the error toast and closes the screen.
        shadowOf(activity).receiveResult(picker, 204, new Intent());
        assertEquals(app.getString(R.string.an_error_occurred), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A second startGranted() replaces activity and picker; cancelling before any scan closes
        // the screen, unlike the cancel after a scan further down.
        startGranted();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callCopyAndShareUseTheCode() throws Exception {
        // Stored before start so the scan runs with beep off.
        prefs.edit().putBoolean("preferences_play_beep", false).commit();
        startGranted();
        scanCard();
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty()); // Beep off

        click(R.id.btnCallToRecharge);
        // Default prefix "*705*", code without spaces and "#" encoded as "%23".
        assertEquals("tel:*705*12345678901234%23", dialed());

        click(R.id.btnCopy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1234 5678 9012 34", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied) + " 1234 5678 9012 34", ShadowToast.getTextOfLatestToast());

        click(R.id.btnShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("1234 5678 9012 34", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editedValuesAreDialedAndRescanReopensPicker() throws Exception {
        startGranted();
        scanCard();

        // Edited values go straight into the dialed number: "*999*", "1111 2222 33" and "*1#" give
        // "*999*1111222233*1#", with "#" shown as "%23"; only prefix and suffix are checked in
        // preferences.
        edit(R.id.txtPrefix, "*999*");
        edit(R.id.txtResult, "1111 2222 33");
        edit(R.id.txtSuffix, "*1#");
        assertEquals("*999*", prefs.getString("PREFIX_RECHARGE", null));
        assertEquals("*1#", prefs.getString("SUFFIX_RECHARGE", null));
        click(R.id.btnCallToRecharge);
        assertEquals("tel:*999*1111222233*1%23", dialed());

        // Rescan starts the picker again with request code 203.
        click(R.id.btnReScan);
        assertPickerOpened();
        // Cancelling the picker after a scan keeps the screen and its result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, view(R.id.llResult).getVisibility());
        assertEquals("1111 2222 33", text(R.id.txtResult));
    }

    @Test
    public void bannerFallsBackToStartApp() {
        startGranted();
        idle();
        // The AdMob frame is hidden and the scan screen's container holds exactly one StartApp
        // Banner instead.
        assertEquals(View.GONE, view(R.id.flAdmob).getVisibility());
        ViewGroup container = (ViewGroup) view(R.id.startapp_banner_container_scanimage);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof Banner);
    }
}
