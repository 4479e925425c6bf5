/*
 * Lets Lua call into Java and lets Java push messages back to Lua. callPlatformFunc parses a JSON
 * string, reads its func field and dispatches to PlatformSDK on the UI thread. Most other methods
 * forward to YileUtil with the activity held in mContext, and return a default when that is null.
 * Messages to Lua go through pushPlatformFunc, which runs on the GL thread and calls the Lua
 * function whose handle setPlatfromListener stored. setPlatfromListener also runs
 * PlatformSDK.initToLua, so the listener has to be registered before Lua can receive the onInit
 * message.
 */
package org.cocos2dx.lua;

import android.util.DisplayMetrics;
import android.util.Log;

import com.zenbenor.cyzj.cyqq.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台之间的交互函数
 */
public class LuaJavaBridge {
    /**
     * Read once, when the class initialises, and never reassigned here. If
     * AppActivity.getContext() is null at that moment, every null-guarded method below stays a
     * no-op or returns its default.
     */
    private static Cocos2dxActivity mContext = (Cocos2dxActivity) AppActivity.getContext();
    /**
     * Lua function handle; 0 means none is registered, and pushPlatformFunc then drops the
     * message.
     */
    private static int platformListener = 0;
    private static String TAG = "Legend";

    /**
     * 外部调用平台函数
     * 
     * @param dict
     *            哈希字典，必须包含 func 字段作为函数名称
     */
    public static void callPlatformFunc(String dict) {
        Log.e(TAG, "---callPlatformFunc--");
        if (mContext != null) {
            try {
                // Parsing and the func lookup happen on the calling thread, so a malformed string
                // or one without func is logged by the outer catch and nothing is posted.
                final JSONObject jsonObject = new JSONObject(dict);
                final String func = jsonObject.getString("func");
                // Posting means callPlatformFunc returns before any SDK call runs; anything thrown
                // inside is logged by the catch at the end of run.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "---callPlatformFunc is:--->" + func);
                            // A func value that matches no branch is ignored without any log
                            // beyond the one above.
                            if (func.equals("login")) {
                                PlatformSDK.loginSDK(mContext);
                            } else if (func.equals("testlogin")) {
                                String name = jsonObject.optString("account");
                            } else if (func.equals("relogin")) {
                                PlatformSDK.reloginSDK(mContext);
                            } else if (func.equals("showExit")) {
                                PlatformSDK.showExit(mContext, true);
                            } else if (func.equals("pay")) {
                                // opt getters turn missing fields into "" or 0 instead of
                                // throwing, e.g. {"func":"pay","goodsname":"gem","goodsprice":600}
                                // gives goodsNumber 0.
                                String goodsName = jsonObject.optString("goodsname");
                                int goodsPrice = jsonObject.optInt("goodsprice");
                                int goodsNumber = jsonObject.optInt("goodsnumber");
                                PlatformSDK.payForVcoin(mContext, goodsName, goodsPrice, goodsNumber);
                            } else if (func.equals("submitExtendData")) {
                                // All nine role fields are required; if any is absent the
                                // JSONException is caught here and submitExtendData is not called.
                                try {
                                    String subType = jsonObject.getString("subType");
                                    String roleId = jsonObject.getString("roleId");
                                    String roleName = jsonObject.getString("roleName");
                                    String roleLevel = jsonObject.getString("roleLevel");
                                    String zoneId = jsonObject.getString("zoneId");
                                    String zoneName = jsonObject.getString("zoneName");
                                    String roleGender = jsonObject.getString("roleGender");
                                    String roleJob = jsonObject.getString("roleJob");
                                    String roleVip = jsonObject.getString("roleVip");
                                    PlatformSDK.submitExtendData(mContext, subType, roleId, roleName, roleLevel, zoneId, zoneName,
                                            roleGender, roleJob, roleVip);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (func.equals("alert")) {
                                // Unlike pay, getString and getInt throw on a missing msg or time,
                                // so the toast is skipped and the outer catch of run logs it.
                                String message = jsonObject.getString("msg");
                                int duration = jsonObject.getInt("time");
                                PlatformSDK.showAlert(mContext, message, duration);
                            } else if (func.equals("showToolBar")) {
                                PlatformSDK.switchToolBar(mContext, true);
                            } else if (func.equals("hideToolBar")) {
                                PlatformSDK.switchToolBar(mContext, false);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "\u9351\u6d2a\u654a\u6d5c\ufffd");
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, "Json\u7459\uff46\u703d\u95bf\u6b12\ue1e4");
                e.printStackTrace();
            }
        }
    }

    /**
     * SD卡是否存在
     */
    public static boolean existSDCard() {
        return YileUtil.existSDCard();
    }

    /**
     * 获取配置字符串，指定一个key，返回字符串
     * 
     * @param key
     *            键名
     */
    public static String getConfigString(String key) {
        // With no context or an unknown key the result is "", so Lua cannot tell an unknown key
        // from an empty value.
        if (mContext == null) {
            return "";
        }
        if (key.equals("system_code")) {
            return YileUtil.getUUID(mContext);
        } else if (key.equals("system_name")) {
            return YileUtil.getSystemName();
        } else if (key.equals("platform_name")) {
            // These values come from the string resources of the imported cyqq R class.
            return mContext.getString(R.string.platform_name);
        } else if (key.equals("platform_tag")) {
            return mContext.getString(R.string.platform_tag);
        } else if (key.equals("platform_id")) {
            return mContext.getString(R.string.platform_id);
        } else if (key.equals("app_sku")) {
            return mContext.getString(R.string.app_sku);
        } else if (key.equals("version")) {
            return mContext.getString(R.string.game_version);
        } else if (key.equals("version_code")) {
            return mContext.getString(R.string.game_version_code);
        } else if (key.equals("assets_code")) {
            // assets_code has no value here and falls through to ""
        } else if (key.equals("device_size")) {
            // Pixel size from the current DisplayMetrics as width|height, e.g. 1080 by 1920 gives
            // "1080|1920".
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            return screenWidth + "|" + screenHeight;
        }
        return "";
    }

    /**
     * 获取网络状态，没有上下文时为0
     */
    public static int getNetState() {
        if (mContext == null) {
            return 0;
        }
        return YileUtil.getNetState(mContext);
    }

    /**
     * 获取内部SDcard 路径
     */
    public static String getSDCardPath() {
        return YileUtil.getSDCardPath();
    }

    /**
     * Get the version name.
     *
     * @return version name, or an empty string without a context.
     */
    public static String getVersion() {
        if (mContext == null) {
            return "";
        }
        return YileUtil.getVersion(mContext);
    }

    /**
     * Get the version code.
     * 
     * @return version code, or 0 without a context.
     */
    public static int getVersionCode() {
        if (mContext == null) {
            return 0;
        }
        return YileUtil.getVersionCode(mContext);
    }

    /**
     * 隐藏正在转的小圈
     */
    public static void hideActivityIndicator() {
        if (mContext != null) {
            YileUtil.hideActivityIndicator(mContext);
        }
    }

    /**
     * 安装apk
     */
    public static void installApk(String savePath) {
        if (mContext != null) {
            YileUtil.installApk(mContext, savePath);
        }
    }

    /**
     * 打开网页
     * 
     * @param url
     *            要打开的URL
     */
    public static void openURL(String url) {
        if (mContext != null) {
            YileUtil.openURL(mContext, url);
        }
    }

    /**
     * 推送平台消息
     * 
     * @param dict
     *            传给Lua监听函数的字符串
     */
    public static void pushPlatformFunc(final String dict) {
        if (mContext != null) {
            // Lua is called on the GL thread. The listener check runs when the runnable executes,
            // so a push queued before registration is dropped if the handle is still 0 then.
            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (platformListener != 0) {
                        // dict is passed unchanged; PlatformSDK builds it as a name followed by
                        // |-separated fields, e.g. "onChangeAccount|true".
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(platformListener, dict);
                    }
                }
            });
        }
    }

    /**
     * 重启程序
     */
    public static void restartApp() {
        if (mContext != null) {
            YileUtil.restartApp(mContext);
        }
    }

    /**
     * 注册平台回调监听函数。该方法用于注册给平台推送数据使用
     */
    public static void setPlatfromListener(int listener) {
        Log.e(TAG, "----setPlatfromListener---");
        // The handle is stored first so that the onInit message initToLua pushes can reach it; a
        // later call replaces the handle and runs initialisation again.
        platformListener = listener;
        PlatformSDK.initToLua(AppActivity.instance);
    }

    /**
     * 显示正在转的小圈
     */
    public static void showActivityIndicator(String label) {
        if (mContext != null) {
            YileUtil.showActivityIndicator(mContext, label);
        }
    }

    /**
     * 显示Toast
     * 
     * @param content
     *            Toast 内容
     * @param duration
     *            显示时长
     */
    public static void showToast(String content, int duration) {
        if (mContext != null) {
            YileUtil.showToast(mContext, content, duration);
        }
    }

}
