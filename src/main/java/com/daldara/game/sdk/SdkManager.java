/*
 * The single entry point the game calls. One shared instance holds the current Activity, the
 * platform SDK from AutoSdkPlugin, the settings and the game's listeners. The expected order is
 * onCreate, which reads the channel, picks the platform SDK and requests device ids, then initSDK,
 * then login and the other calls. Init and login results first pass through private listeners that
 * may show an update dialog, a bulletin or a trumpet login before the game's listener is called.
 * The lifecycle methods forward to the platform SDK's lifecycle when there is one.
 */
package com.daldara.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.autosdk.AutoSdkPlugin;
import com.daldara.game.sdk.bulletin.BulletinDialog;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.deviceid.IDHelper;
import com.daldara.game.sdk.deviceid.bean.IdInfo;
import com.daldara.game.sdk.deviceid.callback.OnDeviceIdListener;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformAdult;
import com.daldara.game.sdk.platform.PlatformInit;
import com.daldara.game.sdk.platform.PlatformLogin;
import com.daldara.game.sdk.platform.PlatformPay;
import com.daldara.game.sdk.platform.PlatformTrumpetLogin;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.ExitConfirmDialog;
import com.daldara.game.sdk.view.center.GameUpdateDialog;
import com.daldara.game.sdk.widget.floating.FloatingViewWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏调用 SDK 的统一入口
 */
public class SdkManager {

    public static final String DaldaRaSdkTag = "DaldaRaSdk";
    /**
     * 清单中渠道号的 meta-data 名
     */
    private static final String META_CHANNEL = "DALDARA_CHANNEL";

    /**
     * Static and set by pay before PlatformPay starts; each later pay call replaces it.
     */
    public static PayData payData;

    /**
     * Created on the first defaultSDK call and shared afterwards.
     */
    private static SdkManager sInstance;
    /**
     * Stays null if the manifest has no channel entry.
     */
    private static String sChannel;

    /**
     * Replaced by onCreate, initSDK and login; the result listeners below open their dialogs on
     * whichever activity was stored last.
     */
    private Activity mActivity;
    /**
     * Set only in onCreate. While it is null, the platform steps are skipped and exitGame, logout
     * and showFloatingButton use the SDK's own handling.
     */
    private IPlatformSdk mPlatformSdk;
    private DaldaRaSdkSetting mSdkSetting;
    /**
     * The game's init listener, reached only through mInitResultListener.
     */
    private SDKCallBackListener mOnInitListener;
    private SDKCallBackListener mOnLoginListener;
    private SDKCallBackListener mOnPayListener;
    private SDKCallBackListener mOnLogoutListener;
    private FloatingViewWindow mFloatingViewWindow;

    /**
     * synchronized so that two threads calling first at the same time still get one instance.
     */
    public static synchronized SdkManager defaultSDK() {
        if (sInstance == null) {
            sInstance = new SdkManager();
        }
        return sInstance;
    }

