// Stand-in for the channel SDK's login listener: it gets the user that the SDK signed in.
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
    void onLoginSuccess(String id, String token, String channelId, String appId, String channelUserId);
}
