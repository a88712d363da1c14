/*
 * Asks the player to confirm leaving the game and reports the answer through the SDK callback.
 * Confirming sets isExited and sends code 241 before dismissing. Every way out, including the
 * cancel button, an outside tap or the back key, ends in onDismiss, which sends 242 only while
 * isExited is false, so a single close never fires both codes.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SDKCallBackListener;

/**
 * 退出确认按钮
 *
 */
public class ExitConfirmDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {
	/**
	 * 退出接口
	 */
	private final SDKCallBackListener exitCallback;

	private final Activity mActivity;

	/**
	 * Set before dismiss() so that onDismiss can tell a confirmed exit from a cancellation.
	 */
	private boolean isExited = false;

	public ExitConfirmDialog(Activity activity, SDKCallBackListener callback) {
		super(activity, UtilResources.getStyleId("br_dialog_exit_confirm"));
		this.exitCallback = callback;
		mActivity = activity;

		initView();
	}

	private void initView() {
		View view = View.inflate(mActivity, UtilResources.getLayoutId("br_exit_confirm"), null);
		setContentView(view);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = UtilDPI.getInt(mActivity, 400);
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);

		setOnDismissListener(this);
		setCancelable(true);

		view.findViewById(UtilResources.getId("br_exitGameSubmit")).setOnClickListener(this);
		view.findViewById(UtilResources.getId("br_exitGameCancel")).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Any other click, meaning the cancel button, only dismisses.
		if(v.getId() == UtilResources.getId("br_exitGameSubmit")){
			//退出游戏
			isExited = true;
			exitCallback.callBack(241, null);
		}
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!isExited) {
			exitCallback.callBack(242, null);
		}
	}

}
