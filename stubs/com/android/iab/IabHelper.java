// Stand-in for Google Play in-app billing (com.android.iab.IabHelper); there is no Play store here.
// Every purchase is answered unpaid (the buyer cancelled). Only a test's own call to
// payNextPurchase(sku) makes the next purchase of that sku answer bought. Bought items are owned
// (kept in the app's preferences) until consumed; buying an owned item answers "item already owned".
// The answers come back the way the store's purchase screen returns them: through handleActivityResult.
package com.android.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String TAG = "IabHelperStandIn";

    private static final Set<String> paidSkus = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences owned;
    private boolean debugLog;
    private boolean setupDone;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The public key is ignored in this stub, whereas Google's IabHelper keeps it to verify each
     * purchase's signature, so here any purchase data is accepted.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        owned = ctx.getSharedPreferences("iab_stand_in_owned", Context.MODE_PRIVATE);
    }

    /** For tests only: the buyer pays for the next purchase of this sku. */
    public static synchronized void payNextPurchase(String sku) {
        paidSkus.add(sku);
    }

    private static synchronized boolean takePayment(String sku) {
        return paidSkus.remove(sku);
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Setup always succeeds on the next main-loop turn in this stub, with no billing service
     * bound, whereas the real helper can report that billing is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, final String extraData) {
        checkSetupDone("launchPurchaseFlow");
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        logDebug("purchase screen for " + sku);
        // act is ignored and no purchase screen is started in this stub, whereas the real helper
        // launches the store's screen from act.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                int response;
                if (owned.contains(sku)) {
                    response = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
                } else if (takePayment(sku)) {
                    response = BILLING_RESPONSE_RESULT_OK;
                    String json = purchaseJson(sku, extraData);
                    owned.edit().putString(sku, json).commit();
                    data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, json);
                } else {
                    response = BILLING_RESPONSE_RESULT_USER_CANCELED;
                }
                data.putExtra(RESPONSE_CODE, response);
                handleActivityResult(requestCode, response == BILLING_RESPONSE_RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
        });
    }

    private static String purchaseJson(String sku, String payload) {
        try {
            return new JSONObject().put("orderId", UUID.randomUUID().toString()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("developerPayload", payload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
            } catch (JSONException | NullPointerException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
        }
        if (purchase != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        // Consumption runs on the main thread in this stub, whereas the real helper consumes on a
        // background thread and posts the result back.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String sku = purchase.getSku();
                boolean wasOwned = owned.contains(sku);
                owned.edit().remove(sku).commit();
                listener.onConsumeFinished(purchase, wasOwned
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + sku)
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + sku));
            }
        });
    }

    /**
     * No service connection is released in this stub, whereas the real helper unbinds from the
     * billing service.
     */
    public void dispose() {
        setupDone = false;
        purchaseListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return "7:Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                return "8:Item not owned";
            case IABHELPER_BAD_RESPONSE:
                return "-1002:Bad response received";
            default:
                return code + ":Unknown";
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
