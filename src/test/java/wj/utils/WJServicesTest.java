package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvabex.EngineHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wj.utils.base.R;

/**
 * Robolectric tests of the award, parents, story and gift-code dialogs and the rating prompt,
 * driven by EngineHarness calls by number.
 */
@RunWith(RobolectricTestRunner.class)
public class WJServicesTest {
    private EngineHarness engine;

    @Before
    public void start() {
        // The rating prompt is reached through a static call, so one left showing by an earlier
        // test is hidden before the engine starts.
        WJRate.hidePromptDialog();
        engine = EngineHarness.start();
    }

    /** The award dialog on top: its title and the url its web view loads. */
    private String page() {
        // The most recent dialog, so page() must follow straight after the call that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String url = shadowOf((WebView) dialog.findViewById(R.id.wj_award_webview)).getLastLoadedUrl();
        return ((TextView) dialog.findViewById(R.id.wj_award_title)).getText() + " " + url;
    }

    @Test
    public void awardDialogOpensUrlWithAppInfo() {
        engine.call(29, "http://award.example/a");
        assertEquals("Awards http://award.example/a", page());
        engine.tap("Close");

        // With an "appId|" prefix the app parameters are appended; this url already has "?x=1", so
        // they join with "&".
        engine.call(29, "1234|http://award.example/b?x=1");
        String page = page();
        assertTrue(page, page.startsWith("Awards http://award.example/b?x=1&appId=1234&platform="));
        // udid must be non-empty, while mac may be empty.
        assertTrue(page, page.matches(".*&likeInfo\\.udid=[^&]+&likeInfo\\.mac=[^&]*&lang=en"));
    }

    @Test
    public void forParentsDialog() {
        engine.call(63, "1234|http://parents.example/p");
        assertTrue(page().matches("For Parents http://parents\\.example/p\\?appId=1234&devicetype=[^&]+&os_lang=en"));
    }

    @Test
    public void candyStoryCallsBackWhenClosed() {
        engine.call(75, "http://story.example/s");
        assertEquals("Candy Story http://story.example/s", page());
        // Callback 76 comes only when the story is closed, not when it is shown.
        assertNull(engine.lastCallback(76));
        engine.tap("Close");
        assertNotNull(engine.lastCallback(76));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void giftCodeIsSentOnlyWhenTyped() {
        // OK on an empty field sends nothing and keeps the dialog; typed text is sent trimmed.
        engine.call(108, "");
        engine.tap("OK");
        assertNull(engine.lastCallback(109));
        assertNotNull("dialog stays", engine.findText("Gift code"));
        engine.type(" GIFT-42 ");
        engine.tap("OK");
        assertEquals("GIFT-42", engine.lastCallback(109).value);
        assertNull(engine.findText("Gift code"));
    }

    private boolean promptedOnStartup(String newVersionAgain) {
        WJUtils.checkRatingOnStartup("a,b,market://details?id=com.fenvabex.game," + newVersionAgain);
        // A prompt that appears later than 2100 ms counts as not prompted.
        engine.waitMs(2100);
        return engine.findText("Rate now") != null;
    }

    @Test
    public void ratingPromptsUntilAnsweredAndAgainForNewVersionWhenAsked() {
        assertTrue(promptedOnStartup("1"));
        engine.tap("Later");
        assertTrue(promptedOnStartup("1"));
        engine.pause();
        assertNull("hidden on pause", engine.findText("Rate now"));
        engine.resume();

        assertTrue(promptedOnStartup("1"));
        // "No, thanks" stops the prompt until versionName changes and the last field is "1".
        engine.tap("No, thanks");
        assertTrue(!promptedOnStartup("1"));

        // A new versionName prompts again only when the last field asks for it.
        shadowOf(engine.activity.getPackageManager()).getInternalMutablePackageInfo(engine.activity.getPackageName()).versionName = "99.0";
        assertTrue(!promptedOnStartup("0"));
        assertTrue(promptedOnStartup("1"));
        // "Rate now" opens the market url given as the third field.
        engine.tap("Rate now");
        assertTrue(engine.seen.toString(), engine.seen.contains(
                "activity started: action=android.intent.action.VIEW data=market://details?id=com.fenvabex.game type=null extras={}"));
        // After rating, even "1" no longer prompts.
        assertTrue(!promptedOnStartup("1"));
    }

    @Test
    public void purchaseInfoSyncReplacesTheFileOnlyWhenADownloadArrives() throws Exception {
        java.io.File file = new java.io.File(engine.activity.getFilesDir(), "store/productInfo.plist");
        String server = System.getProperty(com.fenvabex.network.http.HttpUtils.SERVER_PROPERTY);
        WJUtils.getInstance().syncIapInfoFormServer(server + "/files/productInfo.plist");
        // The sync runs in the background, so the file is read after a wait.
        engine.waitMs(1000);
        String synced = new String(java.nio.file.Files.readAllBytes(file.toPath()));
        assertTrue(synced.length() > 0);

        // A 404 download must leave the synced file as it was.
        WJUtils.getInstance().syncIapInfoFormServer(server + "/files/no-such-file.plist");
        engine.waitMs(1000);
        assertEquals(synced, new String(java.nio.file.Files.readAllBytes(file.toPath())));
    }
}
