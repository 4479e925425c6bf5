// Stand-in for the channel sign-in and billing SDK, which no registry serves. It signs in a user
// that it makes itself, answers every charge unpaid unless a test's own call says paid, and logs
// every call.
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class SFOnlineHelper {
    static final String TAG = "SFOnlineHelper";
    private static SFOnlineLoginListener loginListener;
    private static String userId, token;
    private static int users = 0;
    private static boolean paid = false;

    /** Makes the SDK ready a moment later, on the main thread, then runs onReady. */
    public static void init(Activity activity, Runnable onReady) {
        Log.i(TAG, "init");
        new Handler(Looper.getMainLooper()).postDelayed(onReady, 100);
    }

    public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
        loginListener = listener;
    }

    /** Signs a user in, a new one after a logout, and hands it to the login listener. */
    public static void login(Activity activity, String customParams) {
        Log.i(TAG, "login " + customParams);
        if (userId == null) {
            userId = "" + (++users);
            token = UUID.randomUUID().toString();
        }
        loginListener.onLoginSuccess(userId, token, "stub", "1", "u" + userId);
    }

    public static void logout(Activity activity, String customParams) {
        Log.i(TAG, "logout " + customParams + " " + userId);
        userId = null;
    }

    /** Only a test's own call makes charges answer paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void charge(Activity activity, String itemName, int unitPrice, SFOnlineChargeListener listener) {
        Log.i(TAG, "charge " + itemName + " " + unitPrice);
        String order = UUID.randomUUID().toString();
        if (paid) {
            listener.onPay(order, itemName, "0", "" + unitPrice);
        } else {
            listener.onFailed("unpaid", order);
        }
    }

    public static void setGuid(Activity activity, String guid) {
        Log.i(TAG, "setGuid " + guid);
    }

    public static void setItem(Activity activity, String key, String value) {
        Log.i(TAG, "setItem " + key + "=" + value);
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel, String zoneId,
            String zoneName) {
        Log.i(TAG, "setRoleData " + roleId + "|" + roleName + "|" + roleLevel + "|" + zoneId + "|" + zoneName);
    }

    public static void setData(Activity activity, String key, String value) {
        Log.i(TAG, "setData " + key + " " + value);
    }
}
