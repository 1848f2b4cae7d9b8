/*
 * Wires Google Play ad and billing support into the WJUtils base for a child-directed game build,
 * and answers requests coming from the game's native code. start connects the test server,
 * initialises AppLovin and Mobile Ads, builds the banner, interstitial and rewarded objects, and
 * about 100 ms later chooses real or test unit ids and makes the first loads. Messages arrive
 * through onHandleMessage and onHandleRetStringMessage; ad listener callbacks report back through
 * call_cpp_back and schedule reloads on the inherited handler. Interstitial requests go through
 * Chartboost, then a house promo, then AdMob, all sharing one cooldown timestamp. Purchases are
 * delegated to one static LBGoogleIabUtils created by registerIap.
 */
package com.fenvabex.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.fenvabex.componentpromointer.imp.PromoInter;
import com.fenvabex.jni.AdUtils;
import com.fenvabex.jni.ChartboostLevel;
import com.fenvabex.jni.JNIAdHandler;
import com.fenvabex.libgametest.FenvabexGameTestServer;
import com.fenvabex.utils.google.DeviceUtilsGoogle;

import java.util.Random;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

public class LBGoogleFamilyUtils extends WJUtils implements JNIAdHandler {

	// ACTION CODE
	private final static int CODE_AD_SFB_SHOW_BANNER = 12;
	private final static int CODE_AD_SFB_HIDE_BANNER = 13;
	private final static int CODE_AD_SFB_REMOVE_BANNER = 35;
	private final static int CODE_AD_SFB_IS_BANNER_VISIBLE = 36;
	private final static int CODE_AD_SFB_SHOW_INTERSTITIAL = 31;
	private final static int CODE_AD_GET_ADVERTISING_ID = 105;
	private final static int CODE_AD_SFB_IS_INTERSTITIAL_READY = 118;
	private final static int CODE_AD_SFB_PLAY_VIDEO_REWARD = 51;
	private final static int CODE_AD_SFB_IS_VIDEO_REWARD_READY = 52;
	private final static int CODE_AD_SFB_VIDEO_REWARD_USER = 53;
	private final static int CODE_AD_SFB_VIDEO_REWARD_OPEN = 54;
	private final static int CODE_AD_SFB_VIDEO_REWARD_CLOSE = 55;
	private final static int CODE_AD_SFB_BANNER_SIZE = 102;
	private final static int CODE_AD_SFB_DISPLAY_CHARTBOOST_INTERSTITIAL = 135;

	/**
	 * Values the caller puts in the third comma field of the showBanner parameter; showBanner
	 * turns them into RelativeLayout alignment rules.
	 */
	private final static int AD_POS_Y_TOP = -1;
	private final static int AD_POS_Y_BOTTOM = -2;

	/**
	 * Static, so one billing helper is shared by every instance; it stays null until registerIap
	 * runs, and the IAP methods below do nothing while it is null.
	 */
	private static LBGoogleIabUtils iabUtils;

	/**
	 * Written from the background thread started by fetchAdvertisingId; readers get "" until that
	 * thread has stored a value.
	 */
	private static String advertisingId = null;

	private final static String ADMOB_APP_ID_KEY = "com.google.android.gms.ads.APPLICATION_ID";

	/**
	 * 45 000 ms. One gap applies to Chartboost, promo and AdMob interstitials alike, because every
	 * one of them writes lastInterstitialTime.
	 */
	private final static long INTERSTITIAL_INTERVAL = 1000*45;
	
	/**
	 * Used as both the divisor and the range factor in isShowPromoInter, which gives the promo
	 * roughly a one-in-four chance.
	 */
	private final static int PROMO_INTERSTITIAL_FILTER = 4;

	/**
	 * Read when start runs and again in each lifecycle callback, so it should be set before start.
	 * Otherwise WJChartBoost may get lifecycle calls without having been started.
	 */
	private static boolean chartboostEnabled = true;
	private static boolean moregameEnabled = false;
	
