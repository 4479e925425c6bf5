/*
 * Static helpers over Android services that take a Context, which must be an Activity wherever
 * they cast it. Device id and stored strings share one private preferences file, so getUUID,
 * getStringForKey and setString read and write the same keys. Work that touches the screen is
 * posted to the UI thread, so callers such as the GL thread may call these directly. The progress
 * indicator is a single static dialog that both show and hide reach.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;

/**
 * 设备、存储、配置和界面的工具函数。显示的东西都到 UI 线程上做
 */
public class YileUtil {
    private static final String PREFS_NAME = "yile";
    /**
     * This field is touched only inside runOnUiThread tasks, so show and hide take effect in the
     * order they were posted.
     */
    private static ProgressDialog mProgressDialog = null;

    /**
     * SD卡是否存在
     */
    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡路径
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 设备码，第一次生成后保存，以后都不变
     */
    public static String getUUID(Context context) {
        String uuid = getStringForKey(context, "uuid", "");
        // An empty stored value counts as absent. commit writes synchronously, so later calls, and
        // a new activity, get the same 36-character UUID string.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            getPreferences(context).edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static String getSystemName() {
        return "Android";
    }

    /**
     * 网络状态：0 没有网络，1 WiFi，2 其他网络
     */
    public static int getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives 0. For example, a connected
        // TYPE_WIFI network gives 1 and a connected TYPE_MOBILE network gives 2.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // When the package can't be found, getPackageInfo returns null and this falls back to an
        // empty name. getVersionCode falls back to 0 the same way.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 显示正在转的小圈，同时只有一个
     */
    public static void showActivityIndicator(final Context context, final String label) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing the old dialog first keeps a second show from leaving an orphan on
                // screen.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = ProgressDialog.show(context, null, label);
            }
        });
    }

    public static void hideActivityIndicator(Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding when nothing shows does nothing. Clearing the field stops a later show or
                // hide from dismissing a dialog twice.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    public static void installApk(Context context, String savePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openURL(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 重新启动游戏，并结束当前的界面
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK together with CLEAR_TASK drops the current task and starts the launch activity
        // fresh. The cast then requires the caller's context to be an Activity to finish.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public static void showToast(final Context context, final String content, final int duration) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, content, duration).show();
            }
        });
    }

    public static String getStringForKey(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * 保存字符串，用 AppActivity 的配置
     */
    public static void setString(String key, String value) {
        // Uses AppActivity.instance, so this works only after an AppActivity's onCreate has run.
        getPreferences(AppActivity.instance).edit().putString(key, value).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // A missing own package is logged and turned into null, which getVersion and
            // getVersionCode map to their defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
