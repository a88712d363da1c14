/*
 * Turns the init response JSON into a UserInitRes. Status (default -1) and msg are always read,
 * while the other fields are filled only when the result reports success. Any error is printed and
 * null is returned, so callers must handle null.
 */
package com.daldara.game.sdk.data;

import com.daldara.game.sdk.data.bean.UserInitRes;

import org.json.JSONObject;

public final class JsonDataParser {

    public static UserInitRes userInitInfoParser(String paramJson) {
        try {
            JSONObject jsonContent = new JSONObject(paramJson);
            UserInitRes data = new UserInitRes(jsonContent.optInt("status", -1),
                    jsonContent.optString("msg"));
            if (data.isSuccess()) {
                data.setGameName(jsonContent.optString("gameName"));
                // A missing loginMode or floatingMode defaults to 1, and a missing string key
                // becomes an empty string through optString.
                data.setLoginMode(jsonContent.optInt("loginMode", 1));
                data.setFloatingMode(jsonContent.optInt("floatingMode", 1));
                data.setSplash_p(jsonContent.optString("splash_p"));
                data.setSplash_h(jsonContent.optString("splash_h"));
                data.setForgotPwdUrl(jsonContent.optString("forgotPwdUrl"));
                data.setLoginFbTips(jsonContent.optString("loginFbTips"));
                data.setBulletinUrl(jsonContent.optString("bulletinUrl"));
                data.setSdkTitle(jsonContent.optString("sdkTitle"));
                // The JSON keys differ from the setter names: userClauseUrl, ysUrl and fcmUrl map
                // to the protocol, policy and statement URLs.
                data.setLoginProtocolUrl(jsonContent.optString("userClauseUrl"));
                data.setLoginPolicyUrl(jsonContent.optString("ysUrl"));
                data.setStatementUrl(jsonContent.optString("fcmUrl"));
                data.setSimulatorRegister(jsonContent.optString("simulatorRegister"));
                // The raw identifyClose string is passed on; UserInitRes decides how it maps to
                // the force-identify flag.
                data.setForceIdentify(jsonContent.optString("identifyClose"));
                JSONObject updateJson = jsonContent.optJSONObject("upGame");
                // Update data is applied only when upGame has both keys, and forceUpdate is true
                // only for isUp equal to 1. A wrong type makes getInt or getString throw, which
                // lands in the catch and yields null.
                if (updateJson != null && updateJson.has("dUrl") && updateJson.has("isUp")) {
                    data.setForceUpdate(updateJson.getInt("isUp") == 1);
                    data.setDownloadUrl(updateJson.getString("dUrl"));
                }
            }
            return data;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }
}
