/*
 * Drives Google Play in-app billing for one activity. The static settings are read when
 * registerIab creates the IabHelper, whose setup finishes asynchronously and sets iabReady. Only
 * one purchase runs at a time; its result comes back through onActivityResult to the finish
 * listener, which reports success or failure through WJUtils and keeps successful purchases until
 * finishTransaction consumes them. A failed sku is remembered so retryPurchase can start it again.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Intent;

import com.android.iab.IabHelper;
import com.android.iab.IabResult;
import com.android.iab.Purchase;

import java.util.HashMap;
import java.util.Map;

import wj.utils.WJUtils;

public class LBGoogleIabUtils {

	public enum LBIabType {
		GOOGLE_PLAY
	}

	/**
	 * Only written to the log; it does not change what the billing code does.
	 */
	private static LBIabType iabType = LBIabType.GOOGLE_PLAY;
	/**
	 * Stays null unless setIabInfo is called before registerIab.
	 */
	private static String publicKey = null;
	private static boolean serverVerification = false;
	private static boolean iabLogEnabled = false;

	private IabHelper iabHelper = null;
	private WJUtils wjUtils = null;
	private Activity activity = null;
	/**
	 * False until the asynchronous setup succeeds, so purchases made earlier are reported as
	 * failed.
	 */
	private boolean iabReady = false;
	/**
	 * Non-null while a purchase flow is open; blocks a second purchase until the listener clears
	 * it.
	 */
	private String purchasingSku = null;
	private String lastFailedSku = null;
	// bought items not yet finished (consumed)
	private final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();

	public static void setIabInfo(LBIabType storeType, String prodKey) {
		iabType = storeType;
		publicKey = prodKey;
	}

	public static void setServerVerification(boolean verification) {
		serverVerification = verification;
	}

	public static void enableIabLog() {
		iabLogEnabled = true;
	}

	public void registerIab(Activity activity, WJUtils wjUtils) {
		this.activity = activity;
		this.wjUtils = wjUtils;
		LogUtils.D("Iab register, store " + iabType);
		iabHelper = new IabHelper(activity, publicKey);
		iabHelper.enableDebugLogging(iabLogEnabled);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				iabReady = result.isSuccess();
				LogUtils.D("Iab setup finished: " + result);
			}
		});
	}

	public void purchaseItem(String sku) {
		// A refused purchase is reported as a failure right away and becomes the sku that
		// retryPurchase uses.
		if (iabHelper == null || !iabReady || purchasingSku != null) {
			LogUtils.E("Iab can't purchase " + sku + " now.");
			purchaseFailed(sku);
			return;
		}
		purchasingSku = sku;
		// The result arrives only if the activity passes its results to onActivityResult with this
		// request code.
		iabHelper.launchPurchaseFlow(activity, sku, WJUtils.REQUEST_CODE_GOOGLEPLAY_IAB, purchaseFinishedListener, "");
	}

	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Cleared first so a new purchase can start even if reporting this one throws.
			String sku = purchasingSku;
			purchasingSku = null;
			LogUtils.D("Iab purchase " + sku + " finished: " + result);
			// This case is checked before isFailure, so an already owned item is reported as
			// bought under the requested sku, and nothing is stored for it.
			if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
				// bought before and not consumed: the buyer has it
				WJUtils.iapSuccess(sku);
				return;
			}
			if (result.isFailure() || purchase == null) {
				purchaseFailed(sku);
				return;
			}
			lastFailedSku = null;
			// Keyed by sku, so a second purchase of the same sku replaces the first entry.
			ownedPurchases.put(purchase.getSku(), purchase);
			if (serverVerification) {
				// The original JSON is passed to wjUtils for validation; no success is reported
				// here in this mode.
				wjUtils.requestIapServerValidation(purchase.getOriginalJson());
			} else {
				WJUtils.iapSuccess(purchase.getSku());
			}
		}
	};

	private void purchaseFailed(String sku) {
		lastFailedSku = sku;
		WJUtils.call_cpp_back(0, sku, WJUtils._ACTION_VOID_CALLBACK_INAPP_PURCHASE_FAIL);
	}

	public void finishTransaction(String sku) {
		// Removed before the checks, so a second call for the same sku finds nothing and only
		// logs.
		Purchase purchase = ownedPurchases.remove(sku);
		if (iabHelper == null || purchase == null) {
			LogUtils.E("Iab no purchase of " + sku + " to finish.");
			return;
		}
		iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				// The consume result is only logged; nobody else is told.
				LogUtils.D("Iab consume " + purchase.getSku() + " finished: " + result);
			}
		});
	}

	public void retryPurchase() {
		if (lastFailedSku != null) {
			purchaseItem(lastFailedSku);
		}
	}

	public void unRegisterIab() {
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
		iabReady = false;
	}

	/**
	 * Returns false when billing is not registered or the helper did not handle the result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
