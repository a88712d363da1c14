/*
 * Checks the user's age type, either by posting to the SDK server or by delegating to an attached
 * platform SDK, and reports the outcome to a caller's listener as a code plus a message. checkAge
 * picks the route: with no platform SDK set it queries the server, otherwise the platform SDK,
 * whose results return through mPlatformCallBackListener. A shared static instance holds the
 * activity, the JSON coder and the last listener, so setPlatformSdk has to run before checkAge
 * when the platform route is wanted.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.BindIdentifyDialog;

import java.util.HashMap;
import java.util.Map;

public class PlatformAdult {

    private Activity mActivity;
    private IPlatformSdk mPlatformSdk;

    private SDKCallBackListener mOnCheckAgeListener;

    private DaldaRaSdkSetting mBoRanSdkSetting;

    private static JsonObjectCoder jsonObjectCoder;

    private static PlatformAdult instance;

    private PlatformAdult(Activity activity) {
        this.mActivity = activity;
        jsonObjectCoder = new JsonObjectCoder();
        this.mBoRanSdkSetting = SdkManager.defaultSDK().getBoRanSdkSetting();
    }

    /**
     * Creates the instance on the first call; later calls return it unchanged and ignore their
     * activity argument, because the constructor always sets jsonObjectCoder.
     */
    public static synchronized PlatformAdult getInstance(Activity activity) {
        if (instance == null || jsonObjectCoder == null) {
            instance = new PlatformAdult(activity);
        }
        return instance;
    }

    public PlatformAdult setPlatformSdk(IPlatformSdk iPlatformSdk) {
        this.mPlatformSdk = iPlatformSdk;
        return this;
    }

    public void checkAge(SDKCallBackListener onCheckAgeListener) {
        // Without a network the caller gets code 232 at once, and the stored listener is left as
        // it was.
        if (!Utils.getInstance().hasConnectedNetwork(this.mActivity)) {
            if (onCheckAgeListener != null) {
                onCheckAgeListener.callBack(232, "网络连接异常");
            }
            return;
        }
        // Both response paths read this field only when results arrive, so a later checkAge call
        // sends any still-pending result to the newer listener.
        this.mOnCheckAgeListener = onCheckAgeListener;
        if (mPlatformSdk == null) {
            boRanCheck();
        } else {
            PlatformSdkCheck();
        }
    }


    /**
     * 向服务端查询用户年龄类型
     */
    private void boRanCheck() {
        HashMap<String, String> hashMap = new HashMap<>();
        NewFetchSdkUrlParams newFetchSdkUrlParams = new NewFetchSdkUrlParams(mActivity);
        TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_ADULT_CHECK_AGE), newFetchSdkUrlParams.fetchParams(hashMap), new SdkAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] result) {
                if (mOnCheckAgeListener == null) return;
                if (statusCode == 200) {
                    // A 200 response whose JSON has status 1 yields code 261 with a JSON string
                    // holding msg and ageType; for example, status 1 with ageType 2 passes ageType
                    // "2". Any other status forwards the server's msg with code 262, and an
                    // undecodable body or a non-200 status also gives 262 with a fixed message.
                    Map resultMap = jsonObjectCoder.decode(new String(result), null);
                    if (resultMap != null) {
                        if (Integer.parseInt(resultMap.get("status").toString()) == 1) {
                            Map<String, Object> dataMap = new HashMap<>();
                            dataMap.put("msg", "检测成功");
                            dataMap.put("ageType", resultMap.get("ageType").toString());
                            mOnCheckAgeListener.callBack(261, jsonObjectCoder.encode(dataMap, null));
                        } else {
                            mOnCheckAgeListener.callBack(262, resultMap.get("msg").toString());
                        }
                    } else {
                        mOnCheckAgeListener.callBack(262, "服务器异常，请联系游戏SDK技术(1)");
                    }
                } else {
                    mOnCheckAgeListener.callBack(262, "服务器异常，请联系游戏SDK技术(2)");
                }
            }
        });
    }


    private void PlatformSdkCheck() {
        if (mPlatformSdk != null) {
            mPlatformSdk.checkAge(mActivity, mBoRanSdkSetting, mPlatformCallBackListener);
        }
    }

    private void showIdentifyDialog() {
        BindIdentifyDialog dialog = new BindIdentifyDialog(mActivity, mPlatformCallBackListener);
        dialog.show();
    }

    private PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {
        @Override
        public void callBack(int code, String msg, boolean isLoading) {
            if (mOnCheckAgeListener == null) return;
            // Platform codes -10, 11 and 10 all produce the same 261 payload, with the platform's
            // msg used as ageType; any other code is ignored and the caller's listener is not
            // called.
            switch (code) {
                case -10:
                case 11:
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("msg", "检测成功");
                    dataMap.put("ageType", msg);
                    mOnCheckAgeListener.callBack(261, jsonObjectCoder.encode(dataMap, null));
                    break;
                case 10:
                    dataMap = new HashMap<>();
                    dataMap.put("msg", "检测成功");
                    dataMap.put("ageType", msg);
                    mOnCheckAgeListener.callBack(261, jsonObjectCoder.encode(dataMap, null));
                    break;
            }

        }
    };

}
