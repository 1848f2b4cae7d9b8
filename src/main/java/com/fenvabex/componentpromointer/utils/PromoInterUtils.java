/*
 * Scans installed packages for names with one of three fixed prefixes, caches them in a static
 * list, and turns promotion links into actions. refreshPackageInfo fills the cache that
 * isAppInstalled and getPackageNames read, so it must run before either gives useful results.
 * openLink dispatches on a link type string to a store page, a web view or an APK download.
 * openAppLuncher starts an explicit activity from a "package|class" string.
 */
package com.fenvabex.componentpromointer.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.fenvabex.componentpromointer.R;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.ToastUtils;
import com.norvabex.libfiledowload.APKDownloadManager;

import java.util.ArrayList;
import java.util.List;

public class PromoInterUtils {

    private static final String LINK_TYPE_MARKET = "app";
    private static final String LINK_TYPE_WEB = "url";
    private static final String LINK_TYPE_DOWNLOAD = "download";

    /**
     * Shared by all callers. Each refresh clears and refills it, so it holds only the matches from
     * the latest scan.
     */
    private static List<String> sPackageNames = new ArrayList<>();
    public static void refreshPackageInfo(Context context) {
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        sPackageNames.clear();
        for(PackageInfo packageInfo : packageInfoList) {
            String packageName = packageInfo.packageName;
            if (packageName.startsWith("com.fenvabex") || packageName.startsWith("com.libiitech") || packageName.startsWith("com.supertapx")) {
                sPackageNames.add(packageName);
            }
        }
    }

    /**
     * Returns the cached list itself, not a copy, so a later refresh changes what the caller
     * holds.
     */
    public static List<String> getPackageNames() {
        return sPackageNames;
    }

    /**
     * 判断当前机器是否安装了这个app
     */
    public static boolean isAppInstalled(String installedAppId){
        boolean isInstalled = false;
        // Before any refresh the list is empty, so every lookup reports not installed.
        if (sPackageNames == null || sPackageNames.isEmpty()) {
            return isInstalled;
        }

        for (String packageName : sPackageNames) {
            if (packageName.equals(installedAppId)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    public static void openAppLuncher(Context context, String launchUrl) {
        // The pipe is escaped because split takes a regex. For example, "a.b|a.b.Main" gives
        // package "a.b" and class "a.b.Main".
        String[] parts = launchUrl.split("\\|");
        ComponentName componentName = new ComponentName(parts[0],parts[1]);
        Intent it = new Intent();
        it.setComponent(componentName);
        context.startActivity(it);
    }

    public static void openLink(Context context, String appId, String linkType, String androidLink) {
        switch (linkType) {
            case LINK_TYPE_MARKET:
                openMarketLink(context, androidLink);
                break;
            case LINK_TYPE_WEB:
                openHttpLink(context, androidLink);
                break;
            case LINK_TYPE_DOWNLOAD:
                startDownload(context, appId, androidLink);
                break;
            default:
                // Unknown link types show an error toast instead of opening anything.
                ToastUtils.show(R.string.faild_parse_link);
                break;
        }
    }

    private static void startDownload(Context context, String appId, String androidLink) {
        // The saved file is named after the app id: appId "demo" saves as "demo.apk".
        APKDownloadManager.startDownload(context, appId + ".apk", androidLink);
    }

    private static void openHttpLink(Context context, String androidLink) {
        Uri uri = Uri.parse(androidLink);
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(uri);
        context.startActivity(it);
    }

    private static void openMarketLink(Context context, String androidLink) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(androidLink));
            // Known channels pin the intent to that channel's store app. Any other channel leaves
            // the package unset, so the system picks a handler for the link.
            switch (AppInfoUtils.getFenvabexChannel()) {
                case "HUAWEI":
                case "HUAWEI_GAME":
                    intent.setPackage("com.huawei.appmarket");
                    break;
                case "VIVO":
                    intent.setPackage("com.bbk.appstore");
                    break;
                case "XIAOMI":
                    intent.setPackage("com.xiaomi.market");
                    break;
                case "OPPO":
                case "OPPO_APP":
                    intent.setPackage("com.oppo.market");
                    break;
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.faild_open_app_store);
        }
    }
}
