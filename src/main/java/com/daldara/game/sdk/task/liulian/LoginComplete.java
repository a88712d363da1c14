/*
 * Finishes a successful login by building a result with a message, user id and token. It encodes
 * the account and password using the device ID, and records them in the login history and in
 * UserCookies. It then reports the result as JSON to an optional listener. One shared instance is
 * kept through getInstance, while the JSON coder is a static field that each construction
 * replaces.
 */
package com.daldara.game.sdk.task.liulian;

import android.app.Activity;

import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoginComplete {

    private static LoginComplete instance;

    private static JsonObjectCoder jsonObjectCoder;

    /**
     * Creates a new instance when none exists or the static coder is null; the public constructor
     * also resets that shared coder.
     */
    public static synchronized LoginComplete getInstance() {
        if (instance == null || jsonObjectCoder == null) {
            instance = new LoginComplete();
        }
        return instance;
    }

    public LoginComplete(){
        jsonObjectCoder = new JsonObjectCoder();
    }

    public void onCompletes(Activity activity, LoginData loginData, boolean needPlugin, OnHandleCompleteListener listener) {
        Map<String, String> result = new HashMap<>();
        result.put("msg", "登录成功");
        result.put("userId", loginData.getTrumpetOpenId());
        result.put("token", loginData.getTrumpetToken());
        //加密
        MD5Encode coder = new MD5Encode();
        // Both values are encoded with the same device ID, and the encoded password is what gets
        // stored in the history and in the cookies.
        String password = coder.authEncode(loginData.getPassword(), Utils.getInstance().getDeviceId(activity));
        String username = coder.authEncode(loginData.getAccount(), Utils.getInstance().getDeviceId(activity));
        // A failure while saving history is caught and printed, so the cookie save and the
        // callback still run.
        try {
            LoginHistoryService service = new LoginHistoryService(activity);
            // Passes the encoded account, the plain account, the encoded password, a fixed "p2"
            // tag and the game name.
            service.saveOrUpdate(new LoginHistory(username, loginData.getAccount(), password, "p2", loginData.getGameName(), null));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        //记住账号密码
        UserCookies.getInstance(activity).saveUserInfo(loginData.getAccount(), password, !loginData.isBindPhone(), needPlugin);
        // The listener is optional; with null, the storage above still happens but no JSON is
        // produced.
        if (listener != null) listener.onHandleComplete(jsonObjectCoder.encode(result, null));
    }

    public interface OnHandleCompleteListener {
        void onHandleComplete(String json);
    }
}
