/*
 * Connects the Lua bridge to the SFOnlineHelper channel SDK: it sends channel and device details
 * to Lua, starts login, checks a login token with the game server over HTTP, starts payments and
 * reports role events. initToLua resolves the channel id into mDist, which onCheckLogin later
 * sends as dist, so initialisation has to run before a check. onCheckLogin posts device, account
 * and version data as JSON, then turns the server's code into a dialog, a logout or an
 * onLoginResult push to Lua. submitExtendData keeps the latest role fields in static state that
 * the queued role update reads.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.zenbenor.cyzj.cyqq.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.snowfish.cn.ganga.helper.SFOnlineChargeListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSDK {

    /**
     * Set by every loginSDK call, whether or not the SDK login was started.
     */
    public static boolean bAutoLogin = false;
    /**
     * While false, loginSDK does not start the SDK login; this field is public and is not set
     * within this class.
     */
    public static boolean bInit = false;
    static String mRoleId = null, mZoneId = null;
    private static String mRoleName = null, mRoleLevel = null, mZoneName = null;
    private static boolean mShowExit = false;
    /** The channel id that initToLua resolved and pushed to Lua; the login check sends it as dist. */
    private static String mDist = null;
    static String TAG = "Legend";

    public static void initToLua(Activity instance) {
        Log.e(TAG, "Lua\u9352\u6fc6\ue750\u9356\u6827\u756c\u93b4\ufffd");
        String sku = instance.getString(R.string.app_sku);
        String platform_name = instance.getString(R.string.platform_name);
        String dist = instance.getString(R.string.platform_id);
        // The platform_id resource must hold an integer string; any other value throws
        // NumberFormatException, which initToLua does not catch.
        int p_id = Integer.parseInt(dist);
        // When the resource holds 999999, the id comes from the manifest meta-data key
        // platform_id; Bundle.getInt gives 0 when that key is absent, which stops initialisation.
        if (p_id == 999999) {
            try {
                p_id = instance.getPackageManager().getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .getInt("platform_id");
                if (p_id == 0) {
                    YileUtil.showToast(instance, "未找到渠道id", Toast.LENGTH_LONG);
                    return;
                }
                // dist is replaced by the manifest value, e.g. meta-data 1203 gives dist "1203".
                dist = "" + p_id;
            } catch (PackageManager.NameNotFoundException e) {
                YileUtil.showToast(instance, "未找到渠道id", Toast.LENGTH_LONG);
                e.printStackTrace();
                p_id = 0;
            }
        }
        // Catches the lookup failure, where p_id was reset to 0, and a resource of "0"; nothing is
        // pushed and mDist keeps its previous value.
        if (p_id == 0) {
            YileUtil.showToast(instance, "未找到渠道id", Toast.LENGTH_LONG);
            return;
        }
        String os_version = android.os.Build.VERSION.RELEASE;
        String manufacturer = android.os.Build.MANUFACTURER;

        String code = YileUtil.getUUID(AppActivity.instance);
        String devicetype = android.os.Build.MODEL;

        String userlogin_url = instance.getString(R.string.userlogin_url);
        // Saved before the push, so the dist that onCheckLogin sends matches the one Lua received.
        mDist = dist;
        // Values are joined with | in a fixed order and not escaped, e.g.
        // "onInit|name|1203|sku|13|maker|uuid|model|url".
        LuaJavaBridge.pushPlatformFunc("onInit|" + platform_name + "|" + dist + "|" + sku + "|" + os_version + "|" + manufacturer + "|" + code
                + "|" + devicetype + "|" + userlogin_url);
    }

    public static void loginSDK(Activity instance) {
        // Without bInit the request does nothing more than set bAutoLogin.
        if (bInit) {
            SFOnlineHelper.login(instance, "Login");
        }
        bAutoLogin = true;

    }

    /**
     * Sends the account id and token, together with device and cached version data, to
     * yijielogin_url plus /checkUserLogin; only a success code reaches Lua.
     */
    public static void onCheckLogin(final String id, final String token, final String channelId, final String appid, final String uin) {
        final Activity instance = AppActivity.instance;
        // The body is built and the request started on the UI thread, where the loading indicator
        // is also shown.
        instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("deviceOs", android.os.Build.VERSION.RELEASE);
                    obj.put("deviceVender", android.os.Build.MANUFACTURER);
                    obj.put("deviceId", YileUtil.getUUID(instance));
                    obj.put("deviceType", android.os.Build.MODEL);

                    obj.put("token", token);
                    obj.put("accountId", id);
                    obj.put("sku", instance.getString(R.string.app_sku));
                    // Both are read with "0" as the default; a successful check writes new values
                    // under the same key names with YileUtil.setString.
                    obj.put("serverVersion", YileUtil.getStringForKey(instance, "serverVersion", "0"));
                    obj.put("anncVersion", YileUtil.getStringForKey(instance, "anncVersion", "0"));
                    // mDist is null until initToLua has succeeded, and org.json's put removes the
                    // key for a null value, so dist is then absent from the body.
                    obj.put("dist", mDist);
                    obj.put("versionCode", instance.getString(R.string.game_version_code));
                    obj.put("version", instance.getString(R.string.game_version));
                    // These four are URL-encoded inside the JSON; the token goes out twice, raw as
                    // token and encoded as sess.
                    obj.put("appid", URLEncoder.encode(appid, "utf-8"));
                    obj.put("sdk", URLEncoder.encode(channelId, "utf-8"));
                    obj.put("uin", URLEncoder.encode(uin, "utf-8"));
                    obj.put("sess", URLEncoder.encode(token, "utf-8"));

                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("Content-Type", "application/json");
                    YileUtil.showActivityIndicator(instance, "正在登录...");
                    Log.e(TAG, "-----------登录验证---------------");
                    Log.e(TAG, "验证登录:" + instance.getString(R.string.yijielogin_url) + "/checkUserLogin");
                    Log.e(TAG, "-----------登录验证---------------");
                    client.post(instance, instance.getString(R.string.yijielogin_url) + "/checkUserLogin", new StringEntity(obj.toString()),
                            "application/json", new TextHttpResponseHandler() {
                                // Network and HTTP errors land here, and so does a JSON error in
                                // onSuccess. onModalResult starts SFOnlineHelper.login whatever
                                // its ok flag, so a retry repeats the channel login rather than
                                // this request.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    // 网络链接失败
                                    YileUtil.hideActivityIndicator(instance);
                                    instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new MyDialog(instance, android.R.style.Theme_Dialog, "网络连接失败，点击重新发起登录！",
                                                    new OnMydialogOk() {
                                                        @Override
                                                        public void onModalResult(boolean ok) {
                                                            SFOnlineHelper.login(instance, "Login");
                                                        }
                                                    });
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    // 服务器正确返回
                                    YileUtil.hideActivityIndicator(instance);
                                    try {
                                        JSONObject dict = new JSONObject(responseString);
                                        // code, newDict, sess and token are all required, and
                                        // serVerJs and anVerJs on success. If one is missing, the
                                        // retry dialog of a failed check shows.
                                        String code = dict.getString("code");
                                        String newdict = dict.getString("newDict");
                                        String sess = dict.getString("sess");
                                        String yileToken = dict.getString("token");

                                        String msg = "";
                                        // msg is optional and only the code "0" dialog shows it,
                                        // so without it that dialog has an empty body.
                                        if (dict.has("msg")) {
                                            msg = dict.getString("msg");
                                        }
                                        // Code "0" shows the version upgrade dialog. It cannot be
                                        // cancelled, and its only button leaves through
                                        // onBackPressed. The channel account is logged out at
                                        // once, before the player taps.
                                        if (code.equals("0")) {
                                            final AlertDialog alertDialog = new AlertDialog.Builder(AppActivity.instance).create();
                                            alertDialog.setTitle("版本升级");
                                            alertDialog.setMessage(msg);
                                            alertDialog.setCancelable(false);
                                            alertDialog.setButton("更新", new OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    alertDialog.dismiss();
                                                    AppActivity.instance.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Log.e(PlatformSDK.TAG, "--------退出游戏");
                                                            AppActivity.instance.onBackPressed();
                                                        }
                                                    });
                                                }
                                            });
                                            // show is posted rather than called, so the logout on
                                            // the line after this block runs first.
                                            AppActivity.instance.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.e(PlatformSDK.TAG, "--------展示dialog");
                                                    alertDialog.show();
                                                }
                                            });
                                            SFOnlineHelper.logout(AppActivity.instance, "LoginOut");
                                        } else if (code.equals("9003")) {
                                            YileUtil.hideActivityIndicator(instance);
                                            SFOnlineHelper.logout(AppActivity.instance, "LoginOut");
                                            new MyDialog(instance, android.R.style.Theme_Dialog, "服务器维护中，请稍后重新登录！", null);
                                        } else if (code.equals("8002")) {
                                            YileUtil.hideActivityIndicator(instance);
                                            SFOnlineHelper.logout(AppActivity.instance, "LoginOut");
                                            new MyDialog(AppActivity.instance, android.R.style.Theme_Dialog, "此账号已被拉入黑名单不能登陆，如疑问请联系客服进行处理!", null);
                                        } else if (code.equals("9002")) {
                                            YileUtil.hideActivityIndicator(instance);
                                            SFOnlineHelper.logout(AppActivity.instance, "LoginOut");
                                            // 非法验证
                                            new MyDialog(instance, android.R.style.Theme_Dialog, "登录验证错误，请重新登录！", null);
                                        } else if (code.equals("9010")) {
                                            // 不在登录时间内
                                            new MyDialog(instance, android.R.style.Theme_Dialog, "玩家暂不开放登录", null);
                                        } else {
                                            // 正确登录
                                            YileUtil.setString("serverVersion", dict.getString("serVerJs"));
                                            // If serVerJs is present but anVerJs is not,
                                            // serverVersion is already saved when the failure path
                                            // runs.
                                            YileUtil.setString("anncVersion", dict.getString("anVerJs"));
                                            // Pushed as
                                            // onLoginResult|true|newDict|||sess|token|pvtVer: two
                                            // empty fields follow the raw newDict JSON, and the
                                            // last field is empty when pvtVer is missing.
                                            LuaJavaBridge.pushPlatformFunc("onLoginResult|true|" + newdict + "|||" + sess + "|" + yileToken
                                                    + "|" + dict.optString("pvtVer"));
                                            try {
                                                // newDict is parsed again only to tag the SDK
                                                // session; a failure here is logged and does not
                                                // undo the push above.
                                                final JSONObject msgObj = new JSONObject(newdict);
                                                String accountRoleId = msgObj.getString("accountRoleId");
                                                String accountId = msgObj.getString("accountId");
                                                SFOnlineHelper.setGuid(instance, accountRoleId);
                                                SFOnlineHelper.setItem(instance, "accountId", accountId);
                                            }

                                            catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, "----------------JSON解析报错------------");
                                        e.printStackTrace();
                                        // Bad responses get the same retry dialog as a network
                                        // error.
                                        onFailure(statusCode, headers, responseString, e);
                                    }
                                }
                            });
                } catch (JSONException e) {
                    // Errors while building the body end here, and no request is sent.
                    Log.e(TAG, "----------------JSON解析报错------------");
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "----------------未知格式解析报错------------");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts an SDK charge for goodsName at goodsPrice on the UI thread; the result is shown only
     * as a toast, and nothing is pushed to Lua.
     */
    public static void payForVcoin(final Activity instance, final String goodsName, final int goodsPrice, int goodsNumber) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only onFailed and onPay give feedback; the progress and SMS-pending callbacks do
                // nothing.
                SFOnlineHelper.charge(instance, goodsName, goodsPrice, new SFOnlineChargeListener() {
                    @Override
                    public void onFailed(String reason, String order) {
                        Toast.makeText(AppActivity.instance, "支付失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPay(String cp, String cpFormat, String sfCode, String codeSrc) {
                        Toast.makeText(AppActivity.instance, "支付成功，稍后到账！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(String cp, String cpFormat, String sfCode, String codeSrc) {
                    }

                    @Override
                    public void onSMSPending(String cp, String cpFormat, String sfCode, String codeSrc) {

                    }
                });
            }
        });

    }

    /**
     * Lua learns of the account change before the SDK logout is requested.
     */
    public static void reloginSDK(Activity instance) {
        LuaJavaBridge.pushPlatformFunc("onChangeAccount|true");
        SFOnlineHelper.logout(instance, "LoginOut");
    }

    public static void showAlert(Activity instance, String message, int duration) {
        YileUtil.showToast(instance, message, duration);
    }

    public static void showExit(Activity instance, boolean mShowExit) {
        AppActivity.instance.onBackPressed();
    }

    /**
     * subType chooses the report. 3 updates role data through setRoleData, while 1, 2 and 4 send
     * the JSON below as enterServer, createrole and levelup. Any other number only updates the
     * stored fields.
     */
    public static void submitExtendData(final Activity instance, String subType, String roleid, String rolename, String rolelevel,
            String zoneid, String zoneName, String RoleGender, String RoleJob, String RoleVip) {
        // A non-numeric subType throws NumberFormatException before any field is stored; from
        // callPlatformFunc, the catch in its dispatch logs it.
        int stype = Integer.parseInt(subType);
        // Kept in static fields that the setRoleData runnable reads when it runs, not when it is
        // posted, so a second call in between makes it report the newer values.
        mRoleId = roleid;
        mRoleName = rolename;
        mRoleLevel = rolelevel;
        mZoneId = zoneid;
        mZoneName = zoneName;
        if (stype == 3) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SFOnlineHelper.setRoleData(AppActivity.instance, mRoleId, mRoleName, mRoleLevel, mZoneId, mZoneName);
                }
            });
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("roleId", mRoleId);
            obj.put("roleName", mRoleName);
            obj.put("roleLevel", mRoleLevel);
            obj.put("zoneId", mZoneId);
            obj.put("zoneName", mZoneName);
            // balance, vip, partyName and the two time fields are fixed literals, the same for
            // every role.
            obj.put("balance", "0");
            obj.put("vip", "1");
            obj.put("partyName", "无帮派");
            obj.put("roleCTime", "21322222");
            obj.put("roleLevelMTime", "54456556");
            // Type 3 sends nothing here; setRoleData above covers it.
            if (stype == 1) {
                // 进入游戏
                SFOnlineHelper.setData(AppActivity.instance, "enterServer", obj.toString());
            } else if (stype == 2) {
                // 创建角色
                SFOnlineHelper.setData(AppActivity.instance, "createrole", obj.toString());

            } else if (stype == 4) {
                // 角色等级提升
                SFOnlineHelper.setData(AppActivity.instance, "levelup", obj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void switchToolBar(Activity instance, boolean bEnable) {
    }
}
