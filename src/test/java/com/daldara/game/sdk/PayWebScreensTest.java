/*
 * Drives the pay and SDK web screens end to end. Each test logs in, either through the channel or
 * with a stored user. It then makes a bridge call from the game page or an SDK page and starts the
 * SDKActivity that the call asks for. Last, it checks the page that loads, the log lines, the
 * stored user data or the form the server received. The channel API from GPApiFactory is one
 * shared object, so a test that needs it to answer paid sets that flag inside the test itself.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.daldara.game.AppTestCase;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.mini.BRTBSGameActivity;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.CommonWebView;
import com.daldara.game.sdk.view.pay.PayGameUserEnterView;
import com.daldara.game.sdk.view.pay.PayWebView;
import com.daldara.game.stub.SdkServerStub;
import com.flamingo.sdk.access.GPApiFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pay and web screens, through SDKActivity as PlatformPay and SdkManager start it.
 */
public class PayWebScreensTest extends AppTestCase {

    /**
     * JUnit builds a new test instance for each test, so a setting changed in one test does not
     * carry into the next.
     */
    private final SdkServerStub.Settings settings = new SdkServerStub.Settings();

    @Override
    protected SdkServerStub.Settings settings() {
        // This runs on every call, so a repeated call only overwrites the same entry with the same
        // password.
        settings.users.put("player01", "secret01");
        return settings;
    }

    /**
     * Returns the first child of the activity's content frame, cast to whatever type the caller
     * assigns it to. A different view type fails with a ClassCastException at that assignment.
     */
    private static <T> T content(Activity activity) {
        return (T) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private BRTBSGameActivity channelLogin() throws Exception {
        // Mode 2 is the channel login, and it must be set before startGame reads the settings.
        settings.loginMode = 2;
        BRTBSGameActivity game = startGame();
        // The game URL stays null until login finishes, so this waits for the game page to load,
        // not just for the login call.
        waitFor(() -> gameUrl(game) != null);
        return game;
    }

    @Test
    public void theGamesPayInCentsOpensTheWebPayPageWhoseChannelPayReachesTheGame() throws Exception {
        BRTBSGameActivity game = channelLogin();
        // The game gives money in cents: 600 reaches the init form below as 6.0, that is 600 /
        // 100.
        js(gameWebView(game), "goToBRMiniPayNative", "{\"money\":\"600\",\"productName\":\"元宝\",\"serverId\":\"s1\",\"roleId\":\"r1\"}");
        SDKActivity pay = startSdkActivity(game);
        assertEquals("6.0", server.lastForm("/v2/game/init").get("money"));
        PayWebView page = content(pay);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/page/pay", url.getPath());
        String orderNum = url.getQueryParameter("orderNum");

        // The first try runs while the channel still answers unpaid. It must neither close the
        // page nor log any pay result.
        jsOn(page, "appPayJS", "platformPay", orderNum, "6.0");
        settle();
        assertFalse("an unpaid channel pay leaves the page open for another way", pay.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("BR微端游戏包").stream().noneMatch(item -> item.msg.startsWith("支付")));

        // GPApi.buy answers code 0 only when this flag is set, a uin is logged in and the price is
        // above zero.
        GPApiFactory.getGPApi().setPaid(true);
        jsOn(page, "appPayJS", "platformPay", orderNum, "6.0");
        waitFor(pay::isFinishing);
        assertTrue(ShadowLog.getLogsForTag("BR微端游戏包").stream().anyMatch(item -> item.msg.startsWith("支付成功:")));
        // The finished pay keeps the page's order number in SdkManager.payData.
        assertEquals(orderNum, SdkManager.payData.getBoRanOrderNum());
    }

    @Test
    public void theAmountEntryRefusesEmptyAndZeroThenOpensThePayPage() throws Exception {
        BRTBSGameActivity game = channelLogin();
        // A money of 0 from the game makes the SDK ask the player for an amount in a dialog, not
        // open the pay page.
        js(gameWebView(game), "goToBRMiniPayNative", "{\"money\":\"0\",\"serverId\":\"s1\",\"roleId\":\"r1\"}");
        SDKActivity pay = startSdkActivity(game);
        // Picks the showing dialog whose content root is the amount entry; get() throws and fails
        // the test if no such dialog is showing.
        PayGameUserEnterView entry = (PayGameUserEnterView) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0) instanceof PayGameUserEnterView)
                .map(d -> ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).findFirst().get();
        // Child 0 is the amount field and child 1 the confirm button, by their order in the entry
        // view.
        EditText money = (EditText) entry.getChildAt(0);
        for (String refused : new String[]{"", "0"}) {
            money.setText(refused);
            entry.getChildAt(1).performClick();
            assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
            assertFalse(content(pay) instanceof PayWebView);
        }
        money.setText("12");
        entry.getChildAt(1).performClick();
        PayWebView page = content(pay);
        // An amount the player types is not divided by 100 the way the game's cents are: 12
        // becomes 12.0.
        assertEquals("12.0", Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("money"));
    }

    @Test
    public void theSdkWebPagesCallsChangeThePasswordCopyAndLogOut() throws Exception {
        BRTBSGameActivity game = loginToGame("player01", "secret01");
        SDKActivity.loadUrl(game, "http://sdk-user.example/page/center");
        SDKActivity web = startSdkActivity(game);
        CommonWebView page = content(web);

        js(page, "onPwdChange", "player01", "newpass9");
        js(page, "copyText", "GIFT-CODE");
        settle();
        String deviceId = Utils.getInstance().getDeviceId(app);
        // The new password is stored encrypted with the device id as the key, both in the cookies
        // and in the first login-history entry. Decoding with that id gives the plain text back.
        assertEquals("newpass9", new MD5Decode().authcodeDecode(UserCookies.getInstance(app).getPassword(), deviceId));
        assertEquals("newpass9", new MD5Decode().authcodeDecode(new LoginHistoryService(app).getAll().get(0).getPassword(), deviceId));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-CODE", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        js(page, "userExit");
        waitFor(web::isFinishing);
        // Logging out sets the game URL to an empty string rather than null, and clears the login
        // flag.
        assertEquals("", gameUrl(game));
        assertFalse(UserCookies.getInstance(app).isLogin());
    }

    @Test
    public void anUnpaidAlipayTellsThePagePayFail() throws Exception {
        // A bare Activity with no login shows that the Alipay path needs neither a game nor a
        // user.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKActivity.loadUrl(activity, "http://sdk-user.example/page/center");
        CommonWebView page = content(startSdkActivity(activity));
        js(page, "androidAliPay", "礼包", "6", "BR1");
        // PayTask's paid flag is not set in this test, so payV2 answers 6001 and the page is told
        // payFail with the same order number, BR1.
        waitFor(() -> "javascript: payFail(\"BR1\")".equals(shadowOf(page).getLastLoadedUrl()));
    }
}
