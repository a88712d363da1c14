/*
 * Static helpers that read or derive device identifiers: IMEI, Android ID, a hashed DRM device ID
 * and a pseudo ID from build fields. Every method returns "" rather than null when the system
 * gives nothing, and the DRM and pseudo IDs are worked out once and kept in static fields.
 */
package com.weltania.github.gzuliyujiang.oaid;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 设备标识：IMEI、Android ID、Widevine ID、伪 ID
 */
public final class DeviceIdentifier {

    private static Application sApplication;
    private static String sWidevineId;
    private static String sPseudoId;

    private DeviceIdentifier() {
    }

    public static void register(Application application) {
        sApplication = application;
    }

    /**
     * 无权限或系统不给时为 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and later use getImei, and older versions use getDeviceId.
            String imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ID and one fixed value are both returned as "".
        return id == null || "9774d56d682e549c".equals(id) ? "" : id;
    }

    public static String getWidevineID() {
        if (sWidevineId != null) {
            return sWidevineId;
        }
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL));
            byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            // The raw device ID is hashed with SHA-256 and written as lowercase hex, two
            // characters per byte, giving 64 characters.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(id)) {
                sb.append(String.format("%02x", b));
            }
            sWidevineId = sb.toString();
        } catch (Throwable e) {
            sWidevineId = "";
        } finally {
            // The MediaDrm is closed whether or not the read worked, and errors from closing are
            // ignored.
            if (drm != null) {
                try {
                    drm.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return sWidevineId;
    }

    /**
     * 由设备构建属性算出的伪 ID，同一设备不变
     */
    public static String getPseudoID() {
        if (sPseudoId == null) {
            // Eight build fields are joined with no separator, so the pseudo ID changes if any of
            // them changes.
            String text = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.ID
                    + Build.MODEL + Build.PRODUCT + Build.MANUFACTURER;
            // Each int hash code is widened to a long with its sign carried over, so a hash of -1
            // becomes all ones in that half of the UUID.
            sPseudoId = new UUID(text.hashCode(), Build.FINGERPRINT.hashCode()).toString();
        }
        return sPseudoId;
    }
}
