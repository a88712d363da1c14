/*
 * Non-cancellable dialog whose single FrameLayout swaps one panel for another. The panels are auto
 * login, account login, phone registration, username registration and the later binding steps.
 * Every request goes through post, which checks the network, shows progress and decodes the JSON
 * reply; a success that carries a password leads to onLoginSuccess. That method builds a LoginData
 * and passes it to LoginComplete. When LoginComplete reports back, the tips, identity and
 * phone-binding steps run as a chain of Runnables, and each step starts the next. The chain ends
 * in finishLogin.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.task.liulian.LoginComplete;
import com.daldara.game.sdk.task.liulian.LoginData;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 自有登录首页：承载自动登录、账号登录与各注册面板，登录成功后依次处理提示、实名、绑定手机，再告知 SdkManager
 */
public class LoginHomeDialog extends SdkDialog implements OnLoginTypeListener,
        UserLoginView.OnLoginSuccessListener, UserNameRegisterView.OnLoginSuccessListener {

    /**
     * Key given to MD5Encode.authEncode for the password sent as userTemp.
     */
    private static final String AUTH_KEY = "YOUR_AUTH_KEY";

    private final Activity mActivity;
    /**
     * When true, the account login panel hides its three registration entries.
     */
    private final boolean isLoginSimple;
    /**
     * Holds one panel at a time; post also reads child 0 to tell whether the auto-login panel was
     * showing.
     */
    private final FrameLayout mContainer;
    /**
     * One coder is shared for decoding both the reply body and the nested trumpetData string.
     */
    private final JsonObjectCoder mJsonObjectCoder = new JsonObjectCoder();

    public LoginHomeDialog(Activity activity, boolean isNotAutoLogin, boolean isLoginSimple) {
        super(activity, UtilResources.getStyleId("br_dialog_login"));
        this.mActivity = activity;
        this.isLoginSimple = isLoginSimple;
        mContainer = new FrameLayout(activity);
        setContentView(mContainer);
        // Back presses and outside taps cannot close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Auto login needs isNotAutoLogin to be false and both a stored account and a stored
        // password. With isNotAutoLogin false but an empty stored password, the account login
        // panel shows instead.
        if (!isNotAutoLogin && UserCookies.getInstance(activity).isLogin()) {
            showPanel(new AutoLoginView(activity, new AutoLoginView.OnAutoLoginListener() {
                @Override
                public void onAutoLoginListener() {
                    autoLogin();
                }
            }, new AutoLoginView.OnSwitchAccountListener() {
                @Override
                public void onSwitchAccountListener() {
                    showUserLogin();
                }
            }));
        } else {
            showUserLogin();
        }
    }

    /**
     * Removing first keeps exactly one child, which the child-0 check in post relies on.
     */
    private void showPanel(View panel) {
        mContainer.removeAllViews();
        mContainer.addView(panel);
    }

    /**
     * 简易登录：只有账号登录，不显示各注册入口
     */
    private void showUserLogin() {
        // The dialog serves as both the login-type listener and the success listener for this
        // view.
        UserLoginView view = new UserLoginView(mActivity, this, this);
        if (isLoginSimple) {
            view.findViewById(UtilResources.getId("br_userQuickRegister")).setVisibility(View.GONE);
            view.findViewById(UtilResources.getId("br_userPhoneRegister")).setVisibility(View.GONE);
            view.findViewById(UtilResources.getId("br_userAccountRegister")).setVisibility(View.GONE);
        }
        showPanel(view);
    }

    /**
     * Type 1 registers at once, 2 opens phone registration, 3 returns to account login and 4 opens
     * username registration; any other value does nothing.
     */
    @Override
    public void onLoginClickListener(int type) {
        switch (type) {
            case 1:
                quickRegister();
                break;
            case 2:
                showPhoneRegister();
                break;
            case 3:
                showUserLogin();
                break;
            case 4:
                showPanel(new UserNameRegisterView(mActivity, this, this));
                break;
        }
    }

    /**
     * 用记住的账号密码登录
     */
    private void autoLogin() {
        UserCookies cookies = UserCookies.getInstance(mActivity);
        // The stored password is decoded with the device id as its key, then accountParams encodes
        // it again with AUTH_KEY before sending.
        final String password = new MD5Decode().authcodeDecode(cookies.getPassword(), Utils.getInstance().getDeviceId(mActivity));
        // A non-null password marks this as a login, so a successful reply goes to onLoginSuccess.
        post(SdkUrl.USER_LOGIN, accountParams(cookies.getAccount(), password), "正在登录", password);
    }

    /**
     * 一键注册：生成符合规则的账号与密码后注册
     */
    private void quickRegister() {
        SecureRandom random = new SecureRandom();
        // nextInt gives 0..89999999, so the account is "br" plus eight digits from 10000000 to
        // 99999999; nextInt 5 gives br10000005.
        final String account = "br" + (10000000 + random.nextInt(90000000));
        // The number ranges from 100000000 to 999999999 and is written in base 36 with six
        // characters; 100000000 becomes "1njchs".
        final String password = Long.toString(100000000L + random.nextInt(900000000), 36);
        // The generated account and password are shown in a toast before the request is sent; no
        // other code here displays them.
        Utils.getInstance().toast(mActivity, "账号：" + account + "  密码：" + password);
        // Only the encoded form is sent, while the plain password is kept for onLoginSuccess.
        post(SdkUrl.USER_LOGIN_USER_NAME, accountParams(account, password), "正在注册", password);
    }

    /**
     * 账号与编码后的密码，与账号登录、账号注册界面所发相同
     */
    private static Map<String, String> accountParams(String account, String password) {
        // The server receives the password only as userTemp, produced by authEncode.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", account);
        params.put("userTemp", new MD5Encode().authEncode(password, AUTH_KEY));
        return params;
    }

    /**
     * 手机注册：取验证码，再以手机号和验证码登录
     */
    private void showPhoneRegister() {
        View panel = View.inflate(mActivity, UtilResources.getLayoutId("br_bind_phone"), null);
        final EditText editPhone = (EditText) panel.findViewById(UtilResources.getId("br_verifyPhoneAccount"));
        final EditText editCode = (EditText) panel.findViewById(UtilResources.getId("br_verifyPhoneNumber"));
        panel.findViewById(UtilResources.getId("br_bindPhoneCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserLogin();
            }
        });
        Button btnRequest = (Button) panel.findViewById(UtilResources.getId("br_verifyPhoneRequest"));
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = editPhone.getText().toString();
                // An invalid number stops here, so no request is sent.
                if (!Utils.getInstance().formatPhone(mActivity, phone)) {
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                // A null password marks a code request, so a status-1 reply only shows a toast
                // that the code was sent.
                post(SdkUrl.USER_LOGIN_GET_PHONE, params, "正在获取验证码", null);
            }
        });
        panel.findViewById(UtilResources.getId("br_bindPhoneSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = editPhone.getText().toString();
                String code = editCode.getText().toString();
                if (!Utils.getInstance().formatPhone(mActivity, phone) || !Utils.getInstance().formatPhoneCode(mActivity, code)) {
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("phoneCode", code);
                // Empty rather than null, so success counts as a login; the LoginData password is
                // then empty.
                post(SdkUrl.USER_LOGIN_AUTH_PHONE, params, "正在登录", "");
            }
        });
        showPanel(panel);
    }

    /**
     * @param password 非 null 时成功即为登录成功
     */
    private void post(String path, Map<String, String> params, String progress, final String password) {
        // Returns before the progress is shown, so nothing is left open to dismiss.
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }
        Utils.getInstance().showProgress(mActivity, progress);
        // The handler's onFinish dismisses this progress after success or failure, and its
        // onFailure shows a network-error toast.
        TwitterRestClient.post(SdkUrl.getNewUserUrl(path), new NewFetchSdkUrlParams(mActivity).fetchParams(params), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                // A null decode result is handled the same way as a non-200 status below.
                Map<String, Object> result = mJsonObjectCoder.decode(new String(responseBody), null);
                if (statusCode != 200 || result == null) {
                    Utils.getInstance().toast(mActivity, "请求失败，请重试");
                } else if (Utils.fmtInt(String.valueOf(result.get("status"))) != 1) {
                    // Any status other than 1 shows the server's message; if the auto-login panel
                    // was showing, account login replaces it so the user can retry by hand.
                    Utils.getInstance().toast(mActivity, String.valueOf(result.get("msg")));
                    if (mContainer.getChildAt(0) instanceof AutoLoginView) {
                        showUserLogin();
                    }
                } else if (password != null) {
                    // Reached only for login or register calls, which all pass a non-null
                    // password.
                    onLoginSuccess(result, password);
                } else {
                    Utils.getInstance().toast(mActivity, "验证码已发送");
                }
            }
        });
    }

    @Override
    public void onLoginSuccess(final Map<String, Object> result, String password) {
        // gameToken is decoded with its own key, which differs from AUTH_KEY and the device id.
        String userToken = new MD5Decode().authcodeDecode(String.valueOf(result.get("gameToken")), "YOUR_AUTHCODE_KEY");
        // Missing fields become the text "null" through String.valueOf, not a Java null.
        // isBindPhone is true only for the text "true" in any letter case.
        LoginData data = new LoginData(String.valueOf(result.get("userId")), String.valueOf(result.get("account")),
                userToken, String.valueOf(result.get("gameName")), Boolean.parseBoolean(String.valueOf(result.get("isBindPhone"))));
        data.setPassword(password);
        // trumpetData arrives as a JSON string inside the reply and is decoded separately; if
        // decoding yields null, the trumpet fields stay unset.
        Map<String, Object> trumpetDataMap = mJsonObjectCoder.decode(String.valueOf(result.get("trumpetData")), null);
        if (trumpetDataMap != null) {
            // The trumpetToken value also goes to LoginDataContainer, while openId and token are
            // stored only in this LoginData.
            LoginDataContainer.getInstance().setTrumpetToken(String.valueOf(trumpetDataMap.get("trumpetToken")));
            data.setTrumpetOpenId(String.valueOf(trumpetDataMap.get("openId")));
            data.setTrumpetToken(String.valueOf(trumpetDataMap.get("token")));
        }
        // Copied into a final local so the nested callbacks can read it.
        final boolean isBindPhone = data.isBindPhone();
        // The steps start only after LoginComplete reports back. Each step gets the next as a
        // Runnable and must call it exactly once; calling it twice would run finishLogin twice.
        LoginComplete.getInstance().onCompletes(mActivity, data, false, new LoginComplete.OnHandleCompleteListener() {
            @Override
            public void onHandleComplete(final String json) {
                showTips(result, new Runnable() {
                    @Override
                    public void run() {
                        showIdentify(result, new Runnable() {
                            @Override
                            public void run() {
                                showBindPhone(result, isBindPhone, new Runnable() {
                                    @Override
                                    public void run() {
                                        finishLogin(result, json);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The step is skipped when dialogTips is absent or not a map. It is also skipped when the
     * server allows cancelling and the user has turned this type off. Otherwise the chain waits
     * for the tips dialog to close.
     */
    private void showTips(Map<String, Object> result, final Runnable next) {
        Object tips = result.get("dialogTips");
        if (!(tips instanceof Map)) {
            next.run();
            return;
        }
        Map<String, Object> tipsMap = (Map<String, Object>) tips;
        boolean isCancelTips = Boolean.parseBoolean(String.valueOf(tipsMap.get("isCancelTips")));
        int type = Utils.fmtInt(String.valueOf(tipsMap.get("type")));
        if (isCancelTips && UserCookies.getInstance(mActivity).isNotShowTipsDialog(type)) {
            next.run();
            return;
        }
        new BindTipsDialog(mActivity, type, String.valueOf(tipsMap.get("msg")), String.valueOf(tipsMap.get("btnText")),
                String.valueOf(tipsMap.get("linkUrl")), isCancelTips, new BindTipsDialog.OnCloseListener() {
            @Override
            public void onCloseListener() {
                next.run();
            }
        }).show();
    }

    private void showIdentify(Map<String, Object> result, final Runnable next) {
        // Only the text "1" shows the identity panel; the result sign is ignored, and the chain
        // continues either way.
        if (!TextUtils.equals(String.valueOf(result.get("showIdentify")), "1")) {
            next.run();
            return;
        }
        // Passes userToken from the raw reply, not the decoded gameToken held in LoginData.
        showPanel(new BindIdentifyView(mActivity, String.valueOf(result.get("userToken")), new BindIdentifyView.OnBindIdentifyListener() {
            @Override
            public void bindIdentifyClick(int sign) {
                next.run();
            }
        }));
    }

    private void showBindPhone(final Map<String, Object> result, boolean isBindPhone, final Runnable next) {
        // Skipped when the account already has a phone or when Utils says not to ask.
        if (isBindPhone || !Utils.getInstance().showBindPhone(mActivity)) {
            next.run();
            return;
        }
        showPanel(new BindPhoneTipsView(mActivity, null, new BindPhoneTipsView.OnBindPhoneDialogClickListener() {
            @Override
            public void bindDialogClick(int sign) {
                // Any choice other than BIND_PHONE moves on. Choosing to bind swaps in the binding
                // panel, whose result sign is also ignored.
                if (sign != BindPhoneTipsView.BIND_PHONE) {
                    next.run();
                    return;
                }
                showPanel(new BindPhoneView(mActivity, String.valueOf(result.get("userToken")), new BindPhoneView.OnBindPhoneListener() {
                    @Override
                    public void bindPhoneClick(int sign) {
                        next.run();
                    }
                }));
            }
        }));
    }

    private void finishLogin(Map<String, Object> result, String json) {
        // The reply is stored before the dialog and the Activity close.
        LoginDataContainer.getInstance().initData(result);
        dismiss();
        // The host Activity is finished before the listener receives code 210 and the JSON from
        // LoginComplete, so the listener must not rely on that Activity.
        mActivity.finish();
        SdkManager.defaultSDK().getLoginCompleteListener().callBack(210, json);
    }
}
