/*
 * Builds the account-and-password login screen, fills it from saved login history and posts the
 * login request. The constructor inflates the layout and wires clicks. It also starts a worker
 * thread that reads all saved histories into mLoginHistories, then sends message 1 to
 * HistoriesHandler, which copies the first entry's account and decoded password into the inputs.
 * The arrow opens a history picker whose choice comes back through SelectHandler. Submitting
 * validates the inputs and the agreement box, then posts the encoded password. A success response
 * goes to OnLoginSuccessListener with the plain password, while register entries are routed to
 * OnLoginTypeListener.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SelectHistoriesUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view is its own click listener, and onClick tells its controls apart by reference.
 */
public class UserLoginView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;
    private TextView mOneKeyRegister;
    private TextView mPhoneNumberRegister;
    private TextView mUserNameRegister;
    private TextView mBrGamePlatform;
    private TextView mKFTips;
    // 账号
    private EditText mEdtLoginUserName;
    // 密码
    private EditText mEdtLoginUserPassword;
    // 登录
    private Button mEnterGame;
    private MD5Encode mMd5Encode;
    private JsonObjectCoder mJsonObjectCoder;
    private ImageView mAccountListArrow;
    //用来加载登录历史账号的handler
    private Handler mHandler;
    //选择历史账号的handler
    private Handler mSelectHandler;
    /**
     * Filled by HistoriesRunnable on a worker thread, so it stays null until that read finishes,
     * or for good if the read throws; it is handed unchanged to the picker dialog.
     */
    private List<LoginHistory> mLoginHistories;

    private OnLoginSuccessListener mOnLoginSuccessListener;
    private OnLoginTypeListener mOnLoginTypeListener;
    private CheckBox loginAgree;
    private TextView tvClause;
    private TextView regPolicy;
    private TextView mtvForgetPassword;



    /**
     * mActivity must be set before initViews, which inflates the layout into it and passes it to
     * the history thread.
     */
    public UserLoginView(Activity context, OnLoginTypeListener onLoginTypeListener, OnLoginSuccessListener onLoginSuccessListener) {
        super(context);
        this.mActivity = context;
        this.mOnLoginTypeListener = onLoginTypeListener;
        this.mOnLoginSuccessListener = onLoginSuccessListener;
        this.mMd5Encode = new MD5Encode();
        this.mJsonObjectCoder = new JsonObjectCoder();
        this.initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_user_login"), this);
        mBrGamePlatform = (TextView) findViewById(UtilResources.getId("br_userLoginPlatform"));
        mBrGamePlatform.setText(InitDataContainer.getInstance().getSdkTitle());
        mtvForgetPassword = (TextView) findViewById(UtilResources.getId("br_userLoginForgot"));
        mtvForgetPassword.setOnClickListener(this);
        mOneKeyRegister = (TextView) findViewById(UtilResources.getId("br_userQuickRegister"));
        mPhoneNumberRegister = (TextView) findViewById(UtilResources.getId("br_userPhoneRegister"));
        mUserNameRegister = (TextView) findViewById(UtilResources.getId("br_userAccountRegister"));
        mKFTips = (TextView) findViewById(UtilResources.getId("br_userLoginTipMsg"));

        // Each register icon is sized to 60 by 60 pixels with setBounds first, because
        // setCompoundDrawables draws a drawable at the bounds it already has.
        Drawable drawableOneKeyRegister = getResources().getDrawable(UtilResources.getDrawableId("br_ic_fast_register_orange"));
        drawableOneKeyRegister.setBounds(0, 0, 60, 60);
        mOneKeyRegister.setCompoundDrawables(null, drawableOneKeyRegister, null, null);
        Drawable drawablePhoneNumberRegister = getResources().getDrawable(UtilResources.getDrawableId("br_ic_phone_orange"));
        drawablePhoneNumberRegister.setBounds(0, 0, 60, 60);
        mPhoneNumberRegister.setCompoundDrawables(null, drawablePhoneNumberRegister, null, null);
        Drawable drawableAccountRegister = getResources().getDrawable(UtilResources.getDrawableId("br_ic_user_name"));
        drawableAccountRegister.setBounds(0, 0, 60, 60);
        mUserNameRegister.setCompoundDrawables(null, drawableAccountRegister, null, null);
        //协议
        tvClause = findViewById(UtilResources.getId("br_userLoginProtocol"));
        tvClause.setOnClickListener(this);
        regPolicy = findViewById(UtilResources.getId("br_userLoginPolicy"));
        regPolicy.setOnClickListener(this);
        loginAgree = findViewById(UtilResources.getId("br_userLoginAgree"));
        //客服信息
        String loginFbTips = InitDataContainer.getInstance().getLoginFbTips();
        // The customer service tip from init data replaces the layout's text only when it is
        // non-empty, so a null or empty value keeps the default text.
        if (!TextUtils.isEmpty(loginFbTips)) {
            mKFTips.setText(loginFbTips);
        }

        mEdtLoginUserName = (EditText) findViewById(UtilResources.getId("br_userLoginAccount"));
        mEdtLoginUserPassword = (EditText) findViewById(UtilResources.getId("br_userAccountPassword"));
        mEnterGame = (Button) findViewById(UtilResources.getId("br_userAccountSubmit"));
        mAccountListArrow = (ImageView) findViewById(UtilResources.getId("br_userAccountArrow"));

        mEnterGame.setOnClickListener(this);
        mOneKeyRegister.setOnClickListener(this);
        mPhoneNumberRegister.setOnClickListener(this);
        mUserNameRegister.setOnClickListener(this);
        mAccountListArrow.setOnClickListener(this);

        // Both handlers are created before the thread starts, because HistoriesRunnable uses
        // mHandler when it finishes; a no-argument Handler delivers to the looper of the thread
        // that ran this constructor.
        mHandler = new HistoriesHandler();
        mSelectHandler = new SelectHandler();
        new Thread(new HistoriesRunnable()).start();
    }

    public void onClick(View v) {
        if (v == mEnterGame) {
            doLoginUser();
        } else if (v == mOneKeyRegister) {
            // Only this register entry checks the agreement box before passing code 1 to the
            // listener.
            if (!loginAgree.isChecked()) {
                Utils.getInstance().toast(mActivity, "请仔细阅读并勾选注册协议和隐私政策");
                return;
            }
            mOnLoginTypeListener.onLoginClickListener(1);
        } else if (v == mPhoneNumberRegister) {
            mOnLoginTypeListener.onLoginClickListener(2);
        } else if (v == mUserNameRegister) {
            mOnLoginTypeListener.onLoginClickListener(4);
        } else if (v == mAccountListArrow) {
            // mLoginHistories may still be null here if the background read has not finished or
            // failed.
            new SelectHistoriesUserDialog(mActivity, mSelectHandler, mLoginHistories).show();
        } else if (v == mtvForgetPassword) {
            SDKActivity.loadUrl(mActivity, InitDataContainer.getInstance().getForgotPwdUrl());
        } else if (v == tvClause) {
            new UserClauseDialog(mActivity, "用户注册服务协议", InitDataContainer.getInstance().getLoginProtocolUrl()).show();
        } else if (v == regPolicy) {
            new UserClauseDialog(mActivity, "隐私政策", InitDataContainer.getInstance().getLoginPolicyUrl()).show();
        }
    }

    private void doLoginUser() {
        final String userName = mEdtLoginUserName.getText().toString();
        final String userPassword = mEdtLoginUserPassword.getText().toString();
        if (!Utils.getInstance().formatUser(mActivity, userName)) {
            return;
        }
        if (!Utils.getInstance().formatPass(mActivity, userPassword)) {
            return;
        }

        if (!loginAgree.isChecked()) {
            Utils.getInstance().toast(mActivity, "请仔细阅读并勾选注册协议和隐私政策");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        // The account is sent as typed, while the password goes under userTemp only as authEncode
        // output with the given key.
        params.put("userTemp", mMd5Encode.authEncode(userPassword, "YOUR_AUTH_KEY"));

        Utils.getInstance().showProgress(mActivity, "正在登录");
        TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_LOGIN), new NewFetchSdkUrlParams(mActivity).fetchParams(params), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                // The body is decoded before the status code is checked. On HTTP 200 the status
                // field decides: 1 hands the whole map and the typed password to the success
                // listener, while any other integer, such as 0, shows the server's msg text. Any
                // other HTTP code shows a generic retry toast.
                Map<String, Object> resultMap = mJsonObjectCoder.decode(new String(responseBody), null);
                if (statusCode == 200) {
                    int status = Integer.parseInt(resultMap.get("status").toString());
                    if (status == 1) {
                        mOnLoginSuccessListener.onLoginSuccess(resultMap, userPassword);
                    } else {
                        Utils.getInstance().toast(mActivity, resultMap.get("msg").toString());
                    }
                } else {
                    Utils.getInstance().toast(mActivity, "登录失败，请重试");
                }
            }
        });
    }


    /**
     * 加载本地所有历史记录
     */
    private class HistoriesRunnable implements Runnable {

        @Override
        public void run() {
            // A failing read is only printed, and message 1 is still sent, so the handler runs
            // whether or not histories were loaded.
            try {
                mLoginHistories = new LoginHistoryService(mActivity).getAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 设置默认登录的用户名和密码
     */
    private class HistoriesHandler extends Handler {
        /**
         * dispatchMessage is overridden, so messages are handled here directly rather than through
         * handleMessage; only what == 1 has any effect.
         */
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mEnterGame.setOnClickListener(UserLoginView.this);
                    mAccountListArrow.setOnClickListener(UserLoginView.this);
                    // The first list entry becomes the default login, and its stored password is
                    // decoded with this device's ID as the key; a null or empty list leaves both
                    // inputs untouched.
                    if (mLoginHistories != null && mLoginHistories.size() > 0) {
                        mEdtLoginUserName.setText(mLoginHistories.get(0).getAccount());
                        mEdtLoginUserPassword.setText(new MD5Decode().authcodeDecode(mLoginHistories.get(0).getPassword(), Utils.getInstance().getDeviceId(mActivity)));
                    }
                    break;
            }
        }
    }

    /**
     * 修改用户名和密码
     */
    private class SelectHandler extends Handler {
        /**
         * Fills both inputs from the Bundle keys account and password; unlike the startup default,
         * the password here is set as given, without decoding.
         */
        @Override
        public void dispatchMessage(Message msg) {
            Bundle bundle = msg.getData();
            mEdtLoginUserName.setText(bundle.getString("account"));
            mEdtLoginUserPassword.setText(bundle.getString("password"));
        }
    }

    /**
     * Receives the decoded response map and the password exactly as typed, not its encoded form.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> result, String password);
    }
}
