/*
 * Contract for a channel plugin: init, login, logout, pay, role upload, age check, exit, float
 * view, listeners and lifecycle. Most actions report through PlatformCallBackListener with a code,
 * a message and a loading flag. exitGame and the logout and authentication listeners use
 * SDKCallBackListener instead.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;

/**
 * 渠道 SDK 插件（daldara_sdk_plugin_config.xml 指定的实现类）
 */
public interface IPlatformSdk {
    void initPlatformSdk(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting, PlatformCallBackListener callBackListener);

    void loginPlatformSdk(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting, PlatformCallBackListener callBackListener);

    void logoutPlatformSDK(Activity activity, PlatformCallBackListener platformCallBackListener);

    void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting daldaRaSdkSetting, PlatformCallBackListener callBackListener);

    void commitGameRole(Activity activity, GameRoleInfo gameRoleInfo);

    void checkAge(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting, PlatformCallBackListener callBackListener);

    boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener callBackListener);

    void setOnLogoutListener(SDKCallBackListener logoutListener);

    void showFloatView(Activity activity);

    void closeFloatView(Activity activity);

    void setOnAuthenticationListener(SDKCallBackListener userType);

    /**
     * The implementation returns its own lifecycle hooks, and the host forwards Activity events to
     * them.
     */
    IPlatformSdkLifecycle getLifecycle();

    String getPayWayCode(Activity activity);

    String getPlatformName(Activity activity);

    boolean hasSplashPage();

    void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting);
}
