package com.fenvabex.utils.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.fenvabex.utils.permission.checker.PermissionChecker;
import com.fenvabex.utils.permission.checker.StandardChecker;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 权限检测工具，可以检测普通权限组
 **/
public final class PermissionUtils {

    /**
     * One checker instance backs every hasPermissions overload below.
     */
    private static final PermissionChecker PERMISSION_CHECKER = new StandardChecker();

    /**
     * 在一个{@link Context 上下文}配置{@link PermissionRequest 权限请求}
     *
     * @param context Application、Activity、Fragment、PreferenceActivity、PreferenceFragment
     * @return 返回一个配置对象
     **/
    public static Options with(Context context) {
        return new Options(new ContextSource(context));
    }

    /**
     * @param context           context
     * @param deniedPermissions 被拒绝的权限列表
     * @return 返回true说明有权限被永久拒绝了。
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(new ContextSource(context), deniedPermissions);
    }

    /**
     * Meant for permissions that were already denied. A denied permission for which no rationale
     * is to be shown counts as permanently denied. The first such permission returns true, and an
     * empty list returns false.
     */
    private static boolean hasAlwaysDeniedPermission(Source source, List<String> permissionList) {
        for (String permission : permissionList) {
            if (!source.isShowRationalePermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param context     context
     * @param permissions 被拒绝的权限
     * @return 返回true说明有权限被永久拒绝了。
     */
    public static boolean hasAlwaysDeniedPermission(Context context, String... permissions) {
        return hasAlwaysDeniedPermission(new ContextSource(context), permissions);
    }

    /**
     * Same rule as the list form: the first permission without a rationale ends the loop with
     * true, and no permissions gives false.
     */
    private static boolean hasAlwaysDeniedPermission(Source source, String... permissions) {
        boolean alwaysPermissionDenied = false;
        for (String permission : permissions) {
            if (!source.isShowRationalePermission(permission)) {
                alwaysPermissionDenied = true;
                break;
            }
        }
        return alwaysPermissionDenied;
    }

    /**
     * Return if app has access to the permission.
     *
     * @param fragment    The support Fragment.
     * @param permissions The permissions.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        return hasPermissions(fragment.getContext(), permissions);
    }

    /**
     * Return if app has access to the permission.
     *
     * @param fragment    The Fragment.
     * @param permissions The permissions.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean hasPermissions(android.app.Fragment fragment, String... permissions) {
        return hasPermissions(fragment.getActivity(), permissions);
    }

    /**
     * Return if app has access to the permission.
     *
     * @param context     The Context.
     * @param permissions The permissions.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return PERMISSION_CHECKER.hasPermission(context, permissions);
    }


    /**
     * Return if app has access to the permission.
     *
     * @param fragment    The support Fragment.
     * @param permissions The permissions.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean hasPermissions(Fragment fragment, String[]... permissions) {
        return hasPermissions(fragment.getContext(), permissions);
    }

    /**
     * Return if app has access to the permission.
     *
     * @param fragment    The Fragment.
     * @param permissions The permissions.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean hasPermissions(android.app.Fragment fragment, String[]... permissions) {
        return hasPermissions(fragment.getActivity(), permissions);
    }

    /**
     * Return if app has access to the permission.
     *
     * @param context     The Context.
     * @param permissions The permissions.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean hasPermissions(Context context, String[]... permissions) {
        // Every group must be fully granted, and the first group that fails returns false. An
        // empty argument list passes and returns true.
        for (String[] subPermissions : permissions) {
            if (!PERMISSION_CHECKER.hasPermission(context, subPermissions)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Private constructor.
     */
    private PermissionUtils() {
    }

    /**
     * Return the uri for file.
     *
     * @param context The context of utils.
     * @param file    The file.
     * @return the uri for file
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return android.support.v4.content.FileProvider.getUriForFile(context, context.getPackageName() + ".file.path.share", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Return whether the permissions are declared in manifest.
     *
     * @return whether the permissions are declared in manifest
     */
    public static boolean permissionDeclaredInManifest(Context context, String... permissions) {
        try {
            PackageInfo requestedPermissionsInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = requestedPermissionsInfo.requestedPermissions;
            // An app that declares no permissions yields a null array, so even an empty query
            // returns false here.
            if (requestedPermissions == null || requestedPermissions.length == 0) {
                return false;
            }
            List<String> requestedPermissionList =
                    Collections.unmodifiableList(Arrays.asList(requestedPermissions));
            // Every queried name must be present, and the order of names or repeats in the query
            // do not matter.
            return requestedPermissionList.containsAll(Arrays.asList(permissions));
        } catch (PackageManager.NameNotFoundException e) {
            // The package queried is this app's own, so a missing name is treated as impossible
            // rather than returned as false.
            throw new AssertionError("Package name cannot be found.");
        }
    }
}
