package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.iab.IabHelper;
import com.fenvabex.EngineHarness;
import com.fenvabex.componentpromointer.imp.PromoInter;
import com.fenvabex.componentpromointer.imp.PromoInterDialog;
import com.fenvabex.jni.AdUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import wj.utils.WJUtils;

/** The Google Play family's ads, purchase, ids and analytics, driven as the engine does. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.fenvabex.utils"}, // LBGoogleFamilyUtils' clock is the test's clock
        shadows = GooglePlayJobsTest.UmengEvents.class)
public class GooglePlayJobsTest {
    private EngineHarness engine;
    private final FixedOdds chartboostOdds = new FixedOdds();
    private final FixedOdds promoOdds = new FixedOdds();

    /** Umeng's API: keeps the events the app hands it. */
    @Implements(MobclickAgent.class)
    public static class UmengEvents {
        static final List<Object> SENT = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String eventId, String label) {
            SENT.add(Arrays.asList(eventId, label));
        }

        @Implementation
        protected static void onEvent(Context context, String eventId, Map<String, String> map) {
            SENT.add(Arrays.asList(eventId, map));
        }
    }

    /** The "one in four" draws: 0 wins the chance, 1 loses it. */
    static class FixedOdds extends Random {
        int draw = 1;

        @Override
        public int nextInt(int bound) {
            return draw;
        }
    }

    @Before
    public void start() throws Exception {
        // statics of earlier tests' activities in this sandbox
        setStatic(WJUtils.class, "handler", null);
        setStatic(LBGoogleFamilyUtils.class, "iabUtils", null);
        ((List<?>) getField(AdUtils.class, null, "listeners")).clear();
        engine = EngineHarness.start();
        engine.waitMs(300);
        advance(60); // the test clock starts near 0: a device has been up longer than the interstitial cool-down
        WJChartBoost.rand = chartboostOdds;
        Field random = LBGoogleFamilyUtils.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(WJUtils.getInstance(), promoOdds);
    }

    @Test
    public void bannerShowsAtTheGivenEdgeHidesAndGoes() {
        assertEquals("N", engine.ret(36, null));
        engine.call(12, "0,0,-2,0,0,0,0,0");
        assertEquals("Y", engine.ret(36, null));
        assertEquals("Y", engine.ret(57, null));
        assertEquals(RelativeLayout.TRUE, bannerRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertTrue(engine.ret(102, null).endsWith("," + WJUtils.dip2px(engine.activity, 50) + "}"));
        engine.call(12, "0,0,-1,0,0,0,0,0");
        assertEquals(RelativeLayout.TRUE, bannerRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(0, bannerRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        engine.call(13, "");
        assertEquals("N", engine.ret(36, null));
        assertEquals("N", engine.ret(57, null));
        engine.call(35, "");
        assertNull(find(engine.activity.getWindow().getDecorView(), AdView.class));
    }

    @Test
    public void interstitialReportsOpenClickCloseAndReloads() throws Exception {
        assertEquals("1", engine.ret(118, null));
        engine.call(31, "0");
        assertEquals(119, lastAction());
        assertEquals("0", engine.ret(118, null));
        engine.tap("Advertisement");
        assertEquals("2", engine.lastCallback(122).value);
        engine.tap("Close");
        assertEquals(120, lastAction());
        advance(46);
        assertEquals("1", engine.ret(118, null));
        engine.call(135, "0");
        assertEquals(119, lastAction());
        // no test-server app: the interstitial is given the manifest's own ad unit
        Object interstitial = getField(LBGoogleFamilyUtils.class, WJUtils.getInstance(), "interstitial");
        assertEquals("ca-app-pub-0000000000000000/0000000002", getField(InterstitialAd.class, interstitial, "adUnitId"));
    }

    @Test
    public void interstitialCoolsDownThenTriesChartboostPromoAdmobInTurn() throws Exception {
        chartboostOdds.draw = 0;
        engine.call(31, "0");
        assertTrue(describeLatestDialog().contains("Chartboost ad: Default"));
        engine.tap("Close");
        int dialogs = ShadowDialog.getShownDialogs().size();
        engine.call(31, "0");
        advance(44);
        engine.call(31, "0");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        advance(2);
        chartboostOdds.draw = 1;
        promoOdds.draw = 0;
        PromoInter promo = (PromoInter) getField(LBGoogleFamilyUtils.class, WJUtils.getInstance(), "promoInter");
        for (int i = 0; i < 50 && !promo.isLoaded(); i++) engine.waitMs(100);
        engine.call(31, "0");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromoInterDialog);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, count(119));

        advance(46);
        promoOdds.draw = 1;
        engine.call(31, "0");
        assertEquals(1, count(119));
    }

    @Test
    public void rewardedVideoReportsOpenRewardCloseAndReloads() {
        assertEquals("1", engine.ret(52, null));
        engine.call(51, "");
        assertEquals(54, lastAction());
        engine.tap("Close");
        assertEquals(1, engine.lastCallback(53).tag);
        assertEquals(55, lastAction());
        advance(2);
        assertEquals("1", engine.ret(52, null));
        engine.call(51, "");
        assertEquals(2, count(54));
    }

    @Test
    public void engineLevelsShowInterstitialsAndResumeOnlyAfterLongPause() {
        engine.level("LEVEL_PICTURE");
        assertEquals(119, lastAction());
        engine.tap("Close");
        advance(46);

        int dialogs = ShadowDialog.getShownDialogs().size();
        engine.pause();
        advance(90);
        engine.resume();
        engine.level("LEVEL_RESUME");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        engine.pause();
        advance(91);
        engine.resume();
        engine.level("LEVEL_RESUME");
        assertTrue(describeLatestDialog().contains("Chartboost ad: Home Screen"));
        engine.tap("Close");

        advance(46);
        engine.level("LEVEL_LOADING_OUT_GAME");
        assertEquals(119, lastAction());
    }

    @Test
    public void purchaseFailsUnpaidAndSucceedsOnceBought() {
        engine.call(11, "sku.full");
        assertEquals("sku.full", engine.lastCallback(129).value);
        assertNull(engine.lastCallback(11));
        assertFalse(WJUtils.isPurchasedAnything());

        IabHelper.payNextPurchase("sku.full");
        engine.call(11, "sku.full");
        assertEquals("sku.full", engine.lastCallback(11).value);
        assertTrue(WJUtils.isPurchasedAnything());
    }

    @Test
    public void answersIdsAndChannelAndRecordsUmengEvents() throws Exception {
        String adId = Executors.newSingleThreadExecutor().submit(
                () -> AdvertisingIdClient.getAdvertisingIdInfo(engine.activity).getId()).get();
        assertEquals(adId, engine.ret(105, null));
        assertFalse(engine.ret(112, null).isEmpty());
        assertEquals("GOOGLE_PLAY", engine.ret(78, null));
        assertEquals("GOOGLE_PLAY", engine.ret(126, null));
        UmengEvents.SENT.clear();
        engine.call(43, "key");
        engine.call(43, "key,a,b");
        Map<String, String> data = new HashMap<>();
        data.put("device", Build.MODEL);
        data.put("event1", "a");
        data.put("event2", "b");
        assertEquals(Arrays.asList(Arrays.asList("key", Build.MODEL), Arrays.asList("key", data)), UmengEvents.SENT);
    }

    // ---- helpers ----

    private int lastAction() {
        List<EngineHarness.Callback> all = engine.callbacks();
        return all.get(all.size() - 1).action;
    }

    private int count(int action) {
        int n = 0;
        for (EngineHarness.Callback callback : engine.callbacks()) if (callback.action == action) n++;
        return n;
    }

    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        engine.settle();
    }

    private int bannerRule(int verb) {
        View adView = find(engine.activity.getWindow().getDecorView(), AdView.class);
        View container = (View) adView.getParent();
        return ((RelativeLayout.LayoutParams) container.getLayoutParams()).getRule(verb);
    }

    private static String describeLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof android.widget.TextView) texts.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Object getField(Class<?> owner, Object target, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
