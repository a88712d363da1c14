/*
 * Holds the request path constants and joins them onto the user or pay host. It also builds signed
 * query strings. genParamsStr writes each parameter with a URL-encoded value and appends a sign.
 * getSign computes that sign as an MD5 over the parameters sorted by key plus a secret key, so the
 * sign does not depend on map iteration order.
 */
package com.daldara.game.sdk.util;

import android.net.Uri;

import com.daldara.game.common.util.Md5;

import java.util.Map;
import java.util.TreeMap;

/**
 * 拼接路径
 */
public class SdkUrl {
    public static boolean DEBUG;
    //检测
    public static final String SDK_UPDATE_CHECK = "/sdk/update";
    //新增 版本
    private static final String API_VERSION = "/v2";

    //新增用户相关
    public static final String USER_INIT = "/init";
    /**
     * API_VERSION is "/v2", so this resolves to "/v2/login"; the other prefixed constants build
     * the same way.
     */
    public static final String USER_LOGIN = API_VERSION + "/login";
    public static final String USER_PLATFORM_LOGIN = API_VERSION + "/platform/login";
    public static final String USER_LOGIN_GET_PHONE = API_VERSION + "/register/get_phone";
    public static final String USER_LOGIN_AUTH_PHONE = API_VERSION + "/register/auth_phone";
    public static final String USER_LOGIN_USER_NAME = API_VERSION + "/register/user_name";
    //绑定手机号
    public static final String USER_BIND_IDENTIFY = "/user/bind_identify";//绑定身份证号
    public static final String USER_BIND_PHONE_GET_CODE = "/user/bind_phone/get_code"; //绑定手机号-获取验证码
    public static final String USER_BIND_PHONE_AUTH_CODE = "/user/bind_phone/auth";//绑定手机号-验证验证码

    //小号上传角色
    public static final String USER_GAME_ROLE = "/v2/game/role";

    //法务相关
    public static final String USER_ADULT_CHECK_AGE = "/user/check/age_type";//检查是否是成年人
    public static final String USER_ADULT_SEND_AGE = "/user/send/age_type";//发送确认是否成年

    //喇叭
    public static final String USER_TRUMPET_ADD = API_VERSION + "/user/trumpet_add";
    public static final String USER_TRUMPET_UPDATE = API_VERSION + "/user/trumpet_update";
    public static final String USER_TRUMPET_ENTER = API_VERSION + "/user/trumpet_enter";
    public static final String USER_TRUMPET_LIST = API_VERSION + "/user/trumpet_list";

    /**
     * Joins the user host and the path; for example USER_LOGIN gives NEW_USER_DOMAIN followed by
     * "/v2/login".
     */
    public static String getNewUserUrl(String appendUrl) {
        if (DEBUG) {
            return SdkUrlMain.NEW_USER_DOMAIN + appendUrl;
        } else {
            return SdkUrlMain.NEW_USER_DOMAIN + appendUrl;
        }
    }

    /**
     * Same joining as getNewUserUrl, using the pay host, for paths such as PAY_INIT.
     */
    public static String getNewPayUrl(String appendUrl) {
        if (DEBUG) {
            return SdkUrlMain.NEW_PAY_DOMAIN + appendUrl;
        } else {
            return SdkUrlMain.NEW_PAY_DOMAIN + appendUrl;
        }
    }

    public static final String PAY_INIT = API_VERSION + "/game/init";

    //修饰路由 组装
    public static String genParamsStr(Map<String, String> params, String key) {
        // Parameters are written in the map's own iteration order, which for a HashMap is
        // unspecified; only the sign needs a fixed order.
        StringBuilder paramsStr = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> en : params.entrySet()) {
            if (first) {
                // Only values are URL-encoded with Uri.encode; keys are appended as they are.
                paramsStr.append(en.getKey()).append("=").append(Uri.encode(en.getValue()));
                first = false;
            } else {
                paramsStr.append("&").append(en.getKey()).append("=").append(Uri.encode(en.getValue()));
            }
        }
        // The sign is always the last pair and is computed from the raw values, not the encoded
        // ones written above.
        paramsStr.append("&sign").append("=").append(getSign(params, key));
        return paramsStr.toString();
    }

    /**
     * 生成签名校验
     */
    public static String getSign(Map<String, String> params, String key) {
        // TreeMap orders keys in natural String order; for example {b=2, a=1} with key "k" becomes
        // "a=1&b=2&key=k" before hashing.
        Map<String, String> sortMap = new TreeMap<>();
        sortMap.putAll(params);
        // Added after putAll, so a caller parameter named "key" is replaced by the secret key in
        // the signed string.
        sortMap.put("key", key);
        StringBuilder paramsStr = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> en : sortMap.entrySet()) {
            if (first) {
                paramsStr.append(en.getKey()).append("=").append(en.getValue());
                first = false;
            } else {
                paramsStr.append("&").append(en.getKey()).append("=").append(en.getValue());
            }
        }
        // The joined string is hashed with Md5.MD5 to give the value sent as sign.
        return Md5.MD5(paramsStr.toString());
    }

}