    /**
     * 渠道号，取自清单的 meta-data
     */
    public static String getChannel() {
        return sChannel;
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Only a present key overwrites sChannel; a numeric value such as 1001 is stored as
            // "1001".
            if (metaData != null && metaData.get(META_CHANNEL) != null) {
                sChannel = String.valueOf(metaData.get(META_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Must be set here, because initSDK, login, pay and every lifecycle forward read this
        // field.
        mPlatformSdk = AutoSdkPlugin.getInstance().getAutoPlatformSdk();
        // The listener hands each IdInfo given to onIdUpdated to Utils.setInformation.
        IDHelper.getInstance().setActivity(activity).setListener(new OnDeviceIdListener() {
            @Override
            public void onIdUpdated(IdInfo idInfo) {
                Utils.getInstance().setInformation(idInfo);
            }
        }).request();
        IPlatformSdkLifecycle lifecycle = getLifecycle();
        if (lifecycle != null) {
            // The platform SDK sees the launching intent, as it would in Activity.onCreate.
            lifecycle.onCreate(activity, activity.getIntent());
        }
    }

    public void initSDK(final Activity activity, DaldaRaSdkSetting setting, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        if (listener == null) {
            // A null listener throws before any field is changed.
            throw new SDKCallbackListenerNullException("初始化回调不能为空");
        }
        mActivity = activity;
        mSdkSetting = setting;
        mOnInitListener = listener;
        // Set before PlatformInit is created, so the flag is already in place when platform init
        // starts.
        SdkUrl.DEBUG = setting.isDEBUG();
        // When PlatformInit reports completion, the platform SDK, if any, runs its own init with
        // the stored settings. The init result reaches the game through getOnInitListener, not
        // through this callback.
        new PlatformInit(activity, setting, mPlatformSdk).initPlatform(new PlatformInit.OnLiuLianInitCompleteListener() {
            @Override
            public void onLiuLianInitComplete() {
                if (mPlatformSdk != null) {
                    mPlatformSdk.onLiuLianInitComplete(activity, mSdkSetting);
                }
            }
        });
    }

    public void login(Activity activity, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        if (listener == null) {
            throw new SDKCallbackListenerNullException("登录回调不能为空");
        }
        mActivity = activity;
        mOnLoginListener = listener;
        // Passes mLoginCompleteListener instead of the game's listener, so a 210 result goes
        // through the bulletin and trumpet steps first. mSdkSetting is still null if initSDK has
        // not run.
        new PlatformLogin(activity, mSdkSetting, mPlatformSdk, mLoginCompleteListener).platformLogin(false);
    }

    public void pay(Activity activity, PayData data, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        if (listener == null) {
            throw new SDKCallbackListenerNullException("支付回调不能为空");
        }
        // Stored statically before the pay flow starts.
        payData = data;
        mOnPayListener = listener;
        PlatformPay.getInstance().setPlatformSdk(mPlatformSdk).platformPay(activity);
    }

    /**
     * 角色上报：渠道 SDK 与服务端各报一次，回调得到服务端的 status 与应答
     */
    public void reportGameRole(Activity activity, GameRoleInfo roleInfo, final SDKCallBackListener listener) {
        // The platform report is made first and not waited on; the server report below is sent
        // regardless.
        if (mPlatformSdk != null) {
            mPlatformSdk.commitGameRole(activity, roleInfo);
        }
        Map<String, String> params = new HashMap<String, String>();
        // Null fields from roleInfo are sent as "" by TwitterRestClient.post.
        params.put("serverId", roleInfo.getServerId());
        params.put("serverName", roleInfo.getServerName());
        params.put("roleId", roleInfo.getRoleId());
        params.put("roleName", roleInfo.getRoleName());
        params.put("roleLevel", roleInfo.getRoleLevel());
        params.put("roleCTime", String.valueOf(roleInfo.getRoleCTime()));
        params.put("balance", String.valueOf(roleInfo.getBalance()));
        params.put("roleVip", roleInfo.getRoleVip());
        params.put("partyName", roleInfo.getPartyName());
        params.put("uploadType", String.valueOf(roleInfo.getUploadType()));
        TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_GAME_ROLE), new NewFetchSdkUrlParams(activity).fetchParams(params), new SdkAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String body = new String(responseBody);
                Map<String, Object> result = new JsonObjectCoder().decode(body, null);
                // Body {"status":1} passes "1" to Utils.fmtInt; a body that is not a JSON object
                // leaves result null, so status is 0. A missing key passes the text "null".
                int status = result == null ? 0 : Utils.fmtInt(String.valueOf(result.get("status")));
                if (listener != null) {
                    listener.callBack(status, body);
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                if (listener != null) {
                    // Every failure, including no reply at all (statusCode 0), reports code 0 with
                    // the HTTP status in the message.
                    listener.callBack(0, "角色上报失败（statusCode=" + statusCode + "）");
                }
            }
        });
    }

