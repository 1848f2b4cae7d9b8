/*
 * Exercises the more-games feature end to end. The harness calls engine actions (19 and 20 for the
 * entry button, 25 for the list, 21 after switching servers, 79 as a ret query), and the tests
 * inspect views, callbacks and the ad logs StandInServer received. setUp clears MoreGame's static
 * sInstance, turns more games on, empties the received logs, starts the harness and waits for the
 * data to load. tearDown turns the feature off and points the server property back at a freshly
 * started StandInServer, undoing the addresses one test sets. Log checks go through logs, which
 * filters by adSource and actionType.
 */
package com.fenvabex.libmoregame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenvabex.EngineHarness;
import com.fenvabex.libmoregame.imp.MoreGame;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.stubserver.StandInServer;
import com.fenvabex.utils.LBGoogleFamilyUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import wj.utils.WJUtils;

/** The more-games jobs, played by the engine (void/ret actions) against a started AppActivity and the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreGameJobsTest {

    private EngineHarness h;

    @Before
    public void setUp() throws Exception {
        // The reset happens before EngineHarness.start, since the load the start triggers would
        // otherwise be dropped.
        Field instance = MoreGame.class.getDeclaredField("sInstance");
        instance.setAccessible(true);  // a new process: no more-games state of an earlier test
        instance.set(null, null);
        LBGoogleFamilyUtils.setMoregameEnabled(true);  // a Designed-for-Family build with more games on
        StandInServer.received().clear();
        h = EngineHarness.start();
        // Polls up to 50 times at 100 ms for the load the activity starts. It does not assert, so
        // each test checks availability itself.
        for (int i = 0; i < 50 && !WJUtils.isMoreGameAvailable(); i++) h.waitMs(100);
    }

    @After
    public void tearDown() throws Exception {
        LBGoogleFamilyUtils.setMoregameEnabled(false);
        System.setProperty(HttpUtils.SERVER_PROPERTY, StandInServer.start());
    }

    @Test
    public void loadAtStart_thenEntryButtonShowsAtPlace_andHides() {
        assertTrue(WJUtils.isMoreGameAvailable());
        // Action 79 answers "1" through ret once more games are available.
        assertEquals("1", h.ret(79, null));
        // The first two fields, 10 and 20, become the button's left and top margins checked below.
        h.call(19, "10,20,1,1,r,com.fenvabex.game,http://x");
        // The button is reached as the parent of its image_icon view in the decor view.
        View button = (View) h.activity.getWindow().getDecorView().findViewById(R.id.image_icon).getParent();
        assertTrue(button.getParent() == WJUtils.getInstance().getAbsLayout() && button.isShown());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(1, logs("show").size());  // the entry's show is counted
        // Action 20 hides the button with INVISIBLE rather than removing it, so the same view
        // reference still works.
        h.call(20, null);
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void list_showsBannerAndGames_andCallsBackOnShowAndClose() {
        h.call(89, null);
        h.call(25, null);
        // Opening the list sends callback action 68 first; closing it later sends 69.
        assertEquals(68, h.callbacks().get(0).action);
        ListView list = h.rootViews().get(0).findViewById(R.id.grid_moregame);
        ViewGroup banner = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals(3, ((ViewGroup) banner.getChildAt(1)).getChildCount());  // a dot a banner game
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        int page = pager.getCurrentItem();
        h.waitMs(3500);  // bannerRolliInterval 3 s
        // The pager must have moved exactly one page after waiting past the interval.
        assertEquals(page + 1, pager.getCurrentItem());

        assertEquals(1 + 3, list.getChildCount());  // portrait: one game a row, the asking game left out
        assertNotNull(h.findText("Look after sick pets."));  // name and description in the player's language
        View row = (View) h.findText("Pet Doctor").getParent().getParent();
        // The row's get button must use the moregame_dialog_get drawable, checked through the
        // resource id it was created from.
        assertEquals(R.drawable.moregame_dialog_get,
                shadowOf(row.findViewById(R.id.more_game_app_button).getBackground()).getCreatedFromResId());

        h.rootViews().get(0).findViewById(R.id.close_moregame).performClick();
        h.settle();
        assertNotNull(h.lastCallback(69));
        // After close and settle, the top root view no longer holds the list.
        assertNull(h.rootViews().get(0).findViewById(R.id.grid_moregame));
    }

    @Test
    public void tapOnGame_opensStore_countsClick_andInstallOnce() {
        h.call(25, null);
        ((View) h.findText("Pet Doctor").getParent().getParent()).findViewById(R.id.more_game_app_button).performClick();
        h.settle();
        assertTrue(h.seen.contains("activity started: action=android.intent.action.VIEW"
                + " data=market://details?id=com.fenvabex.petdoctor type=null extras={}"));
        await(() -> logs("click").size() == 1);
        // The click log's v1 must read "table_2" for this row.
        assertEquals("table_2", logs("click").get(0).get("v1"));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.fenvabex.petdoctor";
        // The package is installed in the shadow package manager before the PACKAGE_ADDED
        // broadcast. The first broadcast logs one install; the second, given a second, must add no
        // log.
        shadowOf(h.activity.getPackageManager()).installPackage(info);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.fenvabex.petdoctor"));
        h.activity.sendBroadcast(added);
        await(() -> logs("install").size() == 1);
        h.activity.sendBroadcast(added);
        h.waitMs(1000);
        assertEquals(1, logs("install").size());
        assertEquals("com.fenvabex.petdoctor", logs("install").get(0).get("appId"));
        assertTrue(h.findText("Pet Doctor") == null);  // installed games leave the list
    }

    @Test
    public void serverClosedOrOff_noButtonNoList_gameGoesOn() throws Exception {
        // This local server answers success with ifMoreGameOpen false, the closed case. Port 1 in
        // the loop is the unreachable case.
        HttpServer closed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        closed.createContext("/", x -> {
            byte[] answer = "{\"act\":0,\"msg\":\"success\",\"data\":{\"ifMoreGameOpen\":false}}".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, answer.length);
            x.getResponseBody().write(answer);
            x.close();
        });
        closed.start();
        try {
            for (String server : new String[]{  // closed, then off (nothing listens on port 1)
                    "http://127.0.0.1:" + closed.getAddress().getPort(), "http://127.0.0.1:1"}) {
                System.setProperty(HttpUtils.SERVER_PROPERTY, server);
                // For each server, action 21 and a 1 s wait must leave more games unavailable. The
                // button and list calls then must create neither view.
                h.call(21, null);
                h.waitMs(1000);
                assertFalse(WJUtils.isMoreGameAvailable());
                h.call(19, "10,20,1,1,r,com.fenvabex.game,http://x");
                h.call(25, null);
                assertNull(h.activity.getWindow().getDecorView().findViewById(R.id.image_icon));
                assertNull(h.rootViews().get(0).findViewById(R.id.grid_moregame));
            }
        } finally {
            // Stopping in finally keeps a failed assert from leaving the server listening.
            closed.stop(0);
        }
    }

    private void await(BooleanSupplier done) {
        // At most 50 waits of 100 ms, about 5 s, then a final assert.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) h.waitMs(100);
        assertTrue(done.getAsBoolean());
    }

    /** The more-games ad logs of this action the stand-in received. */
    private static List<Map<String, Object>> logs(String action) {
        // Holding the received list's lock keeps the stream from reading while another thread
        // holding the same lock changes it.
        synchronized (StandInServer.received()) {
            return StandInServer.received().stream().filter(log -> "moregame".equals(log.get("adSource"))
                    && action.equals(log.get("actionType"))).collect(Collectors.toList());
        }
    }
}
