// Stand-in for the channel SDK's charge listener: the callbacks PlatformSDK implements.
package com.snowfish.cn.ganga.helper;

public interface SFOnlineChargeListener {
    void onFailed(String reason, String order);

    void onPay(String cp, String cpFormat, String sfCode, String codeSrc);

    void onProgress(String cp, String cpFormat, String sfCode, String codeSrc);

    void onSMSPending(String cp, String cpFormat, String sfCode, String codeSrc);
}
