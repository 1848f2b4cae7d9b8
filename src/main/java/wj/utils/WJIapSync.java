/*
 * Downloads the file at serverUrl through the shared HttpUtils client into a temporary file beside
 * the target, with ".tmp" added to the target's name. The temporary file is renamed onto the
 * target only after the download succeeds. A failed download or a failed rename leaves any earlier
 * target file as it was, and a failed rename also deletes the temporary file.
 */
package wj.utils;

import com.fenvabex.network.callback.FileCallBack;
import com.fenvabex.network.http.HttpUtils;

import java.io.File;

/**
 * Fetches the product-info file from the server; the old file stays until a new one has fully arrived.
 */
public class WJIapSync {
    private static WJIapSync instance;

    public static synchronized WJIapSync getInstance() {
        if (instance == null) {
            instance = new WJIapSync();
        }
        return instance;
    }

    public void startSyncIapInfo(String serverUrl, String filePath) {
        final File target = new File(filePath);
        File dir = target.getParentFile();
        // A bare file name such as "iap.json" has no parent directory, so nothing is downloaded.
        if (dir == null) {
            WJLog.LOGE("iap sync: bad file path " + filePath);
            return;
        }
        HttpUtils.getInstance().get(this, serverUrl, null, new FileCallBack(dir.getPath(), target.getName() + ".tmp") {
            @Override
            public void onDownProgress(float progress, long total) {
            }

            @Override
            public void onSuccess(File file) {
                if (file.renameTo(target)) {
                    WJLog.LOGD("iap sync: saved " + target.getPath());
                } else {
                    file.delete();
                    WJLog.LOGE("iap sync: can't write " + target.getPath());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                WJLog.LOGE("iap sync failed: " + e);
            }
        });
    }
}
