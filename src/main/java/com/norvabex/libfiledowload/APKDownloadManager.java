/*
 * Downloads APK files into the app's external Downloads folder, opens the system installer for
 * them, and trims that folder when it grows too large. startDownload ignores links already in the
 * static downloadQueue and registers the package-added receiver once. It then either installs an
 * existing file named after gameName or downloads to a ".cache" sibling that is renamed to the
 * final name before installApk runs. On Android O and later, installApk first asks for the
 * install-unknown-apps permission and calls itself again once it is granted. cleanUpDownloadDic
 * runs cleanUpDic on an RxJava io thread.
 */
package com.norvabex.libfiledowload;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.fenvabex.network.callback.FileCallBack;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.permission.Action;
import com.fenvabex.utils.permission.PermissionUtils;

import io.reactivex.Observable;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class APKDownloadManager {

    /**
     * 1024 * 1024 * 1024 is 1,073,741,824 bytes; cleanup starts only once the folder reaches this
     * size and trims it to half, 536,870,912 bytes.
     */
    private static final long MAX_LENGTH = 1024 * 1024 * 1024; // 现在最大只允许使用1G的应用内存

    private static final String TAG = APKDownloadManager.class.getSimpleName();

    // 缓存下载队列.
    private static List<String> downloadQueue = new ArrayList<>();

    // 应用安装后删除其apk.
    private static ApkInstallReceiver apkInstallReceiver;

    /**
     * 清除下载文件夹内多余的缓存
     */
    public static void cleanUpDownloadDic(Context context) {
        File downloadDic = context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is not available, and in that case
        // nothing is cleaned.
        if (downloadDic == null) {
            Log.d(TAG, "init download file is null.");
            return;
        }
        // Observable.just emits the folder at once, and observeOn moves onNext to an io thread so
        // the recursive size scan and the deletions stay off the caller's thread; errors reach the
        // empty onError and are dropped.
        Observable.just(downloadDic)
                .observeOn(Schedulers.io())
                .subscribe(new DefaultObserver<File>() {
                    @Override
                    public void onNext(File dic) {
                        Log.i(TAG, "clean up dic start. current thread '" + Thread.currentThread().getName() + "'");
                        long start = System.currentTimeMillis();
                        long dirSize = cleanUpDic(dic, MAX_LENGTH);
                        Log.i(TAG, "clean up dic end. current dic size '" + dirSize + "' use time '" + (System.currentTimeMillis() - start) + "ms'");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 清除文件夹内的缓存
     *
     * @param dic     清除的文件夹
     * @param maxSize 文件夹最大的容量
     * @return 返回文件夹最新的容量
     */
    private static long cleanUpDic(@NonNull File dic, long maxSize) {
        // The size counts files in subfolders too, but only top-level files below are candidates
        // for deletion.
        long currentSize = getDicLength(dic);
        Log.d(TAG, "Step0: check dic size out.");
        if (currentSize < maxSize) {
            Log.w(TAG, "cleanUpDic cancel. current size < max size");
            return currentSize;
        }

        // Example: a 1.2 GB folder is trimmed, oldest file first, until it is at or below
        // 536,870,912 bytes.
        long desSize = maxSize / 2;
        File[] files = dic.listFiles();
        List<File> apkCacheFileList = new ArrayList<>(); // apk缓存文件列表.
        List<File> apkFileList = new ArrayList<>(); // apk文件列表.
        Log.d(TAG, "Step1: generate cache or apk list.");
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    String name = f.getName();
                    // A name containing ".apk.cache" also contains ".apk", so the cache test must
                    // come first or partial downloads would be sorted as APKs; files matching
                    // neither stay in neither list and are never deleted.
                    boolean isCacheFile = name.contains(".apk.cache");
                    boolean isApkFile = name.contains(".apk");
                    if (isCacheFile) {
                        apkCacheFileList.add(f);
                    } else if (isApkFile) {
                        apkFileList.add(f);
                    }
                }
            }
        }

        Log.d(TAG, "Step2: execute cache files delete.");
        // Both lists are sorted by ascending lastModified, so the oldest files are deleted first,
        // and cache files go before any finished APK.
        Collections.sort(apkCacheFileList, new FileDateComparator());
        Collections.sort(apkFileList, new FileDateComparator());
        for (File f : apkCacheFileList) {
            // The length is read before deleting, since a deleted file reports zero; the size only
            // drops when delete succeeds.
            long len = f.length();
            if (f.delete()) {
                currentSize = currentSize - len;
            }
            // The target is checked after every file, so deletion stops as soon as the folder is
            // small enough.
            if (currentSize <= desSize) {
                return currentSize;
            }
        }

        Log.d(TAG, "Step2: execute apk files delete.");
        for (File f : apkFileList) {
            long len = f.length();
            if (f.delete()) {
                currentSize = currentSize - len;
            }
            if (currentSize <= desSize) {
                return currentSize;
            }
        }
        // Reached when every candidate was tried and the folder is still above half the limit.
        Log.w(TAG, "cleanUpDic failed. There may be other documents or part file delete failed.");
        return currentSize;
    }

    // 获取文件夹的大小
    private static long getDicLength(@NonNull File dic) {
        long size = 0;
        if (dic.isDirectory() && dic.exists()) {
            File[] files = dic.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        // Subfolders are summed recursively; a null listFiles result adds nothing.
                        size = size + getDicLength(f);
                    } else {
                        size = size + f.length();
                    }
                }
            }
        }
        return size;
    }

    private static class FileDateComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            return Long.compare(f1.lastModified(), f2.lastModified());
        }
    }

    /**
     * 下载文件
     *
     * @param gameName    游戏名称
     * @param androidLink 下载地址
     */
    public static void startDownload(Context context, String gameName, String androidLink) {
        // The link is the key; a second request for a link whose download has not yet completed
        // only shows a toast.
        if (downloadQueue.contains(androidLink)) {
            Toast.makeText(context.getApplicationContext(), R.string.msg_dont_repeat_download, Toast.LENGTH_SHORT).show();
            return;
        }
        File downloadDic = context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDic == null) {
            Log.e(TAG, "onFailure: downloadDic get failed.");
            return;
        }
        // The receiver is created once per process and registered on the application context; the
        // "package" data scheme is needed because package-added broadcasts carry package URIs, so
        // the filter would not match without it.
        if (apkInstallReceiver == null) {
            apkInstallReceiver = new ApkInstallReceiver(context);
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            context.getApplicationContext().registerReceiver(apkInstallReceiver, filter);
        }
        final File apkFile = new File(downloadDic, gameName);
        if (apkFile.exists()) {
            installApk(context.getApplicationContext(), apkFile);
        } else {
            // The download is written to "<name>.cache", for example "Foo.apk.cache", which
            // cleanUpDic treats as a cache file; a leftover cache is deleted first, and if that
            // fails no download starts.
            File fileCache = new File(apkFile.getPath() + ".cache");
            if (fileCache.exists()) {
                Log.w(TAG, "file cache is already exists. delete.");
                if (!fileCache.delete()) {
                    Log.e(TAG, "delete file cache failed.");
                    return;
                }
            }
            // The link stays queued until onComplete removes it.
            downloadQueue.add(androidLink);
            HttpUtils.getInstance().get(gameName, androidLink, null, new FileCallBack(downloadDic.getAbsolutePath(), fileCache.getName()) {
                private long start;

                @Override
                public void onFailure(Throwable throwable) {
                    Log.e(TAG, "onFailure: " + throwable);
                }

                @Override
                public void onDownProgress(float progress, long total) {
                }

                @Override
                public void onSuccess(File file) {
                    Log.e(TAG, "onSuccess: " + file.getPath());
                    // The final name appears only after the download succeeds, so the exists check
                    // in startDownload finds only complete files.
                    if (file.renameTo(apkFile)) {
                        installApk(context.getApplicationContext(), apkFile);
                    } else {
                        Log.e(TAG, "rename file failed.");
                    }
                }

                @Override
                public void onStart() {
                    start = System.currentTimeMillis();
                    Log.w(TAG, "onStart ");
                }

                @Override
                public void onComplete() {
                    // Removing the link here lets the same link be requested again.
                    downloadQueue.remove(androidLink);
                    Log.w(TAG, "onComplete " + (System.currentTimeMillis() - start) + "ms");
                }
            });
        }
    }

    private static void installApk(final Context context, final File apkFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // canRequestPackageInstalls exists only from Android O, hence the version check.
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                // If the user grants the permission, onGranted calls installApk again and now
                // passes the check; no denial handler is set.
                PermissionUtils.with(context).install()
                        .file(apkFile)
                        .onGranted(new Action<File>() {
                            @Override
                            public void onAction(File data) {
                                // 授权成功
                                installApk(context, apkFile);
                            }
                        }).start();
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority "<package>.apk.file" must match a declared FileProvider; the read-URI
            // flag lets the installer open the content URI, while versions below N use a plain
            // file URI.
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".apk.file", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        // NEW_TASK is required because the context passed in is the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