	private final static String ADMOB_TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
	private final static String ADMOB_TEST_INTER_ID = "ca-app-pub-3940256099942544/1033173712";
	private final static String ADMOB_TEST_REWARDED_ID = "ca-app-pub-3940256099942544/5224354917";

	/**
	 * These stay null until delaySetUnitId runs; the banner and interstitial objects are created
	 * before that and only get their real ids there.
	 */
	private String mAppId;
	private String mBannerUnitId;
	private String mInterUnitId;
	private String mRewardedId;
	
	private AdView bannerView = null;

	private RelativeLayout bannerViewContainer = null;

	/**
	 * bannerDisplayed turns true on the first successful banner load and never resets.
	 * bannerVisible follows the latest show or hide request from the game.
	 */
	private boolean bannerDisplayed = false;
	private boolean bannerVisible = false;
	
	private InterstitialAd interstitial = null;
	/**
	 * Starts at 0, so the first interstitial request is never held back by the cooldown.
	 */
	private long lastInterstitialTime = 0;

	private RewardedVideoAd rewardedVideo = null;
	/**
	 * Cleared at the start of each loadRewardedVideo and set by the loaded callback; this is the
	 * value reported to native code as the rewarded readiness.
	 */
	private boolean rewardedVideoLoaded = false;

	private Random random = new Random();
	
	private PromoInter promoInter;

	public static void setChartboostEnabled(boolean chartboostEnabled) {
		LBGoogleFamilyUtils.chartboostEnabled = chartboostEnabled;
	}
	
	public static void setMoregameEnabled(boolean moregameEnabled ) {
		LBGoogleFamilyUtils.moregameEnabled = moregameEnabled;
	}

	public LBGoogleFamilyUtils() {
		LogUtils.D("Design for Family Program Utils for Google Play");
	}

