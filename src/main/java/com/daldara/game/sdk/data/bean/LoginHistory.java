/*
 * Holds one remembered login: uid, account, password, a second value p2, game name and last login
 * time, all fixed at construction. Only historyId can change later. The constructor does not take
 * it, so it stays 0 until setHistoryId is called.
 */
package com.daldara.game.sdk.data.bean;

/**
 * login_history 表的一行
 */
public class LoginHistory {
    private int historyId;
    private String uid;
    private String account;
    private String password;
    private String p2;
    private String gameName;
    /**
     * Kept as a string; it is never parsed into a time type here.
     */
    private String lastLoginTime;

    public LoginHistory(String uid, String account, String password, String p2, String gameName, String lastLoginTime) {
        this.uid = uid;
        this.account = account;
        this.password = password;
        this.p2 = p2;
        this.gameName = gameName;
        this.lastLoginTime = lastLoginTime;
    }

    public int getHistoryId() {
        return historyId;
    }

    public void setHistoryId(int historyId) {
        this.historyId = historyId;
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getP2() {
        return p2;
    }

    public String getGameName() {
        return gameName;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }
}
