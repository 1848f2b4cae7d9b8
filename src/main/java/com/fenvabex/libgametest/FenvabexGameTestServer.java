/*
 * Binds to a companion service in another package over a binder interface and checks it by asking
 * it to sign a fixed string, then verifying that signature against an embedded RSA public key.
 * After that it answers test-flag queries by calling the service. All state is static and shared.
 * connect starts an asynchronous bind, the connection callback stores the proxy and sets connected
 * only when verification succeeds, and disConnect clears both. Every query returns false or null
 * unless connected is true, and also when the remote call throws.
 */
package com.fenvabex.libgametest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.fenvabex.libiitestserver.IGameTestAidlInterface;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class FenvabexGameTestServer {

    /**
     * Set by onServiceConnected even when verification fails, so the query methods check connected
     * rather than whether this is non-null.
     */
    private static IGameTestAidlInterface gameTestAidlInterface;

    /**
     * Base64 text of an X.509-encoded RSA public key, decoded again on every verifySign call.
     */
    private static final String PUBLIC_KEY =
            "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALzbrvFJQ5LVvid0rrsuh/3+/vt2+dktU5tqhto4XyMgwMPjE4WbDyd8PXVxLzv8xna7aJTYnqUKzrehT22rQmECAwEAAQ==";
    /**
     * Challenge sent to the service, and the exact bytes the returned signature must cover.
     */
    private static final String CONTENT = "Pending signature string.";

    private static boolean connected = false;

    /**
     * One shared callback object, so unbindService in disConnect receives the same instance that
     * bindService registered.
     */
    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gameTestAidlInterface = IGameTestAidlInterface.Stub.asInterface(service);
            try {
                // A RemoteException here skips the assignment below, leaving connected at its
                // previous value, which is false after a fresh bind.
                String sign = gameTestAidlInterface.getSign(CONTENT);
                connected = verifySign(sign);
                if (!connected) {
                    Log.w("game-test", "connect failed. sign verify failed. ");
                } else {
                    Log.d("game-test", "connect success. sign verify success. ");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this the proxy field still holds the dead binder, but queries return defaults
            // until a later onServiceConnected verifies again.
            connected = false;
        }
    };

    /**
     * Returns before the service is bound, so queries made right after this still return defaults
     * until onServiceConnected has verified the signature.
     */
    public static void connect(Activity activity) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction("com.fenvabex.game.test");
        // Naming the package makes the service intent explicit, which bindService requires; the
        // action and category must match the service's intent filter.
        intent.setPackage("com.fenvabex.libiitestserver");
        try {
            // The boolean result is ignored, so a missing companion app only shows as connected
            // staying false; any thrown exception is logged and swallowed.
            activity.bindService(intent, CONNECTION, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.w("game-test", "connect test server failed.");
        }
    }

    /**
     * Verifies an MD5withRSA signature over CONTENT's bytes using the embedded key; any of the
     * four caught crypto exceptions yields false.
     */
    private static boolean verifySign(String sign) {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes );
        PublicKey key = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance("MD5WithRSA");
            signature.initVerify(key);
            signature.update(CONTENT.getBytes());
            return signature.verify(Base64.decode(sign, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears state directly because onServiceDisconnected is not called for an explicit unbind;
     * unbindService throws if this connection was never bound.
     */
    public static void disConnect(Activity activity) {
        activity.unbindService(CONNECTION);
        gameTestAidlInterface = null;
        connected = false;
    }

    /**
     * Queries the service on every call with no caching.
     */
    public static boolean isAdmobTest() {
        if (connected) {
            try {
                return gameTestAidlInterface.enableAdmobTestId();
            } catch (RemoteException e) {
                Log.e("game-test", "get param failed.");
            }
        }
        return false;
    }

    public static boolean isHuaweiIAPTest() {
        if (connected) {
            try {
                return gameTestAidlInterface.enableHuaweiIapTest();
            } catch (RemoteException e) {
                Log.e("game-test", "get param failed.");
            }
        }
        return false;
    }

    /**
     * Callers must handle null, returned when not connected or when the remote call fails.
     */
    public static String getHuaweiIAPTestAmount() {
        if (connected) {
            try {
                return gameTestAidlInterface.getHuaweiAmount();
            } catch (RemoteException e) {
                Log.e("game-test", "get param failed.");
            }
        }
        return null;
    }

}
