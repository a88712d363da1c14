/*
 * Shows the account registration form and posts a new account to the server. Back and title clicks
 * pass code 3 to OnLoginTypeListener, the protocol and policy links open clause dialogs, and the
 * submit button runs userNameRegister. That method checks the network, account name, password,
 * repeated password and agreement box in that order, and stops at the first failure. It then sends
 * the account with the auth-encoded password. A response with status 1 is forwarded, with the
 * plain password, to this class's own OnLoginSuccessListener.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class UserNameRegisterView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvClause;
    private TextView regPolicy;
    private EditText mEdtRegisterUserName;
    private EditText mEdtRegisterUserPassword;
    private EditText mEdtRegisterUserRePassword;
    private Button btnRegister;
    private CheckBox regAgree;
    private OnLoginSuccessListener mOnLoginSuccessListener;
    private JsonObjectCoder mJsonObjectCoder;
    private MD5Encode mMd5Encode;
    private OnLoginTypeListener mLoginTypeListener;

    public UserNameRegisterView(Activity context, OnLoginTypeListener loginTypeListener, OnLoginSuccessListener onLoginSuccessListener) {
        super(context);
        this.mActivity = context;
        this.mLoginTypeListener = loginTypeListener;
        this.mJsonObjectCoder = new JsonObjectCoder();
        this.mOnLoginSuccessListener = onLoginSuccessListener;
        mMd5Encode = new MD5Encode();

        initViews();
    }

    /**
     * inflate attaches the layout under this view, so each call adds another copy of its children.
     */
    public void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_user_name_register"), this);
        ivBack = (ImageView) findViewById(UtilResources.getId("br_includeTitleBack"));
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(UtilResources.getId("br_includeTitleText"));
        tvTitle.setText("账号注册");
        tvTitle.setOnClickListener(this);
        tvClause = findViewById(UtilResources.getId("br_userRegisterProtocol"));
        tvClause.setOnClickListener(this);
        regPolicy = findViewById(UtilResources.getId("br_userRegisterPolicy"));
        regPolicy.setOnClickListener(this);

        mEdtRegisterUserName = (EditText) findViewById(UtilResources.getId("br_userRegisterAccount"));
        mEdtRegisterUserPassword = (EditText) findViewById(UtilResources.getId("br_userRegisterPassword"));
        mEdtRegisterUserRePassword = (EditText) findViewById(UtilResources.getId("br_userRegisterPassword2"));
        btnRegister = (Button) findViewById(UtilResources.getId("br_userRegisterSubmit"));
        btnRegister.setOnClickListener(this);

        regAgree = findViewById(UtilResources.getId("br_userRegisterAgree"));
    }

    @Override
    public void onClick(View v) {
        if (v == btnRegister) {
            userNameRegister();
        } else if (v == ivBack || v == tvTitle) {
            mLoginTypeListener.onLoginClickListener(3);
        } else if (v == tvClause) {
            new UserClauseDialog(mActivity, "用户注册服务协议", InitDataContainer.getInstance().getLoginProtocolUrl()).show();
        } else if (v == regPolicy) {
            new UserClauseDialog(mActivity, "隐私政策", InitDataContainer.getInstance().getLoginPolicyUrl()).show();
        }
    }

    private void userNameRegister() {
        final String userName = mEdtRegisterUserName.getText().toString();
        final String userPassword = mEdtRegisterUserPassword.getText().toString();
        final String userRePassword = mEdtRegisterUserRePassword.getText().toString();

        // Network is checked before any field, so without a connection no input is validated.
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }
        if (!Utils.getInstance().formatUserName(mActivity, userName)) {
            return;
        }
        // The password uses the phone-password rule, and formatRePassword then compares it with
        // the repeated entry.
        if (!Utils.getInstance().formatPhonePassword(mActivity, userPassword)) {
            return;
        }
        if (!Utils.getInstance().formatRePassword(mActivity, userPassword, userRePassword)) {
            return;
        }
        if (!regAgree.isChecked()) {
            Utils.getInstance().toast(mActivity, "请仔细阅读并勾选注册协议和隐私政策");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        // Same request fields as login, with the account as typed and userTemp holding authEncode
        // of the password under the given key, but posted to the account-registration URL.
        params.put("userTemp", mMd5Encode.authEncode(userPassword, "YOUR_AUTH_KEY"));
        Utils.getInstance().showProgress(mActivity, "正在注册");
        TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_LOGIN_USER_NAME), new NewFetchSdkUrlParams(mActivity).fetchParams(params), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                // The raw response body is written to the error log under the tag Login before it
                // is decoded.
                Log.e("Login",new String(responseBody));
                Map<String, Object> resultMap = mJsonObjectCoder.decode(new String(responseBody), null);
                // On HTTP 200 a status of 1 passes the map and plain password on, and any other
                // integer shows msg; other HTTP codes show nothing in this method.
                if (statusCode == 200) {
                    int status = Integer.parseInt(resultMap.get("status").toString());
                    if (status == 1) {
                        mOnLoginSuccessListener.onLoginSuccess(resultMap, userPassword);
                    } else {
                        Utils.getInstance().toast(mActivity, resultMap.get("msg").toString());
                    }
                }
            }
        });
    }

    /**
     * Declared apart from UserLoginView's interface with the same signature, so in Java an
     * implementation of one is not an implementation of the other.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> result, String password);
    }
}
