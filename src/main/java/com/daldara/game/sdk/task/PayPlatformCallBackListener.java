/*
 * Payment result callback; Alipay invokes it on the main thread.
 */
package com.daldara.game.sdk.task;

public interface PayPlatformCallBackListener {
    /**
     * @param status 1 成功，其它失败
     */
    void callBack(int status, String msg);
}