    public boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener listener) {
        if (mPlatformSdk != null) {
            // The platform SDK decides how exit works and what is returned.
            return mPlatformSdk.exitGame(activity, keyCode, event, listener);
        }
        // Without a platform SDK, the SDK's own confirm dialog is shown and true is returned.
        new ExitConfirmDialog(activity, listener).show();
        return true;
    }

    public void setOnLogoutListener(SDKCallBackListener listener) {
        // Stored even when a platform SDK exists, so getOnLogoutListener and the fallback in
        // logout can still reach it.
        mOnLogoutListener = listener;
        if (mPlatformSdk != null) {
            mPlatformSdk.setOnLogoutListener(listener);
        }
    }

    /**
     * 切换账号：先清除记住的登录；渠道 SDK 注销后由其事件回调 215，无渠道时直接回调 215
     */
    public void logout(Activity activity) {
        // Cleared before either branch, so the remembered login is gone on both paths.
        UserCookies.getInstance(activity).clearUserInfo();
        if (mPlatformSdk != null) {
            mPlatformSdk.logoutPlatformSDK(activity, null);
            // Returning here means 215 is not sent from this method when a platform SDK is
            // present.
            return;
        }
        if (mOnLogoutListener != null) {
            mOnLogoutListener.callBack(215, "注销");
        }
    }

    public void showFloatingButton(Activity activity) {
        // mSdkSetting is read without a null check, so initSDK must have run. With no platform
        // SDK, getPlatformName returns "yxchannelmain", so the SDK's own window is used.
        if (mSdkSetting.getLockFloatingCannelStatus() == 1 || getPlatformName().equals("yxchannelmain")) {
            // Until floating items have been loaded, nothing is shown.
            if (LoginDataContainer.getInstance().getFloatingItemList() == null) {
                return;
            }
            // Built once with the first activity passed and reused afterwards; each call refreshes
            // its items and shows it again.
            if (mFloatingViewWindow == null) {
                mFloatingViewWindow = new FloatingViewWindow(activity);
            }
            mFloatingViewWindow.refItemsData();
            mFloatingViewWindow.showFloatingView();
        } else if (mPlatformSdk != null) {
            mPlatformSdk.showFloatView(activity);
        }
    }

    public void checkAge(Activity activity, SDKCallBackListener listener) {
        // A new call binds PlatformAdult to this activity and the current platform SDK before
        // checking.
        PlatformAdult.getInstance(activity).setPlatformSdk(mPlatformSdk).checkAge(listener);
    }

    public DaldaRaSdkSetting getBoRanSdkSetting() {
        return mSdkSetting;
    }

    public String getPlatformName() {
        // Asks the platform SDK using the activity stored last, not one passed by the caller.
        return mPlatformSdk != null ? mPlatformSdk.getPlatformName(mActivity) : "yxchannelmain";
    }

    /**
     * 初始化结果经此转给游戏；强制更新时显示更新对话框而不回调 101
     */
    public SDKCallBackListener getOnInitListener() {
        // Hands out the wrapper, not the game's listener, so whoever calls it gets the update
        // check applied.
        return mInitResultListener;
    }

    /**
     * 游戏的登录回调
     */
    public SDKCallBackListener getOnLoginListener() {
        return mOnLoginListener;
    }

    /**
     * SDK 登录界面完成登录后回调此处：公告、小号选择之后再告知游戏
     */
    public SDKCallBackListener getLoginCompleteListener() {
        return mLoginCompleteListener;
    }

    public SDKCallBackListener getOnPayListener() {
        return mOnPayListener;
    }

    public SDKCallBackListener getOnLogoutListener() {
        return mOnLogoutListener;
    }

    private final SDKCallBackListener mInitResultListener = new SDKCallBackListener() {
        @Override
        public void callBack(int code, String msg) {
            InitDataContainer initData = InitDataContainer.getInstance();
            // All three are needed: code 101, the force-update flag and a non-empty URL. For
            // example, 101 with force update but an empty URL still reaches the game.
            if (code == 101 && initData.isForceUpdate() && !TextUtils.isEmpty(initData.getDownloadUrl())) {
                // The game's init listener is not called in this case.
                new GameUpdateDialog(mActivity, initData.getDownloadUrl(), true).show();
                return;
            }
            // mOnInitListener is null if initSDK has not run.
            mOnInitListener.callBack(code, msg);
        }
    };

    private final SDKCallBackListener mLoginCompleteListener = new SDKCallBackListener() {
        @Override
        public void callBack(final int code, final String msg) {
            // Any code other than 210 goes straight to the game unchanged.
            if (code != 210) {
                mOnLoginListener.callBack(code, msg);
                return;
            }
            String bulletinUrl = InitDataContainer.getInstance().getBulletinUrl();
            // With no bulletin URL, the dialog is skipped and the next step runs at once.
            if (TextUtils.isEmpty(bulletinUrl)) {
                afterBulletin(msg);
            } else {
                new BulletinDialog(mActivity, bulletinUrl, new BulletinDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        // The game receives 210 only after the bulletin is closed.
                        afterBulletin(msg);
                    }
                }).show();
            }
        }
    };

    private void afterBulletin(String msg) {
        // If closeTrumpet is true, the original message goes to the game as 210. Otherwise
        // PlatformTrumpetLogin takes over, and the game's listener is not called here.
        if (LoginDataContainer.getInstance().closeTrumpet()) {
            mOnLoginListener.callBack(210, msg);
        } else {
            new PlatformTrumpetLogin(mActivity).platformLogin();
        }
    }

    private IPlatformSdkLifecycle getLifecycle() {
        // Null when there is no platform SDK, so every lifecycle method below does nothing.
        return mPlatformSdk != null ? mPlatformSdk.getLifecycle() : null;
    }

    public void onStart(Activity activity) {
        // Each forward calls getLifecycle twice, asking the platform SDK both times.
        if (getLifecycle() != null) getLifecycle().onStart(activity);
    }

    public void onRestart(Activity activity) {
        if (getLifecycle() != null) getLifecycle().onRestart(activity);
    }

    public void onPause(Activity activity) {
        if (getLifecycle() != null) getLifecycle().onPause(activity);
    }

    public void onResume(Activity activity) {
        if (getLifecycle() != null) getLifecycle().onResume(activity);
    }

    public void onStop(Activity activity) {
        if (getLifecycle() != null) getLifecycle().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        if (getLifecycle() != null) getLifecycle().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (getLifecycle() != null) getLifecycle().onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (getLifecycle() != null) getLifecycle().onActivityResult(activity, requestCode, resultCode, data);
    }
}
