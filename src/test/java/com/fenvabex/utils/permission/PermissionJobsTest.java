package com.fenvabex.utils.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.fenvabex.EngineHarness;
import com.norvabex.libfiledowload.APKDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The permission jobs, run by the engine (and the player) against a started AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionJobsTest {

    private static final int REQUEST = 6001;
    private static final int ANSWER = 6002;
    private static final String HOST = "activity started: " + PermissionActivity.class.getName();

    private static void systemRationale(String permission, boolean show) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    private static boolean sawStart(EngineHarness engine, String part) {
        for (String line : engine.seen) {
            if (line.startsWith("activity started") && line.contains(part)) return true;
        }
        return false;
    }

    private static int answers(EngineHarness engine) {
        int count = 0;
        for (EngineHarness.Callback callback : engine.callbacks()) {
            if (callback.action == ANSWER) count++;
        }
        return count;
    }

    @Test
    public void requestGrantedAnswersY() {
        EngineHarness engine = EngineHarness.start();
        engine.call(REQUEST, "1,2");
        assertTrue(engine.seen.contains(HOST));
        engine.grant("CAMERA", "RECORD_AUDIO");
        assertEquals("Y", engine.lastCallback(ANSWER).value);
    }

    @Test
    public void requestDeniedAnswersN() {
        EngineHarness engine = EngineHarness.start();
        engine.call(REQUEST, "1,2");
        engine.grant("CAMERA");
        assertEquals("N", engine.lastCallback(ANSWER).value);
        assertEquals("answers once", 1, answers(engine));
    }

    @Test
    public void alwaysDeniedOpensSettingsAndAnswersOnReturn() {
        EngineHarness engine = EngineHarness.start();
        engine.call(REQUEST, "1,2");
        engine.deny(true);
        assertNull("no answer while the settings dialog shows", engine.lastCallback(ANSWER));
        assertTrue(engine.seen.toString().contains("Camera\nMicrophone"));
        engine.tap("Settings");
        assertTrue(sawStart(engine, "action=android.settings.APPLICATION_DETAILS_SETTINGS data=package:com.fenvabex.game"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        engine.result(Activity.RESULT_CANCELED, null);
        assertEquals("Y", engine.lastCallback(ANSWER).value);
    }

    @Test
    public void rationaleLetsThePlayerCancelOrGoOn() {
        EngineHarness engine = EngineHarness.start();
        systemRationale("android.permission.CAMERA", true);
        engine.call(REQUEST, "1");
        assertTrue(engine.seen.toString().contains("Camera, Cancel, Continue]"));
        engine.tap("Cancel");
        assertEquals("N", engine.lastCallback(ANSWER).value);
        assertFalse("no prompt after cancel", engine.seen.contains(HOST));

        engine.call(REQUEST, "1");
        engine.tap("Continue");
        assertTrue(engine.seen.contains(HOST));
        engine.grant("CAMERA");
        assertEquals("Y", engine.lastCallback(ANSWER).value);
    }

    @Test
    public void hasPermissionAnswersByWhatIsGranted() {
        EngineHarness engine = EngineHarness.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        assertEquals("N", engine.ret(6000, "1,3"));
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        assertEquals("Y", engine.ret(6000, "1,3"));
        assertEquals("Y", engine.ret(6000, ""));  // asks for nothing
    }

    @Test
    public void recordingAsksForTheMicrophoneFirst() {
        EngineHarness engine = EngineHarness.start();
        engine.call(45, "1,1,1,0,1");
        assertTrue(engine.seen.contains(HOST));
        engine.deny(false);
        assertTrue(engine.seen.contains("toast: Recording needs the microphone permission."));
    }

    @Test
    public void apkInstallAsksForTheInstallRightFirst() throws Exception {
        EngineHarness engine = EngineHarness.start();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        File apk = new File(engine.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();

        APKDownloadManager.startDownload(engine.activity, "game.apk", "http://127.0.0.1/files/game.apk");
        engine.settle();
        assertTrue(sawStart(engine, "action=android.settings.MANAGE_UNKNOWN_APP_SOURCES data=package:com.fenvabex.game"));
        assertFalse(sawStart(engine, "application/vnd.android.package-archive"));

        engine.grant("REQUEST_INSTALL_PACKAGES");  // the player turns the right on in the system page and comes back
        engine.result(Activity.RESULT_OK, null);
        assertTrue(sawStart(engine, "action=android.intent.action.VIEW"));
        assertTrue(sawStart(engine, "type=application/vnd.android.package-archive"));
    }
}
