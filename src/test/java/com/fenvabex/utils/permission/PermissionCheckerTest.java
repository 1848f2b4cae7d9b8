package com.fenvabex.utils.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules the requests rest on: granted, denied (by the system or its app-ops), always denied. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    private static final String CAMERA = "android.permission.CAMERA";
    private static final String MIC = "android.permission.RECORD_AUDIO";

    @Test
    public void grantedOnlyWhenEveryPermissionAndItsAppOpAllow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CAMERA);
        assertTrue(PermissionUtils.hasPermissions(app, CAMERA, null));
        assertFalse(PermissionUtils.hasPermissions(app, CAMERA, MIC));

        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(PermissionUtils.hasPermissions(app, CAMERA));
    }

    @Test
    public void alwaysDeniedWhenTheSystemGivesNoRationale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(MIC, false);
        assertFalse(PermissionUtils.hasAlwaysDeniedPermission(activity, CAMERA));
        assertTrue(PermissionUtils.hasAlwaysDeniedPermission(activity, Arrays.asList(CAMERA, MIC)));
    }
}
