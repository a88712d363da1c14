/*
 * Holds a server reply's code and message, both fixed at construction; callers test the outcome
 * through isSuccess, since the raw code has no getter.
 */
package com.daldara.game.sdk.data.bean;

/**
 * 服务端应答：code 为 1 表示成功
 */
public class BaseRes {
    private final int code;
    private final String msg;

    public BaseRes(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public String getMsg() {
        return msg;
    }
}
