// Stand-in for the MSA device-identifier SDK (a device service that is not served): only the members the project calls.
// It reports every device as not supported, so callers take their own fallback routes; a test's own call to
// setResultDelay(true) makes it say so later through the listener, as a device that answers late does.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkCore {

    /**
     * The code for "device not supported": no callback follows.
     */
    public static final int DEVICE_NOT_SUPPORTED = 1008612;

    /**
     * The code for "result delayed": the answer follows through the listener.
     */
    public static final int RESULT_DELAY = 1008614;

    private static boolean resultDelay;

    public static void setResultDelay(boolean delay) {
        resultDelay = delay;
    }

    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        if (resultDelay) {
            logd(isDebug, "InitSdk: result delayed");
            new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(false, null));
            return RESULT_DELAY;
        }
        logd(isDebug, "InitSdk: device not supported");
        return DEVICE_NOT_SUPPORTED;
    }

    public static void logd(boolean isDebug, String msg) {
        if (isDebug) {
            Log.d("MdidSdkCore", msg);
        }
    }

    public static void loge(boolean isDebug, Exception exception) {
        if (isDebug) {
            Log.e("MdidSdkCore", "error", exception);
        }
    }
}
