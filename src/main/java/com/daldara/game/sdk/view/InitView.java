/*
 * Builds the splash view shown inside an SdkDialog during SDK start-up and runs the server
 * initialisation request behind it. The constructor first inflates the view and shows the cached
 * splash image, then checks appid, appkey and channel and, if they pass, posts the init request to
 * the UI thread. The response handler either marks the init as failed, reporting code 103 to the
 * SDK's init listener on most paths, or stores the login-channel and floating-button lock states,
 * saves splash URLs for the next launch, fills InitDataContainer and calls close. close dismisses
 * the dialog after two seconds and reports code 101.
 */
package com.daldara.game.sdk.view;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.common.volley.custom.ImageHelper;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.JsonDataParser;
import com.daldara.game.sdk.data.bean.UserInitRes;
import com.daldara.game.sdk.platform.PlatformInit;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

import java.util.HashMap;
import java.util.Map;

public class InitView {
    
    private Activity mActivity;
    private View mConvertMainView;
    private SdkDialog mSdkDialog;
    private boolean isXiaoMiOS = false;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Passed in by the caller and read only for splash selection; the other steps read the setting
     * held by SdkManager.defaultSDK().
     */
    private DaldaRaSdkSetting daldaraSdkSetting;
    /**
     * Set on each failure of the server request and never reset. The appid, appkey and channel
     * checks in getData report 103 without setting it.
     */
    private boolean isInitFail = false;
    private PlatformInit.OnLiuLianInitCompleteListener mOnLiuLianInitCompleteListener;

    public InitView(Activity activity, SdkDialog dialog, DaldaRaSdkSetting setting, PlatformInit.OnLiuLianInitCompleteListener listener) {
        this.mOnLiuLianInitCompleteListener = listener;
        this.mActivity = activity;
        this.mSdkDialog = dialog;
        this.daldaraSdkSetting = setting;
        init();
        getData();
    }

    /**
     * Checks run in order: appid, appkey, channel. The first value for which isEntity returns true
     * reports 103 with its own message and stops, so no request is sent.
     */
    private void getData() {
        if (Utils.getInstance().isEntity(SdkManager.defaultSDK().getBoRanSdkSetting().getAppid())) {
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "APPID未设置！");
            return;
        }

