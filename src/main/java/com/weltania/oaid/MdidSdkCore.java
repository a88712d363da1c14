/*
 * Obtains a device identifier through a chain of fallbacks and delivers it to a caller's listener.
 * Both static entry points wrap the caller's listener and run getOaid on one shared singleton: on
 * API 29 and up the com.bun.miitmdid SDK is asked first, then getCnOaId tries the DeviceID
 * library, and getReplaceId finally uses the IMEI or a pseudo ID. Every stage writes into the one
 * IdInformation, and each asynchronous stage has a 2 s timeout on the main-thread handler that
 * moves on to the next stage. Once complete is set, later calls replay the stored result.
 */
package com.weltania.oaid;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.weltania.github.gzuliyujiang.oaid.DeviceID;
import com.weltania.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.weltania.github.gzuliyujiang.oaid.IGetter;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.supplier.IIdentifierListener;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MdidSdkCore {
    public static String tag = MdidSdkCore.class.getSimpleName();
    private static final String release = "20220701";
    /**
     * Holds the return code of the latest InitSdk call; the callback in getOaid reads it to tell a
     * delayed unsupported answer from one handled elsewhere.
     */
    private int oaidStateCode = StateCode.begin;
    /**
     * Shared by all calls on the singleton and never reset, so once complete is true every later
     * request is answered from it.
     */
    private final IdInformation idInfo = new IdInformation();
    /**
     * Bound to the main looper, so timeouts and every delivery made through postDelayed run on the
     * main thread whatever thread called in.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     *获取OAID(13)
     */
    public static int InitSdk13(final Context cxt, boolean isDebug, IIdentifierListener listener) {
        // Runs on the enum singleton, so repeated calls share idInfo; returns resultDelay, or
        // deviceNoSupport if getOaid throws.
        return Instance.INSTANCE.instance.initSdk13(cxt, isDebug, listener);
    }

    /**
     *获取OAID(25)
     */
    public static int InitSdk25(final Context cxt, boolean isDebug, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        // Same path as InitSdk13; the listener type only decides which supplier view the result
        // arrives as.
        return Instance.INSTANCE.instance.initSdk25(cxt, isDebug, listener);
    }

    public static void logd(boolean isDebug, String msg) {
        com.bun.miitmdid.core.MdidSdkCore.logd(isDebug, msg);
    }

    public static void loge(boolean isDebug, Exception exception) {
        com.bun.miitmdid.core.MdidSdkCore.loge(isDebug, exception);
    }

    private void logd(String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    private void loge(String preTag, Throwable e) {
        // Builds preTag, a newline and the stack trace of e into one error-level entry; if
        // rendering the trace fails, only preTag is logged.
        StringBuilder sb = new StringBuilder(preTag);
        PrintWriter pw = null;
        StringWriter sw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            sb.append("\n");
            sb.append(sw.toString());
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (pw != null) {
                try {
                    pw.close();
                } catch (Throwable ex) {

                }
            }
            if (sw != null) {
                try {
                    sw.close();
                } catch (Throwable ex) {

                }
            }
        }
        Log.e(tag, sb.toString());
    }

    private boolean isAndroid10Q29() {
        return Build.VERSION.SDK_INT >= 29;
    }

    private boolean isAndroid8O27() {
        return Build.VERSION.SDK_INT >= 27;
    }

    private boolean isAndroid6M23() {
        return Build.VERSION.SDK_INT >= 23;
    }

    private boolean isAndroid5L21() {
        return Build.VERSION.SDK_INT >= 21;
    }

    // 获取应用的上下文Context
    private Application getApplication(Context cxt) {
        // Uses the application context when it is an Application, otherwise reflects
        // ActivityThread.currentApplication; null on failure makes getCnOaId fall back.
        boolean isAppCxt = (cxt.getApplicationContext() instanceof Application);
        if (isAppCxt) {
            return (Application) cxt.getApplicationContext();
        }
        try {
            return (Application) Class.forName("android.app.ActivityThread").getDeclaredMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            loge("OAID 反射Application失败", e);
            return null;
        }
    }

    /**
     * Postpone the time to send OnDeviceIdListener callback
     */
    private void postDelayed(long delay, OnDeviceIdListener listener) {
        try {
            // Hands the shared idInfo, as it stands when the runnable runs, to the listener after
            // delay ms; exceptions from the listener are logged, not propagated.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.OnSupport(idInfo);
                    } catch (Throwable ex) {
                        loge("OAID 回调错误", ex);
                    }
                }
            }, delay);
        } catch (Throwable ex) {
            // If posting itself throws, the listener is called at once on the calling thread.
            loge("OAID 回调错误", ex);
            listener.OnSupport(idInfo);
        }
    }

    //获取替代方案的OAID
    private void getReplaceId(Context cxt, OnDeviceIdListener listener) {
        // A non-empty IMEI, filled in by getCnOaId, is preferred over
        // DeviceIdentifier.getPseudoID().
        if (!TextUtils.isEmpty(idInfo.IMEI)) {
            logd("REID 使用IMEI代替OAID");
            idInfo.OAID = idInfo.IMEI;
        } else {
            logd("REID 使用硬件ID代替OAID");
            idInfo.OAID = DeviceIdentifier.getPseudoID();
        }
        idInfo.plan = "OTHER";
        // Setting complete makes later getOaid calls reuse this value instead of starting the
        // chain again.
        idInfo.complete = true;
        postDelayed(0, listener);
        logd("OAID.3\n%s", idInfo.toString());
    }

    //获取CNOAID的OAID
    private void getCnOaId(final Context cxt, final OnDeviceIdListener listener) {
        Application app = getApplication(cxt);
        if (app == null) {
            logd("CNID 无法初始化, 使用替代方案...");
            getReplaceId(cxt, listener);
            return;
        }
        // 初始化
        DeviceIdentifier.register(app);
        // These are gathered before the support check so getReplaceId can still use the IMEI when
        // OAID is unsupported.
        idInfo.IMEI = DeviceIdentifier.getIMEI(cxt);
        idInfo.AAID = DeviceIdentifier.getAndroidID(cxt);
        idInfo.VAID = DeviceIdentifier.getWidevineID();
        if (!DeviceID.supportedOAID(cxt)) {
            logd("CNID 不支持OAID, 使用替代方案...");
            getReplaceId(cxt, listener);
            return;
        }
        // Fallback after 2 s if DeviceID never calls back; any callback removes it.
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                logd("CNID 回调超时, 使用替代方案...");
                MdidSdkCore.this.getReplaceId(cxt, listener);
            }
        };
        // Posted before asking, so that a getter which answers at once can still remove it.
        handler.postDelayed(timeout, 2000L);
        DeviceID.getOAID(cxt, new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                // An empty OAID counts as a failure and goes through the error path, which removes
                // the timeout and falls back.
                if (TextUtils.isEmpty(oaid)) {
                    onOAIDGetError(new NullPointerException());
                } else {
                    idInfo.plan = "CNID";
                    idInfo.OAID = oaid;
                    idInfo.complete = true;
                    handler.removeCallbacks(timeout);
                    postDelayed(0, listener);
                    logd("OAID.2\n%s", idInfo.toString());
                }
            }

            @Override
            public void onOAIDGetError(Exception error) {
                // Removing the timeout first keeps getReplaceId from running twice, here and again
                // after 2 s.
                handler.removeCallbacks(timeout);
                loge("CNID 获取失败, 使用代替方案...", error);
                MdidSdkCore.this.getReplaceId(cxt, listener);
            }
        });
        logd("CNID 获取中, 等待回调...");
    }

    //获取OAID
    private int getOaid(final Context cxt, boolean isDebug, final OnDeviceIdListener listener) {
        // A finished result is replayed after 100 ms without querying any source again.
        if (idInfo.complete) {
            logd("OAID 已获取, 直接(10ms)返回...");
            postDelayed(100, listener);
        } else if (isAndroid10Q29()) {
            // If getCnOaId throws inside this timeout, the listener still receives whatever idInfo
            // holds, with complete possibly false.
            final Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    try {
                        logd("OAID 回调超时, 使用替代方案...");
                        getCnOaId(cxt, listener);
                    } catch (Throwable ex) {
                        loge("OAID 回调超时错误...", ex);
                        postDelayed(0, listener);
                    }
                }
            };
            // The callback's else-if reads oaidStateCode, which holds this call's return only
            // after InitSdk returns; a callback run inside InitSdk sees the earlier value, begin
            // on the first request.
            oaidStateCode = com.bun.miitmdid.core.MdidSdkCore.InitSdk(cxt, isDebug, new com.bun.miitmdid.interfaces.IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    // Only a positive answer whose supplier also reports support is taken;
                    // fromSupplier then copies complete, OAID, VAID and AAID.
                    if (isSupport && idSupplier != null && idSupplier.isSupported()) {
                        handler.removeCallbacks(timeout);
                        idInfo.plan = "OAID";
                        idInfo.fromSupplier(idSupplier);
                        postDelayed(0, listener);
                        logd("OAID.1\n%s", idInfo.toString());
                    } else if (oaidStateCode == StateCode.resultDelay) {
                        handler.removeCallbacks(timeout);
                        logd("OAID 回调不支持, 使用替代方案...");
                        getCnOaId(cxt, listener);
                    }
                }
            });
            // If the MIIT SDK stays silent for 2 s, the timeout falls back to getCnOaId; a
            // supported or a delayed unsupported callback removes it first.
            handler.postDelayed(timeout, 2000L);
            // Any other code means no callback is awaited, so the timeout is withdrawn and the
            // chain moves straight to getCnOaId; for example manufacturerNoSupport logs as 不支持的厂商.
            if (oaidStateCode == StateCode.resultDelay) {
                logd("OAID 获取中, 等待回调...");
            } else {
                logd("OAID 获取异常(%s), 使用替代方案...", getState(oaidStateCode));
                handler.removeCallbacks(timeout);
                getCnOaId(cxt, listener);
            }
        } else {
            logd("Android版本不支持, 使用替代方案...");
            getCnOaId(cxt, listener);
        }
        // The answer always arrives later through the listener, so every path reports resultDelay.
        return StateCode.resultDelay;
    }

    //获取OAID
    private  int initSdk13(Context cxt, boolean isDebug, IIdentifierListener listener) {
        logd("OAID(13) 获取中...");
        int result;
        try {
            OnDeviceIdListener onDeviceIdListener = new OnDeviceIdListener(listener);
            result = getOaid(cxt, isDebug, onDeviceIdListener);
        } catch (Throwable e) {
            loge("OAID(13) 获取发生错误", e);
            // Throwables from the synchronous part are logged and reported as deviceNoSupport;
            // timeouts or deliveries already posted may still fire.
            result = StateCode.deviceNoSupport;
        }
        return result;
    }

    //获取OAID
    private int initSdk25(Context cxt, boolean isDebug, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        logd("OAID(25) 获取中...");
        int result;
        try {
            OnDeviceIdListener onDeviceIdListener = new OnDeviceIdListener(listener);
            result = getOaid(cxt, isDebug, onDeviceIdListener);
        } catch (Throwable e) {
            loge("OAID(25) 获取发生错误", e);
            result = StateCode.deviceNoSupport;
        }
        return result;
    }

    private String getState(int errDeviceCode) {
        switch (errDeviceCode) {
            case StateCode.begin:
                return "BEGIN";
            case StateCode.manufacturerNoSupport:
                return "不支持的厂商";
            case StateCode.deviceNoSupport:
                return "不支持的设备";
            case StateCode.loadConfigFile:
                return "加载配置错误";
            case StateCode.resultDelay:
                return "延迟回调结果";
            case StateCode.callError:
                return "反射调用错误";
        }
        return "UNKNOWN(" + errDeviceCode + ")";
    }

    private interface StateCode {
        int begin = 1008610;                    //开始
        int manufacturerNoSupport = 1008611;    //不支持的厂商
        int deviceNoSupport = 1008612;          //不支持的设备
        int loadConfigFile = 1008613;           //加载配置文件出错
        int resultDelay = 1008614;              //信息获取需要延迟，稍后会通过回调返回结果
        int callError = 1008615;                //反射调用接口错误
    }

    /**
     * Holds exactly one of the two caller listener types, chosen by the constructor used.
     */
    private class OnDeviceIdListener {
        private IIdentifierListener sdk13Listener;
        private com.bun.miitmdid.interfaces.IIdentifierListener sdk25Listener;

        private OnDeviceIdListener(IIdentifierListener listener) {
            sdk13Listener = listener;
        }

        private OnDeviceIdListener(com.bun.miitmdid.interfaces.IIdentifierListener listener) {
            sdk25Listener = listener;
        }

        // 获取OAID回调
        private void OnSupport(IdInformation idInfo) {
            // Support is always reported as true; whether an identifier was found is left to the
            // supplier's isSupported, which returns complete.
            if (sdk13Listener != null) {
                sdk13Listener.OnSupport(true, idInfo.as13Supplier());
            } else if (sdk25Listener != null) {
                sdk25Listener.OnSupport(true, idInfo.as25Supplier());
            } else {
                Log.d(tag, "OAID 返回无回调...");
            }
        }
    }

    /**
     * Implements both supplier interfaces so the same object, returned as this by both views, can
     * go to either listener type.
     */
    private static class IdInformation implements IdSupplier, com.bun.supplier.IdSupplier {
        private boolean complete = false;     // 是否已完成获取
        private String plan = "";         // 实现方案 (OAID, CNID, OTHER)
        private String OAID = "";
        private String VAID = "";
        private String AAID = "";
        private String IMEI = "";

        @Override
        public boolean isSupported() {
            // Reports that the chain finished, not OAID support, so an IMEI or pseudo ID fallback
            // also counts as supported.
            return complete;
        }

        @Override
        public String getOAID() {
            return OAID;
        }

        @Override
        public String getVAID() {
            return VAID;
        }

        @Override
        public String getAAID() {
            return AAID;
        }

        public IdInformation fromSupplier(IdSupplier idSupplier) {
            // Called only after the source said it is supported, so complete becomes true here;
            // plan and IMEI keep their values.
            complete = idSupplier.isSupported();
            OAID = idSupplier.getOAID();
            VAID = idSupplier.getVAID();
            AAID = idSupplier.getAAID();
            return this;
        }

        @Override
        public String toString() {
            return String.format("complete: %s\nPLAN: %s" +
                            "\nOAID: %s" +
                            "\nVAID: %s" +
                            "\nAAID: %s" +
                            "\nIMEI: %s",
                    complete, plan, getOAID(), getVAID(), getAAID(), IMEI);
        }

        public com.bun.supplier.IdSupplier as13Supplier() {
            return this;
        }

        public IdSupplier as25Supplier() {
            return this;
        }
    }

    /**
     * Enum singleton: the JVM builds the one MdidSdkCore when Instance is first initialized, so
     * concurrent first calls share one instance.
     */
    private enum Instance {
        INSTANCE;

        private MdidSdkCore instance;

        Instance() {
            instance = new MdidSdkCore();
        }
    }
}
