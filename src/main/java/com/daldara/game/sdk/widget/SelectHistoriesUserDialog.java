/*
 * Shows the saved login histories in a fixed-width dialog. When the user taps one, it sends that
 * entry's account and decoded password back through the caller's Handler, then closes. The
 * constructor stores the activity, handler and list. onCreate builds the view and wires both the
 * list and the close button to this object, so taps reach onItemClick and onClick. The list given
 * at construction is what the adapter shows, and the tapped entry is read back from the adapter
 * view by position.
 */
package com.daldara.game.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.adapter.SelectHistoriesListAdapter;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.Utils;

import java.util.List;

/**
 * 历史用户选择框
 *
 */
public class SelectHistoriesUserDialog extends Dialog implements OnItemClickListener, OnClickListener {
	private Activity ac;
	private Handler handler;
	private List<LoginHistory> contentList;
	private LinearLayout layExit;
	private MD5Decode md5Decode;
	
	public SelectHistoriesUserDialog(Activity ac, Handler handler, List<LoginHistory> contentList) {
		super(ac, UtilResources.getStyleId("br_dialog_login"));
		this.ac = ac;
		this.handler = handler;
		this.contentList = contentList;
		this.md5Decode = new MD5Decode();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back key may cancel the dialog, but a touch outside it does not, so the user must
		// pick an entry, press close or go back.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setContentView(UtilResources.getLayoutId("br_select_account"));
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The width is set after setContentView, so it replaces the layout's own width with 400
		// converted by UtilDPI for this activity.
		p.width = UtilDPI.getInt(ac, 400);
		getWindow().setAttributes(p);
		init();
	}
	
	private void init() {
		ListView listView = (ListView) findViewById(UtilResources.getId("br_selectAccountList"));
		listView.setAdapter(new SelectHistoriesListAdapter(ac, contentList, true));
		listView.setOnItemClickListener(this);
		layExit = (LinearLayout) findViewById(UtilResources.getId("br_selectAccountClose"));
		layExit.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LoginHistory lh = (LoginHistory) parent.getItemAtPosition(position);
		Message msg = handler.obtainMessage();
		// Receivers recognise a selection by what == 1, while the close button and cancel send no
		// message at all.
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putString("account", lh.getAccount());
		// The stored password is passed through authcodeDecode with this device's id as the key
		// before it goes into the bundle.
		bundle.putString("password", md5Decode.authcodeDecode(lh.getPassword(), Utils.getInstance().getDeviceId(ac)));
		msg.setData(bundle);
		msg.sendToTarget();
		// The dialog is dismissed only after the message has been queued.
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if(v == layExit) {
			dismiss();
		}
	}
}
