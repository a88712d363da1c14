/*
 * Shows a fixed-size bulletin dialog whose page is loaded by a CommonWebView built from the given
 * URL and appended to the inflated layout. Closing through the close icon or the back key runs
 * onClick with the close icon. That call stops and destroys the web view before dismissing, so the
 * page does not keep loading after the dialog is gone.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.view.CommonWebView;

/** 游戏公告对话框
 * 
 *
 */
public class GameBulletinDialog extends Dialog implements View.OnClickListener {
	private  final Activity mActivity;
	private ImageView ivCancel;
	private CommonWebView bulletinWebView;
	
	private final String url;
	public GameBulletinDialog(Activity activity, String url){
		super(activity, UtilResources.getStyleId("br_dialog_game_update"));
		this.mActivity = activity;		
		this.url = url;
		
		initView();
	}
	
	private void initView(){
		View view = View.inflate(mActivity, UtilResources.getLayoutId("br_dialog_game_bulletin"), null);
		setContentView(view);
		
		// Outside taps are ignored; the back key goes through the close button's cleanup.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// ivCancel is read only when the cancel happens, after initView has assigned it
				// further down.
				onClick(ivCancel);
			}
		});
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = UtilDPI.getInt(mActivity, 400);
		params.height = UtilDPI.getInt(mActivity, 380);
		getWindow().setAttributes(params);
		
		ivCancel = (ImageView) findViewById(UtilResources.getId("br_gameBulletinCancel"));
		ivCancel.setOnClickListener(this);
		
		// The root view of br_dialog_game_bulletin must be a LinearLayout for the cast below; the
		// web view is added after its existing children.
		bulletinWebView = new CommonWebView(mActivity, url);
		((LinearLayout)view).addView(bulletinWebView);
	}

	@Override
	public void onClick(View v) {
		// Matched by id, so only the close icon runs the cleanup and dismiss.
		if(v.getId() == UtilResources.getId("br_gameBulletinCancel")){
			bulletinWebView.stopLoading();
			bulletinWebView.destroy();
			dismiss();
		}
	}

	

}
