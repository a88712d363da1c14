// Stand-in for the MSA device-identifier SDK (a device service that is not served): only the members the project calls.
// It reports every device as not supported, so callers take their own fallback routes.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkCore {

    /**
     * The code for "device not supported": no callback follows.
     */
    public static final int DEVICE_NOT_SUPPORTED = 1008612;

    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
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
