/*
 * Singleton over a second private preferences file that stores the device id and two splash image
 * URLs. Each getter returns an empty string when nothing is stored. Writes use apply, the same as
 * UserCookies.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilSharedPreferences {

    private static UtilSharedPreferences sInstance;
    private final SharedPreferences mSp;

    private UtilSharedPreferences(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("daldara_sdk_data", Context.MODE_PRIVATE);
    }

    public static synchronized UtilSharedPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UtilSharedPreferences(context);
        }
        return sInstance;
    }

    public String getDeviceId() {
        return mSp.getString("device_id", "");
    }

    public void savaDeviceId(Context context, String deviceId) {
        mSp.edit().putString("device_id", deviceId).apply();
    }

    /**
     * @param portrait true 竖版，false 横版
     */
    public String getSplashPicUrl(boolean portrait) {
        // Portrait reads key splash_p and landscape reads splash_h, so the two orientations never
        // overwrite each other.
        return mSp.getString(portrait ? "splash_p" : "splash_h", "");
    }

    public void setSplashPicUrl(boolean portrait, String url) {
        mSp.edit().putString(portrait ? "splash_p" : "splash_h", url).apply();
    }
}
