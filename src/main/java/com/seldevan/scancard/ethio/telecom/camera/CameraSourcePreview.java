/*
 * Holds the camera's drawing surface and starts the CameraSource only when two flags agree:
 * startRequested, set by start(), and surfaceAvailable, set by the surface callback. Whichever of
 * the two arrives second calls startIfReady(), which opens the camera on the surface and passes
 * the preview size, turned to match the screen's orientation, to the overlay. Destroying the
 * surface stops the camera and clears the request. After that, the camera runs again only after
 * another start() call and a live surface.
 */
package com.seldevan.scancard.ethio.telecom.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seldevan.scancard.ethio.telecom.others.GraphicOverlay;

import java.io.IOException;

/**
 * Holds the SurfaceView the camera draws on. The camera starts once both start() has been called
 * and the surface exists. Children from the layout (the overlay) are drawn on top.
 */
public class CameraSourcePreview extends FrameLayout {
    private static final String TAG = CameraSourcePreview.class.getSimpleName();

    private final SurfaceView surfaceView;
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        // Added first, so views from the layout stay above it
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A null source only replaces the fields; startIfReady() is not reached, so nothing starts.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    // Stops the camera but keeps the source for a later start
    public void stop() {
        // Clearing the request means a surface created again later will not restart the camera
        // unless start() is called again.
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        // Either call order works: if start() comes before the surface exists it returns here, and
        // surfaceCreated() retries.
        if (!startRequested || !surfaceAvailable || cameraSource == null) {
            return;
        }
        cameraSource.start(surfaceView.getHolder());
        // This runs only after a successful start; if cameraSource.start() throws, the request
        // stays set and the next surfaceCreated() tries again.
        startRequested = false;

        if (overlay != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                // Example: a 1280x720 preview gives min 720 and max 1280, so a portrait screen
                // passes 720x1280 and a landscape one passes 1280x720.
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                // Camera frames are landscape; swap them for a portrait screen
                if (isPortrait()) {
                    overlay.setPreviewSize(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setPreviewSize(max, min, cameraSource.getCameraFacing());
                }
            }
        }
    }

    private boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                // A surface callback cannot throw IOException, so the failure is only logged and
                // the start request stays pending.
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // stop() also clears startRequested, so the camera stays closed until start() is
            // called again.
            surfaceAvailable = false;
            stop();
        }
    }
}
