/*
 * Shows an update prompt whose single button hands the APK URL to an external app through an
 * ACTION_VIEW intent. When force is true, the back key and outside taps cannot cancel the dialog.
 * Because the button never dismisses it, the player cannot get past a forced prompt; otherwise
 * either gesture closes it.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;

/** 游戏升级对话框
 * 
 *
 */
public class GameUpdateDialog extends Dialog implements View.OnClickListener {
	private final Activity mActivity;
	private final String apkUrl;
	private final boolean isForce;
	
	public GameUpdateDialog(Activity activity, String apkUrl, boolean force){
		super(activity, UtilResources.getStyleId("br_dialog_game_update"));
		this.mActivity = activity;		//对外层的引用
		this.apkUrl = apkUrl;
		this.isForce = force;
		
		initView();
	}
	
	private void initView(){
		View view = View.inflate(mActivity, UtilResources.getLayoutId("br_dialog_update"), null);
		setContentView(view);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = UtilDPI.getInt(mActivity, 400);
		getWindow().setAttributes(params);
		
		// Both flags follow force: force=true disables outside-touch and back-key cancelling, and
		// force=false enables both.
		setCanceledOnTouchOutside(!isForce);
		setCancelable(!isForce);
		
		view.findViewById(UtilResources.getId("br_gameUpdateSubmit")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog stays shown after the browser is opened.
		if(v.getId() == UtilResources.getId("br_gameUpdateSubmit")){
			//用浏览器打开
			jump2SystemBrowser(apkUrl);
		}
	}
	
	/**跳转到浏览器
	 * @param url
	 */
	private void jump2SystemBrowser(String url){
		//跳转到浏览器
		Intent intent= new Intent(Intent.ACTION_VIEW);  
		// These categories limit matching to activities that accept web links; if none matches,
		// startActivity throws ActivityNotFoundException.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse(url));  
		mActivity.startActivity(intent);
	}

}
