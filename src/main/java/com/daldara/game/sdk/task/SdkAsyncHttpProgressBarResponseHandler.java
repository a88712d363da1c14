/*
 * Response handler that needs only onSuccess from subclasses. Failure shows a fixed network-error
 * toast, and finish dismisses the progress shown through Utils.
 */
package com.daldara.game.sdk.task;

import android.app.Activity;

import com.daldara.game.sdk.util.Utils;

import java.util.Map;

/**
 * 请求结束时关闭 Utils 的网络菊花；失败时提示网络错误
 */
public abstract class SdkAsyncHttpProgressBarResponseHandler extends SdkAsyncHttpResponseHandler {

    /**
     * Activity used as the context for the failure toast.
     */
    private final Activity mActivity;

    public SdkAsyncHttpProgressBarResponseHandler(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
        Utils.getInstance().toast(mActivity, "网络错误，请稍后重试");
    }

    @Override
    public void onFinish() {
        Utils.getInstance().dissmissProgress();
    }
}
