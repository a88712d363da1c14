/*
 * Scans a fixed table of pairs, each a Build property and a mark. Each match is reported to the
 * callback with the property and its lowercased value. The method returns whether any pair
 * matched.
 */
package com.daldara.game.sdk.util.emulator;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * 按设备的构建属性判断是否运行在模拟器中
 */
public final class EasyProtectorLib {

    /**
     * Each pair is a Build field name and a lowercase mark. A field can appear more than once, so
     * one property can produce several hits.
     */
    private static final String[][] MARKS = {
            {"FINGERPRINT", "generic"}, {"FINGERPRINT", "vbox"}, {"FINGERPRINT", "test-keys"},
            {"MODEL", "google_sdk"}, {"MODEL", "emulator"}, {"MODEL", "android sdk built for"},
            {"MANUFACTURER", "genymotion"}, {"HARDWARE", "goldfish"}, {"HARDWARE", "ranchu"},
            {"HARDWARE", "vbox86"}, {"HARDWARE", "nox"}, {"PRODUCT", "sdk"}, {"PRODUCT", "vbox86p"},
            {"BRAND", "generic"}, {"DEVICE", "generic"}
    };

    private EasyProtectorLib() {
    }

    /**
     * 每发现一个标记回调一次；有任一标记即返回 true
     */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        boolean found = false;
        for (String[] mark : MARKS) {
            String value = property(mark[0]).toLowerCase(Locale.ROOT);
            // PRODUCT, BRAND and DEVICE need an exact match or the mark followed by an underscore:
            // PRODUCT "sdk_gphone" matches "sdk", but "sdkfoo" does not. Every other field matches
            // any substring, so a FINGERPRINT containing "test-keys" hits.
            boolean hit = mark[0].equals("PRODUCT") || mark[0].equals("BRAND") || mark[0].equals("DEVICE")
                    ? value.equals(mark[1]) || value.startsWith(mark[1] + "_")
                    : value.contains(mark[1]);
            if (hit) {
                // The loop keeps going after a hit, so every matching mark is reported, not just
                // the first.
                found = true;
                if (callback != null) {
                    callback.findEmulator(mark[0] + "=" + value);
                }
            }
        }
        return found;
    }

    /**
     * Maps a field name to its Build value; any unlisted name falls through to DEVICE, and null
     * becomes "" so toLowerCase cannot fail.
     */
    private static String property(String name) {
        String value;
        switch (name) {
            case "FINGERPRINT":
                value = Build.FINGERPRINT;
                break;
            case "MODEL":
                value = Build.MODEL;
                break;
            case "MANUFACTURER":
                value = Build.MANUFACTURER;
                break;
            case "HARDWARE":
                value = Build.HARDWARE;
                break;
            case "PRODUCT":
                value = Build.PRODUCT;
                break;
            case "BRAND":
                value = Build.BRAND;
                break;
            default:
                value = Build.DEVICE;
                break;
        }
        return value == null ? "" : value;
    }
}
