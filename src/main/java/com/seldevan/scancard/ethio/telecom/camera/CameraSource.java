package com.seldevan.scancard.ethio.telecom.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.seldevan.scancard.ethio.telecom.detection.CameraFrameHandler;
import com.seldevan.scancard.ethio.telecom.others.GraphicOverlay;

import java.io.IOException;
import java.util.List;

/**
 * Runs the camera behind the preview and hands its frames to a CameraFrameHandler on one worker
 * thread. Only the newest frame is kept; frames that arrive while one is read replace each other.
 * stop() closes the camera but the source can be started again.
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    private static final String TAG = CameraSource.class.getSimpleName();

    // Largest preview size we ask for
    private static final int MAX_PREVIEW_WIDTH = 1280;
    private static final int MAX_PREVIEW_HEIGHT = 720;

    private final Activity activity;
    private final Object cameraLock = new Object();

    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera camera;
    private Size previewSize;
    // Clockwise turn that makes a frame upright
    private int rotationDegrees;
    // Flash mode asked for while the camera was closed; applied on the next start
    private String flashMode;

    private volatile CameraFrameHandler frameHandler;
    private FrameWorker worker;
    private Thread workerThread;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        this.activity = activity;
    }

    // Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1)
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getCameraFacing() {
        return facing;
    }

    public void setDetectionListener(CameraFrameHandler handler) {
        frameHandler = handler;
    }

    // Size of the running preview in camera (landscape) orientation, or null before start
    public Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Opens the camera and starts the preview on the given surface. Does nothing when already
     * started.
     */
    public void start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return;
            }
            camera = openCamera(holder);

            final int width = previewSize.getWidth();
            final int height = previewSize.getHeight();
            worker = new FrameWorker(width, height, rotationDegrees);
            workerThread = new Thread(worker, "camera-frames");
            workerThread.setDaemon(true);
            workerThread.start();

            final FrameWorker frameWorker = worker;
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    frameWorker.offer(data);
                }
            });
            camera.startPreview();
        }
    }

    /**
     * Stops the preview, closes the camera and ends the worker. start() may be called again.
     */
    public void stop() {
        synchronized (cameraLock) {
            if (worker != null) {
                worker.finish();
                workerThread.interrupt();
                worker = null;
                workerThread = null;
            }
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                try {
                    camera.setPreviewDisplay(null);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to clear the preview display", e);
                }
                camera.release();
                camera = null;
            }
            // Closing the camera turns the torch off, so forget it
            flashMode = null;
        }
    }

    // Stops the camera and drops the handler for good
    public void release() {
        synchronized (cameraLock) {
            stop();
            frameHandler = null;
            previewSize = null;
        }
    }

    /**
     * Sets a Camera.Parameters flash mode, e.g. FLASH_MODE_TORCH or FLASH_MODE_OFF. While the
     * camera is closed the mode is kept for the next start.
     */
    public void setFlashMode(String mode) {
        synchronized (cameraLock) {
            flashMode = mode;
            if (camera != null) {
                applyFlashMode(camera, mode);
            }
        }
    }

    private Camera openCamera(SurfaceHolder holder) throws IOException {
        int cameraId = findCameraId(facing);
        Camera cam;
        try {
            // No matching id listed: fall back to the default back camera
            cam = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("Could not open the camera", e);
        }
        if (cam == null) {
            throw new IOException("No camera found");
        }

        try {
            Camera.Parameters parameters = cam.getParameters();
            Camera.Size size = choosePreviewSize(parameters);
            parameters.setPreviewSize(size.width, size.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            // Start with the torch off unless a mode was asked for while closed
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashMode == null && flashModes != null
                    && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            cam.setParameters(parameters);
            previewSize = new Size(size.width, size.height);

            int orientation = 0;
            if (cameraId >= 0) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                orientation = info.orientation;
            }
            setRotation(cam, orientation);

            if (flashMode != null) {
                applyFlashMode(cam, flashMode);
            }
            cam.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            cam.release();
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException("Could not set up the camera", e);
        }
        return cam;
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    // Largest supported size that fits in 1280x720, else the smallest one
    private static Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return parameters.getPreviewSize();
        }
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            int area = size.width * size.height;
            if (smallest == null || area < smallest.width * smallest.height) {
                smallest = size;
            }
            if (size.width <= MAX_PREVIEW_WIDTH && size.height <= MAX_PREVIEW_HEIGHT
                    && (best == null || area > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : smallest;
    }

    // Turns the preview upright for the current screen rotation and keeps the frame rotation
    private void setRotation(Camera cam, int cameraOrientation) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int angle;
        int displayAngle;
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (cameraOrientation + degrees) % 360;
            // front camera preview is mirrored
            displayAngle = (360 - angle) % 360;
        } else {
            angle = (cameraOrientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        rotationDegrees = angle;
        cam.setDisplayOrientation(displayAngle);
    }

    private static void applyFlashMode(Camera cam, String mode) {
        try {
            Camera.Parameters parameters = cam.getParameters();
            parameters.setFlashMode(mode);
            cam.setParameters(parameters);
        } catch (RuntimeException e) {
            // The camera does not take this mode
            Log.e(TAG, "Could not set flash mode " + mode, e);
        }
    }

    /**
     * Keeps the newest frame and runs the handler on it. A frame that arrives while one is being
     * read replaces any unread one.
     */
    private class FrameWorker implements Runnable {
        private final Object frameLock = new Object();
        private final int width;
        private final int height;
        private final int rotation;
        private boolean active = true;
        private byte[] pendingFrame;

        FrameWorker(int width, int height, int rotation) {
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }

        void offer(byte[] data) {
            synchronized (frameLock) {
                if (!active) {
                    return;
                }
                pendingFrame = data;
                frameLock.notifyAll();
            }
        }

        void finish() {
            synchronized (frameLock) {
                active = false;
                pendingFrame = null;
                frameLock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (frameLock) {
                    while (active && pendingFrame == null) {
                        try {
                            frameLock.wait();
                        } catch (InterruptedException e) {
                            // finish() decides whether to leave
                        }
                    }
                    if (!active) {
                        return;
                    }
                    data = pendingFrame;
                    pendingFrame = null;
                }

                CameraFrameHandler handler = frameHandler;
                if (handler == null) {
                    continue;
                }
                try {
                    handler.processFrame(data, width, height, rotation);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Frame handler failed", e);
                }
            }
        }
    }
}
