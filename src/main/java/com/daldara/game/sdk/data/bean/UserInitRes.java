/*
 * Holds a result code and message, passed to BaseRes, plus a set of start-up settings: a display
 * name, two integer modes, splash image addresses, several page URLs, a title, tip text, and flags
 * for a forced identity check and a forced update with its download URL. Values are filled through
 * the setters after construction and read back through the getters, with no checks or links
 * between fields. The only conversion is in setForceIdentify, which turns a string code into a
 * boolean.
 */
package com.daldara.game.sdk.data.bean;

import android.text.TextUtils;

public class UserInitRes extends BaseRes{


    private String gameName;
    /**
     * Both integer modes are stored as given and stay at the int default 0 until their setters
     * run; nothing here maps the numbers to behaviour.
     */
    private int loginMode;
    private int floatingMode;
    private String splash_p; // 竖版启动图片
    private String splash_h; // 横版启动图片
    private String forgotPwdUrl; // 登陆页忘记密码
    private String loginFbTips;
    private String bulletinUrl; // 公告
    private String sdkTitle;
    private String loginProtocolUrl;//登陆协议
    private String statementUrl;
    private String loginPolicyUrl;//登陆隐私协议
    /**
     * Kept as a raw string, whereas forceIdentify is reduced to a boolean when it is set.
     */
    private String simulatorRegister;

    /**
     * Starts false and only setForceIdentify changes it, so a result that never calls that setter
     * reads as not forced.
     */
    private boolean forceIdentify=false;


    //是否升级包
    private boolean isForceUpdate=false;
    /**
     * Stays null until setDownloadUrl runs, so readers should expect null when no update data was
     * supplied.
     */
    private String downloadUrl =null;

    /**
     * Every field other than code and msg keeps its default until a setter is called.
     */
    public UserInitRes(int code, String msg) {
        super(code, msg);
    }


    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public int getFloatingMode() {
        return floatingMode;
    }

    public void setFloatingMode(int floatingMode) {
        this.floatingMode = floatingMode;
    }

    public String getSplash_p() {
        return splash_p;
    }

    public void setSplash_p(String splash_p) {
        this.splash_p = splash_p;
    }

    public String getSplash_h() {
        return splash_h;
    }

    public void setSplash_h(String splash_h) {
        this.splash_h = splash_h;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public void setForgotPwdUrl(String forgotPwdUrl) {
        this.forgotPwdUrl = forgotPwdUrl;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    public void setLoginFbTips(String loginFbTips) {
        this.loginFbTips = loginFbTips;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public void setBulletinUrl(String bulletinUrl) {
        this.bulletinUrl = bulletinUrl;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public void setSdkTitle(String sdkTitle) {
        this.sdkTitle = sdkTitle;
    }

    public String getLoginProtocolUrl() {
        return loginProtocolUrl;
    }

    public void setLoginProtocolUrl(String loginProtocolUrl) {
        this.loginProtocolUrl = loginProtocolUrl;
    }

    public String getStatementUrl() {
        return statementUrl;
    }

    public void setStatementUrl(String statementUrl) {
        this.statementUrl = statementUrl;
    }

    public String getLoginPolicyUrl() {
        return loginPolicyUrl;
    }

    public void setLoginPolicyUrl(String loginPolicyUrl) {
        this.loginPolicyUrl = loginPolicyUrl;
    }

    public String getSimulatorRegister() {
        return simulatorRegister;
    }

    public void setSimulatorRegister(String simulatorRegister) {
        this.simulatorRegister = simulatorRegister;
    }

    /**
     * Takes the raw string code: TextUtils.equals makes the flag true only for exactly "2", so "2"
     * gives true while "1", "02" or null give false, and a null input does not throw.
     */
    public void setForceIdentify(String forceIdentify) {
        this.forceIdentify = TextUtils.equals(forceIdentify,"2");
    }

    public boolean isForceIdentify() {
        return forceIdentify;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        // forceIdentify, isForceUpdate and downloadUrl are left out, so log text built from this
        // does not show the update or identity flags.
        return "UserInitRes{" +
                "gameName='" + gameName + '\'' +
                ", loginMode=" + loginMode +
                ", floatingMode=" + floatingMode +
                ", splash_p='" + splash_p + '\'' +
                ", splash_h='" + splash_h + '\'' +
                ", forgotPwdUrl='" + forgotPwdUrl + '\'' +
                ", loginFbTips='" + loginFbTips + '\'' +
                ", bulletinUrl='" + bulletinUrl + '\'' +
                ", sdkTitle='" + sdkTitle + '\'' +
                ", loginProtocolUrl='" + loginProtocolUrl + '\'' +
                ", loginPolicyUrl='" + loginPolicyUrl + '\'' +
                ", statementUrl='" + statementUrl + '\'' +
                ", simulatorRegister='" + simulatorRegister + '\'' +
                '}';
    }
}
