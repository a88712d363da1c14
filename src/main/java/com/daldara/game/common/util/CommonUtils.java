/*
 * Singleton helper that derives a device identifier from ANDROID_ID.
 */
package com.daldara.game.common.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class CommonUtils {

    private static final CommonUtils sInstance = new CommonUtils();

    private CommonUtils() {
    }

    public static CommonUtils getInstance() {
        return sInstance;
    }

    /**
     * 生成本设备的标识：有 Android ID 时取其 MD5，否则随机生成
     */
    public String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            // With no Android ID, a fresh 32-character random hex string is returned, so it
            // differs on each call.
            return UUID.randomUUID().toString().replace("-", "");
        }
        // Otherwise MD5 gives a stable 32-character lowercase hex string.
        return Md5.MD5(androidId);
    }
}
