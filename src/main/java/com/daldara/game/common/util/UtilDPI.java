/*
 * Converts dp to pixels using the display density, and reads the pixel size of an activity's
 * display.
 */
package com.daldara.game.common.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸换算
 */
public final class UtilDPI {

    private UtilDPI() {
    }

    /**
     * dp 转 px
     */
    public static int getInt(Context context, int dp) {
        return dip2px(context, dp);
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5 + 0.5, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 供 TextView.setTextSize 使用的字号（sp）
     */
    public static float getTextSize(Context context, int size) {
        // Returns the size unchanged, so callers get the same number in sp.
        return size;
    }

    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills a new DisplayMetrics on each call, so a rotation is reflected in the next call.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
