/*
 * Tests the ad library one piece at a time under Robolectric: the event bus, the interval timer,
 * period and day matching, the API limiter, loading ads over HTTP and reporting failures,
 * statistics, placement state and display, the executor, native layouts and the splash hand-off.
 * Abstract library classes are driven through small subclasses (Ad, Executor, Splash). FmExample
 * reuses these together with the static helpers await, adEvents, config and started. Network tests
 * set HttpUtils.SERVER_PROPERTY to a local server and poll with await, which advances the paused
 * main looper so callbacks posted there run. tearDown resets static state that outlives a test:
 * the ad parameters, the server property and any extra server.
 */
package com.fenvabex.fm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.fenvabex.fm.ads.*;
import com.fenvabex.fm.ads.api.*;
import com.fenvabex.fm.ads.common.*;
import com.fenvabex.fm.ads.enums.*;
import com.fenvabex.fm.ads.mg.*;
import com.fenvabex.fm.event.*;
import com.fenvabex.fm.utils.*;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.stubserver.StandInServer;
import com.fenvabex.utils.UtilsContentProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.net.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/** The fm ad library's jobs, through a caller's subclasses of its abstract classes. */
@RunWith(RobolectricTestRunner.class)
public class FmLibraryTest {
    /**
     * The tests rely on ALL_DAY matching any current time and TOMORROW, which starts at 24:00,
     * matching none.
     */
    private static final String ALL_DAY = "00:00-24:00", TOMORROW = "24:00-24:01";
    /**
     * The string started() returns when the game activity is launched: the intent action, then the
     * resolved activity class.
     */
    static final String GAME = "com.fenvabex.game.game_activity -> com.fenvabex.AppActivity";
    /**
     * The current date in the yyyy/MM/dd form used by the day ranges, so "today-today" covers
     * exactly the current day.
     */
    private final String today = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(new Date());
    /**
     * load() callbacks append here, and load takes out the first entry once one arrives.
     */
    private final List<Object> results = new ArrayList<>();
    private Activity activity;
    /**
     * Set only by the failure test; tearDown stops it when present.
     */
    private HttpServer failing;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(UtilsContentProvider.class);   // Robolectric does not create the manifest's providers
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AdManager.setAdParams(null);
        System.clearProperty(HttpUtils.SERVER_PROPERTY);
        if (failing != null) failing.stop(0);
    }

    /**
     * Polls at most 250 times, 20 ms apart (about 5 s), running queued main-looper tasks before
     * each check, then fails with "timed out" if the condition still does not hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void eventBusOrdersByPriorityDeliversOnMainThreadAndUnregisters() throws Exception {
        List<String> got = new ArrayList<>();
        // Also records whether delivery ran on the main looper.
        ISubscriber low = e -> got.add("low" + e + (Looper.myLooper() == Looper.getMainLooper()));
        ISubscriber high = e -> got.add("high" + e);
        EventBus bus = EventBus.getDefault();
        bus.register(low, "fm", 1);
        bus.register(high, "fm", 5);
        // The expected order below puts high (5) before low, so low keeps its first priority of 1
        // and is not listed twice.
        bus.register(low, "fm", 9);   // already there: kept once
        // Nothing is subscribed to "other", so nothing is recorded.
        bus.post("a", "other");
        Thread t = new Thread(() -> bus.post("b", "fm"));
        t.start();
        t.join();
        // A post from a background thread is not delivered on that thread; it waits in the main
        // looper's queue.
        assertTrue(got.isEmpty());
        // Idling delivers "b" in priority order: high first, then low, which sees the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        bus.unRegister(high);
        // Posted from the main thread, "c" reaches low without another idle; high no longer
        // receives it.
        bus.post("c", "fm");
        bus.unRegister(low);
        // With both subscribers removed, "d" reaches no one.
        bus.post("d", "fm");
        assertEquals(List.of("highb", "lowbtrue", "lowctrue"), got);
    }

    @Test
    public void timerTicksEveryIntervalUntilCancelled() {
        List<Long> ticks = new ArrayList<>();
        AdTimerUtils.timerInterval("fm", 2, ticks::add);
        // Three ticks in 4 s show the first fires at once and the next two at 2 s and 4 s; each
        // tick passes the interval, 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of(2L, 2L, 2L), ticks);
        // After cancelling the tag, no more ticks arrive and the task no longer counts as running.
        AdTimerUtils.cancelByTag("fm");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, ticks.size());
        assertFalse(AdTimerUtils.intervalTaskRunning("fm"));
    }

    @Test
    public void periodsDaysAndTheViewFrame() {
        // Periods are separated by "|", and a match on any one of them is enough.
        assertTrue(AdUtils.matchPeriod(TOMORROW + "|" + ALL_DAY));
        // A bare time like "08:00" with no end never matches.
        assertFalse(AdUtils.matchPeriod(TOMORROW + "|08:00"));
        assertTrue(AdUtils.matchDay(today + "-" + today));
        // Day ranges are "start-end" and include both ends.
        assertFalse(AdUtils.matchDay("2000/01/01-2000/12/31"));
        // A single date without a range does not match.
        assertFalse(AdUtils.matchDay(today));
        assertNull(AdUtils.res2NinePatchDrawable(activity, "no_such_image", "drawable"));

        FrameLayout root = new FrameLayout(activity), splash = new FrameLayout(activity), game = new FrameLayout(activity);
        activity.setContentView(root);
        // With no tagged child, the content root is returned; a child tagged "splash_frame" is
        // preferred to the root, and one tagged "view_frame" is preferred to both.
        assertSame(root, AdUtils.getActivityViewFrame(activity));
        splash.setTag("splash_frame");
        root.addView(splash);
        assertSame(splash, AdUtils.getActivityViewFrame(activity));
        game.setTag("view_frame");
        root.addView(game);
        assertSame(game, AdUtils.getActivityViewFrame(activity));
    }

    @Test
    public void apiLimiter() {
        // With no parameters set, the API counts as limited.
        assertTrue("no configuration", APILimiter.isLimited());
        AdParamInfo info = new AdParamInfo();
        AdParamInfo.APIManageInfo api = new AdParamInfo.APIManageInfo();
        info.setApiManageInfo(api);
        AdManager.setAdParams(info);
        api.setShieldedWorkdays(ALL_DAY);
        // Shielded workday periods apply only while the workday flag is set.
        assertFalse("not a workday", APILimiter.isLimited());
        api.setWorkday(true);
        assertTrue(APILimiter.isLimited());
        api.setWorkday(false);
        // A shielded date range with no period limits the whole day.
        api.setShieldedDate(today + "-" + today);
        assertTrue("the whole shielded day", APILimiter.isLimited());
        // Once a period is set, the date only limits inside that period; TOMORROW never matches,
        // so nothing is limited.
        api.setShieldedPeriod(TOMORROW);
        assertFalse(APILimiter.isLimited());
        // A date range that excludes today also lifts the limit.
        api.setShieldedDate("2000/01/01-2000/01/02");
        assertFalse(APILimiter.isLimited());
    }

    /**
     * Starts one load and returns the first result: the handler on success, or "code msg" on
     * failure. For VIDEO it returns null without waiting, because no callback is expected.
     */
    private Object load(PositionEnum position) throws InterruptedException {
        new APIAd(activity, new APIAdListener() {
            public void onAdLoaded(APIResponseHandler h) { results.add(h); }
            public void onFailed(APIAdErrorCode c) { results.add(c.getCode() + " " + c.getMsg()); }
            public void onADClicked(View v) { }
            public void onADExposure(View v) { }
        }).load(position);
        if (position == PositionEnum.VIDEO) return null;
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void apiAdLoadsAnAdOfTheAskedType() throws Exception {
        System.setProperty(HttpUtils.SERVER_PROPERTY, StandInServer.start());
        APIResponse.Ad ad = ((APIResponseHandler) load(PositionEnum.BANNER)).getApiResponse().getData();
        // The server answers a banner request with an ad typed "ban" that belongs to a different
        // app.
        assertEquals("ban", ad.getType());
        assertNotEquals("not the asking app", "com.fenvabex.game", ad.getAppId());
    }

    @Test
    public void apiAdFailuresAndUnknownPositions() throws Exception {
        System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:1");   // nothing listens
        // A refused connection is reported as code 1001 with this message, trailing space
        // included.
        assertEquals("1001 load ad data failed. ", load(PositionEnum.INTERSTITIAL));
        // Port 0 makes the OS pick a free port, read back below.
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> {
            // A reply with act 1 is reported under the same code 1001 as "server error msg:"
            // followed by the reply's msg.
            byte[] body = "{\"act\":1,\"msg\":\"no fill\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        assertEquals("1001 server error msg:no fill", load(PositionEnum.SPLASH));
        // For VIDEO no callback arrives, not even a failure; after 300 ms and an idle the results
        // are still empty.
        load(PositionEnum.VIDEO);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void adEventsReachTheStatisticsServer() throws Exception {
        System.setProperty(HttpUtils.SERVER_PROPERTY, StandInServer.start());
        EventStatisticsImp statistics = new EventStatisticsImp();
        statistics.startStatistics(EventEnum.LOAD, "fm-app", PositionEnum.BANNER);
        statistics.startStatistics(EventEnum.LOAD_SUCCESS, "fm-app", PositionEnum.INTERSTITIAL);
        statistics.startStatistics(EventEnum.EXPOSURE, "fm-app", PositionEnum.SPLASH);
        statistics.startStatistics(EventEnum.CLICK, "fm-app", PositionEnum.VIDEO);
        // Each event maps to an actionType (LOAD get, LOAD_SUCCESS buffer, EXPOSURE show, CLICK
        // click) and each position to an adShowType (banner, inter, splash, video).
        assertEquals(Set.of("get/banner", "buffer/inter", "show/splash", "click/video"), adEvents("fm-app", 0, 4));
    }

    /** The ad events ("action/position") for appId among the statistics stand-in's logs from index `from`, once there are n. */
    static Set<String> adEvents(String appId, int from, int n) throws InterruptedException {
        // The set keeps insertion order and drops repeats, so an event logged twice counts once.
        Set<String> got = new LinkedHashSet<>();
        await(() -> {
            // Copied first, so the sublist is taken over a fixed list rather than the server's
            // live one.
            List<Map<String, Object>> logs = new ArrayList<>(StandInServer.received());
            for (Map<String, Object> log : logs.subList(from, logs.size()))
                if (appId.equals(log.get("appId"))) got.add(log.get("actionType") + "/" + log.get("adShowType"));
            // Succeeds only at exactly n distinct events; if more arrive, the wait runs until it
            // times out.
            return got.size() == n;
        });
        return got;
    }

    /** A caller's placement: shown by the displayer; position() comes from an anonymous subclass. */
    abstract static class Ad extends BaseAdsImp {
        Ad(Activity a) { super(a); }
        public void load() { }
        /**
         * Hands a fresh frame to the displayer and reports whether the banner param puts it at the
         * top.
         */
        public boolean show() { showAdByDisplayer(new FrameLayout(getHostActivity())); return bannerIsTop(); }
        public void close() { closeAdByDisplayer(); }
        public PlatformEnum platform() { return PlatformEnum.API; }
        public ImplementWayEnum origin() { return ImplementWayEnum.API; }
        /**
         * Passes each event to event() in order and returns this, so calls can be chained.
         */
        Ad fire(EventEnum... events) { for (EventEnum e : events) event(e); return this; }
    }

    @Test
    public void placementsFollowTheirEventsAndShowByTheDisplayer() {
        ExposureCounterImp counter = ExposureCounterImp.getInstance();
        int shown = counter.getCount();
        long before = System.currentTimeMillis();
        Ad inter = new Ad(activity) { public PositionEnum position() { return PositionEnum.INTERSTITIAL; } };
        // LOAD_SUCCESS marks the placement loaded, and EXPOSURE marks it shown and adds one to the
        // shared exposure counter.
        inter.fire(EventEnum.LOAD_SUCCESS, EventEnum.EXPOSURE);
        assertTrue(inter.isAdLoaded() && inter.isAdShown());
        assertEquals(shown + 1, counter.getCount());
        // For an interstitial, CLOSE clears both the loaded and the shown flag.
        inter.fire(EventEnum.CLOSE);
        assertFalse(inter.isAdLoaded() || inter.isAdShown());
        assertTrue(counter.getLastShowTime() >= before);

        Ad banner = new Ad(activity) { public PositionEnum position() { return PositionEnum.BANNER; } };
        // A banner exposure leaves the counter unchanged, and a banner CLOSE leaves it loaded.
        banner.fire(EventEnum.LOAD_SUCCESS, EventEnum.EXPOSURE, EventEnum.CLOSE);
        assertTrue("a closed banner stays cached", banner.isAdLoaded());
        assertEquals(shown + 1, counter.getCount());

        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        int size = windows.getViews().size();
        // With -1 as the third value the banner sits at the top, and show adds one view to the
        // window manager; close removes that view again.
        banner.param("1,0,-1");
        assertTrue("top", banner.show());
        assertEquals(size + 1, windows.getViews().size());
        banner.close();
        assertEquals(size, windows.getViews().size());
        // With 1 as the third value, bannerIsTop is false.
        banner.param("1,0,1");
        assertFalse(banner.show());
    }

    static class Executor extends BaseExecutor {
        final List<String> calls = new ArrayList<>();
        /**
         * A proxy that records each method name called on it and returns null; banner and
         * interstitial both register it.
         */
        final IAdsLifeCycle placement = (IAdsLifeCycle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IAdsLifeCycle.class}, (p, m, a) -> { calls.add(m.getName()); return null; });
        Executor(Activity a) { super(a); }
        /**
         * Used when AdManager holds no parameters; config(false) turns ads off.
         */
        protected AdParamInfo buildDefaultParam() { return config(false); }
        protected void createBanner(List lifeCycles) { lifeCycles.add(placement); }
        protected void createInter(List lifeCycles) { lifeCycles.add(placement); }
        protected void createRewarded(List lifeCycles) { }
        /**
         * Exposes the arrays the executor split from the priority strings.
         */
        String[][] priorities() { return new String[][]{bannerPriority, interPriority, rewardPriority}; }
    }

    /**
     * Origins are given as "|"-separated priority strings, which the executor splits, e.g.
     * "SDK|API" becomes {"SDK", "API"}.
     */
    static AdParamInfo config(boolean open) {
        AdParamInfo info = new AdParamInfo();
        AdParamInfo.ChannelManageInfo channel = new AdParamInfo.ChannelManageInfo();
        channel.setBanOriginPriority("SDK|API");
        channel.setInterOriginPriority("API");
        channel.setGetFreeOriginPriority("NATIVE|SDK");
        info.setChannelManageInfo(channel);
        info.setSdkManageInfo(new AdParamInfo.SdkManageInfo());
        info.getSdkManageInfo().setIfAdOpen(open);
        return info;
    }

    @Test
    public void executorSplitsPrioritiesAndHandsOnTheLifecycleUnlessAdsAreOff() {
        AdManager.setAdParams(config(true));
        Executor executor = new Executor(activity);
        executor.onCreate();
        executor.onResume();
        assertArrayEquals(new String[][]{{"SDK", "API"}, {"API"}, {"NATIVE", "SDK"}}, executor.priorities());
        assertEquals(List.of("onCreate", "onCreate", "onResume", "onResume"), executor.calls);

        // With no parameters, the executor falls back to buildDefaultParam; with ads off, the
        // priorities stay unsplit (null) and no placement receives lifecycle calls.
        AdManager.setAdParams(null);   // the caller's default turns ads off
        executor = new Executor(activity);
        executor.onCreate();
        executor.onResume();
        assertNull(executor.priorities()[0]);
        assertTrue(executor.calls.isEmpty());
    }

    private static int frameWidth(Activity activity, PositionEnum position) {   // px = dp at Robolectric's density 1
        return new OVNativeLayout(activity, position).self.findViewById(R.id.frame_native_root).getLayoutParams().width;
    }

    @Test
    public void nativeLayoutsByPositionAndOrientationTextsAndCloseCountDown() {
        assertEquals(280, frameWidth(activity, PositionEnum.INTERSTITIAL));   // portrait, Robolectric's default
        // A splash frame fills its parent, and VIDEO has no native layout, so it is rejected.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frameWidth(activity, PositionEnum.SPLASH));
        assertThrows(IllegalArgumentException.class, () -> new OVNativeLayout(activity, PositionEnum.VIDEO));
        // The qualifier applies to activities built after it, so a new activity is needed to
        // measure the landscape width, 320.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(320, frameWidth(Robolectric.buildActivity(Activity.class).setup().get(), PositionEnum.INTERSTITIAL));

        // title, des and clickButton return the layout, so they can be chained; their texts land
        // in the three text views read below.
        OVNativeLayout banner = new OVNativeLayout(activity, PositionEnum.BANNER).title("T").des("D").clickButton("Open");
        assertNotNull(banner.self.findViewById(R.id.ret_native_content_container));
        String texts = "";
        for (int id : new int[]{R.id.tv_native_title, R.id.tv_native_desc, R.id.tv_native_click})
            texts += ((TextView) banner.self.findViewById(id)).getText();
        assertEquals("TDOpen", texts);

        List<String> got = new ArrayList<>();
        banner.setCountDownTimes(1, 3);
        banner.startCountDown(new OVNativeLayout.AdCountDownListener() {
            public void onTick(int tick) { got.add("" + tick); }
            public void onFinish() { got.add("end"); }
            public void onCountDownStart() { got.add("start"); }
        });
        // At 0.9 s, still inside the 1 s delay, the close button is GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(View.GONE, banner.close().getView().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, banner.close().getView().getVisibility());
        // onCountDownStart comes first and onFinish comes last, with the ticks in between.
        assertEquals("start", got.get(0));
        assertEquals("end", got.get(got.size() - 1));
    }

    public static class Splash extends BaseSplashAdActivity {
        protected void configScreenOrientation() { }
        protected AdParamInfo buildDefaultParam() { return new AdParamInfo(); }
        /**
         * Exposes the protected next() hand-off to the tests.
         */
        void adDone() { next(); }
    }

    /**
     * Robolectric's getNextStartedActivity takes the intent off the queue, so each call sees the
     * next launch; the result is null if nothing was started.
     */
    static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getAction() + " -> " + a.getPackageManager().resolveActivity(next, 0).activityInfo.name;
    }

    @Test
    public void splashJumpsToTheGameOnceResumedAndDoneAndJumpToSplashFallsBack() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The splash puts a view tagged "splash_frame" as the first child of its content.
        assertEquals("splash_frame", ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).getTag());
        // Nothing starts until the ad is done.
        assertNull(started(splash));
        splash.adDone();
        assertEquals(GAME, started(splash));
        assertTrue(splash.isFinishing());
        IntentUtils.getsInstance().jumpToSplashActivity(activity);   // no splash activity: the game
        assertEquals(GAME, started(activity));
    }

    @Test
    public void splashDoneBeforeResumeJumpsToTheTransitionActivity() throws Exception {
        ComponentName transition = new ComponentName("com.fenvabex.game", "com.fenvabex.game.Transition");
        // Registers an activity with the transition action, so an intent for that action resolves
        // to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(transition);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(transition, new IntentFilter("com.fenvabex.game.transition_activity"));
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).create();
        // Finishing the ad while only created starts nothing; once started and resumed, the splash
        // launches the transition activity instead of the game.
        controller.get().adDone();
        assertNull(started(controller.get()));
        controller.start().resume();
        assertEquals("com.fenvabex.game.transition_activity -> " + transition.getClassName(), started(controller.get()));
    }

}
