/*
 * Process-wide singleton over a private SharedPreferences file holding the remembered account, the
 * encoded password, two flags and per-type tip suppression. Writes use apply, so the disk write is
 * asynchronous while later reads already see the new values.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 本设备记住的登录（密码为 MD5Encode.authEncode 以设备 id 编码后的文本）
 */
public class UserCookies {

    private static UserCookies sInstance;
    private final SharedPreferences mSp;

    private UserCookies(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("daldara_user_cookies", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot each create an instance. The application context is
     * kept rather than the passed Activity.
     */
    public static synchronized UserCookies getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserCookies(context);
        }
        return sInstance;
    }

    public void saveUserInfo(String account, String password, boolean needBindPhone, boolean needPlugin) {
        mSp.edit().putString("account", account)
                .putString("password", password)
                .putBoolean("need_bind_phone", needBindPhone)
                .putBoolean("need_plugin", needPlugin)
                .apply();
    }

    public String getAccount() {
        return mSp.getString("account", "");
    }

    public String getPassword() {
        return mSp.getString("password", "");
    }

    /**
     * Both the account and the password must be non-empty.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getAccount()) && !TextUtils.isEmpty(getPassword());
    }

    public void pwdChange(String password) {
        mSp.edit().putString("password", password).apply();
    }

    /**
     * Removes the login keys but keeps the not_show_tips_ entries, so tip choices survive a
     * logout.
     */
    public void clearUserInfo() {
        mSp.edit().remove("account").remove("password").remove("need_bind_phone").remove("need_plugin").apply();
    }

    /**
     * Keyed per type, so type 2 reads not_show_tips_2; it is false when unset.
     */
    public boolean isNotShowTipsDialog(int type) {
        return mSp.getBoolean("not_show_tips_" + type, false);
    }

    public void setNotShowTipsDialog(int type, boolean notShow) {
        mSp.edit().putBoolean("not_show_tips_" + type, notShow).apply();
    }
}
