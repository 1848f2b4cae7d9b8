/*
 * Robolectric tests for the promo interstitial. Each test marks chosen packages as installed,
 * starts an EngineHarness, and rigs the random draw so the promo's chance always wins. It then
 * drives the harness and checks the dialogs, toasts and started activities, along with the ad
 * events StandInServer logged. Private fields are read and written by reflection on the object
 * WJUtils.getInstance() returns. Before each test the server log is cleared and Chartboost is
 * turned off, and after each test Chartboost is turned back on, so events and settings do not
 * carry over between tests.
 */
package com.fenvabex.componentpromointer.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.fenvabex.EngineHarness;
import com.fenvabex.componentpromointer.R;
import com.fenvabex.componentpromointer.utils.PromoInterUtils;
import com.fenvabex.stubserver.StandInServer;
import com.fenvabex.utils.LBGoogleFamilyUtils;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class PromoInterTest {
    // the stand-in server's apps: the candy shop has an APK link; with the other two installed it is the only one left
    private static final String CANDY = "com.fenvabex.candyshop";
    private static final String[] OTHERS = {"com.fenvabex.petdoctor", "com.libiitech.princesssalon"};
    /**
     * The prefix of the line EngineHarness records when the APK install view is launched; it is
     * matched with seenStart, so any text after it is ignored.
     */
    private static final String INSTALL = "activity started: action=android.intent.action.VIEW data=content://com.fenvabex.game.apk.file/"
            + "apk_download/" + CANDY + ".apk type=application/vnd.android.package-archive";

    @Before
    public void setUp() {
        StandInServer.received().clear();
        LBGoogleFamilyUtils.setChartboostEnabled(false);  // its own one-in-four chance would come first
    }

    @After
    public void tearDown() {
        // Restored so tests run after this class find Chartboost on again.
        LBGoogleFamilyUtils.setChartboostEnabled(true);
    }

    /**
     * Looks the name up on LBGoogleFamilyUtils and opens it to reflection; a name that no longer
     * exists surfaces as an AssertionError, so the test fails instead of skipping.
     */
    private static Field field(String name) {
        try {
            Field f = LBGoogleFamilyUtils.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(String name, Object value) throws Exception {
        field(name).set(WJUtils.getInstance(), value);
    }

    private static PromoInter promo() {
        try {
            return (PromoInter) field("promoInter").get(WJUtils.getInstance());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static InterstitialAd admob() {
        try {
            return (InterstitialAd) field("interstitial").get(WJUtils.getInstance());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean promoLoaded() {
        return promo().isLoaded();
    }

    /**
     * Registers each package with Robolectric's shadow package manager, setting the name both on
     * PackageInfo and on its ApplicationInfo.
     */
    private static void install(String... packages) {
        for (String p : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = p;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * The packages are installed before the harness starts. The random is swapped after the start,
     * on the instance WJUtils.getInstance() returns at that point.
     */
    private static EngineHarness start(String... installed) throws Exception {
        install(installed);
        EngineHarness h = EngineHarness.start();
        set("random", new Random() {  // the promo's one-in-four chance: won
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        });
        return h;
    }

    /** The promo's ad events (actionType) the server got for the app. */
    private static List<Object> events(String appId) {
        List<Object> events = new ArrayList<>();
        // The list is locked while scanned, so entries added by the server during the loop cannot
        // break the iteration.
        synchronized (StandInServer.received()) {
            for (Map<String, Object> log : StandInServer.received()) {
                if ("inner".equals(log.get("adSource")) && appId.equals(log.get("appId"))) events.add(log.get("actionType"));
            }
        }
        return events;
    }

    private static void await(EngineHarness h, BooleanSupplier done) {
        // Polls at most 100 times with 100 ms of harness time each, about ten seconds, then
        // asserts once more, so a condition never met fails here.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) h.waitMs(100);
        assertTrue(done.getAsBoolean());
    }

    /** void 31 0 past the interstitial's cool-down: the promo dialog shown, or null. */
    private static Dialog interstitial(EngineHarness h) throws Exception {
        set("lastInterstitialTime", 0L);
        // Only dialogs shown by this call are examined, which keeps earlier interstitials in the
        // same test from being returned.
        int before = ShadowDialog.getShownDialogs().size();
        h.call(31, "0");
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The first PromoInterDialog wins; other dialogs, such as AdMob's, are skipped, and with
        // none of them the result is null.
        for (Dialog dialog : shown.subList(before, shown.size())) {
            if (dialog instanceof PromoInterDialog) return dialog;
        }
        return null;
    }

    private static Object imageUrl(Dialog dialog) throws Exception {
        Field url = PromoInterDialog.class.getDeclaredField("mAdImageUrl");
        url.setAccessible(true);
        return url.get(dialog);
    }

    private static boolean seenStart(EngineHarness h, String line) {
        // Prefix match, because recorded lines carry more detail after the part the tests check.
        return h.seen.stream().anyMatch(s -> s.startsWith(line));
    }

    @Test
    public void loadsWithInstallList_showsImageByScreen_countsShow_reloadsOnClose() throws Exception {
        EngineHarness h = start(OTHERS);
        // The promo is loaded, and the server has logged a "get" for the candy shop.
        await(h, () -> promoLoaded() && events(CANDY).contains("get"));
        Dialog dialog = interstitial(h);
        assertTrue(dialog.isShowing());
        assertTrue(((String) imageUrl(dialog)).endsWith("/files/inter_port.png"));
        await(h, () -> events(CANDY).contains("show"));

        dialog.findViewById(R.id.ib_close).performClick();
        h.settle();
        assertFalse(dialog.isShowing());
        // Closing triggers a reload, so a second "get" for the same app must appear.
        await(h, () -> promoLoaded() && Collections.frequency(events(CANDY), "get") == 2);
    }

    @Test
    public void tapAfterAFailedReload_closesThePromo() throws Exception {
        EngineHarness h = start(OTHERS);
        await(h, PromoInterTest::promoLoaded);
        Dialog dialog = interstitial(h);
        // Forces the failure path directly while the dialog is still up.
        promo().onFailure(new Throwable("reload failed"));  // the ad's data is gone
        dialog.findViewById(R.id.fm_ad).performClick();
        h.settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void builderWithoutContentView_showsThePromoLayout() throws Exception {
        EngineHarness h = start();
        PromoInterDialog dialog = new PromoInterDialog.Builder(h.activity).withStyle(R.style.PromoInterDialogTheme).build();
        dialog.onResume();
        dialog.show();
        assertTrue(dialog.findViewById(R.id.ib_dowload).isShown());
    }

    @Test
    @Config(qualifiers = "land")
    public void tapDownloadsApk_secondTapRefused_asksInstallRight_thenInstalls_apkThereInstallsAtOnce() throws Exception {
        EngineHarness h = start(OTHERS);
        await(h, PromoInterTest::promoLoaded);
        Dialog dialog = interstitial(h);
        assertTrue(((String) imageUrl(dialog)).endsWith("/files/inter_land.png"));  // a landscape screen
        View download = dialog.findViewById(R.id.ib_dowload);
        download.performClick();
        // Both clicks land before the harness settles, so the second arrives while the first
        // download is still under way and is refused with a toast.
        download.performClick();
        h.settle();
        assertEquals(h.activity.getString(R.string.msg_dont_repeat_download), ShadowToast.getTextOfLatestToast());
        assertTrue(events(CANDY).contains("click"));

        File dir = h.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Once the download ends, the app opens the unknown-sources settings screen instead of
        // installing.
        await(h, () -> seenStart(h, "activity started: action=android.settings.MANAGE_UNKNOWN_APP_SOURCES"));
        assertTrue(new File(dir, CANDY + ".apk").exists());
        // The finished APK is in place and its ".cache" file is gone.
        assertFalse(new File(dir, CANDY + ".apk.cache").exists());
        assertFalse(seenStart(h, INSTALL));
        h.grant("REQUEST_INSTALL_PACKAGES");
        h.result(Activity.RESULT_OK, null);  // back from the settings screen
        assertTrue(seenStart(h, INSTALL));

        // The second promo finds the APK already downloaded, so a tap starts the install without a
        // new download.
        h.seen.clear();
        await(h, PromoInterTest::promoLoaded);
        interstitial(h).findViewById(R.id.fm_ad).performClick();
        h.settle();
        assertTrue(seenStart(h, INSTALL));
    }

    @Test
    public void promotedAppInstalledAfterClick_countsInstallOnce_thenATapOpensIt() throws Exception {
        EngineHarness h = start(OTHERS);
        await(h, PromoInterTest::promoLoaded);
        // A tap anywhere on the root view counts as a click.
        interstitial(h).findViewById(R.id.lin_root).performClick();
        h.settle();
        install(CANDY);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CANDY));
        h.activity.sendBroadcast(added);
        h.settle();
        // The same broadcast is sent twice on purpose.
        h.activity.sendBroadcast(added);
        await(h, () -> events(CANDY).contains("install"));
        // Extra time for a duplicate "install" event to show up before counting.
        h.waitMs(300);
        assertEquals(1, Collections.frequency(events(CANDY), "install"));

        await(h, PromoInterTest::promoLoaded);  // asked before the install: the candy shop again
        h.seen.clear();
        interstitial(h).findViewById(R.id.ib_dowload).performClick();
        h.settle();
        // The launcher intent of the installed package is recorded with no action and no data.
        assertTrue(seenStart(h, "activity started: action=null data=null"));  // its launcher activity
    }

    @Test
    public void startCleansDownloadsOverCap_oldestCacheFirst() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // 600 + 100 + 400 MB = 1100 MB in all. The 600 MB cache has the oldest cache timestamp and
        // is the one expected to go.
        File oldCache = sparse(dir, "a.apk.cache", 600, 1_000_000L);
        File newCache = sparse(dir, "b.apk.cache", 100, 3_000_000L);
        File apk = sparse(dir, "c.apk", 400, 0L);  // the oldest, but APKs go after the caches
        EngineHarness h = start();
        await(h, () -> !oldCache.exists());
        // Gives the cleanup time to remove more, so the next assertion shows that it stopped after
        // one file.
        h.waitMs(200);
        assertTrue(newCache.exists() && apk.exists());
    }

    private static File sparse(File dir, String name, long mb, long lastModified) throws Exception {
        File f = new File(dir, name);
        try (RandomAccessFile file = new RandomAccessFile(f, "rw")) {
            // mb << 20 converts megabytes to bytes, e.g. 600 << 20 = 629,145,600; the length is
            // set without writing any data.
            file.setLength(mb << 20);
        }
        // Asserted because a filesystem may refuse the timestamp, and the cleanup order depends on
        // it.
        assertTrue(f.setLastModified(lastModified));
        return f;
    }

    @Test
    public void noAppLeftToPromote_interstitialFallsThroughToNextAd() throws Exception {
        // With all three apps installed, none is left to promote.
        EngineHarness h = start(CANDY, OTHERS[0], OTHERS[1]);  // the server answers ifAdOpen false
        // Waits until the promo has finished trying and AdMob has an ad ready, so the fall-through
        // has somewhere to go.
        await(h, () -> !promo().isLoading() && admob().isLoaded());
        h.seen.clear();
        assertEquals(null, interstitial(h));
        assertTrue(h.seen.contains("dialog: [Advertisement, Close]"));  // AdMob's
    }

    @Test
    public void openLink_byLinkType_unknownTypeToasts() throws Exception {
        EngineHarness h = start();
        PromoInterUtils.openLink(h.activity, "x", "app", "market://details?id=x");
        PromoInterUtils.openLink(h.activity, "x", "url", "http://127.0.0.1/x.html");
        PromoInterUtils.openLink(h.activity, "x", "apk", "http://127.0.0.1/x.apk");
        h.settle();
        // The trailing space makes the data end there, so a longer URL sharing the prefix would
        // not match.
        assertTrue(seenStart(h, "activity started: action=android.intent.action.VIEW data=market://details?id=x "));
        assertTrue(seenStart(h, "activity started: action=android.intent.action.VIEW data=http://127.0.0.1/x.html "));
        assertEquals(h.activity.getString(R.string.faild_parse_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventPool_timesOutTenMinutesAfterTheClick() {
        EventPool.put("y", null);
        // 10 × 60 × 1000 − 1000 = 599,000 ms back, one second short of the limit.
        EventPool.getEventInfoBean("y").eventTime -= 10 * 60 * 1000 - 1000;  // clicked ten minutes less a second ago
        assertFalse(EventPool.isTimeOut("y"));
        // Now 601,000 ms back, one second past the limit.
        EventPool.getEventInfoBean("y").eventTime -= 2000;
        assertTrue(EventPool.isTimeOut("y"));
        // A key never put into the pool also counts as timed out.
        assertTrue(EventPool.isTimeOut("never clicked"));
    }
}
