/*
 * Helpers for cross-promoting other games. A static cache of installed packages decides whether a
 * promoted app is already present, and a link-type string routes a promotion to a store page, a
 * web page or an APK download. refreshPackageInfo must run before isAppInstalled gives useful
 * answers, because the cache starts empty and nothing else fills it. Helpers to launch a given
 * activity and to test for a Chinese default locale complete the set.
 */
package com.fenvabex.libmoregame.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvabex.libmoregame.R;
import com.fenvabex.utils.ToastUtils;
import com.norvabex.libfiledowload.APKDownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 与游戏交叉推广的相关工具类.
 */
public final class MoreGameUtils {
    /**
     * Shared by all callers and replaced as a whole by refreshPackageInfo rather than edited in
     * place.
     */
    private static List<PackageInfo> sPackageInfos = new ArrayList<>();

    private static final String LINK_TYPE_MARKET = "app";
    private static final String LINK_TYPE_WEB = "url";
    private static final String LINK_TYPE_DOWNLOAD = "download";

    /**
     * 刷新一下 PackageInfo，一枚进行一次更新就好，不要每次需要的时候都去更新一次
     */
    public static void refreshPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        //获取已安装的应用列表
        sPackageInfos = pm.getInstalledPackages(0);
    }

    public static List<PackageInfo> getPackageInfos() {
        return sPackageInfos;
    }

    public static boolean isAppInstalled(String pkgId) {
        //如果有已经安装的app,设定这些包名的推荐无效
        if (sPackageInfos == null || sPackageInfos.isEmpty()) {
            // An empty or missing cache reports every package as not installed.
            return false;
        }

        for (PackageInfo info : sPackageInfos) {
            if (info.packageName.equals(pkgId)) {
                return true;
            }
        }
        return false;
    }

    public static void openAppLuncher(Context context, String launchUrl) {
        // The launch string holds a package name and an activity class name joined by '|', for
        // example "a.b|a.b.Main". The pipe is escaped because split takes a regular expression,
        // and a string without a pipe leaves no parts[1] and throws.
        String[] parts = launchUrl.split("\\|");
        ComponentName componentName = new ComponentName(
                //这个参数是要启动的apk的包名
                parts[0],
                //这个是要启动apk入口acitivity的完整路径
                parts[1]);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        context.startActivity(intent);
    }


    /**
     * 根据跳转链接的类型进行跳转处理.
     *
     * @param context     上下文
     * @param id          应用Id
     * @param linkType    链接类型
     * @param downloadUrl 跳转的链接
     */
    public static void openLink(Context context, String id, String linkType, String downloadUrl) {
        // Link types other than "app", "url" and "download" only show a parse-failure toast.
        switch (linkType) {
            case LINK_TYPE_MARKET:
                openMarketLink(context, downloadUrl);
                break;
            case LINK_TYPE_WEB:
                openHttpLink(context, downloadUrl);
                break;
            case LINK_TYPE_DOWNLOAD:
                startDownload(context, id, downloadUrl);
                break;
            default:
                ToastUtils.show(R.string.faild_parse_link);
                break;
        }
    }

    private static void startDownload(Context context, String id, String link) {
        // The downloaded file is named after the app id, so id "game1" is saved as "game1.apk".
        APKDownloadManager.startDownload(context, id + ".apk", link);
    }

    private static void openHttpLink(Context context, String link) {
        Uri uri = Uri.parse(link);
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(uri);
        context.startActivity(it);
    }

    private static void openMarketLink(Context context, String link) {
        try {
            String packageName = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            // The calling app's own package-name suffix picks a vendor app store to handle the
            // link. For example, a package ending in ".mi" targets that store, and a package
            // matching no suffix leaves the intent open to any handler.
            if (packageName.endsWith("huawei")) {
                intent.setPackage("com.huawei.appmarket");
            } else if (packageName.endsWith("nearme.gamecenter")) {
                intent.setPackage("com.oppo.market");
            } else if (packageName.endsWith(".mi")) {
                intent.setPackage("com.xiaomi.market");
            } else if (packageName.endsWith(".vivo")) {
                intent.setPackage("com.bbk.appstore");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.faild_open_app_store);
        }
    }


    /**
     * 是否是中文语言的区域
     *
     * @return true:中文；false:非中文
     */
    public static boolean isChinese() {
        // Only the language code is compared, so Chinese in any region counts.
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }
}
