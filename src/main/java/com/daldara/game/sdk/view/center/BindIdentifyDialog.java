/*
 * Modal dialog that collects a real name and ID number, posts them with the current user token to
 * the bind-identify endpoint, and reports the outcome to an optional PlatformCallBackListener.
 * Both exits go through onCallbackListener, which notifies the listener and then cancels the
 * dialog. The close icon passes -10 with "0", and a server status of 1 passes 10 with a message
 * built from the returned age. A failed input check, a missing token or an unsuccessful reply
 * leaves the dialog open for another try.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class BindIdentifyDialog extends Dialog implements View.OnClickListener {

    private PlatformCallBackListener listener;
    private EditText editRealName;
    private EditText editCertificationNumber;
    private ImageView brCancel;
    private Button btnConfirm;
    private Activity mActivity;
    /**
     * When false, the back key cannot dismiss the dialog and the close icon is hidden, so only a
     * successful bind closes it.
     */
    private boolean cancelable = true;
    private JsonObjectCoder mJsonObjectCoder = new JsonObjectCoder();

    public BindIdentifyDialog(Activity context) {
        this(context, null);
    }

    public BindIdentifyDialog(Activity context, PlatformCallBackListener listener) {
        this(context, listener, true);
    }

    public BindIdentifyDialog(Activity context, PlatformCallBackListener listener, boolean cancelable) {
        super(context, UtilResources.getStyleId("br_dialog_tips_black"));
        this.cancelable = cancelable;
        this.mActivity = context;
        this.listener = listener;
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        View contentView = View.inflate(mActivity, UtilResources.getLayoutId("br_bind_identify"), null);
        setContentView(contentView);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The window width comes from UtilDPI.getInt for 400, and touches outside the window never
        // dismiss the dialog.
        layoutParams.width = UtilDPI.getInt(mActivity, 400);
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        editRealName = (EditText) findViewById(UtilResources.getId("br_bindIdentifyName"));
        editCertificationNumber = (EditText) findViewById(UtilResources.getId("br_bindIdentifyNumber"));
        brCancel = (ImageView) findViewById(UtilResources.getId("br_bindIdentifyCancel"));
        btnConfirm = (Button) findViewById(UtilResources.getId("br_bindIdentifySubmit"));
        brCancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            onCallbackListener(-10, "0");
        } else if (v == btnConfirm) {
            doBindIdentify();
        }
    }

    /**
     * 回调接口提示
     */
    private void onCallbackListener(int code, String msg) {
        // The listener may be null when the dialog is built through the one-argument constructor;
        // the dialog is cancelled either way, and the third argument is always false here.
        if (listener != null) {
            listener.callBack(code, msg, false);
        }
        cancel();
    }

    /**
     * 绑定实名认证
     */
    private void doBindIdentify() {
        String realName = editRealName.getText().toString();
        String certificationNumber = editCertificationNumber.getText().toString();
        // A failed check returns before any request is made, keeping the entered text so it can be
        // corrected.
        if (!Utils.getInstance().formatRealName(mActivity, realName)) {
            return;
        }
        if (!Utils.getInstance().formatIdentify(mActivity, certificationNumber)) {
            return;
        }

        // The token comes from the shared LoginDataContainer rather than the caller; an empty one
        // stops here with a toast telling the user to exit the game and retry.
        String userToken = LoginDataContainer.getInstance().getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            Utils.getInstance().toast(mActivity, "账号异常，请退出游戏后重试");
            return;
        }

        // The keys userToken, realName and identify are what the bind-identify endpoint receives
        // after NewFetchSdkUrlParams handles the map.
        final Map postMap = new HashMap<>();
        postMap.put("userToken", userToken);
        postMap.put("realName", realName);
        postMap.put("identify", certificationNumber);
        Utils.getInstance().showProgress(mActivity, "认证中");
        final String url = SdkUrl.getNewUserUrl(SdkUrl.USER_BIND_IDENTIFY);
        TwitterRestClient.post(url, new NewFetchSdkUrlParams(mActivity).fetchParams(postMap), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                Map result = mJsonObjectCoder.decode(new String(body), null);
                Log.e(BindIdentifyDialog.class.getSimpleName(), new String(body));
                // Only HTTP 200 is inspected further; within it, status 1 means bound, and any
                // other status shows the server's msg text as a toast.
                if (statusCode == 200) {
                    if (Integer.parseInt(result.get("status").toString()) == 1) {
                        Utils.getInstance().toast(mActivity, "实名认证完成");
                        // The age field is parsed with Integer.parseInt and handed to doFinal,
                        // which closes the dialog with code 10.
                        doFinal(Integer.parseInt(result.get("age").toString()));
                    } else {
                        Utils.getInstance().toast(mActivity, result.get("msg").toString());
                    }
                } else {
                    Utils.getInstance().toast(mActivity, "认证失败，请重试");
                }
            }
        });
    }

    /**
     * 结束
     */
    private void doFinal(int age) {
        // Utils.formatAgeMsg turns the age into the success message that the listener receives
        // with code 10.
        onCallbackListener(10, Utils.formatAgeMsg(age));
    }
}
