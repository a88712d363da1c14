/*
 * Reads the mini-client settings from manifest meta-data into static fields and builds the game
 * address from them. loadParams must run before getGameUrl, because gameUrl is set only there.
 */
package com.daldara.game.mini;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * 微端的设置，取自清单的 meta-data
 */
public class UtilData {
    public static String gameAppId;
    public static String gameAppKey;
    /**
     * 0 横屏，1 竖屏
     */
    public static int orientation;
    /**
     * 为 true 时网页缓存命中即用，不再请求服务器
     */
    public static boolean cache;
    public static String gameUrl;

    public static void loadParams(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // String.valueOf turns a missing key into the text "null", and turns a numeric value
            // into its digits.
            gameAppId = String.valueOf(metaData.get("gameAppId"));
            gameAppKey = String.valueOf(metaData.get("gameAppKey"));
            // An absent key keeps the default: landscape (0) and no cache.
            orientation = metaData.getInt("orientation", 0);
            cache = metaData.getBoolean("cache", false);
            gameUrl = metaData.getString("gameUrl");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏地址，带登录的 token 与渠道号
     */
    public static String getGameUrl(String token, String channel) {
        // The token and channel are percent-encoded and added after any existing query: a gameUrl
        // ending in ?a=1 gets ?a=1&token=t&channel=c.
        return Uri.parse(gameUrl).buildUpon()
                .appendQueryParameter("token", token)
                .appendQueryParameter("channel", channel)
                .build().toString();
    }
}
