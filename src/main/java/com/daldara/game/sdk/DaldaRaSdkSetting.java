/*
 * A plain mutable holder for the values a game gives to SdkManager.initSDK, with a getter and
 * setter for each field and no checks. SdkManager copies the debug flag into SdkUrl.DEBUG during
 * initSDK. It also reads the floating status in showFloatingButton to choose between the SDK's own
 * floating window and the platform's.
 */
package com.daldara.game.sdk;

/**
 * 游戏接入时的设置。orientation：0 横屏，1 竖屏
 */
public class DaldaRaSdkSetting {
    private String appid;
    private String appkey;
    /**
     * Copied into SdkUrl.DEBUG when SdkManager.initSDK runs.
     */
    private boolean DEBUG;
    /**
     * 0 is landscape and 1 is portrait; other values are not checked here.
     */
    private int orientation;
    private int lockLoginChannelStatus;
    /**
     * In SdkManager.showFloatingButton, 1 selects the SDK's own floating window instead of the
     * platform SDK's.
     */
    private int lockFloatingCannelStatus;
    private boolean skipSplash;
    private int splashImgV;
    private int splashImgH;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public boolean isDEBUG() {
        return DEBUG;
    }

    public void setDEBUG(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getLockLoginChannelStatus() {
        return lockLoginChannelStatus;
    }

    public void setLockLoginChannelStatus(int lockLoginChannelStatus) {
        this.lockLoginChannelStatus = lockLoginChannelStatus;
    }

    public int getLockFloatingCannelStatus() {
        return lockFloatingCannelStatus;
    }

    public void setLockFloatingCannelStatus(int lockFloatingCannelStatus) {
        this.lockFloatingCannelStatus = lockFloatingCannelStatus;
    }

    public boolean isSkipSplash() {
        return skipSplash;
    }

    public void setSkipSplash(boolean skipSplash) {
        this.skipSplash = skipSplash;
    }

    public int getSplashImgV() {
        return splashImgV;
    }

    public void setSplashImgV(int splashImgV) {
        this.splashImgV = splashImgV;
    }

    public int getSplashImgH() {
        return splashImgH;
    }

    public void setSplashImgH(int splashImgH) {
        this.splashImgH = splashImgH;
    }
}
