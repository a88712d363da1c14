/*
 * Adapts the game's platform-SDK interface to the GPApi SDK obtained from GPApiFactory. Each
 * request method stores the activity and the caller's listener in fields, builds the platform's
 * request object and hands it to GPApi together with one of the observer fields. When GPApi
 * answers, that observer checks the result code and routes to a private helper, which reports a
 * numeric code and message through the stored listener. initPlatformSdk must run first, because it
 * registers the inner-event observer and creates the lifecycle object. Platform logout events
 * reach the game only through the listener given to setOnLogoutListener.
 */
package com.daldara.game.sdk.platform.guopanyouxi;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class GuoPanYouXiSdkImpl implements IPlatformSdk {
    //日志TAG
    public static final String TAG = "果盘游戏_sdk";

    /**
     * Every request method overwrites this, so it holds the activity of the latest call.
     */
    private Activity mActivity;
    //======Sdk回调监听=====
    private GuoPanYouXiLifecycleImpl mPlatformLifecycleImpl;
    /**
     * Each listener field keeps only the latest caller's listener. A new request of the same kind
     * replaces it, so a late result from an earlier request goes to the newer listener.
     */
    private PlatformCallBackListener mInitPlatformCallBackListener;
    private PlatformCallBackListener mLoginPlatformCallBackListener;
    private PlatformCallBackListener mPayPlatformCallBackListener;
    private PlatformCallBackListener mRealNamePlatformCallBackListener;
    private SDKCallBackListener mOnExitGameListener;
    /**
     * No request method sets this; only setOnLogoutListener does. onLogout calls it for both
     * platform logout and account-switch events.
     */
    private SDKCallBackListener mLogOutPlatformCallBackListener;

    /**
     * 初始化sdk
     */
    @Override
    public void initPlatformSdk(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting,
                                PlatformCallBackListener callBackListener) {
        Log.e(TAG, "initPlatformSdk...start...");
        //保存上下文
        mActivity = activity;
        //保存回调接口对象，回调用
        mInitPlatformCallBackListener = callBackListener;
        //初始化配置
        GuoPanYouXiData.initData(activity);

        // The inner-event observer is registered before initSdk, so logout and account-switch
        // events raised by the platform are routed to onLogout.
        GPApiFactory.getGPApi().setSDKInnerEventObserver(eventListener);
        // The result arrives later in initListener, which reports through
        // mInitPlatformCallBackListener. appId and appKey must already have been loaded by
        // GuoPanYouXiData.initData.
        GPApiFactory.getGPApi().initSdk(activity, GuoPanYouXiData.appId, GuoPanYouXiData.appKey, initListener);
        //activity生命周期相关实现
        mPlatformLifecycleImpl = new GuoPanYouXiLifecycleImpl(mActivity);
        Log.e(TAG, "initPlatformSdk...end...");
    }

    /**
     * 登陆平台
     */
    @Override
    public void loginPlatformSdk(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting,
                                 PlatformCallBackListener callBackListener) {
        // Login uses the activity's base context, and the result comes back through loginListener.
        // The user id is read from GPApi only after a zero error code.
        Log.e(TAG, "loginPlatformSdk...start...");
        //保存上下文，回调用
        mActivity = activity;
        //保存回调接口对象，回调用
        mLoginPlatformCallBackListener = callBackListener;
        //进行登录
        GPApiFactory.getGPApi().login(activity.getBaseContext(), loginListener);
        Log.e(TAG, "loginPlatformSdk...end...");
    }

    /**
     * 切换账号
     */
    @Override
    public void logoutPlatformSDK(Activity activity, PlatformCallBackListener platformCallBackListener) {
        // The passed listener is not kept. The outcome arrives only as an inner event through
        // eventListener, which reports to the listener given to setOnLogoutListener.
        Log.e(TAG, "logoutPlatformSDK...start...");
        //保存上下文，回调用
        mActivity = activity;
        //切换账号
        GPApiFactory.getGPApi().logout();
        //状态回调在 eventListener 中
        Log.e(TAG, "logoutPlatformSDK...end...");
    }

    /**
     * 进行平台支付
     */
    @Override
    public void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting daldaRaSdkSetting,
                               PlatformCallBackListener callBackListener) {
        Log.e(TAG, "payPlatformSdk...start...");
        //保存上下文，回调用
        mActivity = activity;
        //保存回调接口对象，回调用
        mPayPlatformCallBackListener = callBackListener;
        //发起支付
        int count = Math.max(1, payData.getProductCount());//商品数量，防止为0

        // count is the product count raised to at least 1, so the unit-price division below never
        // divides by zero. Every string field goes through fmtNull, so missing values are sent as
        // "0".
        GPSDKGamePayment info = new GPSDKGamePayment();
        info.mItemName = fmtNull(payData.getProductName());//支付道具名
        info.mPaymentDes = fmtNull(payData.getProductDec());//支付描述
        // The total amount is split into a unit price: money 600 with count 3 gives 200 per item.
        // The original price is set to the same value, so no discount is shown.
        info.mItemPrice = payData.getMoney() / count;//支付道具的单价
        info.mItemOrigPrice = info.mItemPrice;//打折前的原始价格
        info.mItemId = fmtNull(payData.getProductId());//支付道具的编号
        info.mItemCount = count;//本次支付道具的个数
        // The game's order number is sent twice, as the serial number and again as the reserved
        // pass-through field on the next lines.
        info.mSerialNumber = fmtNull(payData.getBoRanOrderNum());//游戏订单号
        info.mCurrentActivity = activity; //当前的activity
        info.mReserved = fmtNull(payData.getBoRanOrderNum());//透传的订单信息
        info.mPlayerId = fmtNull(payData.getRoleId());//游戏用户角色Id
        info.mPlayerNickName = fmtNull(payData.getRoleName());//游戏用户角色呢称
        info.mServerId = fmtNull(payData.getServerId());//游戏服务器Id
        info.mServerName = fmtNull(payData.getServerName());//游戏服务器名称
        info.mRate = 0;

        // The outcome is delivered to payListener, which reports success or failure to
        // mPayPlatformCallBackListener.
        GPApiFactory.getGPApi().buy(info, payListener);
        Log.e(TAG, "payPlatformSdk...end...");
    }

    /**
     * 上报游戏角色信息
     */
    @Override
    public void commitGameRole(Activity activity, GameRoleInfo gameRoleInfo) {
        Log.e(TAG, "commitGameRole...start...");
        //保存上下文，回调用
        mActivity = activity;
        //上报角色信息
        GPSDKPlayerInfo playerInfo = new GPSDKPlayerInfo();
        // All string fields are normalised by fmtNull, so a missing value becomes "0" rather than
        // null; the balance is copied unchanged.
        playerInfo.mGameLevel = fmtNull(gameRoleInfo.getRoleLevel());//角色对应的等级
        playerInfo.mPlayerId = fmtNull(gameRoleInfo.getRoleId());//角色ID
        playerInfo.mServerId = fmtNull(gameRoleInfo.getServerId());//游戏服务器Id
        playerInfo.mServerName = fmtNull(gameRoleInfo.getServerName());//游戏服务器名称
        playerInfo.mPartyName = fmtNull(gameRoleInfo.getPartyName());//角色所属帮派
        playerInfo.mGameVipLevel = fmtNull(gameRoleInfo.getRoleVip());//角色对应的vip等级
        playerInfo.mBalance = gameRoleInfo.getBalance();//角色对应的游戏余额
        playerInfo.mPlayerNickName = fmtNull(gameRoleInfo.getRoleName());//角色呢称
        // Upload type 2 maps to 100, 3 to 102 and 6 to 103. Any other value, including 1, maps to
        // 101.
        switch (gameRoleInfo.getUploadType()) {//上报类型映射为平台的事件类型
            case 2:
                playerInfo.mType = 100;
                break;
            case 3:
                playerInfo.mType = 102;
                break;
            case 6:
                playerInfo.mType = 103;
                break;
            default:
                playerInfo.mType = 101;
                break;
        }


        // The result reaches only roleListener, which logs it. The game gets no callback for a
        // role upload.
        GPApiFactory.getGPApi().uploadPlayerInfo(playerInfo, roleListener);
        Log.e(TAG, "commitGameRole...end...");
    }

    /**
     * 实名认证检查
     */
    @Override
    public void checkAge(final Activity activity, final DaldaRaSdkSetting daldaRaSdkSetting,
                         final PlatformCallBackListener callBackListener) {
        // No platform check is made. The listener is called back at once, on the caller's thread,
        // with fixed values, before this method returns.
        Log.e(TAG, "checkAge...start...");
        //保存回调接口对象，回调用
        mRealNamePlatformCallBackListener = callBackListener;

        //跳过实名认证
        mRealNamePlatformCallBackListener.callBack(10, "4", false);

        Log.e(TAG, "checkAge...end...");
    }

    /**
     * 退出游戏
     */
    @Override
    public boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener callBackListener) {
        // The key code and event are only logged. The platform exit is always requested and true
        // is returned at once; the game hears about the exit only later, through exitListener.
        Log.e(TAG, "exitGame...start..." + keyCode + ", " + event);
        //保存回调接口对象，回调用
        mOnExitGameListener = callBackListener;
        //直接调用平台退出
        GPApiFactory.getGPApi().exit(exitListener);
        return true;
    }

    /**
     * 设置平台退出（切换帐号）监听接口
     */
    @Override
    public void setOnLogoutListener(SDKCallBackListener logoutListener) {
        // This must be set before the platform raises a logout or account-switch event, because
        // onLogout calls this field directly.
        mLogOutPlatformCallBackListener = logoutListener;//退出回调，游戏自行处理退出
    }

    /**
     * 显示悬浮球
     */
    @Override
    public void showFloatView(Activity activity) {
        Log.d(TAG, "显示悬浮球");
    }

    /**
     * 关闭悬浮球
     */
    @Override
    public void closeFloatView(Activity activity) {
        Log.d(TAG, "关闭悬浮球");
    }

    /**
     * 设置实名认证的回调，此平台未使用
     */
    @Override
    public void setOnAuthenticationListener(SDKCallBackListener userType) {

    }

    /**
     * 获取平台实现生命循环接口实现类
     */
    @Override
    public IPlatformSdkLifecycle getLifecycle() {
        // Stays null until initPlatformSdk has run, since the lifecycle object is created only
        // there.
        return mPlatformLifecycleImpl;
    }

    /**
     * 获取支付方式简称
     *
     * @param activity 当前activity
     */
    @Override
    public String getPayWayCode(Activity activity) {
        // Uses the same prefix that getPlatformName returns, giving "brgp_sdk".
        return "brgp" + "_sdk";
    }

    /**
     * 获取平台名称
     */
    @Override
    public String getPlatformName(Activity activity) {
        return "brgp";
    }

    /**
     * 是否有扩展欢迎闪屏页
     *
     * @return false：无欢迎闪屏页，true：有欢迎闪屏页
     */
    @Override
    public boolean hasSplashPage() {
        return true;
    }

    @Override
    public void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting) {

    }

    /*================ sdk状态回调监听 =============*/

    /**
     * sdk 初始化结果回调监听
     */
    private IGPSDKInitObsv initListener = new IGPSDKInitObsv() {
        @Override
        public void onInitFinish(GPSDKInitResult gpsdkInitResult) {
            Log.e(TAG, "onInitFinish: " + gpsdkInitResult.mInitErrCode);
            // Error codes 0 and 3 both count as success; any other code reports failure through
            // onInitFailure.
            if (gpsdkInitResult.mInitErrCode != 0 && gpsdkInitResult.mInitErrCode != 3) {
                //sdk初始化失败
                onInitFailure();
            } else {
                //sdk初始化成功
                onInitSuccess();
            }
        }
    };

    /**
     * 玩家登录认证监听
     */
    private IGPUserObsv loginListener = new IGPUserObsv() {
        @Override
        public void onFinish(GPUserResult gpUserResult) {
            Log.e(TAG, "login.onFinish: " + gpUserResult.toString());
            // Only error code 0 is success. The uid is then read from GPApi and still checked by
            // isValidUid, which can turn it into a failure.
            if (gpUserResult.mErrCode == 0) {
                //登录成功
                onLoginSuccess(GPApiFactory.getGPApi().getLoginUin());
            } else {
                onLoginFailure();
            }
        }
    };

    /**
     * 角色信息上报监听
     */
    private IGPUploadPlayerInfoObsv roleListener = new IGPUploadPlayerInfoObsv() {
        @Override
        public void onUploadFinish(GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {
            Log.e(TAG, "pay.onUploadFinish: " + gpUploadPlayerInfoResult.mResultCode);
        }
    };

    /**
     * 平台内部事件监听
     */
    private IGPSDKInnerEventObserver eventListener = new IGPSDKInnerEventObserver() {
        @Override
        public void onSdkLogout() {
            Log.e(TAG, "onSdkLogout...");
            //退出登录
            onLogout();
        }

        // An account switch is reported to the game exactly like a logout, with the same code and
        // message.
        @Override
        public void onSdkSwitchAccount() {
            Log.e(TAG, "onSdkSwitchAccount...");
            //注销登录
            onLogout();
        }
    };

    /**
     * sdk 支付通知监听
     */
    private IGPPayObsv payListener = new IGPPayObsv() {
        @Override
        public void onPayFinish(GPPayResult gpPayResult) {
            Log.e(TAG, "onPayFinish: " + gpPayResult.toString());
            // Code 0 reports success; every other code is reported as a payment failure.
            if (gpPayResult.mErrCode == 0) {
                //支付成功
                onPayComplete(true);
            } else {
                onPayFailure();
            }
        }
    };

    /**
     * sdk 退出游戏回调
     */
    private IGPExitObsv exitListener = new IGPExitObsv() {
        @Override
        public void onExitFinish(GPExitResult gpExitResult) {
            Log.e(TAG, "onExitFinish: " + gpExitResult.toString());
            // Only result code 1 calls onExitSuccess. For any other code, the game's exit listener
            // is not called at all.
            if (gpExitResult.mResultCode == 1) {
                //退出游戏
                onExitSuccess(false);
            }
        }
    };

    /*====================回调结果处理================*/

    private void onInitSuccess() {
        // Both init helpers use the listener stored by initPlatformSdk.
        mInitPlatformCallBackListener.callBack(1, "SDK初始化成功", false);
    }

    private void onInitFailure() {
        mInitPlatformCallBackListener.callBack(2, "SDK初始化失败", false);
    }

    private void onLoginSuccess(String uid) {
        // The uid is sent as the message text with code 3 only when it is valid. An invalid uid
        // triggers the failure callback inside isValidUid, so either way exactly one callback is
        // made.
        if (isValidUid(uid)) {
            //登录成功
            mLoginPlatformCallBackListener.callBack(3, uid, false);
        }
    }

    private void onLoginFailure() {
        mLoginPlatformCallBackListener.callBack(5, "登录失败", false);
    }

    private void onPayComplete(boolean success) {
        if (success) {
            //支付成功
            mPayPlatformCallBackListener.callBack(6, "支付成功", false);
        } else {
            mPayPlatformCallBackListener.callBack(9, "支付成功", false);
        }
    }

    private void onPayCancel() {
        mPayPlatformCallBackListener.callBack(7, "支付取消", false);
    }

    private void onPayFailure() {
        mPayPlatformCallBackListener.callBack(8, "支付失败", false);
    }

    private void onLogout() {
        // Both platform logout and account switch end here with code 215.
        mLogOutPlatformCallBackListener.callBack(215, "注销成功");
    }

    private void onExitSuccess(boolean usePlatform) {
        // Code 241 is the default, and passing true selects 243; exitListener passes false.
        int code = 241;
        if (usePlatform) {
            code = 243;
        }
        mOnExitGameListener.callBack(code, "退出游戏");
    }

    private void showObject(Object o) {
        try {
            Map<String, String> json = new HashMap<>();

            for (Field f : o.getClass().getDeclaredFields()) {
                boolean accessible = f.isAccessible();
                try {
                    f.setAccessible(true);
                    String content = String.valueOf(f.get(o));
                    json.put(f.getName(), fmtNull(content));
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    f.setAccessible(accessible);
                }
            }

            Log.e(TAG, json.toString());

        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**
     * Empty input, or the literal "null" such as String.valueOf gives for null, becomes "0".
     * Anything else is trimmed, so a blank "  " becomes the empty string rather than "0".
     */
    private String fmtNull(String s) {
        if (TextUtils.isEmpty(s) || TextUtils.equals(s, "null")) {
            return "0";
        }
        return s.trim();
    }

    private int fmtInt(String s) {
        s = fmtNull(s);
        int i = 0;
        if (s.matches("\\d+")) {
            i = Integer.parseInt(s);
        }
        return i;
    }

    /**
     * This has a side effect: an empty or "null" uid calls onLoginFailure before returning false.
     */
    private boolean isValidUid(String s) {
        if (TextUtils.isEmpty(s) || TextUtils.equals(s, "null")) {
            onLoginFailure();
            return false;
        }
        return true;
    }
}
