/*
 * Tests the more-games pieces one at a time under Robolectric, without the engine. It covers
 * TableDataFilter and BannerDataFilter against installed packages, MoreGamePop's layout and taps,
 * MoreGameUtils.openLink's link types, and EventPool's time-out. setUp calls
 * EngineHarness.newProcess, registers the Picasso content provider and builds a plain Activity for
 * pops and links. Helpers build AppInfoBean lists and install packages into the shadow package
 * manager before refreshing MoreGameUtils. Other helpers read the next started intent or the
 * latest toast after draining the main looper.
 */
package com.fenvabex.libmoregame.imp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fenvabex.libmoregame.R;
import com.fenvabex.libmoregame.bean.AppInfoBean;
import com.fenvabex.libmoregame.bean.DataBean;
import com.fenvabex.libmoregame.filter.BannerDataFilter;
import com.fenvabex.libmoregame.filter.TableDataFilter;
import com.fenvabex.libmoregame.utils.MoreGameUtils;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.service.AdEventStatistics;
import com.fenvabex.stubserver.StandInServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The rules the more-games jobs rest on: the data filters, the tap and its link types, the event pool's time-out. */
@RunWith(RobolectricTestRunner.class)
public class MoreGameRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        com.fenvabex.EngineHarness.newProcess();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvabex.game.com.squareup.picasso");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The launch URL is "appId|appId.MainActivity", which the tap test sees as the component
     * g.a/g.a.MainActivity.
     */
    private static AppInfoBean game(String appId, String linkType, String link) {
        AppInfoBean bean = new AppInfoBean();
        bean.setAppId(appId);
        bean.setLinkType(linkType);
        bean.setAndroidLink(link);
        bean.setAndroidLaunchUrl(appId + "|" + appId + ".MainActivity");
        return bean;
    }

    private void install(String... packageNames) {
        for (String name : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Called after the shadow installs so MoreGameUtils picks up the new packages for the
        // filters and taps below.
        MoreGameUtils.refreshPackageInfo(app);
    }

    private static List<AppInfoBean> games(String... appIds) {
        return Arrays.stream(appIds).map(id -> game(id, "app", "market://")).collect(Collectors.toList());
    }

    private static List<String> ids(List<AppInfoBean> games) {
        return games.stream().map(AppInfoBean::getAppId).collect(Collectors.toList());
    }

    private Intent started() {
        // Idling the main looper first runs any posted start or toast before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String toast() {
        started();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void filters_dropInstalledGames_bannerKeepsAtLeastTwo() {
        install("g.a", "g.b");
        List<AppInfoBean> table = games("g.a", "g.b", "g.c");
        new TableDataFilter().filter(table);
        // The table filter drops both installed games, leaving only g.c.
        assertEquals(Arrays.asList("g.c"), ids(table));

        List<AppInfoBean> banner = games("g.a", "g.b", "g.c");
        new BannerDataFilter().filter(banner);
        // With g.a and g.b installed, the banner filter drops only g.a. It keeps g.b so that two
        // games remain.
        assertEquals(Arrays.asList("g.b", "g.c"), ids(banner));
    }

    @Test
    public void landscape_listsTwoGamesARow() throws Exception {
        // Landscape is requested before the pop is built, so the list lays out two games a row.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        MoreGamePop pop = new MoreGamePop(activity);
        DataBean data = new DataBean();
        data.setAppTableData(games("g.a", "g.b", "g.c"));
        data.setAppBannerData(games("g.a", "g.b", "g.c"));
        pop.update(data);
        // moreGameListView is private, so it is read by reflection.
        Field field = MoreGamePop.class.getDeclaredField("moreGameListView");
        field.setAccessible(true);
        ListView list = (ListView) field.get(pop);
        assertEquals(1 + 2, list.getAdapter().getCount());  // the banner, then 2 rows for 3 games
        View lastRow = list.getAdapter().getView(2, null, list);
        // The last row holds only g.c: its first column shows, and its second is INVISIBLE, so it
        // still takes its place in the row.
        assertEquals(View.VISIBLE, lastRow.findViewById(R.id.clum1).getVisibility());
        assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.clum2).getVisibility());
    }

    @Test
    public void tap_opensInstalledGame_otherwiseCountsItAndOpensItsLink() {
        install("g.a");
        MoreGamePop pop = new MoreGamePop(activity);
        EventPool pool = new EventPool();
        pop.setEventPool(pool);
        // An installed game is launched through its component, not its link.
        pop.onItemClick(game("g.a", "url", "http://g.a"), 0);
        assertEquals("g.a/g.a.MainActivity", started().getComponent().flattenToString());
        // A game that is not installed has its "url" link opened as the intent data.
        pop.onItemClick(game("g.b", "url", "http://g.b"), 1);
        assertEquals("http://g.b", started().getDataString());
        // g.a was never put in the pool, so it reads as timed out, while g.b's click is still
        // waiting.
        assertTrue(pool.isTimeOut("g.a"));  // only a promoted game's click waits for its install
        assertFalse(pool.isTimeOut("g.b"));
    }

    @Test
    public void linkTypes_store_download_unknown() throws Exception {
        // With checkActivities(true), Robolectric refuses intents no activity resolves, so the
        // store link fails and a toast follows.
        shadowOf(app).checkActivities(true);  // no store on the device
        MoreGameUtils.openLink(activity, "g.a", "app", "market://details?id=g.a");
        assertEquals("Unable to open the app store.", toast());

        // An unknown link type such as "ftp" gets its own toast.
        MoreGameUtils.openLink(activity, "g.a", "ftp", "ftp://g.a");
        assertEquals("Unable to open this link.", toast());

        shadowOf(app).checkActivities(false);
        String base = StandInServer.start();
        System.setProperty(HttpUtils.SERVER_PROPERTY, base);
        // The download type fetches from StandInServer and saves the file as the appId plus ".apk"
        // in the external Downloads folder.
        MoreGameUtils.openLink(activity, "com.fenvabex.candyshop", "download", base + "/files/candyshop.apk");
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "com.fenvabex.candyshop.apk");
        // Polls up to 100 times at 50 ms, idling the looper each time so callbacks posted to the
        // main thread can run.
        for (int i = 0; i < 100 && !apk.isFile(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(apk.length() > 0);
    }

    @Test
    public void eventPool_clickCountsForInstallOnlyUntilTimeOut() throws Exception {
        // A 100 ms time-out: g.a counts until it passes, g.b was never put and is timed out at
        // once, and after 150 ms g.a is timed out too.
        EventPool pool = new EventPool(100);
        pool.put("g.a", 0, AdEventStatistics.PromoForm.TABLE);
        assertFalse(pool.isTimeOut("g.a"));
        assertTrue(pool.isTimeOut("g.b"));
        Thread.sleep(150);
        assertTrue(pool.isTimeOut("g.a"));
    }
}
