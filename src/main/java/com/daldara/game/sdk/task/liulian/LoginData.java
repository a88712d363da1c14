/*
 * Holds one login's result. User id, account, token, game name and phone-bound flag are fixed at
 * construction, while a password and two trumpet values are set afterwards. LoginHomeDialog fills
 * it from the server reply and passes it to LoginComplete.
 */
package com.daldara.game.sdk.task.liulian;

/**
 * 一次登录的结果；password 仅 SDK 自有登录知道
 */
public class LoginData {
    private final String userId;
    private final String account;
    private final String userToken;
    private final String gameName;
    private final boolean isBindPhone;
    /**
     * The dialog sets one of three values here: the decoded remembered password, a generated
     * password, or an empty string for phone login.
     */
    private String password;
    /**
     * Set together with trumpetToken only when the reply carries decodable trumpetData; otherwise
     * both stay null.
     */
    private String trumpetOpenId;
    private String trumpetToken;

    public LoginData(String userId, String account, String userToken, String gameName, boolean isBindPhone) {
        this.userId = userId;
        this.account = account;
        this.userToken = userToken;
        this.gameName = gameName;
        this.isBindPhone = isBindPhone;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getGameName() {
        return gameName;
    }

    public boolean isBindPhone() {
        return isBindPhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTrumpetOpenId() {
        return trumpetOpenId;
    }

    public void setTrumpetOpenId(String trumpetOpenId) {
        this.trumpetOpenId = trumpetOpenId;
    }

    public String getTrumpetToken() {
        return trumpetToken;
    }

    public void setTrumpetToken(String trumpetToken) {
        this.trumpetToken = trumpetToken;
    }
}
