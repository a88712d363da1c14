package com.daldara.game.sdk.view.center;

/**
 * 登录界面之间的切换：1 一键注册，2 手机注册，3 返回登录，4 账号注册
 */
public interface OnLoginTypeListener {
    /**
     * type is one of the four values listed above; no other value is given a meaning.
     */
    void onLoginClickListener(int type);
}
