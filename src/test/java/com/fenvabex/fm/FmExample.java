/*
 * Walks a game through the ad library end to end, printing one line per step and asserting each.
 * First, a Game activity forwards its onCreate and onResume to an Executor configured with ads on,
 * and the test checks that the executor splits the priorities and passes those calls to its
 * placements. Next, HttpUtils is pointed at a local server, an interstitial is loaded through
 * APIAd, and the returned ad is shown in a native layout. The layout's close count-down runs on
 * the paused main looper, then the ad is clicked, and the test waits until the exposure and click
 * events reach the server's log. Last, a splash activity finishes its ad and starts the game.
 */
package com.fenvabex.fm;

import static org.junit.Assert.*;
import static com.fenvabex.fm.ads.enums.EventEnum.*;
import static com.fenvabex.fm.ads.enums.PositionEnum.INTERSTITIAL;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import android.view.View;

import com.fenvabex.fm.ads.OVNativeLayout;
import com.fenvabex.fm.ads.api.*;
import com.fenvabex.fm.ads.common.EventStatisticsImp;
import com.fenvabex.fm.ads.mg.AdManager;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.stubserver.StandInServer;
import com.fenvabex.utils.UtilsContentProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;
import java.util.*;

/** The fm ad library as a game's ad module uses it, one printed line a step. Run: mvn -B -q test -Dtest=FmExample */
@RunWith(RobolectricTestRunner.class)
public class FmExample {
    /** The game's activity: its lifecycle drives the ad executor. */
    public static class Game extends Activity {
        /**
         * Built in the field initializer, so it already exists when onCreate forwards to it.
         */
        final FmLibraryTest.Executor ads = new FmLibraryTest.Executor(this);
        @Override protected void onCreate(Bundle state) { super.onCreate(state); ads.onCreate(); }
        @Override protected void onResume() { super.onResume(); ads.onResume(); }
    }

    @After
    public void tearDown() {
        // AdManager keeps the parameters statically, so without this reset later tests in the same
        // JVM would still see ads turned on.
        AdManager.setAdParams(null);
        System.clearProperty(HttpUtils.SERVER_PROPERTY);
    }

    @Test
    public void aGamesAdModule() throws Exception {
        Robolectric.setupContentProvider(UtilsContentProvider.class);   // Robolectric does not create the manifest's providers
        AdManager.setAdParams(FmLibraryTest.config(true));   // ads on, banner SDK|API, interstitial API
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        System.out.println("1. ads on; the executor, started by the game's onCreate/onResume, split the priorities "
                + "(banner, interstitial, rewarded) " + Arrays.deepToString(game.ads.priorities())
                + "; its placements got " + game.ads.calls);
        // Banner and interstitial each register the same recording proxy and rewarded registers
        // none, so each lifecycle call is recorded twice.
        assertEquals(List.of("onCreate", "onCreate", "onResume", "onResume"), game.ads.calls);

        System.setProperty(HttpUtils.SERVER_PROPERTY, StandInServer.start());   // the ad and statistics servers' stand-in
        // The server's log is shared across tests; counting its entries now lets adEvents skip
        // everything logged before this point.
        int logged = StandInServer.received().size();
        List<APIResponse.Ad> loaded = new ArrayList<>();
        EventStatisticsImp statistics = new EventStatisticsImp();
        APIAdListener listener = new APIAdListener() {
            public void onAdLoaded(APIResponseHandler h) { loaded.add(h.getApiResponse().getData()); }
            public void onFailed(APIAdErrorCode c) { fail("load failed: " + c.getMsg()); }
            // Both reports use the loaded ad's appId, which is what adEvents filters on below.
            public void onADExposure(View v) { statistics.startStatistics(EXPOSURE, loaded.get(0).getAppId(), INTERSTITIAL); }
            public void onADClicked(View v) { statistics.startStatistics(CLICK, loaded.get(0).getAppId(), INTERSTITIAL); }
        };
        new APIAd(game, listener).load(INTERSTITIAL);
        // await runs queued main-looper tasks between polls, which lets the load callback reach
        // the listener.
        FmLibraryTest.await(() -> !loaded.isEmpty());
        APIResponse.Ad ad = loaded.get(0);
        OVNativeLayout layout = new OVNativeLayout(game, INTERSTITIAL)
                .title(ad.getTitle()).des(ad.getDesc()).clickButton(ad.getButtonText()).click(listener::onADClicked);
        // The layout's own params are reused, so it is added at the size OVNativeLayout chose for
        // this position.
        game.addContentView(layout.self, layout.self.getLayoutParams());
        layout.show();
        // Exposure is reported by hand once the layout is shown.
        listener.onADExposure(layout.self);
        List<String> countDown = new ArrayList<>();
        layout.setCountDownTimes(1, 3);   // the close button shows after 1 s, then counts 3 s down
        layout.startCountDown(new OVNativeLayout.AdCountDownListener() {
            public void onCountDownStart() { countDown.add("close shown"); }
            public void onTick(int tick) { countDown.add("" + tick); }
            public void onFinish() { countDown.add("end"); }
        });
        // Five seconds of looper time covers the 1 s delay plus the 3 s count-down, so the close
        // button is visible and the count-down has finished before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The root frame carries the click(...) handler, so this reports CLICK through the
        // listener.
        layout.self.findViewById(R.id.frame_native_root).performClick();   // the player taps the ad
        // Waits until exactly two distinct events for this ad's app appear among the entries
        // logged after `logged`.
        Set<String> events = FmLibraryTest.adEvents(ad.getAppId(), logged, 2);
        System.out.println("2. interstitial from the ad server: \"" + ad.getTitle() + "\" (" + ad.getAppId() + ", button "
                + ad.getButtonText() + "), shown; close count-down " + countDown + "; statistics received " + events);
        // EXPOSURE is logged as "show" and CLICK as "click", each with position "inter".
        assertEquals(Set.of("show/inter", "click/inter"), events);
        assertEquals(View.VISIBLE, layout.close().getView().getVisibility());

        FmLibraryTest.Splash splash = Robolectric.buildActivity(FmLibraryTest.Splash.class).setup().get();
        // adDone calls the splash's next(), which starts the following activity.
        splash.adDone();
        String next = FmLibraryTest.started(splash);
        System.out.println("3. splash ad done: the splash started " + next);
        assertEquals(FmLibraryTest.GAME, next);
    }
}