        if (Utils.getInstance().isEntity(SdkManager.defaultSDK().getBoRanSdkSetting().getAppkey())) {
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "APPKEY未设置！");
            return;
        }

        if (Utils.getInstance().isEntity(SdkManager.getChannel())) {
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "CHANNEL未设置！");
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getGameChannelStatus();
            }
        });
    }


    /**
     * Orientation 1 uses the splash URL stored under true and the setting's splash image V, or
     * br_init_logo_p when that is 0. Any other value uses the false slot and splash image H, or
     * br_init_logo_h. The stored URL is whatever an earlier successful init saved.
     */
    private void init() {
        mConvertMainView = View.inflate(mActivity, UtilResources.getLayoutId("br_init_view"), null);
        ImageView ivInitBg = (ImageView) mConvertMainView.findViewById(UtilResources.getId("br_initViewBackground"));
        String splashPicUrl = null;
        int placeHolderId = 0;
        if (daldaraSdkSetting.getOrientation() == 1) {
            splashPicUrl = UtilSharedPreferences.getInstance(mActivity).getSplashPicUrl(true);
            placeHolderId = daldaraSdkSetting.getSplashImgV() != 0 ? daldaraSdkSetting.getSplashImgV() : UtilResources.getDrawableId("br_init_logo_p");
        } else {
            splashPicUrl = UtilSharedPreferences.getInstance(mActivity).getSplashPicUrl(false);
            placeHolderId = daldaraSdkSetting.getSplashImgH() != 0 ? daldaraSdkSetting.getSplashImgH() : UtilResources.getDrawableId("br_init_logo_h");
        }

        ImageHelper.with(mActivity)
                .load(splashPicUrl)
                .placeholder(placeHolderId)
                .into(ivInitBg);
    }

    public View getMainView() {
        return mConvertMainView;
    }

    /**
     * Only channelCode is put into the map here; NewFetchSdkUrlParams wraps the map before it is
     * posted to the USER_INIT endpoint.
     */
    private void getGameChannelStatus() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelCode", SdkManager.getChannel());
        TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_INIT), new NewFetchSdkUrlParams(mActivity).fetchParams(params), new SdkAsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Map<String, String> headers,
                                  byte[] responseBody, Throwable error) {
                // The error text is added only when an error object is present, giving " _ "
                // followed by its message.
                String message = error != null ? " _ " + error.getMessage() : "";
                Toast.makeText(mActivity, "游戏SDK初始化失败失败 statusCode(1) = " + statusCode + message, Toast.LENGTH_LONG).show();
                isInitFail = true;
                SdkManager.defaultSDK().getOnInitListener().callBack(103, "游戏SDK初始化失败");
                if (error != null) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers,
                                  byte[] responseBody) {
                // A missing SDK setting sets the failure flag and shows a toast only; unlike the
                // other failures, the init listener is not called here.
                if (SdkManager.defaultSDK().getBoRanSdkSetting() == null) {
                    isInitFail = true;
                    Toast.makeText(mActivity, "游戏SDK初始化失败失败 DaldaraSdkSetting is null", Toast.LENGTH_LONG).show();
                    return;
                }
                // Any status other than 200 falls through to the else branch and counts as a
                // failure, even though it arrived through onSuccess.
                if (statusCode == 200) {
                    UserInitRes userInitRes = JsonDataParser.userInitInfoParser(new String(responseBody));
                    Log.d("InitView", "...");
                    // Unparsable or empty bodies come back as null; the raw body is put in the
                    // toast.
                    if (userInitRes == null) {
                        isInitFail = true;
                        Toast.makeText(mActivity, "游戏SDK初始化失败失败 userInitRes is null " + new String(responseBody), Toast.LENGTH_LONG).show();
                        SdkManager.defaultSDK().getOnInitListener().callBack(103, "userInitRes is null");
                        return;
                    }

                    Log.d("InitView", userInitRes.toString());

                    if (!userInitRes.isSuccess()) {
                        isInitFail = true;
                        Toast.makeText(mActivity, "游戏SDK初始化失败失败 isSuccess = false", Toast.LENGTH_LONG).show();
                        SdkManager.defaultSDK().getOnInitListener().callBack(103, userInitRes.getMsg());
                        return;
                    }

                    // Any value other than 2 sets status 1, and a toast is shown unless the
                    // platform name is exactly yxchannelmain.
                    if (userInitRes.getLoginMode() == 2) { //锁定渠道
                        SdkManager.defaultSDK().getBoRanSdkSetting().setLockLoginChannelStatus(2);
                    } else {
                        String platformName = SdkManager.defaultSDK().getPlatformName();
                        if(!TextUtils.equals(platformName, "yxchannelmain")) {
                            Toast.makeText(mActivity, "渠道未收录(" + platformName + ")", Toast.LENGTH_SHORT).show();
                        }
                        SdkManager.defaultSDK().getBoRanSdkSetting().setLockLoginChannelStatus(1);
                    }

                    // As with the login mode, only 2 gives lock status 2 and every other value
                    // gives 1.
                    if (userInitRes.getFloatingMode() == 2) { //锁定悬浮按钮
                        SdkManager.defaultSDK().getBoRanSdkSetting().setLockFloatingCannelStatus(2);
                    } else {
                        SdkManager.defaultSDK().getBoRanSdkSetting().setLockFloatingCannelStatus(1);
                    }



                    // The URLs are saved for the next launch, because init has already drawn the
                    // stored one. A non-empty URL is stored and pre-downloaded; an empty one
                    // overwrites the stored slot with "".
                    String picUrlV = userInitRes.getSplash_p();
                    if (!TextUtils.isEmpty(picUrlV)) {
                        UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(true, picUrlV);
                        ImageHelper.with(mActivity).load(picUrlV).download();
                    } else {
                        UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(true, "");
                    }
                    String picUrlH = userInitRes.getSplash_h();
                    if (!TextUtils.isEmpty(picUrlH)) {
                        UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(false, picUrlH);
                        ImageHelper.with(mActivity).load(picUrlH).download();
                    } else {
                        UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(false, "");
                    }

                    // Init data is stored before close is scheduled, so the listeners called after
                    // the delay can read it.
                    InitDataContainer.getInstance().initData(userInitRes);
                    close();
                } else {
                    isInitFail = true;
                    Toast.makeText(mActivity, "游戏SDK初始化失败失败 statusCode(2) = " + statusCode, Toast.LENGTH_LONG).show();
                    SdkManager.defaultSDK().getOnInitListener().callBack(103, "游戏SDKSDK初始化失败");
                }
            }
        });

    }

    /**
     * The Handler is bound to the calling thread's looper. After 2000 ms it dismisses the dialog,
     * notifies the completion listener if one is set and reports 101. XiaomiNotifyView's close
     * button also calls it.
     */
    public void close() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSdkDialog.dismiss();
                if(mOnLiuLianInitCompleteListener != null) {
                    mOnLiuLianInitCompleteListener.onLiuLianInitComplete();
                }
                SdkManager.defaultSDK().getOnInitListener().callBack(101, "游戏SDK初始化成功");
            }
        }, 2000);
    }


    public boolean isInitFail() {
        return isInitFail;
    }
}
