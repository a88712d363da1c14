/*
 * Prompt with two buttons that only forwards the user's choice: cancel reports BIND_CANCEL and
 * bind reports BIND_PHONE through OnBindPhoneDialogClickListener. No request or navigation happens
 * here; the host acts on the signal.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.daldara.game.common.util.UtilResources;

public class BindPhoneTipsView extends FrameLayout implements View.OnClickListener{
    public static final int BIND_CANCEL = 1;
    public static final int BIND_PHONE = 2;

    private OnBindPhoneDialogClickListener mBindPhoneDialogClickListener;

    private Activity mActivity;
    private Button btnBind;
    private Button btnCancel;
    private String mBindUrl;

    public BindPhoneTipsView(Activity activity, String bindUrl, OnBindPhoneDialogClickListener listener) {
        super(activity);
        this.mActivity = activity;
        this.mBindUrl = bindUrl;
        this.mBindPhoneDialogClickListener = listener;
        initViews();
    }
    
    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_bind_phone_tip"), this);
        btnCancel = (Button) findViewById(UtilResources.getId("br_bindPhoneTipCancel"));
        btnBind = (Button) findViewById(UtilResources.getId("br_bindPhoneTipSubmit"));

        btnCancel.setOnClickListener(this);
        btnBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the fields set in initViews, so any other view
        // passed in is ignored.
        if (v == btnCancel) {
            mBindPhoneDialogClickListener.bindDialogClick(BIND_CANCEL);
        } else if (v == btnBind) {
            mBindPhoneDialogClickListener.bindDialogClick(BIND_PHONE);
        }
    }

    /**
     * Implementers receive one of the two int constants above as sign.
     */
    public interface OnBindPhoneDialogClickListener {
        void bindDialogClick(int sign);
    }
}
