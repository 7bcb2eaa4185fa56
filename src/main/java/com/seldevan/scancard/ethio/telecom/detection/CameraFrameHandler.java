package com.seldevan.scancard.ethio.telecom.detection;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.seldevan.scancard.ethio.telecom.MainActivity;
import com.seldevan.scancard.ethio.telecom.items.CardCodeHolder;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads camera frames and looks for a line with as many digits as the chosen card length.
 * processFrame runs on the camera worker thread; the listener is called on the main thread.
 */
public class CameraFrameHandler {
    private static final String TAG = CameraFrameHandler.class.getSimpleName();

    public interface DetectionListener {
        void onCardDetected();
    }

    private final DetectionListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // True from a match until the listener has run, so one code is reported once
    private final AtomicBoolean reportPending = new AtomicBoolean(false);

    public CameraFrameHandler(DetectionListener listener) {
        this.listener = listener;
    }

    /**
     * Runs text recognition on one NV21 frame and waits for it. rotationDegrees is the clockwise
     * turn (0, 90, 180 or 270) that makes the frame upright. Must not run on the main thread.
     */
    public void processFrame(byte[] nv21, int width, int height, int rotationDegrees) {
        if (reportPending.get()) {
            // The last match has not reached the screen yet
            return;
        }

        FirebaseVisionText text;
        try {
            FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata.Builder()
                    .setWidth(width)
                    .setHeight(height)
                    .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                    .setRotation(toVisionRotation(rotationDegrees))
                    .build();
            FirebaseVisionImage image = FirebaseVisionImage.fromByteArray(nv21, metadata);
            Task<FirebaseVisionText> task = FirebaseVision.getInstance().getOnDeviceTextRecognizer()
                    .processImage(image);
            text = Tasks.await(task);
        } catch (InterruptedException e) {
            // The camera was stopped while this frame was read
            Thread.currentThread().interrupt();
            return;
        } catch (ExecutionException | RuntimeException e) {
            // A failed frame is just dropped
            Log.d(TAG, "Text recognition failed", e);
            return;
        }

        if (text == null || Thread.currentThread().isInterrupted()) {
            return;
        }

        String found = findCardLine(text);
        if (found == null) {
            return;
        }

        if (!reportPending.compareAndSet(false, true)) {
            return;
        }
        CardCodeHolder.set(found);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportPending.set(false);
                listener.onCardDetected();
            }
        });
    }

    // First line, block by block, whose digit count fits the chosen length
    private static String findCardLine(FirebaseVisionText text) {
        if (text.getTextBlocks() == null) {
            return null;
        }
        for (FirebaseVisionText.TextBlock block : text.getTextBlocks()) {
            if (block.getLines() == null) {
                continue;
            }
            for (FirebaseVisionText.Line line : block.getLines()) {
                String lineText = line.getText();
                if (lineText != null && lengthMatches(countDigits(lineText))) {
                    return lineText;
                }
            }
        }
        return null;
    }

    /**
     * 10 to 20 means exactly that many digits. Any other value (1020, 1220, -1, ...) accepts 10
     * to 20 digits.
     */
    static boolean lengthMatches(int digits) {
        int length = MainActivity.numberLength;
        if (length >= 10 && length <= 20) {
            return digits == length;
        }
        return digits >= 10 && digits <= 20;
    }

    static int countDigits(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                count++;
            }
        }
        return count;
    }

    private static int toVisionRotation(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return FirebaseVisionImageMetadata.ROTATION_90;
            case 180:
                return FirebaseVisionImageMetadata.ROTATION_180;
            case 270:
                return FirebaseVisionImageMetadata.ROTATION_270;
            default:
                return FirebaseVisionImageMetadata.ROTATION_0;
        }
    }
}
