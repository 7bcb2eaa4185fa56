/*
 * Robolectric tests that drive MainActivity through a shadow camera. Each test builds an NV21
 * frame from a test image and pushes it into the camera's preview callback. The tests then wait on
 * real time for the asynchronous recognition and check what the screen shows: the result panel and
 * its prefix and suffix, vibration, whether the preview runs, a new camera after rescan, and the
 * flash mode. setUp resets the static code holder and stores a length that accepts 10 to 20
 * digits, so each test starts from the same state.
 */
package com.seldevan.scancard.ethio.telecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.seldevan.scancard.ethio.telecom.items.CardCodeHolder;
import com.seldevan.scancard.ethio.telecom.items.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

/** Live scan of camera frames, rescan and the flash button. */
@RunWith(RobolectricTestRunner.class)
public class LiveScanTest {
    private Application app;
    private PreferenceStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with no camera info left in the shadow from an earlier test.
        ShadowCamera.clearCameraInfo();
        // CardCodeHolder is static, so a code found in an earlier test would otherwise still be
        // there.
        CardCodeHolder.set("");
        store = new PreferenceStore(app);
        // 1020 lies outside 10..20, so lengthMatches accepts any 10 to 20 digits; the frame's line
        // "1234 5678 9012 34" has 14 digits and matches.
        store.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 1020);
    }

    private MainActivity start() {
        return TestSupport.startWithCamera();
    }

    private static Camera camera(MainActivity activity) {
        return TestSupport.camera(activity);
    }

    /** card_frame.png as an NV21 preview frame, sent to the camera's preview callback. */
    private void sendFrame(Camera camera) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BufferedImage image = ImageIO.read(getClass().getResourceAsStream("/card_frame.png"));
        // The loops index pixels by the camera's width and height, so the image must match the
        // preview size exactly.
        assertEquals(size.width, image.getWidth());
        assertEquals(size.height, image.getHeight());
        int w = size.width;
        int h = size.height;
        // NV21 is a full luma plane followed by interleaved chroma at quarter resolution, so it
        // takes w*h*3/2 bytes; for 640x480 that is 307200 + 153600 = 460800.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                // Luma uses weights 0.299, 0.587 and 0.114 scaled by 1000; pure white gives
                // (299+587+114)*255/1000 = 255.
                int lum = (299 * ((rgb >> 16) & 255) + 587 * ((rgb >> 8) & 255) + 114 * (rgb & 255)) / 1000;
                nv21[y * w + x] = (byte) lum;
            }
        }
        // 128 is neutral chroma, so the frame carries brightness only.
        for (int i = w * h; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        // The frame goes to CameraSource's callback, which hands it to the worker thread;
        // recognition finishes later, so callers must wait.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** Scans the frame and waits for the result panel. */
    private MainActivity scan() throws Exception {
        MainActivity activity = start();
        Camera camera = camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        sendFrame(camera);
        View result = activity.findViewById(R.id.llResult);
        TestSupport.waitUntil(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("1234 5678 9012 34", text(activity, R.id.txtResult));
        assertFalse(shadowOf(camera).isPreviewing());
        return activity;
    }

    @Test
    public void scanShowsStoredPrefixAndSuffixWithoutVibrateWhenOff() throws Exception {
        store.putString("PREFIX_RECHARGE", "*123*");
        store.putString("SUFFIX_RECHARGE", "#");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preferences_vibrate", false).commit();

        MainActivity activity = scan();

        assertEquals("*123*", text(activity, R.id.txtPrefix));
        assertEquals("#", text(activity, R.id.txtSuffix));
        // With the vibrate switch off, the vibrator records 0 ms.
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());
    }

    @Test
    public void scanShowsDefaultPrefixAndSuffixAndVibrates() throws Exception {
        MainActivity activity = scan();

        // With no stored prefix or suffix, the screen shows the defaults.
        assertEquals("*705*", text(activity, R.id.txtPrefix));
        assertEquals("#", text(activity, R.id.txtSuffix));
        assertEquals(100, shadowOf(vibrator()).getMilliseconds());
    }

    @Test
    public void rescanHidesResultAndRestartsPreview() throws Exception {
        MainActivity activity = scan();
        Camera old = camera(activity);

        activity.findViewById(R.id.btnReScan).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.llResult).getVisibility());
        Camera camera = camera(activity);
        // Rescan must open a new camera object rather than reuse the one released after the match.
        assertNotSame(old, camera);
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void codeOfOtherLengthIsNotShown() throws Exception {
        // A length of 12 requires exactly 12 digits, and the frame's line has 14, so nothing
        // matches.
        store.putInt(PreferenceStore.NUMBER_LENGTH_KEY, 12);
        MainActivity activity = start();
        Camera camera = camera(activity);

        sendFrame(camera);
        // No event signals a missed match, so the test waits a fixed 5 seconds for the worker to
        // process the frame.
        long end = System.currentTimeMillis() + 5000;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);

        assertEquals(View.GONE, activity.findViewById(R.id.llResult).getVisibility());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void flashTogglesTorchOrToastsWithoutFlash() throws Exception {
        MainActivity activity = start();
        Camera camera = camera(activity);
        View flash = activity.findViewById(R.id.btnFlash);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        flash.performClick();
        assertEquals("This device has no flash", ShadowToast.getTextOfLatestToast());
        // Without the flash feature the click only shows a toast; the mode stays off, as
        // openCamera sets it when no mode was requested.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        flash.performClick();
        // Each click flips the torch: the first turns it on, the next turns it off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }
}
