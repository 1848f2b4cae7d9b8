/*
 * Drives AppActivity the way the native game would, through EngineHarness. Every test but the
 * scripted one starts a new harness, sends engine actions with call or asks for values with ret,
 * and acts as the player with tap, back, pause, resume and result. It then checks what the harness
 * recorded: callbacks to the engine, shown views, toasts, dialogs, started activities and the
 * media scanner's saved paths. Action numbers are the engine's own, and each test pins down what a
 * few of them do.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

import wj.utils.WJMoviePlayer;
import wj.utils.WJUtils;

/** The game's core calls, each run from a started AppActivity through the engine's calls. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /**
     * True when any line the harness reported starts with the prefix; used where the tail of the
     * line, such as the extras, can vary.
     */
    private static boolean saw(EngineHarness engine, String prefix) {
        for (String line : engine.seen) if (line.startsWith(prefix)) return true;
        return false;
    }

    @Test
    public void splashShowsHealthNoticeAndHidesAfterItsDelay() {
        EngineHarness engine = EngineHarness.start();
        View notice = engine.findText("Health notice");
        assertNotNull(notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertNull("game code **** stays hidden", engine.findText("****"));

        engine.call(14, null);
        assertNotNull("the splash stays for its 3 s", engine.findText("Health notice"));
        // waitMs moves the main looper's clock forward, so the splash's delayed hide gets its turn
        // to run.
        engine.waitMs(4000);
        assertNull(engine.findText("Health notice"));
    }

    @Test
    public void exampleScriptPlaysThrough() throws Exception {
        // Passes when EngineScript's play() returns without throwing.
        new EngineScript().play();
    }

    @Test
    public void pauseAndDestroyTellTheGame() {
        // Pausing and stopping the activity sends tag 15 with value "O" as a plain answer (action
        // -1); destroying it after a resume sends a callback with action 16.
        EngineHarness engine = EngineHarness.start();
        engine.pause();
        EngineHarness.Callback paused = engine.lastCallback(-1);
        assertEquals(15, paused.tag);
        assertEquals("O", paused.value);
        engine.resume();
        // The controller is used directly because the harness has no destroy step; pause and stop
        // come first, in lifecycle order.
        engine.controller.pause().stop().destroy();
        assertNotNull(engine.lastCallback(16));
    }

    @Test
    public void dialogsAnswerTheCallingTag() {
        // Dialog answers come back as action -1 callbacks under the calling tag: OK in an action 7
        // dialog sends "O", No in an action 3 dialog sends "N", and C, the third of the listed
        // options in action 27, sends "3", so options count from 1.
        EngineHarness engine = EngineHarness.start();
        engine.call(7, "Hi|Ready|OK");
        engine.tap("OK");
        assertEquals("O", engine.lastCallback(-1).value);

        engine.call(3, "Save?");
        engine.tap("No");
        assertEquals("N", engine.lastCallback(-1).value);
        assertEquals(3, engine.lastCallback(-1).tag);

        engine.call(27, "Pick|Which?|A|B|C");
        engine.tap("C");
        assertEquals("3", engine.lastCallback(-1).value);

        // Action 9 shows the text after the pipe as a loading view, and action 10 removes it.
        engine.call(9, "|Loading...");
        assertNotNull(engine.findText("Loading..."));
        engine.call(10, null);
        assertNull(engine.findText("Loading..."));
    }

    @Test
    public void toastAndSaveToAlbumMessage() {
        // Action 4 shows its param as a toast, which report records as "toast: ..."; action 34
        // shows the saved-to-album message as a view with that text.
        EngineHarness engine = EngineHarness.start();
        engine.call(4, "Level complete!");
        assertTrue(engine.seen.contains("toast: Level complete!"));
        engine.call(34, null);
        assertNotNull(engine.findText("The picture has been saved to your album."));
    }

    @Test
    public void confirmQuitYesFinishesNoStays() {
        // Action 16 asks whether to quit: No leaves the activity running, and Yes, on a second
        // ask, finishes it.
        EngineHarness engine = EngineHarness.start();
        engine.call(16, null);
        engine.tap("No");
        assertFalse(engine.activity.isFinishing());
        engine.call(16, null);
        engine.tap("Yes");
        assertTrue(engine.activity.isFinishing());
    }

    @Test
    public void backKeyAsksTheGameThenLeaves() {
        // A back key sent to the topmost window is enough to finish the activity.
        EngineHarness engine = EngineHarness.start();
        engine.back();
        assertTrue(engine.activity.isFinishing());
    }

    @Test
    public void openUrlAndStoreLinkOfThisApp() {
        // Action 1 opens its param in a VIEW intent, and a store link naming another package is
        // rewritten to this app's package, com.fenvabex.game.
        EngineHarness engine = EngineHarness.start();
        engine.call(1, "https://example.com/help");
        assertTrue(saw(engine, "activity started: action=android.intent.action.VIEW data=https://example.com/help"));
        engine.call(1, "market://details?id=other");
        assertTrue(saw(engine, "activity started: action=android.intent.action.VIEW data=market://details?id=com.fenvabex.game"));
    }

    @Test
    public void mailWithAttachmentAndWithAMissingOne() throws Exception {
        // Action 2 takes pipe-separated fields with the attachment path last; an existing file is
        // passed to the media scanner.
        EngineHarness engine = EngineHarness.start();
        File picture = new File(engine.activity.getFilesDir(), "shot.png");
        assertTrue(picture.createNewFile());
        engine.call(2, "a@example.com|Hi|Look|" + picture.getPath());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getPath()));

        // With a missing attachment a chooser still starts, and its line ends with the wrapped
        // intent printed as "SEND text/plain" by extrasText.
        engine.call(2, "a@example.com|Hi|Look|/nowhere/missing.png");
        assertTrue(saw(engine, "activity started: action=android.intent.action.CHOOSER")
                && engine.seen.get(engine.seen.size() - 1).contains("SEND text/plain"));
    }

    @Test
    public void sharePhotoNotifiesOnReturn() {
        // Action 8 starts an activity for a result; answering it with RESULT_OK makes the game
        // send an action 56 callback with value "sharePhotoCompleted,".
        EngineHarness engine = EngineHarness.start();
        engine.call(8, "share||My picture");
        assertTrue(engine.seen.get(engine.seen.size() - 1).endsWith("(for result)"));
        engine.result(Activity.RESULT_OK, null);
        assertEquals("sharePhotoCompleted,", engine.lastCallback(56).value);
    }

    @Test
    public void rescansAlbumAndMediaFile() {
        // Action 6 with a folder name and action 17 with a file path both reach the media scanner;
        // the folder's path is the one ret action 5 gives for the same name.
        EngineHarness engine = EngineHarness.start();
        engine.call(6, "MyGame");
        engine.call(17, "/sdcard/shot.png");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(engine.ret(5, "MyGame")));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/shot.png"));
    }

    @Test
    public void vibrates() {
        // Action 117 starts the vibrator.
        EngineHarness engine = EngineHarness.start();
        engine.call(117, null);
        Vibrator vibrator = (Vibrator) engine.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void videoPlaysThenTellsTheGame() {
        // The harness makes every media last 1000 ms, so there is no action 90 callback just after
        // the video starts, and there is one after 1500 ms.
        EngineHarness engine = EngineHarness.start();
        engine.call(90, "/sdcard/intro.mp4||0,0,0,0|0,0,0,0");
        assertNull(engine.lastCallback(90));
        // the app leaves and comes back: the video's surface goes and is made again, and its first player is let go
        ViewGroup layout = WJUtils.getInstance().getAbsLayout();
        // The player is the layout's last child; destroying and recreating its surface must
        // release the first MediaPlayer, leaving its shadow in state END.
        WJMoviePlayer player = (WJMoviePlayer) layout.getChildAt(layout.getChildCount() - 1);
        MediaPlayer first = ReflectionHelpers.getField(player, "mediaPlayer");
        SurfaceView surface = ReflectionHelpers.getField(player, "surfaceView");
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that changes the holder's list does not
        // break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceDestroyed(holder);
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        engine.waitMs(1500);
        assertNotNull(engine.lastCallback(90));
    }

    @Test
    public void deviceAndAppAnswers() {
        // Ret answers: 73 gives the package name, 18 the version name, 114 a string resource by
        // name, 77 the signature the harness installed, 40 a path ending in /tmp, 5 a Pictures
        // subfolder, and 28 an empty string for a folder that does not exist.
        EngineHarness engine = EngineHarness.start();
        assertEquals("com.fenvabex.game", engine.ret(73, null));
        assertEquals("1.0", engine.ret(18, null));
        assertEquals("OK", engine.ret(114, "ok_button_text"));
        assertEquals("Cancel", engine.ret(114, "dialog_button_cancel"));
        assertEquals("30820122300d06092a864886f70d0101", engine.ret(77, null));
        assertTrue(engine.ret(40, null).endsWith("/tmp"));
        assertTrue(engine.ret(5, "Shots").endsWith("Pictures/Shots"));
        assertEquals("", engine.ret(28, "no-such-folder|.png"));

        TimeZone zone = TimeZone.getDefault();
        // The default time zone is JVM-wide, so it is restored in finally to keep later tests on
        // the old zone; action 111 must give the zone's display name.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            assertEquals(TimeZone.getTimeZone("Asia/Tokyo").getDisplayName(), engine.ret(111, null));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void networkAnswers() {
        // Action 64 answers Y on Robolectric's default connected network, and N once the active
        // network is a disconnected mobile one.
        EngineHarness engine = EngineHarness.start();
        assertEquals("Y", engine.ret(64, null));
        ConnectivityManager connectivity = (ConnectivityManager) engine.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("N", engine.ret(64, null));
    }
}
