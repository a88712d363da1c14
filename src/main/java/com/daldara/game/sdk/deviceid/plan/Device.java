/*
 * Collects identifiers synchronously in its constructor and writes them into the shared IdInfo. It
 * reads IMEI, Android ID, Widevine ID, a pseudo ID, a user agent and a MAC, then calls onSuccess;
 * this class never calls onFailure.
 */
package com.daldara.game.sdk.deviceid.plan;

import android.app.Application;
import android.webkit.WebSettings;

import com.daldara.game.sdk.deviceid.IDHelper;
import com.daldara.game.sdk.deviceid.bean.IdInfo;
import com.daldara.game.sdk.deviceid.callback.IDResultListener;
import com.weltania.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 经 DeviceIdentifier 取 IMEI、Android ID、Widevine ID、伪 ID，另取默认 UA 与网卡 MAC
 */
public class Device {

    public Device(Application application, IDResultListener listener) {
        // Registration happens before any DeviceIdentifier getter is called.
        DeviceIdentifier.register(application);
        IdInfo idInfo = IDHelper.getIdInfo();
        idInfo.setIMEI(DeviceIdentifier.getIMEI(application));
        idInfo.setADID(DeviceIdentifier.getAndroidID(application));
        idInfo.setDRMID(DeviceIdentifier.getWidevineID());
        idInfo.setGUID(DeviceIdentifier.getPseudoID());
        // getDefaultUserAgent can throw, for example where WebView is unavailable, so the JVM's
        // http.agent property is used instead; that property may be null.
        try {
            idInfo.setUAID(WebSettings.getDefaultUserAgent(application));
        } catch (Throwable e) {
            idInfo.setUAID(System.getProperty("http.agent"));
        }
        idInfo.setMACID(getMac());
        listener.onSuccess();
    }

    /**
     * Walks the interfaces in order and formats the first non-empty hardware address as uppercase
     * hex pairs; bytes 0x0A and 0x1B give "0A:1B". Returns an empty string when no interface has
     * an address or when any step throws.
     */
    private static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02X:", b));
                }
                // Drops the trailing colon that the loop appends after the last byte.
                return sb.substring(0, sb.length() - 1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
