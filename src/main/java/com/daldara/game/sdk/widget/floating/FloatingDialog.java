/*
 * Shows a dialog asking the user to turn on the overlay permission and reports which of its two
 * buttons was pressed to an OnFloatingDialogListener. The layout, style and view ids are looked up
 * by resource name through UtilResources, and the views are wired in the constructor, so the
 * dialog is ready before show(). Back presses and touches outside are blocked. A button press does
 * not dismiss the dialog, so closing it is left to the listener.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;

public class FloatingDialog extends Dialog implements View.OnClickListener{

	/**
	 * Values passed to floatingSettingType, which tells the listener which button was pressed.
	 */
	public static final int FLOATING_SETTING_TYPE_CANCEL = 1;//取消
	public static final int FLOATING_SETTING_TYPE_COMMIT = 2;//设置

	//上下文
	private Context mContext;
	/**
	 * Must not be null, because onClick calls it without a check.
	 */
	private OnFloatingDialogListener mFloatingDialogListener;
	
	//二级提示
	private TextView tvTipLv2;

	//取消
	private Button btnCancel;
	//设置
	private Button btnSetting;

	public FloatingDialog(Context context, OnFloatingDialogListener floatingDialogListener) {
		// The theme is resolved by name at run time, so a missing style name shows up here.
		super(context, UtilResources.getStyleId("br_dialog_login"));
		mContext = context;
		this.mFloatingDialogListener = floatingDialogListener;
		initViews();
	}

	public interface OnFloatingDialogListener{
		void floatingSettingType(int settingType);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	private void initViews(){
		setContentView(View.inflate(mContext, UtilResources.getLayoutId("br_floating_dialog"), null));
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// The window width is set after setContentView, and UtilDPI.getInt converts the fixed 320
		// for this context.
		attributes.width = UtilDPI.getInt(mContext, 320);
		getWindow().setAttributes(attributes);

		tvTipLv2 = (TextView)findViewById(UtilResources.getId("br_floatingTipMessage"));
		//二级提示信息
		tvTipLv2.setText("您尚未开启悬浮窗,会影响游戏功能正常运作,请将应用\"悬浮窗/在其他应用的上层显示\"权限开启");
		
		//取消
		btnCancel = (Button) findViewById(UtilResources.getId("br_floatingTipCancel"));
		btnCancel.setOnClickListener(this);
		
		btnSetting = (Button) findViewById(UtilResources.getId("br_floatingTipSubmit"));
		btnSetting.setOnClickListener(this);
		
		// Together with the key listener below, this leaves the two buttons as the only way to act
		// on the dialog.
		this.setCanceledOnTouchOutside(false);
		
		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the back key-down keeps Dialog's default back handling from starting,
				// so back does not cancel the dialog. Every other key returns false and gets its
				// normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference. Any other view is ignored.
		if (v == btnCancel) {
			mFloatingDialogListener.floatingSettingType(FLOATING_SETTING_TYPE_CANCEL);
		} else if (v == btnSetting) {
			mFloatingDialogListener.floatingSettingType(FLOATING_SETTING_TYPE_COMMIT);
		}
	}

}
