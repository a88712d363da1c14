/*
 * Re-declares onFailure and onFinish as abstract, so subclasses must write all three callbacks and
 * cannot inherit the empty defaults.
 */
package com.daldara.game.sdk.task;

import java.util.Map;

/**
 * 调用方须自行处理成功、失败与结束
 */
public abstract class SdkAsyncHttpStandardResponseHandler extends SdkAsyncHttpResponseHandler {

    @Override
    public abstract void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error);

    @Override
    public abstract void onFinish();
}
