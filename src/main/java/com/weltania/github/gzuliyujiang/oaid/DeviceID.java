/*
 * Static entry point for the device OAID; each call gets a new implementation from OAIDFactory.
 */
package com.weltania.github.gzuliyujiang.oaid;

import android.content.Context;

import com.weltania.github.gzuliyujiang.oaid.impl.OAIDFactory;

/**
 * 设备 OAID 获取入口
 */
public final class DeviceID {

    private DeviceID() {
    }

    public static boolean supportedOAID(Context context) {
        return OAIDFactory.create(context).supported();
    }

    public static void getOAID(Context context, IGetter getter) {
        // The result goes to the given IGetter through doGet, not as a return value.
        OAIDFactory.create(context).doGet(getter);
    }
}