	@Override
	public void start(WJUtilsInterface wuif) {
		LogUtils.D("Google Family Utils Start.");
		super.start(wuif);
		FenvabexGameTestServer.connect(getActivity());
		initGoogleAd();

		// The test or normal choice is read only when this runnable fires, 100 ms after connect is
		// called; no ad is requested before it runs.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				delaySetUnitId(FenvabexGameTestServer.isAdmobTest());
			}
		}, 100);

		initPromoInter();
	}
	private void initPromoInter() {
		promoInter = new PromoInter(getActivity());
		promoInter.load();
		// Tapping the promo only dismisses it; nothing is reported back to native code.
		promoInter.setPromoInterListener(new PromoInter.IPromoInterListener.DefaultImp() {
			@Override
			public void onClick() {
				promoInter.dismiss();
			}
		});
	}
	
	private void initGoogleAd() {
		AdUtils.addAdJniListener(this);

		// Both SDKs are initialised before the ad objects are built. The AdMob app id comes from
		// the manifest metadata key above.
		AppLovinSdk.initializeSdk(getActivity());
		mAppId =  WJUtils.getMetaData(ADMOB_APP_ID_KEY);
		MobileAds.initialize(getActivity(),mAppId);
		startAdmobBanner();
		startAdmobInterstitial();
		startAdmobRewardedVideo();
		// Chartboost is started only if it is enabled at this moment; enabling it later does not
		// start it.
		if ( chartboostEnabled ) WJChartBoost.start(getActivity());
		startTestSuite();
	}

	private void startTestSuite() {
		
	}
	
	/**
	 * Picks the three unit ids, sets them on the banner and interstitial (the rewarded id is
	 * passed on each load instead), then makes the first request for all three formats. Each load
	 * uses a field set here, so no load can come before this method.
	 */
	private void delaySetUnitId(boolean isAdTest) {
		if ( isAdTest) {
			LogUtils.D("admob is test model.");
			mBannerUnitId = ADMOB_TEST_BANNER_ID;
			mInterUnitId = ADMOB_TEST_INTER_ID;
			mRewardedId = ADMOB_TEST_REWARDED_ID;
		} else {
			LogUtils.D("admob is normal model.");
			mBannerUnitId = AppInfoUtils.getMetaDataString("GOOGLE_ADMOB_BANNER_ID");
			mInterUnitId = AppInfoUtils.getMetaDataString("GOOGLE_ADMOB_INTERSTITIAL_ID");
			mRewardedId = AppInfoUtils.getMetaDataString("GOOGLE_ADMOB_VIDEO_ID");
		}
		LogUtils.D("admob app id "+mAppId);
		LogUtils.D("admob banner id "+mBannerUnitId);
		LogUtils.D("admob inter id "+mInterUnitId);
		LogUtils.D("admob rewarded id "+mRewardedId);

		bannerView.setAdUnitId(mBannerUnitId);
		interstitial.setAdUnitId(mInterUnitId);
		loadBanner();
		loadInterstitial();
		loadRewardedVideo();
	}

	@Override
	protected void onActivityCreate() {
		// Runs the advertising-id lookup off the main thread; the result is available only some
		// time after creation.
		fetchAdvertisingId();
	}

	@Override
	public void onStart() {
		if (chartboostEnabled) WJChartBoost.onStart(getActivity());
		super.onStart();
	}

	@Override
	public void onPause() {
		if (chartboostEnabled) WJChartBoost.onPause(getActivity());
		// The rewarded-video SDK object is told about pause and resume so it can follow the
		// activity.
		if (rewardedVideo != null) {
			rewardedVideo.pause(getActivity());
		}
		super.onPause();
		if (promoInter!=null) {
			promoInter.onPause();
		}
	}

	@Override
	public void onResume() {
		if (chartboostEnabled) WJChartBoost.onResume(getActivity());
		if (rewardedVideo != null) {
			rewardedVideo.resume(getActivity());
		}
		super.onResume();
		if (promoInter!=null) {
			promoInter.onResume();
		}
	}

	@Override
	public void onStop() {
		if (chartboostEnabled) WJChartBoost.onStop(getActivity());
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (chartboostEnabled) WJChartBoost.onDestroy(getActivity());
		// Releases the banner and rewarded objects. The promo is torn down after the base class's
		// onDestroy.
		if (bannerView != null) {
			bannerView.destroy();
		}
		if (rewardedVideo != null) {
			rewardedVideo.destroy(getActivity());
		}
		super.onDestroy();
		if (promoInter!=null) {
			promoInter.destory();
		}
	}

	public void startAdmobBanner() {
		// The size is fixed once here: LEADERBOARD (728x90) on screens of at least 7 inches,
		// BANNER (320x50) otherwise. showBanner uses the same split for its pixel layout.
		bannerView = new AdView(getActivity());
		bannerView.setAdUnitId(mBannerUnitId);

		if (isTabletDevice()) {
			bannerView.setAdSize(AdSize.LEADERBOARD);
		} else {
			bannerView.setAdSize(AdSize.BANNER);
		}

		bannerView.setAdListener(bannerAdListener);
	}

	public void startAdmobInterstitial() {
		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdListener(interstitialAdListener);
	}

	public void startAdmobRewardedVideo() {
		rewardedVideo = MobileAds.getRewardedVideoAdInstance(getActivity());
		rewardedVideo.setRewardedVideoAdListener(rewardedVideoListener);
	}

	/**
	 * param is a comma list; only the third field is read, and it gives the vertical position. A
	 * string with fewer than three fields makes the index throw, and a non-numeric field makes
	 * parseInt throw.
	 */
	protected void showBanner(String param) {
		if (bannerView != null) {
			LogUtils.D("Google Family Show Banner.");

			String[] params = param.split(",");
			int align = RelativeLayout.CENTER_HORIZONTAL;
			int pos = Integer.parseInt(params[2]);
			int bannerWidth;
			int bannerHeight;
			// The container is sized in pixels to match the ad size chosen in startAdmobBanner,
			// via dip2px.
			if (isTabletDevice()) {
				bannerWidth = dip2px(getActivity(), 728);
				bannerHeight = dip2px(getActivity(), 90);
			} else {
				bannerWidth = dip2px(getActivity(), 320);
				bannerHeight = dip2px(getActivity(), 50);
			}

			// -1 becomes ALIGN_PARENT_TOP and -2 becomes ALIGN_PARENT_BOTTOM. Any other number is
			// passed to addRule unchanged as a rule verb.
			if (pos == AD_POS_Y_TOP)
				pos = RelativeLayout.ALIGN_PARENT_TOP;
			else if (pos == AD_POS_Y_BOTTOM)
				pos = RelativeLayout.ALIGN_PARENT_BOTTOM;

			bannerVisible = true;

			// The container is created once and the banner view is added to it only then, so
			// repeated show calls do not add the banner twice.
			if (bannerViewContainer == null) {
				bannerViewContainer = new RelativeLayout(getActivity());
				RelativeLayout.LayoutParams bannerContainerParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				bannerViewContainer.addView(bannerView, bannerContainerParams);
			}

			// The container is attached to the game's layout only while it has no parent; after
			// removeBanner a new container is built and attached.
			if (bannerViewContainer.getParent() == null) {
				getAbsLayout().addView(bannerViewContainer);
			}

			// The layout params are replaced on every call, so the latest position request wins.
			// The horizontal centring rule is always added.
			RelativeLayout.LayoutParams adBannerParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
			adBannerParams.addRule(align, RelativeLayout.TRUE);
			adBannerParams.addRule(pos);
			bannerViewContainer.setLayoutParams(adBannerParams);

			bannerViewContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds ",-2,-1,0,0,0,0,0". split gives "", "-2", "-1", ..., so params[2] is "-1" and the
	 * banner goes to the top, not the bottom.
	 */
	protected void showBanner() {
		showBanner("," + AD_POS_Y_BOTTOM + "," + AD_POS_Y_TOP + "," + "0,0,0,0,0");
	}

	/**
	 * INVISIBLE keeps the container attached and still taking up layout space, so a later
	 * showBanner only has to make it visible again.
	 */
	protected void hideBanner() {
		if (bannerView != null) {
			LogUtils.D("Google Family Hide Banner");

			bannerVisible = false;

			if (bannerViewContainer != null) {
				bannerViewContainer.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Detaches and destroys the banner and clears both references. After this, showBanner and
	 * hideBanner do nothing because both check bannerView, and no new banner view is built here.
	 */
	protected void removeBanner() {
		LogUtils.E("Google Family Remove Banner");
		if (bannerViewContainer != null) {
			hideBanner();
			getAbsLayout().removeView(bannerViewContainer);
			if (bannerView != null) {
				bannerView.destroy();
			}
			bannerView = null;
			bannerViewContainer = null;
		}
	}

	private AdListener bannerAdListener = new AdListener() {
		@Override
		public void onAdClosed() {
			// Code to be executed when the user is about to return to the
			// app after tapping on an ad.
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			LogUtils.D("Google Family Banner Failed to Load. Error Code : " + errorCode);
		}

		@Override
		public void onAdLeftApplication() {
			LogUtils.D("Google Family Banner Leave Application.");
		}

		@Override
		public void onAdOpened() {
			// Code to be executed when the ad is displayed.
			LogUtils.D("Google Family Banner Opened.");
		}

		@Override
		public void onAdLoaded() {
			LogUtils.D("Google Family Banner Loaded.");

			// If the game asked to show the banner before the ad arrived, the container is made
			// visible and laid out again once the ad loads.
			bannerDisplayed = true;

			if (bannerVisible) {
				bannerViewContainer.setVisibility(View.VISIBLE);
				bannerViewContainer.requestLayout();
			}
		}

		@Override
		public void onAdClicked() {
			LogUtils.D("Google Family Banner Clicked.");

			// The string argument tells native code where the click came from: "1" for the banner,
			// "2" for the interstitial and "3" for the rewarded video.
			call_cpp_back(0, "1", _ACTION_VOID_CALLBACK_ADS_CLICK);
		}

		@Override
		public void onAdImpression() {
			LogUtils.D("Google Family Banner Impression.");
		}
	};

	/**
	 * Every request in this class carries the same extras: a PG maximum content rating and the
	 * child-directed treatment tag.
	 */
	protected void loadBanner() {
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "PG");
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.tagForChildDirectedTreatment(true)
				.build();
		bannerView.loadAd(adRequest);
	}

	/**
	 * Returns true only when an interstitial is fully loaded; a load in progress counts as not
	 * ready, and param is not used.
	 */
	protected boolean isInterstitialReady(String param) {
		boolean interstitialReady = false;

		if (interstitial.isLoaded()) {
			interstitialReady = true;
		} else if (interstitial.isLoading()) {
		}

		return interstitialReady;
	}

	protected void loadInterstitial() {
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "PG");
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.tagForChildDirectedTreatment(true)
				.build();
		interstitial.loadAd(adRequest);
	}

	/**
	 * Tries the sources in a fixed order: skip during the 45 s cooldown, then Chartboost, then the
	 * promo, then AdMob. If none can show, an AdMob reload is scheduled 2.5 s later. A show resets
	 * the cooldown at the moment it is requested.
	 */
	protected void showInterstitial(String param) {
		if (interstitial != null) {
			if (System.currentTimeMillis() - lastInterstitialTime < INTERSTITIAL_INTERVAL) {
				LogUtils.E("Google Family Interstitial in CoolDown.");
			} else if (chartboostEnabled && WJChartBoost.showInterstitial(param)) {
				LogUtils.D("show chartBoost.");
				lastInterstitialTime = System.currentTimeMillis();
			} else if (isShowPromoInter()&&promoInter.isLoaded()) {
				LogUtils.D("show promo.");
				promoInter.show();
				lastInterstitialTime = System.currentTimeMillis();
			} else if (interstitial.isLoaded()) {
				interstitial.show();
				lastInterstitialTime = System.currentTimeMillis();
			} else {
				LogUtils.D("Google Family Interstitial is not ready.");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadInterstitial();
					}
				}, 2500);
			}
		}
	}
	/**
	 * nextInt(400) returns 0..399, and 100 of those values are multiples of 4. For example 12
	 * passes and 13 falls through to AdMob, giving a 25% chance.
	 */
	protected boolean isShowPromoInter() {
		boolean isOpen = true;
		int next = random.nextInt(PROMO_INTERSTITIAL_FILTER * 100);
		if (next % PROMO_INTERSTITIAL_FILTER != 0) {
			isOpen = false;
			LogUtils.D("promo Interstitial: doesn't get the Ad Chance. Go to play others Ad.");
		}
		return isOpen;
	}

	private AdListener interstitialAdListener = new AdListener() {
		@Override
		public void onAdClosed() {
			// Code to be executed when the interstitial ad is closed.
			LogUtils.D("Google Family Interstitial Closed.");
			call_cpp_back(0, "", _ACTION_VOID_CALLBACK_INTERSTITIAL_STOP);

			// The cooldown restarts from the close time as well, so the 45 s gap is counted from
			// when the user leaves the ad, not from when it opened.
			lastInterstitialTime = System.currentTimeMillis();

			// The next interstitial is fetched 1 s after close, so one is normally ready for the
			// next request.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadInterstitial();
				}
			}, 1000);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			LogUtils.D("Google Family Interstitial Failed to Load. Error Code : " + errorCode);
			// A failed load retries every 5 s for as long as loads keep failing, with no limit on
			// attempts.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadInterstitial();
				}
			}, 5000);
		}

		@Override
		public void onAdLeftApplication() {
			LogUtils.D("Google Family Interstitial Leave Application.");
		}

		@Override
		public void onAdOpened() {
			LogUtils.D("Google Family Interstitial Opened.");
			// Native code is told an interstitial has started only when the AdMob one opens;
			// Chartboost and promo shows do not send this callback here.
			call_cpp_back(0, "", _ACTION_VOID_CALLBACK_INTERSTITIAL_START);
		}

		@Override
		public void onAdLoaded() {
			LogUtils.D("Google Family Interstitial Loaded.");
		}

		@Override
		public void onAdClicked() {
			LogUtils.D("Google Family Interstitial Clicked.");

			call_cpp_back(0, "2", _ACTION_VOID_CALLBACK_ADS_CLICK);
		}

		@Override
		public void onAdImpression() {
			LogUtils.D("Google Family Interstitial Impression.");
		}
	};

	protected boolean isRewardedVideoReady() {
		return rewardedVideoLoaded;
	}

	/**
	 * Does nothing until startAdmobRewardedVideo has created the object. The ready flag is cleared
	 * first so native code sees "not ready" while the load is in flight.
	 */
	protected void loadRewardedVideo() {

		if (rewardedVideo == null)
			return;
		rewardedVideoLoaded = false;

		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "PG");
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.tagForChildDirectedTreatment(true)
				.build();
		rewardedVideo.loadAd(mRewardedId, adRequest);
	}

	/**
	 * A request made while no video is loaded is only logged; native code gets no callback for it.
	 */
	protected void playRewardedVideo(String param) {
		if (rewardedVideo == null) {
			return;
		}
		if (rewardedVideo.isLoaded()) {
			rewardedVideo.show();
		} else {
			LogUtils.D("Google Family Rewarded Video is not ready.");
		}
	}

	private RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdListener() {
		@Override
		public void onRewardedVideoAdLoaded() {
			rewardedVideoLoaded = true;
			LogUtils.D("Google Family Rewarded Video Loaded.");
		}

		@Override
		public void onRewardedVideoAdOpened() {
			LogUtils.D("Google Family Rewarded Video Opened.");
			call_cpp_back(0, "", CODE_AD_SFB_VIDEO_REWARD_OPEN);
		}

		@Override
		public void onRewardedVideoStarted() {
		}

		@Override
		public void onRewardedVideoAdClosed() {
			LogUtils.D("Google Family Rewarded Video Closed.");
			// Native code gets the close callback first, then a fresh video is requested 1 s
			// later, which also clears the ready flag.
			call_cpp_back(0, "", CODE_AD_SFB_VIDEO_REWARD_CLOSE);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadRewardedVideo();
				}
			}, 1000);
		}

		@Override
		public void onRewarded(RewardItem reward) {
			LogUtils.D("Google Family Rewarded Video Reward User.");
			// The first argument is 1 only for the reward grant; every other callback in this
			// class passes 0.
			call_cpp_back(1, "", CODE_AD_SFB_VIDEO_REWARD_USER);
		}

		@Override
		public void onRewardedVideoAdLeftApplication() {
			LogUtils.D("Google Family Rewarded Video Leave Application.");
			call_cpp_back(0, "3", _ACTION_VOID_CALLBACK_ADS_CLICK);
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
			LogUtils.D("Google Family Rewarded Video Failed to Load. Error Code : " + errorCode);
			// Like the interstitial, a failed rewarded load retries every 5 s with no limit.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadRewardedVideo();
				}
			}, 5000);
		}

		@Override
		public void onRewardedVideoCompleted() {
		}
	};

	/**
	 * Estimates the physical diagonal from pixel size and dpi. For example 1080x1920 at 480 dpi
	 * gives 2.25 by 4.0 inches, about 4.6, so phone; 1600x2560 at 320 dpi gives 5 by 8, about 9.4,
	 * so tablet.
	 */
	private boolean isTabletDevice() {
		DisplayMetrics metrics = new DisplayMetrics();

		// Above API 16, getRealMetrics includes the system bars, so the whole panel is measured
		// rather than only the app window.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		} else {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		double x = (double) metrics.widthPixels / metrics.densityDpi;
		double y = (double) metrics.heightPixels / metrics.densityDpi;

		double diagonalInches = java.lang.Math.sqrt(x * x + y * y);
		return diagonalInches >= 7;
	}

	/**
	 * These three only forward to LBGoogleIabUtils statics, so they work before registerIap has
	 * created the shared helper.
	 */
	public void setIabInfo(LBGoogleIabUtils.LBIabType storeType, String prodKey) {
		LBGoogleIabUtils.setIabInfo(storeType, prodKey);
	}

	public void setIabServerVerification() {
		LBGoogleIabUtils.setServerVerification(true);
	}

	public void enableIabLog() {
		LBGoogleIabUtils.enableIabLog();
	}

	/**
	 * Creates and registers the shared helper only on the first call; later calls keep the
	 * existing one.
	 */
	@Override
	public void registerIap() {
		if (iabUtils == null) {
			iabUtils = new LBGoogleIabUtils();
			iabUtils.registerIab(activityObj, this);
		}
	}

	@Override
	protected void requestIap(String itemId) {
		if (iabUtils != null)
			iabUtils.purchaseItem(itemId);
	}

	protected void requestServerValidation(String param) {

	}

	protected void finishIapTransaction(String param) {
		if (iabUtils != null)
			iabUtils.finishTransaction(param);
	}

	protected void retryIapPurchase(){
		if(iabUtils!=null){
			iabUtils.retryPurchase();
		}
	}
	
	@Override
	public void unRegisterIap() {
		if (iabUtils != null)
			iabUtils.unRegisterIab();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.D("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// results not consumed by the iab helper go to the base class
		if (iabUtils == null || !iabUtils.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Commands from native code arrive here with their argument in the "param" bundle entry.
	 * handled starts true, so ignored actions and disabled more-game actions count as consumed and
	 * do not reach the base class.
	 */
	@Override
	protected boolean onHandleMessage(Message msg) {
		boolean handled = true;
		int code = msg.what;
		String param = msg.getData().getString("param");

		switch (code) {
		case CODE_AD_SFB_PLAY_VIDEO_REWARD:
			playRewardedVideo(param);
			break;
		// Both interstitial codes take the same Chartboost, promo, AdMob path in showInterstitial.
		case CODE_AD_SFB_DISPLAY_CHARTBOOST_INTERSTITIAL:
			showInterstitial(param);
			break;
		case CODE_AD_SFB_SHOW_BANNER:
			showBanner(param);
			break;
		case CODE_AD_SFB_HIDE_BANNER:
			hideBanner();
			break;
		case CODE_AD_SFB_SHOW_INTERSTITIAL:
			LogUtils.D("show chartBoost."+param);
			showInterstitial(param);
			break;
		case CODE_AD_SFB_REMOVE_BANNER:
			removeBanner();
			break;
		// actions ignored on this platform
		case _ACTION_VOID_RATE_CHECK_ONSTARTUP:
		case _ACTION_VOID_RATE_PROMPT:
		case _ACTION_VOID_PREPARE_ADS_FULLSCREEN:
		case _ACTION_VOID_SHOW_ADS_FULLSCREEN:
		case _ACTION_VOID_FIRST_TIME_RATE:
			break;
		// more game actions, forwarded only when more games are enabled
		case _ACTION_VOID_MOREGAME_SHOW_BUTTON:
			if (moregameEnabled){
				handled = super.onHandleMessage(msg);
			}
			break;
		case _ACTION_VOID_MOREGAME_HIDE_BUTTON:
			if (moregameEnabled){
				handled = super.onHandleMessage(msg);
			}
			break;
		case _ACTION_VOID_MOREGAME_UPDATE:
			if (moregameEnabled){
				handled = super.onHandleMessage(msg);
			}
			break;
		case _ACTION_VOID_MOREGAME_SHOW_DIALOG:
			if (moregameEnabled){
				handled = super.onHandleMessage(msg);
			}
			break;
		default:
			handled = super.onHandleMessage(msg);
		}

		return handled;
	}

	/**
	 * Answers queries from native code with short strings: "1"/"0" or "Y"/"N" for flags, and ""
	 * rather than null for ids that are not yet known.
	 */
	@Override
	protected String onHandleRetStringMessage(int actionType, String paramsStr) {
		String ret;
		switch (actionType) {
		case _ACTION_RETSTR_GET_MOREGAME_ENABLED:
			ret = moregameEnabled ? "1" : "0";
			break;
		case CODE_AD_SFB_IS_BANNER_VISIBLE:
			ret = bannerVisible ? "Y" : "N";
			break;
		case CODE_AD_SFB_BANNER_SIZE:
			// The width is the screen width passed through dip2px, and the height is 90 or 50 dp
			// by device class. The result is formatted as "{w,h}", for example "{1080,150}".
			int bannerWidth = dip2px(getActivity(), getScreenSize().x);
			int bannerHeight = isTabletDevice() ? dip2px(getActivity(), 90) : dip2px(getActivity(), 50);
			ret = "{" + bannerWidth + "," + bannerHeight + "}";
			break;
		case CODE_AD_SFB_IS_VIDEO_REWARD_READY:
			ret = isRewardedVideoReady() ? "1" : "0";
			break;
		case _ACTION_RETSTR_ADS_REALLY_VISIBLE:
			// "Y" needs a banner that has loaded at least once and a container that is currently
			// VISIBLE. A show request made before any load therefore still answers "N".
			ret = (bannerDisplayed && bannerViewContainer != null && bannerViewContainer.getVisibility() == View.VISIBLE) ? "Y" : "N";
			break;
		case CODE_AD_SFB_IS_INTERSTITIAL_READY:
			ret = isInterstitialReady(paramsStr) ? "1" : "0";
			break;
		case CODE_AD_GET_ADVERTISING_ID:
			// Empty until the background lookup started in onActivityCreate has finished.
			ret = (advertisingId == null) ? "" : advertisingId;
			break;
		case ACTION_RETSTR_GET_IDFV_ORIGINAL:
			ret = OpenUDID_manager.getOpenUDID();
			if ( ret == null ) {
				ret = "";
			}
			break;
		case _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION:
			ret = "N";
			break;
		case _ACTION_RETSTR_GET_PLATFORM_STORE_NAME:
		case _ACTION_RETSTR_GET_FENVABEX_CHANNEL:
			ret = getAppFenvabexChannel();
			break;
		default:
			ret = super.onHandleRetStringMessage(actionType, paramsStr);
		}
		return ret;
	}

	/**
	 * Turns placement levels into interstitial requests with the string passed as the Chartboost
	 * location. Every request still goes through the cooldown and source order in
	 * showInterstitial.
	 */
	@Override
	public void showChartboost(ChartboostLevel level) {
		switch (level) {
		case LEVEL_PICTURE:
			showInterstitial("0");
			break;
		case LEVEL_RESUME:
			// On resume, an interstitial is offered only if the app was away for more than 90 s,
			// measured with the inherited pause and resume timestamps.
			if (onResumeTime - onPausedTime > (90*1000) ) {
				showInterstitial("2");
			}
			break;
		case LEVEL_LOADING_OUT_GAME:
			showInterstitial("3");
			break;
		default:
			break;
		}
	}

	public String getAdvertisingId() {
		return (advertisingId == null) ? "" : advertisingId;
	}

	/**
	 * The lookup runs on a new thread each time it is called. The field is assigned without
	 * synchronisation, and a caller reads whatever value was last stored.
	 */
	public void fetchAdvertisingId() {
		new Thread() {
			public void run() {
				advertisingId = DeviceUtilsGoogle.getDeviceIdByGooglePlay(getActivity());
			}
		}.start();
	}

	@Override
	public void extractObbFile() {
	}

	/**
	 * The base-class activity hooks are left empty here; ad and Chartboost lifecycle work happens
	 * in onStart, onPause, onResume, onStop and onDestroy above.
	 */
	@Override
	protected void onActivityStart() {
	}

	@Override
	protected void onActivityStop() {
	}

	@Override
	protected void onActivityPause() {
	}

	@Override
	protected void onActivityResume() {
	}

	@Override
	protected boolean canExitGame() {
		return true;
	}

	@Override
	protected String getPlatformMoreGameUrl() {
		return "http://www.gamecatalog.example/MoreGame/get.jsp?devicetype=GooglePlay";
	}

	@Override
	public void registerNotification() {
		
	}

	@Override
	public String getStoreName() {
		return "google";
	}

	@Override
	public String getPlatformName() {
		return "googleplay";
	}

	private static native void iapCppCallback(int iapType, String transactionId, int consumable);
}
