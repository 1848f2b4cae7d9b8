package com.fenvabex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Looper;

import com.fenvabex.EngineHarness;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.service.AdEventStatistics;
import com.fenvabex.stubserver.StandInServer;
import com.fenvabex.utils.google.DeviceUtilsGoogle;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Before
    public void setUp() {
        StandInServer.received().clear();
    }

    private static List<Map<String, Object>> logs(String path) {
        List<Map<String, Object>> logs = new ArrayList<>();
        synchronized (StandInServer.received()) {
            for (Map<String, Object> log : StandInServer.received()) if (path.equals(log.get("path"))) logs.add(log);
        }
        return logs;
    }

    private static List<Object> actions() {
        List<Object> actions = new ArrayList<>();
        for (Map<String, Object> log : logs("user/log/game")) actions.add(log.get("actionType") + " " + log.get("sessionFlag"));
        return actions;
    }

    private static void await(EngineHarness h, BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) h.waitMs(100);
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fenvabex")) if (item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void gameStatistics_installThenActive_andSessions_withAdvertisingId() throws Exception {
        EngineHarness h = EngineHarness.start();
        await(h, () -> actions().contains("install -1") && actions().contains("sessionIn 1"));
        h.pause();
        await(h, () -> actions().contains("sessionOut 1"));
        EngineHarness.start();  // the next start of the game
        await(h, () -> actions().contains("active -1") && actions().contains("sessionIn 2"));
        assertEquals(5, actions().size());

        String adId = Executors.newSingleThreadExecutor().submit(
                () -> AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId()).get();
        for (Map<String, Object> log : logs("user/log/game")) {
            assertEquals("com.fenvabex.game", log.get("appId"));
            assertEquals("GOOGLE_PLAY", log.get("channel"));
            assertEquals(adId, log.get("udid"));
            assertEquals(Build.MODEL, log.get("deviceModel"));
        }
    }

    @Test
    public void advertisingIdFailure_reachesTheCallerOnTheMainThread() {
        EngineHarness h = EngineHarness.start();
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        DeviceUtilsGoogle.getDeviceIdByGooglePlay(null, new DeviceUtilsGoogle.Callback() {
            @Override public void onSuccess(String id) { }
            @Override public void onFailed(String reason) { onMain.add(Looper.myLooper() == Looper.getMainLooper()); }
        });
        await(h, () -> !onMain.isEmpty());
        assertEquals(List.of(true), onMain);
    }

    @Test
    public void adStatistics_reachServerAsJsonList() {
        EngineHarness h = EngineHarness.start();
        AdEventStatistics.innerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_SHOW,
                new String[]{"com.a", "com.b"}, new String[]{"land.png", "port.png"});
        AdEventStatistics.outerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_CLICK, "com.c", "banner");
        AdEventStatistics.moreGameAdEventStatistics(AdEventStatistics.AdEvent.EVENT_INSTALL, "com.d",
                AdEventStatistics.PromoForm.TABLE, 2, "moregame_promotion");
        List<String> seen = new ArrayList<>();
        await(h, () -> {
            seen.clear();
            for (Map<String, Object> log : logs("user/log/ad")) {
                if (!"com.a com.b com.c com.d".contains((String) log.get("appId"))) continue;  // the game's own promo events
                seen.add(log.get("adSource") + " " + log.get("actionType") + " " + log.get("appId") + " " + log.get("adShowType")
                        + " " + log.get("pictureId") + " " + log.get("v1") + " " + log.get("channel"));
            }
            return seen.size() == 4;
        });
        seen.sort(null);
        assertEquals("[inner show com.a inter land.png++port.png null GOOGLE_PLAY,"
                + " inner show com.b inter land.png++port.png null GOOGLE_PLAY,"
                + " moregame install com.d moregame_promotion null table_2 GOOGLE_PLAY,"
                + " outer click com.c banner null null GOOGLE_PLAY]", seen.toString());
    }

    @Test
    public void serverDownOrRejecting_failurePathRuns_gameGoesOn() throws Exception {
        EngineHarness h = EngineHarness.start();
        System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
        h.pause();
        h.resume();
        await(h, () -> logged("127.0.0.1:1"));

        HttpServer rejecting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        rejecting.createContext("/", exchange -> {
            byte[] answer = "{\"act\":1,\"msg\":\"rejected\"}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        rejecting.start();
        try {
            System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:" + rejecting.getAddress().getPort());
            h.pause();
            AdEventStatistics.outerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_GET, "com.c", "video");
            await(h, () -> logged("user active log failed. rejected") && logged("ad event statistics failed ***rejected"));
        } finally {
            rejecting.stop(0);
            System.setProperty(HttpUtils.SERVER_PROPERTY, StandInServer.start());
        }
        h.resume();
    }
}
