/*
 * Embeddable form that collects a real name and ID number and binds them to a caller-supplied user
 * token through the bind-identify endpoint. Results go out only through OnBindIdentifyListener:
 * BIND_CANCEL from the close icon, or BIND_CONFIRM after a server status of 1. The host decides
 * what to do with the view. A failed input check returns silently here, while a non-1 status or a
 * non-200 reply shows a toast and leaves the form in place.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class BindIdentifyView extends FrameLayout implements View.OnClickListener{

    /**
     * Signal values passed to bindIdentifyClick; they equal BindPhoneView's values but go to a
     * different listener.
     */
    public static final int BIND_CANCEL = 1;
    public static final int BIND_CONFIRM = 2;

    private OnBindIdentifyListener mBindIdentifyListener;

    private Activity mActivity;
    /**
     * Supplied by the caller and sent as-is; unlike in BindIdentifyDialog, it is not checked for
     * emptiness here.
     */
    private String mUserToken;

    private EditText editRealName;
    private EditText editCertificationNumber;
    private ImageView brCancel;
    private Button btnConfirm;
    private JsonObjectCoder mJsonObjectCoder;

    public BindIdentifyView(Activity activity, String userToken, OnBindIdentifyListener listener) {
        super(activity);
        this.mActivity = activity;
        this.mBindIdentifyListener = listener;
        this.mUserToken = userToken;
        this.mJsonObjectCoder = new JsonObjectCoder();
        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_bind_identify"), this);
        editRealName = (EditText) findViewById(UtilResources.getId("br_bindIdentifyName"));
        editCertificationNumber = (EditText) findViewById(UtilResources.getId("br_bindIdentifyNumber"));
        brCancel = (ImageView) findViewById(UtilResources.getId("br_bindIdentifyCancel"));
        // When InitDataContainer requires identity binding, the close icon is hidden, so the only
        // way out is a successful bind.
        boolean forceIdentify = InitDataContainer.getInstance().isForceIdentify();
        brCancel.setVisibility(forceIdentify ? GONE : VISIBLE);
        btnConfirm = (Button) findViewById(UtilResources.getId("br_bindIdentifySubmit"));
        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            // The listener is called without a null check, so a listener must be given to the
            // constructor.
            mBindIdentifyListener.bindIdentifyClick(BIND_CANCEL);
        } else if (v == btnConfirm) {
            doBindIdentify();
        }
    }

    /**
     * 绑定实名认证
     */
    private void doBindIdentify() {
        String realName = editRealName.getText().toString();
        String certificationNumber = editCertificationNumber.getText().toString();
        // Either check failing returns before the progress indicator is shown or any request is
        // made.
        if (!Utils.getInstance().formatRealName(mActivity, realName)) {
            return;
        }
        if (!Utils.getInstance().formatIdentify(mActivity, certificationNumber)) {
            return;
        }

        Map postMap = new HashMap<>();
        postMap.put("userToken", mUserToken);
        postMap.put("realName", realName);
        postMap.put("identify", certificationNumber);
        Utils.getInstance().showProgress(mActivity, "认证中");
        final String url = SdkUrl.getNewUserUrl(SdkUrl.USER_BIND_IDENTIFY);
        TwitterRestClient.post(url, new NewFetchSdkUrlParams(mActivity).fetchParams(postMap), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                // The body is decoded before the status code is checked; only a 200 reply with
                // status 1 confirms the bind.
                Map result = mJsonObjectCoder.decode(new String(body), null);
                if (statusCode == 200) {
                    if (Integer.parseInt(result.get("status").toString()) == 1) {
                        // No toast is shown on success here; the host receiving BIND_CONFIRM is
                        // left to react.
                        mBindIdentifyListener.bindIdentifyClick(BIND_CONFIRM);
                    } else {
                        Utils.getInstance().toast(mActivity, result.get("msg").toString());
                    }
                } else {
                    Utils.getInstance().toast(mActivity, "认证失败，请重试");
                }
            }
        });
    }

    public interface OnBindIdentifyListener {
        void bindIdentifyClick(int sign);
    }
}
