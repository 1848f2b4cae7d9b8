/*
 * Wraps the Chartboost SDK in static calls for interstitial ads. start reads the app id and
 * signature from the manifest meta-data, and only when both are present does it start the SDK and
 * set isInited. Every other method does nothing or returns false until then. The host activity
 * forwards its lifecycle and back-press events here, onStart pre-caches four named locations, and
 * showInterstitial maps a short code to one of them and decides whether to show.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.Random;

public abstract class WJChartBoost {
	/**
	 * Divisor for the show lottery in showInterstitial: with 4, one roll in four lets Default or
	 * Level Complete show an ad.
	 */
	private static final int CHARTBOOST_INTERSTITIAL_FILTER 			= 4;
	public static Random rand = null;
	 
	
	/**
	 * Set only after a successful start and checked by every other call, so start can be called
	 * again after the missing-id dialog.
	 */
	private static boolean isInited = false;
	
	public static boolean isStarted(){
		return isInited;
	}
	
	public static void start(Activity activity){
		if (!isInited) {
			String chartboost_appid = null;
			String chartboost_sign = null;
			ApplicationInfo app = null;
			try {
				app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
		    }
			if (app != null && app.metaData != null) {
				chartboost_appid = app.metaData.getString("CHARTBOOST_APPID");
				chartboost_sign = app.metaData.getString("CHARTBOOST_SIGNATURE");
		    }
			// Empty or absent meta-data leaves isInited false and only shows a dialog, so no SDK
			// call is made.
			if (chartboost_appid == null || chartboost_appid.equals("") || chartboost_sign == null || chartboost_sign.equals("")) {
				new AlertDialog.Builder(activity).setTitle("Please Confirm Chartboost AppId and Signature.").setPositiveButton("OK", null).create().show();
			} else {
				Chartboost.startWithAppId(activity, chartboost_appid, chartboost_sign);
				Chartboost.setAutoCacheAds(true);
				Chartboost.setLoggingLevel(CBLogging.Level.ALL);
				Chartboost.setDelegate(chartBoostDelegate);
				Chartboost.onCreate(activity);
				
				// rand is created here, so showInterstitial, which runs only when isInited is set,
				// never sees it null.
				rand = new Random();
				isInited = true;
			}
		}
	}
	
	public static void cacheInterstitial(){
		if(isInited){
			LogUtils.D("Chartboost Load Interstitial.");
			Chartboost.cacheInterstitial("Default");
			Chartboost.cacheInterstitial("Startup");
			Chartboost.cacheInterstitial("Home Screen");
			Chartboost.cacheInterstitial("Level Complete");
		}		
	}
	
	/**
	 * Returns true only when Chartboost was asked to show an ad; "1", "2" and "3" select Startup,
	 * Home Screen and Level Complete, and null, empty or any other code selects Default.
	 */
	public static boolean showInterstitial(String location){
		if(isInited){
			String cbLocation = "Default";
			if(location != null && location.length() > 0){
				if(location.equals("1")){
					cbLocation = "Startup";
				}
				else if(location.equals("2")){
					cbLocation = "Home Screen";
				}
				else if(location.equals("3")){
					cbLocation = "Level Complete";
				}
			}
			
			// cbLocation is only ever set from string literals, so == matches the same interned
			// constants; Startup and Home Screen pass even when no ad is cached.
			if(Chartboost.hasInterstitial(cbLocation) || cbLocation == "Startup" 
					|| cbLocation == "Home Screen"){
				// Default and Level Complete only get one chance in CHARTBOOST_INTERSTITIAL_FILTER
				if(cbLocation == "Default" || cbLocation == "Level Complete"){
					// nextInt(400) yields 0 to 399, of which 100 are multiples of 4; for example,
					// a roll of 8 shows the ad while 9 returns false.
					if(rand.nextInt(400) % CHARTBOOST_INTERSTITIAL_FILTER != 0){
						LogUtils.D("Chartboost "+ cbLocation + " doesn't get the Ad Chance. Go to monetization Ad.");
						return false;
					}
				}
				LogUtils.D("ChartBoost Show Interstitial at Location :" + cbLocation);
				Chartboost.showInterstitial(cbLocation);
				return true;
			}
			else{
				LogUtils.D("ChartBoost "+ cbLocation + " is not ready. Skip this Ad Chance.");
			}
		}
		return false;
	}
	
	public static void onStart(Activity activity){
		if(isInited){
			Chartboost.onStart(activity);
			// Caching runs after Chartboost.onStart, so the four locations are requested again
			// each time the activity starts.
			cacheInterstitial();
		}
	}
	
	public static void onStop(Activity activity){
		if(isInited) Chartboost.onStop(activity);
	}
	
	public static void onPause(Activity activity){
		if(isInited) Chartboost.onPause(activity);
	}
	
	public static void onResume(Activity activity){
		if(isInited) Chartboost.onResume(activity);
	}
	
	public static void onDestroy(Activity activity){
		if(isInited) Chartboost.onDestroy(activity);
	}
	
	public static boolean onBackPressed(){
		if(!isInited) return false;
		return Chartboost.onBackPressed();
	}
	
	/**
	 * Approves every request and display and only logs cache and load results; it is built at
	 * class initialization, before start hands it to the SDK.
	 */
	private static ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
		private static final String TAG = "WJUtils_J";

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			Log.d(TAG, "chartboost DID CACHE INTERSTITIAL '" + (location == null ? "null" : location));
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			Log.d(TAG, "chartboost DID FAIL TO LOAD INTERSTITIAL '" + (location == null ? "null" : location) + " Error: " + error.name() );
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public void didDismissInterstitial(String location) {
		}

		@Override
		public void didCloseInterstitial(String location) {
			
		}

		@Override
		public void didClickInterstitial(String location) {
		}

		@Override
		public void didDisplayInterstitial(String location) {
		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			
		}
	};
	
	 

}
