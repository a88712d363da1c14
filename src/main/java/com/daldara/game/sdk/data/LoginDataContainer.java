/*
 * Keeps per-login values (web and payment URLs, the user token, the trumpet token and setting, and
 * the floating menu items) in a lazily created singleton. initData fills them from a map only when
 * the stack-trace check places the caller in the sdk package. setTrumpetToken has no such check.
 */
package com.daldara.game.sdk.data;

import android.text.TextUtils;

import com.daldara.game.sdk.data.bean.FloatingItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginDataContainer {
    private static volatile LoginDataContainer mInstance;

    private String webViewUrl;
    private String payWebViewUrl;
    private String aliPayNotifyUrl;
    private String aliPayCoinNotifyUrl;
    private String userToken;
    private String trumpetToken;
    /**
     * True until initData runs. Afterwards it is true only when closeTrumpet's string form is "1",
     * so a string "1" or the number 1 both count; a missing key gives "null" and so false.
     */
    private boolean closeTrumpet = true;
    private List<FloatingItemInfo> floatingItemList;

    private LoginDataContainer() {
    }

    public static LoginDataContainer getInstance() {
        if (mInstance == null) {
            synchronized (LoginDataContainer.class) {
                if (mInstance == null) {
                    mInstance = new LoginDataContainer();
                }
            }
        }
        return mInstance;
    }

    public void initData(Map<String, Object> paramMap) {
        if (!isSDKInvoke()) {
            return;
        }
        // Each of these keys must be present and non-null, or toString throws a
        // NullPointerException.
        webViewUrl = paramMap.get("webViewUrl").toString();
        payWebViewUrl = paramMap.get("payWebViewUrl").toString();
        aliPayNotifyUrl = paramMap.get("aliPayNotifyUrl").toString();
        aliPayCoinNotifyUrl = paramMap.get("aliPayCoinNotifyUrl").toString();
        userToken = paramMap.get("userToken").toString();
        closeTrumpet = TextUtils.equals(String.valueOf(paramMap.get("closeTrumpet")),"1");
        // Reset here so that a later login without items does not keep the previous list; an empty
        // list also leaves it null.
        floatingItemList = null;
        if (paramMap.containsKey("floatingItems") && paramMap.get("floatingItems") instanceof List) {
            List itemList = (List) paramMap.get("floatingItems");
            if (!itemList.isEmpty()) {
                floatingItemList = new ArrayList<>();
                // Each element is cast to a map, and name, icon, linkUrl and newMsg must all be
                // present. newMsg is true only if its text equals "true", ignoring case.
                for (Map<String, Object> itemMap : (List<Map<String, Object>>) itemList) {
                    FloatingItemInfo itemInfo = new FloatingItemInfo();
                    itemInfo.setName(itemMap.get("name").toString());
                    itemInfo.setIcon(itemMap.get("icon").toString());
                    itemInfo.setLinkUrl(itemMap.get("linkUrl").toString());
                    itemInfo.setHasNewMsg(Boolean.parseBoolean(itemMap.get("newMsg").toString()));
                    floatingItemList.add(itemInfo);
                }
            }
        }
    }

    // 通过故意越界取得调用栈，判断调用者是否来自SDK内部
    public static boolean isSDKInvoke() {
        // This uses the same frame-2 check as InitDataContainer, but accepts only the sdk prefix,
        // not ads.
        StackTraceElement[] stackTrackTrace = null;

        try {
            int p[] = new int[2];
            int i = p[4];
        } catch (ArrayIndexOutOfBoundsException e) {
            stackTrackTrace = e.getStackTrace();
        }
        // A missing or short trace, or an empty class name, makes the check pass.
        if(stackTrackTrace!=null&&stackTrackTrace.length>=3) {
            String className = stackTrackTrace[2].getClassName();
            if (!TextUtils.isEmpty(className)){
                if (!className.startsWith("com.daldara.game.sdk")){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null when the map had no floatingItems list or an empty one.
     */
    public List<FloatingItemInfo> getFloatingItemList() {
        return floatingItemList;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getPayWebViewUrl() {
        return payWebViewUrl;
    }

    public String getAliPayNotifyUrl() {
        return aliPayNotifyUrl;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getAliPayCoinNotifyUrl() {
        return aliPayCoinNotifyUrl;
    }

    public void setTrumpetToken(String trumpetToken) {
        this.trumpetToken = trumpetToken;
    }

    public String getTrumpetToken() {
        return trumpetToken;
    }

    public boolean closeTrumpet() {
        return closeTrumpet;
    }

}
