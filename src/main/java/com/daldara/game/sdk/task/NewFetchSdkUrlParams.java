/*
 * Collects the common request parameters sent with SDK calls into one map. The constructor fills
 * the map once, from the app version, the SDK settings, channel and platform, device and network
 * details, and the tokens held by LoginDataContainer. fetchParams then lays caller-supplied values
 * over those defaults. Because the defaults are captured when the object is built, a fresh
 * instance picks up the current time and tokens.
 */
package com.daldara.game.sdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class NewFetchSdkUrlParams {

    /**
     * Filled once per instance and handed out by reference from fetchParams, so merged or
     * caller-made changes stay in it for later calls.
     */
    private Map<String, String> params = new HashMap<>();

    public NewFetchSdkUrlParams(Context context) {
        params.put("gVerCode", Utils.getInstance().getVersionCode(context));
        params.put("gVerName", Utils.getInstance().getVersionName(context));
        params.put("appId", SdkManager.defaultSDK().getBoRanSdkSetting().getAppid());
        params.put("appKey", SdkManager.defaultSDK().getBoRanSdkSetting().getAppkey());
        params.put("channelCode", SdkManager.getChannel());//渠道号
        params.put("sdkVersion", "v9.2.1");
        params.put("sdkVersionCode", "921");
        params.put("romPlatform", "android");//手机平台  android，ios
        params.put("sdkPlatform", SdkManager.defaultSDK().getPlatformName());
        params.put("deviceId", Utils.getInstance().getDeviceId(context));//设备id
        params.put("network", Utils.getInstance().getNetworkState(context));//联网方式
        params.put("phoneModel", Utils.getInstance().getPhoneModel());//设备型号
        // Taken at construction, so reusing one instance for several requests sends the same
        // timestamp each time.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String userToken = LoginDataContainer.getInstance().getUserToken();
        // TextUtils.isEmpty is true for both null and "", so a missing token is always sent as an
        // empty string rather than null.
        params.put("userToken", TextUtils.isEmpty(userToken) ? "" : userToken);
        params.put("imei", Utils.getInstance().getDeviceIMEI());
        params.put("mac", Utils.getInstance().getCurrentMAC());
        params.put("ua", Utils.getInstance().getUserAgent());
        params.put("adid", Utils.getInstance().getDeviceADID());
        params.put("oaid", Utils.getInstance().getDeviceOAID());
        String trumpetToken = LoginDataContainer.getInstance().getTrumpetToken();
        params.put("trumpetToken",TextUtils.isEmpty(trumpetToken) ? "" : trumpetToken);
        // The emulator check is sent as the string "1" or "0".
        params.put("simulator", Utils.getInstance().isRunningInEmulator(context) ? "1" : "0");
    }

    /**
     * Caller values overwrite defaults with the same key; for example passing {"time":"5"}
     * replaces the captured timestamp. A null map leaves the defaults unchanged.
     */
    public Map<String, String> fetchParams(Map<String, String> param) {
        if (param != null) {
            for (Map.Entry<String, String> en : param.entrySet()) {
                params.put(en.getKey(), en.getValue());
            }
        }
        // Returns the internal map itself, not a copy.
        return params;
    }

}
