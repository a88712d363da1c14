/*
 * Form that binds a phone number to a caller-supplied user token in two server steps: request an
 * SMS code, then submit the phone with that code. The send-code button is enabled only while the
 * phone field holds exactly 11 characters. After a successful send, a 60-second CountDownTimer
 * labels and locks the button until it finishes. Cancel and a successful bind are reported through
 * OnBindPhoneListener as BIND_CANCEL and BIND_CONFIRM, and a failed server status shows the
 * returned msg while keeping the form open.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneView extends FrameLayout implements View.OnClickListener {

    public static final int BIND_CANCEL = 1;
    public static final int BIND_CONFIRM = 2;

    private EditText editPhone;
    private EditText editVerifyCode;
    private ImageView brCancel;
    private Button btnConfirm;
    private Button btnSendVerifyCode;
    private Activity mActivity;
    private String mUserToken;
    private JsonObjectCoder mJsonObjectCoder;
    private OnBindPhoneListener mBindPhoneListener;

    public BindPhoneView(Activity activity, String userToken, OnBindPhoneListener listener) {
        super(activity);
        this.mActivity = activity;
        this.mBindPhoneListener = listener;
        this.mUserToken = userToken;
        this.mJsonObjectCoder = new JsonObjectCoder();
        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_bind_phone"), this);
        editPhone = (EditText) findViewById(UtilResources.getId("br_verifyPhoneAccount"));
        editVerifyCode = (EditText) findViewById(UtilResources.getId("br_verifyPhoneNumber"));
        btnSendVerifyCode = (Button) findViewById(UtilResources.getId("br_verifyPhoneRequest"));
        // Starts disabled because the phone field is empty; the watcher below turns it on at 11
        // characters.
        btnSendVerifyCode.setEnabled(false);
        // editClick is a field initializer, so it is already assigned when the constructor calls
        // initViews.
        editPhone.addTextChangedListener(editClick);
        brCancel = (ImageView) findViewById(UtilResources.getId("br_bindPhoneCancel"));
        btnConfirm = (Button) findViewById(UtilResources.getId("br_bindPhoneSubmit"));


        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnSendVerifyCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            mBindPhoneListener.bindPhoneClick(BIND_CANCEL);
        } else if (v == btnConfirm) {
            doBindPhone();
        } else if (v == btnSendVerifyCode) {
            getPhoneSms();
        }
    }

    /**
     * 监听编辑框
     */
    private TextWatcher editClick = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only length is checked here: 11 characters enables the button, while 10 or 12
            // disables it. The number itself is validated by formatPhone on click.
            if (editPhone.getText().toString().length() == 11) {
                btnSendVerifyCode.setEnabled(true);
            } else {
                btnSendVerifyCode.setEnabled(false);
            }
        }
    };

    /**
     * 点击发送验证码，倒计时一分钟
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division of the remaining milliseconds gives whole seconds, so 59400 ms
            // shows 59.
            btnSendVerifyCode.setText(millisUntilFinished / 1000 + "秒后重试");
            // Disabling on every tick undoes the text watcher, which would re-enable the button if
            // the phone field were edited to 11 characters mid-countdown.
            btnSendVerifyCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // setText with a resource id loads the default label; the button is enabled regardless
            // of the current phone length.
            btnSendVerifyCode.setText(UtilResources.getStringId("br_send_phone_verify"));
            btnSendVerifyCode.setEnabled(true);
        }
    };

    /**
     * 获取验证码
     */
    private void getPhoneSms() {
        String phone = editPhone.getText().toString();
        // Network and phone format are checked before any progress indicator is shown or any
        // request is made.
        if (!Utils.getInstance().checkNet(mActivity))
            return;
        if (!Utils.getInstance().formatPhone(mActivity, phone))
            return;
        Map map = new HashMap();
        map.put("phone", phone);
        map.put("userToken", mUserToken);
        Utils.getInstance().showProgress(mActivity, "正在获取验证码");
        //发送请求
        final String url = SdkUrl.getNewUserUrl(SdkUrl.USER_BIND_PHONE_GET_CODE);
        TwitterRestClient.post(url, new NewFetchSdkUrlParams(mActivity).fetchParams(map), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                Map result = mJsonObjectCoder.decode(new String(body), null);
                if (statusCode == 200) {
                    // Status 1 starts the countdown; any other status shows the server's msg as a
                    // toast.
                    if (Integer.parseInt(result.get("status").toString()) == 1) {
                        timer.start();
                        // Disables immediately so the button cannot be tapped again before the
                        // first tick updates it.
                        btnSendVerifyCode.setEnabled(false);
                    } else {
                        Utils.getInstance().toast(mActivity, result.get("msg").toString());
                    }
                }
            }
        });
    }

    /**
     * 绑定手机
     */
    private void doBindPhone() {
        String phone = editPhone.getText().toString();
        String phoneCode = editVerifyCode.getText().toString();
        // The same network and phone checks as getPhoneSms run first, then formatPhoneCode
        // validates the typed code.
        if (!Utils.getInstance().checkNet(mActivity))
            return;
        if (!Utils.getInstance().formatPhone(mActivity, phone))
            return;
        if (!Utils.getInstance().formatPhoneCode(mActivity, phoneCode))
            return;
        // userToken, phone and phoneCode are the fields the bind endpoint receives after
        // NewFetchSdkUrlParams handles the map.
        Map map = new HashMap();
        map.put("userToken",mUserToken);
        map.put("phone", phone);
        map.put("phoneCode", phoneCode);
        Utils.getInstance().showProgress(mActivity, "绑定中");
        //发送请求
        final String url = SdkUrl.getNewUserUrl(SdkUrl.USER_BIND_PHONE_AUTH_CODE);
        TwitterRestClient.post(url, new NewFetchSdkUrlParams(mActivity).fetchParams(map), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                Map result = mJsonObjectCoder.decode(new String(body), null);
                if (statusCode == 200) {
                    // Only status 1 on a 200 reply confirms the bind; the countdown is left
                    // running, and the host acts on BIND_CONFIRM.
                    if (Integer.parseInt(result.get("status").toString()) == 1) {
                        mBindPhoneListener.bindPhoneClick(BIND_CONFIRM);
                    } else {
                        Utils.getInstance().toast(mActivity, result.get("msg").toString());
                    }
                } else {
                    Utils.getInstance().toast(mActivity, "绑定失败，请重试");
                }
            }
        });
    }

    public interface OnBindPhoneListener {
        void bindPhoneClick(int sign);
    }

}
