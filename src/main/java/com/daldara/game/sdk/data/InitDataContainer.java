/*
 * Holds the server's init settings (URLs, titles, force-update and identity flags) in one
 * process-wide instance. initData copies them from a parsed UserInitRes, but only when a
 * stack-trace check finds the caller's class in the sdk or ads package; other callers leave the
 * values untouched. Until then the getters return null, false, or the field defaults.
 */
package com.daldara.game.sdk.data;

import android.text.TextUtils;

import com.daldara.game.sdk.data.bean.UserInitRes;

public class InitDataContainer {
    private String forgotPwdUrl;
    private String loginFbTips;//登录说明
    private String bulletinUrl;
    private String sdkTitle;//SDK登录页标题
    private String loginProtocolUrl;
    private String loginPolicyUrl;
    private String statementUrl;
    private String simulatorRegister;//模拟实名认证配置
    private String downloadUrl = null;//强制更新时下载地址
    private boolean forceIdentify = false;//强制实名认证
    private boolean forceUpdate = false;//是否强制更新进游戏
    private boolean isInitSuc = false;

    private static InitDataContainer mInstance;

    private InitDataContainer() {
    }

    /**
     * Double-checked lazy creation: the lock is taken only while the instance is still null.
     */
    public static InitDataContainer getInstance() {
        if (mInstance == null) {
            synchronized (InitDataContainer.class) {
                if (mInstance == null) {
                    mInstance = new InitDataContainer();
                }
            }
        }
        return mInstance;
    }

    public void initData(UserInitRes data) {
        // A rejected caller returns silently, so isInitSuc stays false and all fields keep their
        // previous values.
        if (!isSDKInvoke()) {
            return;
        }
        // Marks initialization as done; callers read this through isInitSuc().
        isInitSuc = true;
        forgotPwdUrl = data.getForgotPwdUrl();
        loginFbTips = data.getLoginFbTips();
        bulletinUrl = data.getBulletinUrl();
        sdkTitle = data.getSdkTitle();
        statementUrl = data.getStatementUrl();
        loginProtocolUrl = data.getLoginProtocolUrl();
        loginPolicyUrl = data.getLoginPolicyUrl();
        simulatorRegister = data.getSimulatorRegister();
        forceIdentify = data.isForceIdentify();
        forceUpdate = data.isForceUpdate();
        downloadUrl = data.getDownloadUrl();
    }

    public boolean isInitSuc() {
        return isInitSuc;
    }

    // 通过故意越界取得调用栈，判断调用者是否来自SDK内部
    public static boolean isSDKInvoke() {
        // Frame 0 of the caught exception's trace is isSDKInvoke, frame 1 is its caller (such as
        // initData), and frame 2 is the code that called that. Only frame 2's class name is
        // checked.
        StackTraceElement[] stackTrackTrace = null;
        try {
            int p[] = new int[2];
            int i = p[4];
        } catch (ArrayIndexOutOfBoundsException e) {
            stackTrackTrace = e.getStackTrace();
        }
        // A missing trace, a trace shorter than three frames or an empty class name all make the
        // check pass.
        if(stackTrackTrace!=null&&stackTrackTrace.length>=3) {
            String className = stackTrackTrace[2].getClassName();
            if (!TextUtils.isEmpty(className)){
                // Both the sdk and the ads package prefixes are accepted here.
                if (!className.startsWith("com.daldara.game.sdk")&&!className.startsWith("com.daldara.game.ads")){
                    return false;
                }
            }
        }
        return true;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public String getStatementUrl() {
        return statementUrl;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public String getLoginProtocolUrl() {
        return loginProtocolUrl;
    }

    public String getLoginPolicyUrl() {
        return loginPolicyUrl;
    }

    public String getSimulatorRegister() {
        return simulatorRegister;
    }

    public boolean isForceIdentify() {
        return forceIdentify;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
