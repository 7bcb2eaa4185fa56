/*
 * Robolectric tests that drive the main scanning screen through its startup, camera permission,
 * result panel and exit flows, using only the activity's views, its dialogs and the default
 * SharedPreferences. Most tests call start(), which stores a card length first so the first-run
 * length dialog stays away. They then reach a state either through user-like clicks or by calling
 * activity callbacks directly. Every step that posts work is followed by idling the main looper,
 * so dialogs, toasts and started intents can be checked right after. CardCodeHolder carries the
 * detected code into the activity, and assertScanning checks that it is emptied again.
 */
package com.seldevan.scancard.ethio.telecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevan.scancard.ethio.telecom.items.CardCodeHolder;
import com.seldevan.scancard.ethio.telecom.vm.ScanImageActivity;
import com.startapp.sdk.ads.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Grouped with spaces as a detected code would be; the dialer test shows the spaces removed
     * when the code is dialed.
     */
    private static final String CODE = "1234 5678 9012 34";

    /**
     * The same default preferences the activity reads, so a value written here before launch
     * decides what the activity shows.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts with a stored length, so no length dialog. */
    private static MainActivity start() {
        // 1020 is the stored value the screen shows as "Any length", as the status assertions and
        // the settings test with nothing stored both show. Storing any value here is what skips
        // the dialog that launch() alone would show.
        prefs().edit().putInt("NUMBER_LENGTH", 1020).commit();
        return launch();
    }

    private static MainActivity launch() {
        // setup() runs create, start and resume; the idle afterwards runs tasks posted to the main
        // looper during startup, so dialogs and status text set that way are already present.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The code has to be in CardCodeHolder before onCardDetected is called, because the result
     * panel then shows exactly CODE, as resultEditsPrefixCodeAndSuffix asserts.
     */
    private static MainActivity startWithResult() {
        MainActivity activity = start();
        CardCodeHolder.set(CODE);
        activity.onCardDetected();
        idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Asserts that the newest dialog is showing and carries the expected title, types into its
     * EditText content view and confirms, so a wrong or stale dialog fails here instead of
     * silently taking the input.
     */
    private static void answer(String title, String input) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(input);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The state after a result is cleared: result views and action buttons hidden, scan-from-image
     * row shown, the text and the shared holder both emptied.
     */
    private static void assertScanning(MainActivity activity) {
        assertEquals(View.GONE, visibility(activity, R.id.llResult));
        assertEquals(View.GONE, visibility(activity, R.id.btnReScan));
        assertEquals(View.GONE, visibility(activity, R.id.btnCallToRecharge));
        assertEquals(View.GONE, visibility(activity, R.id.btnCopy));
        assertEquals(View.VISIBLE, visibility(activity, R.id.llScanFromImage));
        assertEquals("", text(activity, R.id.txtResult));
        assertEquals("", CardCodeHolder.get());
        assertEquals("Scanning... Any length", text(activity, R.id.txtStatusOnTop));
    }

    @Test
    public void startShowsHomeScreen() {
        MainActivity activity = start();
        assertFalse(activity.isFinishing());
        assertEquals("Scanning... Any length", text(activity, R.id.txtStatusOnTop));
        assertEquals(View.GONE, visibility(activity, R.id.llResult));
        assertEquals(View.VISIBLE, visibility(activity, R.id.llScanFromImage));

        ViewGroup bar = activity.findViewById(R.id.space);
        assertTrue(bar.isShown());
        StringBuilder labels = new StringBuilder();
        ImageButton centre = null;
        // The bottom bar is expected to hold one ImageButton, the centre Home button, and label
        // groups whose second child is the TextView label; any other child layout would make the
        // cast fail.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof ImageButton) {
                centre = (ImageButton) child;
            } else {
                labels.append(((TextView) ((ViewGroup) child).getChildAt(1)).getText()).append(',');
            }
        }
        // The trailing comma comes from the loop appending one after every label.
        assertEquals("Utilities,Settings,", labels.toString());
        assertNotNull("centre Home button", centre);
        assertTrue(centre.isSelected());
    }

    @Test
    public void grantedCameraStartsPreview() {
        // Written by hand because TestSupport.startWithCamera launches the activity itself instead
        // of going through start().
        prefs().edit().putInt("NUMBER_LENGTH", 1020).commit();
        MainActivity activity = TestSupport.startWithCamera();
        Camera camera = TestSupport.camera(activity);
        assertNotNull(camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // With the camera already granted, no system permission request should have been made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void missingCameraPermissionAsksSystem() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // 128 is the request code the activity uses for its camera request;
        // onRequestPermissionsResult below must be called with the same code to reach the denial
        // path.
        assertEquals(128, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertNull(TestSupport.camera(activity));
    }

    @Test
    public void deniedCameraShowsRationaleWhoseSettingsAsksAgain() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Calls the callback directly instead of answering a system screen, then idles so the
        // rationale dialog it shows is present.
        activity.onRequestPermissionsResult(128, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        assertEquals(activity.getString(R.string.no_camera_permission), shadowOf(rationale).getMessage().toString());
        assertEquals("Exit", rationale.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The dialog cannot be dismissed by back or an outside tap, so one of its buttons has to
        // be pressed.
        assertFalse(shadowOf(rationale).isCancelable());

        // With a rationale allowed, the negative button asks the system again instead of sending
        // the user to app settings, which the next test covers.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A new request object proves a second request was made and not just the first one read
        // back.
        assertNotSame(first, again);
        assertEquals(128, again.requestCode);
        assertEquals(Manifest.permission.CAMERA, again.requestedPermissions[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permanentlyDeniedCameraSettingsOpensAppSettings() {
        prefs().edit().putInt("NUMBER_LENGTH", 1020).commit();
        // Keeps the controller so the activity can be paused and resumed around the settings round
        // trip later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(activity).getNextStartedActivityForResult(); // the system prompt, answered here
        activity.onRequestPermissionsResult(128, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED}); // "don't ask again": no rationale
        idle();
        // Without the rationale flag set, the same negative button now leads to the app details
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.intent.getDataString());

        // Granting before the result comes back, then pause, result and resume, mirrors returning
        // from system settings; resume has to find the permission granted and open the camera
        // again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.pause();
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        // The preview starts only once the surface is reported ready, so the check on isPreviewing
        // follows this call.
        TestSupport.surfaceReady(activity);
        assertTrue(shadowOf(TestSupport.camera(activity)).isPreviewing());
    }

    @Test
    public void firstStartAsksLengthAndStoresChoice() {
        // Nothing is stored in this test, so launch() alone triggers the first-run length dialog.
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Length of the card number", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Scanning... Any length", text(activity, R.id.txtStatusOnTop));

        Spinner spinner = dialog.findViewById(R.id.spinner);
        // Twelve choices are offered; picking position 3 must store 12, which the assertion below
        // checks, while the status meanwhile still says "Any length".
        assertEquals(12, spinner.getAdapter().getCount());
        spinner.setSelection(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(12, prefs().getInt("NUMBER_LENGTH", -1));
        assertEquals("Scanning... 12 numbers", text(activity, R.id.txtStatusOnTop));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storedLengthSkipsDialogAndShowsCount() {
        prefs().edit().putInt("NUMBER_LENGTH", 15).commit();
        MainActivity activity = launch();
        // Returns null because no alert dialog at all was shown while the activity started.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Scanning... 15 numbers", text(activity, R.id.txtStatusOnTop));
    }

    @Test
    public void resultEditsPrefixCodeAndSuffix() {
        MainActivity activity = startWithResult();
        assertEquals(View.VISIBLE, visibility(activity, R.id.llResult));
        assertEquals("*705*", text(activity, R.id.txtPrefix));
        assertEquals(CODE, text(activity, R.id.txtResult));
        assertEquals("#", text(activity, R.id.txtSuffix));

        // Each of the three texts opens its own titled input dialog; the prefix and suffix are
        // also written to preferences, while the edited code is checked only on screen.
        click(activity, R.id.txtPrefix);
        answer("Change prefix", "*806*");
        assertEquals("*806*", text(activity, R.id.txtPrefix));
        assertEquals("*806*", prefs().getString("PREFIX_RECHARGE", ""));

        click(activity, R.id.txtResult);
        answer("Card code detected", "1111 2222");
        assertEquals("1111 2222", text(activity, R.id.txtResult));

        click(activity, R.id.txtSuffix);
        answer("Change suffix", "*1#");
        assertEquals("*1#", text(activity, R.id.txtSuffix));
        assertEquals("*1#", prefs().getString("SUFFIX_RECHARGE", ""));
    }

    @Test
    public void callOpensDialerWithWholeCode() {
        // The stored prefix "*70 5*" contains a space, yet the number dialed is
        // "*705*12345678901234#": spaces are removed from the prefix and from CODE, and the "#"
        // suffix shows as "%23" in the encoded data string while the scheme-specific part is
        // decoded.
        prefs().edit().putString("PREFIX_RECHARGE", "*70 5*").commit();
        MainActivity activity = startWithResult();
        click(activity, R.id.btnCallToRecharge);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:*705*12345678901234%23", intent.getDataString());
        assertEquals("*705*12345678901234#", intent.getData().getSchemeSpecificPart());
    }

    @Test
    public void copyPutsCodeOnClipboardWithToast() {
        MainActivity activity = startWithResult();
        click(activity, R.id.btnCopy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard keeps the code with its spaces, unlike the dialed number.
        assertEquals(CODE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied " + CODE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithResultReturnsToScanning() {
        MainActivity activity = startWithResult();
        // With a result shown, back clears it instead of opening the exit dialog, which the final
        // check on ShadowDialog confirms.
        activity.onBackPressed();
        idle();
        assertScanning(activity);
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void scanFromImageIconAndTextOpenImageScreen() {
        MainActivity activity = start();
        // The icon and its text label are both wired to open the same image-scanning screen.
        for (int id : new int[]{R.id.btnScanFromImage, R.id.tvScanFromImage}) {
            click(activity, id);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ScanImageActivity.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void bottomBarOpensUtilitiesAndSettings() {
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.space);
        // Tapping by visible label, so the test does not depend on the ids of the bar's items.
        TestSupport.tapText(bar, "Utilities");
        assertEquals(ToolActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestSupport.tapText(bar, "Settings");
        assertEquals(MySetting.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Back with no result opens the exit dialog, which carries the StartApp 300x250 banner view.
     */
    private static Dialog backToExitDialog(MainActivity activity) {
        activity.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.banner_startapp_300x250));
        return dialog;
    }

    @Test
    public void backWithoutResultExitDialogYesFinishes() {
        MainActivity activity = start();
        Dialog dialog = backToExitDialog(activity);
        dialog.findViewById(R.id.btnYes).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutResultExitDialogNoStays() {
        MainActivity activity = start();
        Dialog dialog = backToExitDialog(activity);
        dialog.findViewById(R.id.btnNo).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedAdMobBannerFallsBackToStartApp() {
        MainActivity activity = start();
        // The AdMob frame is hidden and one StartApp Banner is added to the home container
        // instead; that container is still GONE here.
        assertEquals(View.GONE, visibility(activity, R.id.flAdmob));
        ViewGroup container = activity.findViewById(R.id.startapp_home_banner_container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof Banner);
        assertEquals(View.GONE, container.getVisibility());
    }
}
