/*
 * Shows a centered prompt asking the player to bind an account, with the message, button label,
 * target URL and type supplied by the caller. The constructor stores every argument before calling
 * initViews, which inflates the layout, sizes it and wires the listeners, so the fields must be
 * set first. The bind button opens the URL through SDKActivity, the close icon dismisses, and
 * every dismissal is reported to the close listener. When cancel tips are enabled, a checkbox
 * saves a per-type "don't show again" flag in UserCookies.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.util.UserCookies;

/**
 * 绑定自定义提示样式的Dialog
 * 
 */
public class BindTipsDialog extends Dialog implements View.OnClickListener {
	private Activity mActivity;
	private Button mBtnBind;
	private ImageView mIvClose;
	private String mBindTipsContext;
	private String mBindText;
	private String mBindUrl;
	private OnCloseListener mOnCloseListener;
	private boolean mIsCancelTips = false;
	/**
	 * Passed to UserCookies as the key of the per-type flag written by the checkbox.
	 */
	private int mType;

	public BindTipsDialog(Activity activity, int type, String bindTipsContext, String bindText,
			String bindUrl, boolean isCancelTips, OnCloseListener onCloseListener) {
		super(activity, UtilResources.getStyleId("br_dialog_login"));
		this.mActivity = activity;
		this.mType = type;
		this.mBindTipsContext = bindTipsContext;
		this.mBindText = bindText;
		this.mBindUrl = bindUrl;
		this.mIsCancelTips = isCancelTips;
		this.mOnCloseListener = onCloseListener;
		initViews();
	}

	private void initViews() {
		View view = View
				.inflate(mActivity, UtilResources.getLayoutId("br_bind_tips_view"), null);
		setContentView(view);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindow().getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams params2 = null;
		// The cast truncates: on a 1080-pixel-wide screen, orientation 0 gives (int)(1080*0.62) =
		// 669 px and any other value gives (int)(1080*0.94) = 1015 px.
		if (SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == 0) {// 横屏
			params2 = new FrameLayout.LayoutParams((int) (screenWidth * 0.62f),
					LayoutParams.WRAP_CONTENT);
		} else {
			params2 = new FrameLayout.LayoutParams((int) (screenWidth * 0.94f),
					LayoutParams.WRAP_CONTENT);
		}

		params2.gravity = Gravity.CENTER;
		view.setLayoutParams(params2);
		// The window is transparent and spans the full width, so the visible card width comes from
		// params2 and its CENTER gravity.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);// 设置窗口大小,尺寸可变

		setCanceledOnTouchOutside(false);
		TextView tvBindTipsContext = (TextView) findViewById(UtilResources.getId("br_bindTipMessage"));
		// Null or empty arguments leave the texts defined in the layout.
		if (!TextUtils.isEmpty(mBindTipsContext)) {
			tvBindTipsContext.setText(mBindTipsContext);
		}
		mBtnBind = (Button) findViewById(UtilResources.getId("br_bindTipSubmit"));
		if (!TextUtils.isEmpty(mBindText)) {
			mBtnBind.setText(mBindText);
		}
		mBtnBind.setOnClickListener(this);

		mIvClose = (ImageView) findViewById(UtilResources.getId("br_bingTipCancel"));
		mIvClose.setOnClickListener(this);
		CheckBox cbReshow = (CheckBox) findViewById(UtilResources.getId("br_bingTipReshow"));
		// The flag is written on every toggle, so unchecking clears it again; when the checkbox is
		// hidden nothing is written.
		if (mIsCancelTips) {
			cbReshow.setVisibility(View.VISIBLE);
			cbReshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					UserCookies.getInstance(mActivity).setNotShowTipsDialog(mType, isChecked);
				}
			});
		} else {
			cbReshow.setVisibility(View.GONE);
		}
		setCanceledOnTouchOutside(false);
		// Runs for the close icon, the back key and any other dismiss, so the close listener
		// passed to the constructor must not be null.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mOnCloseListener.onCloseListener();
			}
		});
	}

	@Override
	public void show(){
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity with the stored fields; a bind click leaves the dialog
		// open.
		if (v == mBtnBind) {
			SDKActivity.loadUrl(mActivity, mBindUrl);
		} else if (v == mIvClose) {
			dismiss();
		}
	}
	
	public static interface OnCloseListener {
		public void onCloseListener();
	}

}
