/*
 * Streams a response body into a file on the network thread, reporting progress to the main thread
 * only when the whole percent changes. A partly written file is deleted when reading or writing
 * throws, and the exception goes on to the caller.
 */
package com.fenvabex.network.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * Writes the response body to {@code destFileDir/destFileName} and hands the file on.
 * {@link #onDownProgress(float, long)} reports the part done (0..1) and the total length on the main thread.
 */
public abstract class FileCallBack extends Callback<File> {

    /**
     * Static, so all instances share one main-thread handler for progress posts.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onDownProgress(float progress, long total);

    @Override
    public File parseResponse(ResponseBody body) throws IOException {
        File dir = new File(destFileDir);
        // mkdirs can fail while another thread creates the folder, so exists is checked first and
        // a failure is thrown only if the folder is still missing.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create folder " + destFileDir);
        }
        File file = new File(dir, destFileName);
        // OkHttp gives -1 when the length is unknown; progress then stays 0 and only the first
        // chunk posts.
        final long total = body.contentLength();
        long sum = 0;
        // Starting below 0 makes the first chunk always report. With total 20000 and a first read
        // of 8192 bytes, progress is 0.4096 and percent 40.
        int lastPercent = -1;
        byte[] buf = new byte[8192];
        boolean done = false;
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                final float progress = total > 0 ? sum * 1f / total : 0f;
                int percent = (int) (progress * 100);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownProgress(progress, total);
                        }
                    });
                }
            }
            out.flush();
            done = true;
        } finally {
            // Try-with-resources has closed both streams before this block runs, so the file is no
            // longer open when it is deleted.
            if (!done) {
                file.delete();
            }
        }
        return file;
    }
}
