/*
 * Starts a payment for the current SdkManager.payData by posting its order fields to the pay-init
 * endpoint. From the server's reply it either opens SDKActivity with a web pay URL or hands the
 * returned order number and amount to the injected IPlatformSdk. Results of a platform payment
 * come back through mPlatformCallBackListener and are turned into the codes passed to the SDK's
 * pay listener. One shared instance keeps the activity, pay-way code and optional PayWebView
 * between these steps, so setPlatformSdk must be called before platformPay for the platform path
 * to run.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.pay.PayWebView;

import java.util.HashMap;
import java.util.Map;

public class PlatformPay {

    private static PlatformPay mInstance;
    private DaldaRaSdkSetting mBoRanSdkSetting;
    private IPlatformSdk mPlatformSdk;
    private Activity mActivity;
    private String mPayWayCode;
    private PayWebView mPayWebView;
    /**
     * Creates the instance on first use; the second null check inside the lock stops a thread that
     * waited on the lock from building another one.
     */
    public static PlatformPay getInstance() {
        if (mInstance == null) {
            synchronized (PlatformPay.class) {
                if (mInstance == null) {
                    mInstance = new PlatformPay();
                }
            }
        }
        return mInstance;
    }

    public PlatformPay setPlatformSdk(IPlatformSdk platformSdk){
        mPlatformSdk = platformSdk;
        return this;
    }

    /**
     * The settings object is fetched once, when the shared instance is first built, and is later
     * passed to the platform SDK on every payment.
     */
    private PlatformPay() {
        mBoRanSdkSetting = SdkManager.defaultSDK().getBoRanSdkSetting();
    }

    /**
     * The activity is kept so the response handler can show the server's error message on it.
     */
    public void platformPay(Activity activity) {

        mActivity = activity;

        initPayChannel(activity);

    }

    private void initPayChannel(final Activity activity) {

        Map<String, String> params = new HashMap<String, String>();

        if(mPlatformSdk != null){
            // Without a platform SDK the fixed code "boRan" is sent instead.
            mPayWayCode = mPlatformSdk.getPayWayCode(activity);
        }else{
            mPayWayCode = "boRan";
        }
        params.put("money",  String.valueOf(SdkManager.payData.getMoney()));
        params.put("serverId", SdkManager.payData.getServerId());
        params.put("roleId", SdkManager.payData.getRoleId());
        // The sign is computed at this point, so it covers only money, serverId and roleId; the
        // fields put after it are sent but are not part of the signed map.
        params.put("sign", SdkUrl.getSign(params, "SIGN_KEY_PLACEHOLDER"));
        params.put("extInfo", SdkManager.payData.getExtInfo());
        params.put("roleName", SdkManager.payData.getRoleName());
        params.put("payWayCode", mPayWayCode);
        params.put("product", SdkManager.payData.getProductName());
        // This progress dialog is dismissed in onFinish below.
        Utils.getInstance().showProgress(activity, "加载中");

        TwitterRestClient.post(SdkUrl.getNewPayUrl(SdkUrl.PAY_INIT), new NewFetchSdkUrlParams(activity).fetchParams(params),
                new SdkAsyncHttpStandardResponseHandler() {

                    @Override
                    public void onFinish() {
                        Utils.getInstance().dissmissProgress();
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {

                        if (statusCode == 200) {

                            Map<String, Object> responseMap = new JsonObjectCoder().decode(new String(response), null);

                            int status = Integer.parseInt(responseMap.get("status").toString());

                            // Status 1 means the order was set up; any other status shows the
                            // server's msg as a toast and reports nothing to the pay listener.
                            if(status == 1){

                                int payMode = Integer.parseInt(responseMap.get("payMode").toString());
                                //波然支付

                                if(payMode == 1 || SdkManager.defaultSDK().getPlatformName().equals("yxchannelmain")){
                                    boRanPay(activity,responseMap.get("payUrl").toString());
                                }else{
                                    //平台SDK支付
                                    final Map<String, Object> orderDataMap = (Map<String, Object>)responseMap.get("orderInfo");//订单信息
                                    // The platform SDK call is posted to the UI thread instead of
                                    // running in the response callback.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Passing no PayWebView makes the callback use its
                                            // full status mapping, including cancel and failure.
                                            platFormSdkPay(activity,orderDataMap.get("orderNum").toString(), orderDataMap.get("orderMoney").toString(), null);
                                        }
                                    });

                                }

                            }else{
                                final String msg = responseMap.get("msg").toString();
                                Utils.getInstance().toast(mActivity,msg);
                            }

                        }else{
                            // A non-200 status reaching onSuccess is still reported as code 222,
                            // with the status in the message.
                            SdkManager.defaultSDK().getOnPayListener().callBack(222,"支付失败 pay mode 3（statusCode="+statusCode+"）");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers,
                                          byte[] response, Throwable e) {
                        // Network or server failure is reported as 222 with the status and
                        // exception text; the raw body, if any, goes to the tester log.
                        SdkManager.defaultSDK().getOnPayListener().callBack(222,"支付失败 pay mode 1（statusCode="+statusCode+"_error="+(e != null ? e.toString():"")+"）");
                        Utils.getInstance().showTesterLog("pay",response != null ? new String(response) : "");

                    }
                });
    }

    /**
     * 波然支付
     * @param activity
     * @param url
     */
    private void boRanPay(Activity activity, String url){
        // All pay fields plus the server's pay URL travel to SDKActivity as intent extras.
        Intent intent = new Intent(activity, SDKActivity.class);
        intent.putExtra("KEY_POSITION", 2);
        intent.putExtra("KEY_MONEY", SdkManager.payData.getMoney());
        intent.putExtra("KEY_PRDUCTNAME", SdkManager.payData.getProductName());
        intent.putExtra("KEY_EXTINFO", SdkManager.payData.getExtInfo());
        intent.putExtra("KEY_SERVERID", SdkManager.payData.getServerId());
        intent.putExtra("KEY_ROLEID", SdkManager.payData.getRoleId());
        intent.putExtra("KEY_ROLENAME", SdkManager.payData.getRoleName());
        intent.putExtra("KEY_PAY_URL", url);
        SDKActivity.start(activity, intent);
    }

    /**
     * 平台sdk返回的支付信息中包含了订单号和订单金额
     * @param activity
     * @param orderNum
     * @param orderMoney
     * @param payWebView
     */
    public void platFormSdkPay(Activity activity,String orderNum,String orderMoney,PayWebView payWebView){
        // If the amount string is not a number, Float.valueOf throws before the platform SDK is
        // reached.
        mPayWebView = payWebView;
        mActivity = activity;
        // The order number and amount are written into the shared payData first, because that same
        // object is handed to the platform SDK.
        SdkManager.payData.setBoRanOrderNum(orderNum);
        SdkManager.payData.setMoney(Float.valueOf(orderMoney));
        // With no platform SDK set, nothing more happens and the pay listener is never called.
        if(mPlatformSdk != null){
            mPlatformSdk.payPlatformSdk(activity,SdkManager.payData,mBoRanSdkSetting,mPlatformCallBackListener);
        }
    }

    /**
     * Maps platform status codes to pay-listener codes and ignores isUnpaidOrder. Without a web
     * view, 9 and 6 give 223, 7 gives 221 and any other code gives 222; for example status 4
     * reports 222 "支付失败".
     */
    private PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {
        @Override
        public void callBack(int statusCode, String extraMsg, boolean isUnpaidOrder) {
                    if(mPayWebView != null){
                        // only success and pending results are reported while the web pay page is open
                        switch (statusCode){
                            case 9:
                            case 6:
                                SdkManager.defaultSDK().getOnPayListener().callBack(223,extraMsg);
                                // The web pay page is closed only after a 9 or 6 result has been
                                // reported.
                                mPayWebView.close();
                                break;
                        }
                    }else{
                        switch (statusCode){
                            case 9:
                                SdkManager.defaultSDK().getOnPayListener().callBack(223,"支付完成，等待结果");
                                break;
                            case 6:
                                SdkManager.defaultSDK().getOnPayListener().callBack(223,extraMsg);
                                break;
                            case 7:
                                SdkManager.defaultSDK().getOnPayListener().callBack(221,"支付已取消");
                                break;
                            default:
                                SdkManager.defaultSDK().getOnPayListener().callBack(222,"支付失败");
                                break;
                        }
                    }

        }
    };


}
