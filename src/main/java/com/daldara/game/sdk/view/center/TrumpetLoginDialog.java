/*
 * Shows the signed-in user's sub-accounts in a non-cancellable dialog and logs the game into the
 * one picked. Building the dialog starts loadTrumpets, which posts to the list URL and fills two
 * parallel lists: mTrumpets holds each raw entry and mAdapter shows its name. A tap passes the
 * entry at that position to enter, which posts its openId and, on success, stores the returned
 * trumpetToken, closes the dialog and its activity, and reports code 210 to the game's login
 * listener. Both requests run their replies through successOf, and the switch-account text hands
 * control back to the caller's listener.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小号选择：列出登录用户的小号，选中后进入该小号并告知游戏 210
 */
public class TrumpetLoginDialog extends SdkDialog {

    private final Activity mActivity;
    private final JsonObjectCoder mJsonObjectCoder = new JsonObjectCoder();
    /**
     * Raw list entries, in the same order as the adapter rows, so a row position is also an index
     * here; the two are cleared and filled together.
     */
    private final List<Map<String, Object>> mTrumpets = new ArrayList<Map<String, Object>>();
    private final ArrayAdapter<String> mAdapter;

    public TrumpetLoginDialog(Activity activity, final AutoLoginView.OnSwitchAccountListener switchAccountListener) {
        super(activity, UtilResources.getStyleId("br_dialog_login"));
        mActivity = activity;
        // Not cancellable, so the dialog only closes through picking an entry or switching
        // account.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(activity);
        tvTitle.setText("选择小号");
        layout.addView(tvTitle);
        ListView listView = new ListView(activity);
        mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mTrumpets directly, which holds because loadTrumpets adds
                // to both lists in one loop.
                enter(mTrumpets.get(position));
            }
        });
        layout.addView(listView);
        TextView tvSwitch = new TextView(activity);
        tvSwitch.setText("切换账号");
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs.
                dismiss();
                switchAccountListener.onSwitchAccountListener();
            }
        });
        layout.addView(tvSwitch);
        setContentView(layout);
        // Loading starts as soon as the dialog is built, so the list is empty until the reply
        // arrives.
        loadTrumpets();
    }

    private void loadTrumpets() {
        Utils.getInstance().showProgress(mActivity, "加载中");
        TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_TRUMPET_LIST), new NewFetchSdkUrlParams(mActivity).fetchParams(null), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                Map<String, Object> result = successOf(responseBody, "加载失败");
                if (result == null) {
                    return;
                }
                // Both lists are cleared before refilling, so a repeated load replaces the rows
                // and does not append duplicates.
                mTrumpets.clear();
                mAdapter.clear();
                for (Object item : (List<Object>) result.get("list")) {
                    Map<String, Object> trumpet = (Map<String, Object>) item;
                    mTrumpets.add(trumpet);
                    // The row text is the entry's "name" passed through String.valueOf, so an
                    // entry without one shows the text "null".
                    mAdapter.add(String.valueOf(trumpet.get("name")));
                }
            }
        });
    }

    /**
     * 应答 status 为 1 时返回其内容，否则提示原因并返回 null
     */
    private Map<String, Object> successOf(byte[] responseBody, String failMsg) {
        // The body is decoded as text with the platform default charset, then the "status" value
        // is formatted and read as an int; only 1 counts as success.
        Map<String, Object> result = mJsonObjectCoder.decode(new String(responseBody), null);
        if (result == null || Utils.fmtInt(String.valueOf(result.get("status"))) != 1) {
            // A reply that does not decode gets the caller's failMsg, while a decoded reply with
            // another status shows its own "msg", for example status 0 with msg "no account" shows
            // "no account".
            Utils.getInstance().toast(mActivity, result == null ? failMsg : String.valueOf(result.get("msg")));
            return null;
        }
        return result;
    }

    private void enter(Map<String, Object> trumpet) {
        Map<String, String> params = new HashMap<String, String>();
        // The entry's openId is the only extra field added to the common request parameters.
        params.put("openId", String.valueOf(trumpet.get("openId")));
        Utils.getInstance().showProgress(mActivity, "正在进入");
        TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_TRUMPET_ENTER), new NewFetchSdkUrlParams(mActivity).fetchParams(params), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                Map<String, Object> result = successOf(responseBody, "进入失败");
                if (result == null) {
                    return;
                }
                // The token is stored before the game is told, so it is already set when the
                // callback runs.
                LoginDataContainer.getInstance().setTrumpetToken(String.valueOf(result.get("trumpetToken")));
                Map<String, Object> loginResult = new HashMap<String, Object>();
                loginResult.put("msg", "登录成功");
                // The game receives the sub-account's openId as userId, along with the returned
                // token and a fixed success message.
                loginResult.put("userId", result.get("openId"));
                loginResult.put("token", result.get("token"));
                // The dialog is dismissed before its host activity finishes, so it is not left
                // attached to a closing window.
                dismiss();
                mActivity.finish();
                // Code 210 and the JSON-encoded map go to the login listener held by SdkManager.
                SdkManager.defaultSDK().getOnLoginListener().callBack(210, mJsonObjectCoder.encode(loginResult, null));
            }
        });
    }
}
