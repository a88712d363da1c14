/*
 * Base response handler: onSuccess must be written, while onFailure and onFinish do nothing unless
 * overridden.
 */
package com.daldara.game.sdk.task;

import java.util.Map;

/**
 * TwitterRestClient 的回调：成功或失败之后总会调用 onFinish，均在主线程
 */
public abstract class SdkAsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody);

    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
    }

    public void onFinish() {
    }
}
