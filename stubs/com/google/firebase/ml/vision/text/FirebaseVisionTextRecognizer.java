// Stand-in for Firebase ML Kit's on-device text recognizer: runs the tesseract program instead.
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FirebaseVisionTextRecognizer {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "text-recognizer");
            t.setDaemon(true);
            return t;
        }
    });

    public FirebaseVisionTextRecognizer() {
    }

    @SuppressWarnings("deprecation")
    public Task<FirebaseVisionText> processImage(final FirebaseVisionImage image) {
        return Tasks.call(EXECUTOR, new Callable<FirebaseVisionText>() {
            @Override
            public FirebaseVisionText call() throws Exception {
                if (image == null) throw new IllegalArgumentException("No image to process");
                return FirebaseVisionText.parse(runTesseract(image));
            }
        });
    }

    private static String runTesseract(FirebaseVisionImage image) throws IOException, InterruptedException {
        File file = image.writeToTempFile();
        try {
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("tesseract.path", "tesseract"),
                    file.getAbsolutePath(), "stdout");
            pb.redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")));
            Process process = pb.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            } finally {
                in.close();
            }
            int code = process.waitFor();
            if (code != 0) throw new IOException("tesseract exited with code " + code);
            return out.toString("UTF-8");
        } finally {
            file.delete();
        }
    }
}
