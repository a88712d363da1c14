/*
 * Static helpers for the device-ID code: emptiness and null checks, a main-process test, an
 * API-level check and a sleep that keeps the interrupt flag. The private constructor prevents
 * instances.
 */
package com.daldara.game.sdk.deviceid.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

public final class Utils {

    private Utils() {
    }

    /**
     * null、空字符串为空
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        // A non-null value that is not a CharSequence, such as an empty list, counts as not empty.
        return value instanceof CharSequence && TextUtils.isEmpty((CharSequence) value);
    }

    public static String fmtNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns false for a null application. It returns true when the process list can't be read or
     * the current pid isn't listed. Otherwise it compares the process name with the package name,
     * so a process named package:remote gives false.
     */
    public static boolean isMainProcess(Application application) {
        if (application == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) application.getSystemService(Application.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return TextUtils.equals(info.processName, application.getPackageName());
            }
        }
        return true;
    }

    public static boolean isAndroidM_23() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
