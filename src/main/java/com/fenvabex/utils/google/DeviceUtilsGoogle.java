/*
 * Reads the Google Play advertising id, either blocking on the caller's thread or on a new
 * background thread that posts the result back. The async form reports through Callback via
 * HANDLER, which is bound to the main looper, so onSuccess and onFailed run on the UI thread.
 */
package com.fenvabex.utils.google;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class DeviceUtilsGoogle {
    /**
     * Blocks while Play services is queried; any of the three caught exceptions is logged and
     * yields null.
     */
    public static String getDeviceIdByGooglePlay(Context context) {
        try {
            AdvertisingIdClient.Info advID = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return advID.getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        Log.e("fenvabex_utils", "error get android id failed, see log.");
        return null;
    }

    public interface Callback {
        void onSuccess(String id);

        void onFailed(String reason);
    }

    /**
     * Returns at once; a null context or a caught exception becomes onFailed with its message, and
     * otherwise onSuccess gets the id.
     */
    public static void getDeviceIdByGooglePlay(final Context context, final Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (context == null) {
                        postFailed(callback, "context is null.");
                    } else {
                        AdvertisingIdClient.Info advID = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        final String gpId = advID.getId();
                        // gpId is final so the posted Runnable can capture it and deliver it on
                        // the main thread.
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(gpId);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    postFailed(callback, e.getMessage());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    postFailed(callback, e.getMessage());
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    postFailed(callback, e.getMessage());
                }

            }
        }).start();
    }

    private static void postFailed(final Callback callback, final String reason) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(reason);
            }
        });
    }

    /**
     * Static initialization runs before any method of the class, so HANDLER exists even though it
     * is declared last.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
}
