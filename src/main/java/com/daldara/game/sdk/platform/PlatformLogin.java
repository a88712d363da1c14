/*
 * Logs a user in either through the SDK's own login screen or through an attached platform SDK,
 * whose account is then exchanged with the SDK server for a game login. platformLogin chooses the
 * route, and the platform's result arrives in mPlatformCallBackListener, which forwards a code 3
 * identity to platformLoginBoRan. That request's response is decoded and handed to LoginComplete,
 * optionally followed by tips and identity dialogs, and finished by doEnd. The caller's listener
 * receives 210 with the login message, 212 on cancel, or 211 with a reason on failure.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.task.liulian.LoginComplete;
import com.daldara.game.sdk.task.liulian.LoginData;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.BindIdentifyDialog;
import com.daldara.game.sdk.view.center.BindTipsDialog;

import java.util.HashMap;
import java.util.Map;

public class PlatformLogin {

    private Activity mActivity;
    private IPlatformSdk mPlatformSdk;
    private SDKCallBackListener mOnLoginListener;
    private DaldaRaSdkSetting mBoRanSdkSetting;
    private String mPlatform;

    private boolean isAdult = false;

    public PlatformLogin(Activity activity, DaldaRaSdkSetting boRanSdkSetting, IPlatformSdk platformSdk, SDKCallBackListener onLoginListener) {
        this.mActivity = activity;
        this.mBoRanSdkSetting = boRanSdkSetting;
        this.mPlatformSdk = platformSdk;
        // The platform name is captured once here and later prefixed to every platform openid sent
        // to the server.
        this.mPlatform = SdkManager.defaultSDK().getPlatformName();
        this.mOnLoginListener = onLoginListener;
    }

    public void platformLogin(boolean isLoginSimple) {
        // A lock login channel status of 1, or the platform name yxchannelmain, sends the user to
        // SDKActivity at KEY_POSITION 1, adding IS_LOGIN_SIMPLE only when requested; this class's
        // listener plays no part in that branch.
        if (SdkManager.defaultSDK().getBoRanSdkSetting().getLockLoginChannelStatus() == 1 || SdkManager.defaultSDK().getPlatformName().equals("yxchannelmain")) {
            Intent loginIntent = new Intent(mActivity, SDKActivity.class);
            loginIntent.putExtra("KEY_POSITION", 1);
            if (isLoginSimple) loginIntent.putExtra("IS_LOGIN_SIMPLE", true);
            SDKActivity.start(mActivity, loginIntent);

        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    platformLoginFinal();
                }
            });
        }
    }

    private void platformLoginFinal() {
        // Without a platform SDK nothing is started and the login listener receives no callback.
        if (mPlatformSdk != null) {
            mPlatformSdk.loginPlatformSdk(mActivity, mBoRanSdkSetting, mPlatformCallBackListener);
        }
    }

    private PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {
        @Override
        public void callBack(int code, String msg, boolean isLoading) {
            Log.e("PlatformLogin", "code: " + code + ", msg: " + msg);
            switch (code) {
                // Code 3 carries the platform openid, so platform abc with msg 123 becomes abc_123
                // before the server exchange.
                case 3:
                    msg = mPlatform + "_" + msg;
                    platformLoginBoRan(msg, isLoading);
                    break;

                case 4:
                    mOnLoginListener.callBack(212, "取消登录");
                    break;

                // Every code other than 3 and 4 is reported as code 211 with the platform's
                // message.
                default:
                    mOnLoginListener.callBack(211, msg);
                    break;
            }
        }
    };

    /**
     * 用平台账号登录 SDK 服务端
     *
     * @param msg 带平台名前缀的平台 openid
     */
    private void platformLoginBoRan(final String msg, final boolean isLoading) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("openId", msg);
        if (isLoading) {
            Utils.getInstance().showProgress(mActivity, "加载中");
        }
        TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_PLATFORM_LOGIN), new NewFetchSdkUrlParams(mActivity).fetchParams(requestParams), new SdkAsyncHttpStandardResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                Log.e("DaldaRa", "--> " + statusCode);
                // The body is decoded before the status check, and a null map or any non-200
                // status ends in the generic login-failed message.
                Map<String, Object> dataMap = new JsonObjectCoder().decode(new String(responseBody), null);

                if (statusCode == 200 && dataMap != null) {
                    int status = Integer.parseInt(dataMap.get("status").toString());

                    if (status == 1) {
                        MD5Decode md5Decode = new MD5Decode();
                        // The gameToken field goes through authcodeDecode before it is stored in
                        // LoginData.
                        String userToken = md5Decode.authcodeDecode(dataMap.get("gameToken").toString(), "YOUR_AUTHCODE_KEY");
                        Object isBindPhoneObj = dataMap.get("isBindPhone");
                        boolean isBindPhone = false;
                        if (isBindPhoneObj != null) {
                            // A missing isBindPhone leaves false; otherwise only a
                            // case-insensitive "true" string sets it.
                            isBindPhone = Boolean.parseBoolean(isBindPhoneObj.toString());
                        }
                        LoginData data = new LoginData(dataMap.get("userId").toString(),
                                dataMap.get("account").toString(),
                                userToken,
                                dataMap.get("gameName").toString(), isBindPhone);
                        // trumpetData is decoded again from its string form; its trumpetToken goes
                        // into the shared LoginDataContainer, while its openId and token go onto
                        // this login's LoginData.
                        Map<String, Object> trumpetDataMap = new JsonObjectCoder().decode(dataMap.get("trumpetData").toString(), null);
                        LoginDataContainer.getInstance().setTrumpetToken(trumpetDataMap.get("trumpetToken").toString());
                        data.setTrumpetOpenId(trumpetDataMap.get("openId").toString());
                        data.setTrumpetToken(trumpetDataMap.get("token").toString());
                        LoginComplete.getInstance().onCompletes(mActivity, data, true, new LoginComplete.OnHandleCompleteListener() {
                            // The msg passed here comes from LoginComplete, and that value, not
                            // the openid, is what doEnd hands to the caller.
                            @Override
                            public void onHandleComplete(String msg) {


                                if (dataMap.containsKey("dialogTips") && dataMap.get("dialogTips") != null) {
                                    Map<String, Object> dialogTipsMap = (Map<String, Object>) dataMap.get("dialogTips");
                                    boolean isCancelTips = Boolean.parseBoolean(dialogTipsMap.get("isCancelTips").toString());
                                    int type = Integer.parseInt(dialogTipsMap.get("type").toString());


                                    // When isCancelTips is true and the stored cookies say this
                                    // tips type is not to be shown, the dialog is skipped;
                                    // otherwise BindTipsDialog is shown and login finishes only
                                    // when it closes.
                                    if (isCancelTips && UserCookies.getInstance(mActivity).isNotShowTipsDialog(type)) {
                                        doEnd(dataMap, msg);
                                    } else {
                                        String dialogTipsMsg = dialogTipsMap.get("msg").toString();
                                        String btnText = dialogTipsMap.get("btnText").toString();
                                        String linkUrl = dialogTipsMap.get("linkUrl").toString();
                                        BindTipsDialog dialog = new BindTipsDialog(mActivity, type, dialogTipsMsg, btnText, linkUrl, isCancelTips, new BindTipsDialog.OnCloseListener() {
                                            @Override
                                            public void onCloseListener() {
                                                doEnd(dataMap, msg);
                                            }
                                        });
                                        dialog.show();
                                    }

                                } else {
                                    doEnd(dataMap, msg);
                                }
                            }
                        });

                    } else {
                        // A status other than 1 shows the server's msg as a toast and reports it
                        // with code 211.
                        String message = dataMap.get("msg").toString();
                        Utils.getInstance().toast(mActivity, message);
                        mOnLoginListener.callBack(211, message);
                    }
                } else {
                    Utils.getInstance().toast(mActivity, "登录失败");
                    mOnLoginListener.callBack(211, "登录失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                Utils.getInstance().toast(mActivity, "登录失败");
                mOnLoginListener.callBack(211, "登录失败");
            }

            @Override
            public void onFinish() {
                // The progress indicator is dismissed here only if it was shown at the start of
                // the request.
                if (isLoading) {
                    Utils.getInstance().dissmissProgress();
                }
            }
        });
    }

    private void doEnd(Map<String, Object> dataMap, String msg) {
        // The container is filled from the server response before the listener hears of the login.
        LoginDataContainer.getInstance().initData(dataMap);
        // showIdentify matches only when its string form is exactly "1"; the identity dialog's
        // callback then sends 210 whatever code it reports.
        if (dataMap.containsKey("showIdentify") && TextUtils.equals(String.valueOf(dataMap.get("showIdentify")), "1")) {
            new BindIdentifyDialog(mActivity, new PlatformCallBackListener() {
                @Override
                public void callBack(int code, String result, boolean isLoading) {
                    mOnLoginListener.callBack(210, msg);
                }
            }, false).show();
        } else {
            mOnLoginListener.callBack(210, msg);
        }
    }
}
