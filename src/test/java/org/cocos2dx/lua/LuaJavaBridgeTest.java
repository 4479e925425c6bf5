package org.cocos2dx.lua;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class LuaJavaBridgeTest extends GameTest {

    @Test
    public void launcherStartsAppActivityWhichInitialisesTheSdk() throws Exception {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(activity, AppActivity.instance);
        assertSame(activity, AppActivity.getContext());
        // Init is still pending here. runMainLooper advances the looper far enough for the delayed
        // ready callback to set bInit.
        assertFalse(PlatformSDK.bInit);
        LuaScripts.runMainLooper();
        assertTrue(PlatformSDK.bInit);
    }

    @Test
    public void listenerGetsOnInitWithTheManifestChannelId() throws Exception {
        LuaScripts.onGLThread(() -> { LuaJavaBridge.setPlatfromListener(7); return null; });
        // setPlatfromListener itself pushes onInit to listener 7. The fields are joined by |, with
        // build values read at run time so the check holds on any Robolectric SDK level.
        assertEquals(Arrays.asList("lua function 7 <- onInit|cyqq|101|cyqq|" + Build.VERSION.RELEASE + "|" + Build.MANUFACTURER
                + "|" + LuaJavaBridge.getConfigString("system_code") + "|" + Build.MODEL + "|http://127.0.0.1:18090"), lua());
    }

    @Test
    public void noChannelIdShowsAToastAndPushesNothing() throws Exception {
        // Setting the package's platform_id meta-data to 0 counts as having no channel id, as the
        // toast checked next shows.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData
                .putInt("platform_id", 0);
        LuaScripts.onGLThread(() -> { LuaJavaBridge.setPlatfromListener(7); return null; });
        assertEquals("未找到渠道id", ShadowToast.getTextOfLatestToast());
        assertTrue(lua().isEmpty());
    }

    @Test
    public void pushReachesLuaOnlyOnceAListenerIsSet() throws Exception {
        // A push made with no listener is dropped, not queued: only the later push reaches Lua.
        LuaScripts.onGLThread(() -> { LuaJavaBridge.pushPlatformFunc("early"); return null; });
        assertTrue(lua().isEmpty());
        // The field is set directly instead of through setPlatfromListener, so no onInit message
        // joins the log and the list holds only the push.
        ReflectionHelpers.setStaticField(LuaJavaBridge.class, "platformListener", 7);
        LuaScripts.onGLThread(() -> { LuaJavaBridge.pushPlatformFunc("onTest|1"); return null; });
        assertEquals(Arrays.asList("lua function 7 <- onTest|1"), lua());
    }

    @Test
    public void configStringsAnswerEachKey() throws Exception {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        String[][] expected = { { "system_name", "Android" }, { "platform_name", "cyqq" }, { "platform_tag", "cyqq" },
                { "platform_id", "999999" }, { "app_sku", "cyqq" }, { "version", "1.0.0" }, { "version_code", "1" },
                { "device_size", dm.widthPixels + "|" + dm.heightPixels }, { "assets_code", "" }, { "other", "" } };
        for (String[] pair : expected) {
            // The key is passed as the assertion message, so a failure names the key. Unknown keys
            // such as other answer an empty string.
            assertEquals(pair[0], pair[1], LuaScripts.onGLThread(() -> LuaJavaBridge.getConfigString(pair[0])));
        }
        // The device code is made once and kept, after a restart too.
        String code = LuaJavaBridge.getConfigString("system_code");
        // 36 is the length of a UUID's string form.
        assertEquals(36, code.length());
        // A second activity stands in for a restart. mContext has to be pointed at it by hand, as
        // in GameTest, and the stored code must still come back unchanged.
        Robolectric.buildActivity(AppActivity.class).setup();
        ReflectionHelpers.setStaticField(LuaJavaBridge.class, "mContext", AppActivity.getContext());
        assertEquals(code, LuaJavaBridge.getConfigString("system_code"));
    }

    @Test
    public void netStateTellsOfflineWifiAndOther() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives 0, connected WiFi gives 1, and connected mobile gives 2.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(0, LuaJavaBridge.getNetState());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, LuaJavaBridge.getNetState());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, LuaJavaBridge.getNetState());
    }

    @Test
    public void storageIsTheMountedExternalStorage() {
        // Only MEDIA_MOUNTED counts as a present card. MEDIA_REMOVED gives false while the path
        // stays the same.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(LuaJavaBridge.existSDCard());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(LuaJavaBridge.existSDCard());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), LuaJavaBridge.getSDCardPath());
    }

    @Test
    public void versionIsThePackages() {
        // 1.0.0 and 1 are the test package's manifest values.
        assertEquals("1.0.0", LuaJavaBridge.getVersion());
        assertEquals(1, LuaJavaBridge.getVersionCode());
    }

    @Test
    public void toastAndAlertShowOnTheUiThread() throws Exception {
        // The duration is passed through unchanged: 1 is Toast.LENGTH_LONG.
        LuaScripts.onGLThread(() -> { LuaJavaBridge.showToast("saved", 1); return null; });
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.getLatestToast().getDuration());
        LuaScripts.onGLThread(() -> { LuaJavaBridge.callPlatformFunc("{\"func\":\"alert\",\"msg\":\"hello\",\"time\":0}"); return null; });
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // An alert with no msg shows no toast, so the count stays at the two shown above.
        LuaScripts.onGLThread(() -> { LuaJavaBridge.callPlatformFunc("{\"func\":\"alert\",\"time\":0}"); return null; });
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void indicatorShowsTheLabelUntilHidden() throws Exception {
        // A plain thread is used instead of onGLThread because runMainLooper keeps looping while a
        // progress dialog shows. One idle then displays the indicator without that wait.
        Thread glThread = new Thread(() -> LuaJavaBridge.showActivityIndicator("loading"));
        glThread.start();
        glThread.join();
        shadowMainLooper().idle();
        ProgressDialog indicator = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(indicator.isShowing());
        assertEquals("loading", shadowOf(indicator).getMessage());
        // The hide call returns only after the main looper has run, so the dismissal is already
        // visible here.
        LuaScripts.onGLThread(() -> { LuaJavaBridge.hideActivityIndicator(); return null; });
        assertFalse(indicator.isShowing());
    }

    @Test
    public void installOpenAndRestartStartActivities() {
        // startActivity is recorded by the shadow activity, not performed. This lets each intent
        // be read back in order.
        LuaJavaBridge.installApk("/sdcard/update.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The plain path becomes a file URI with three slashes.
        assertEquals(Uri.parse("file:///sdcard/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        LuaJavaBridge.openURL("http://127.0.0.1/notice.html");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/notice.html"), page.getData());

        LuaJavaBridge.restartApp();
        // Restart starts the launcher activity, which is AppActivity, and finishes the current
        // one.
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
