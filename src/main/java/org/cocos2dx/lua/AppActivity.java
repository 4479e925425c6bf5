/*
 * Sets AppActivity.instance, connects the SDK's login callback to PlatformSDK.onCheckLogin, and
 * starts SDK init. The init callback sets PlatformSDK.bInit and runs any login that Lua asked for
 * earlier.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance is set before init starts because the ready callback hands it to loginSDK, and
        // YileUtil.setString reads it too.
        instance = this;
        // The SDK's login goes to the game server for checking.
        SFOnlineHelper.setLoginListener(this, new SFOnlineLoginListener() {
            @Override
            public void onLoginSuccess(String id, String token, String channelId, String appId, String channelUserId) {
                PlatformSDK.onCheckLogin(id, token, channelId, appId, channelUserId);
            }
        });
        // Once the SDK is ready, a login that Lua asked for before runs.
        SFOnlineHelper.init(this, new Runnable() {
            @Override
            public void run() {
                PlatformSDK.bInit = true;
                // bAutoLogin is set elsewhere when Lua asks to log in before the SDK is ready. The
                // ready callback then logs in once on its behalf.
                if (PlatformSDK.bAutoLogin) {
                    PlatformSDK.loginSDK(instance);
                }
            }
        });
    }
}
