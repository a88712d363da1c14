/*
 * Asks the player for a top-up amount and then opens the payment page for that amount. On submit
 * the text is parsed, and any amount that is not above zero is refused with a toast. A valid
 * amount is written into the "money" query parameter of KEY_PAY_URL and stored as KEY_MONEY in the
 * same Bundle. The Bundle is then passed to a new PayWebView, which replaces the activity's
 * content once the dialog is closed.
 */
package com.daldara.game.sdk.view.pay;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

/**
 * 未给金额时由玩家输入金额（须大于 0），再以此金额打开支付页
 */
public class PayGameUserEnterView extends LinearLayout implements View.OnClickListener {

    private final Activity mActivity;
    private final SdkDialog mDialog;
    /**
     * The Bundle is changed in place on submit, so the caller's copy also sees the new URL and
     * amount.
     */
    private final Bundle mBundle;
    private final EditText mEdtMoney;
    private final Button mBtnSubmit;

    public PayGameUserEnterView(Activity activity, SdkDialog dialog, Bundle bundle) {
        super(activity);
        mActivity = activity;
        mDialog = dialog;
        mBundle = bundle;
        setOrientation(VERTICAL);
        mEdtMoney = new EditText(activity);
        mEdtMoney.setHint("请输入充值金额（元）");
        mEdtMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addView(mEdtMoney);
        mBtnSubmit = new Button(activity);
        mBtnSubmit.setText("确认支付");
        mBtnSubmit.setOnClickListener(this);
        addView(mBtnSubmit);
    }

    @Override
    public void onClick(View v) {
        float money;
        try {
            // Empty or non-numeric text throws and is mapped to 0 by the catch, so the check below
            // rejects it along with zero and negative values.
            money = Float.parseFloat(mEdtMoney.getText().toString().trim());
        } catch (NumberFormatException e) {
            money = 0f;
        }
        if (money <= 0f) {
            Utils.getInstance().toast(mActivity, "请输入正确的金额");
            return;
        }
        Uri url = Uri.parse(mBundle.getString("KEY_PAY_URL"));
        // The query is cleared and rebuilt so that any existing "money" value is dropped and added
        // again once with the new amount.
        Uri.Builder builder = url.buildUpon().clearQuery();
        // Every other parameter keeps its values in order, so repeated names survive; for example
        // "?order=7&money=0" with 12.5 becomes "?order=7&money=12.5".
        for (String name : url.getQueryParameterNames()) {
            if (!name.equals("money")) {
                for (String value : url.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        // String.valueOf on a float always includes a decimal part, so an entry of 10 is sent as
        // "10.0".
        builder.appendQueryParameter("money", String.valueOf(money));
        mBundle.putFloat("KEY_MONEY", money);
        mBundle.putString("KEY_PAY_URL", builder.build().toString());
        // The dialog is closed before the activity's content is swapped for the payment page.
        mDialog.dismiss();
        mActivity.setContentView(new PayWebView(mActivity, mBundle));
    }
}
