/*
 * End-to-end cases for the game activity with the SDK. They cover the login result, the game page
 * URL, the JS bridge calls that report a role and switch user, the back key, and the web resource
 * cache. Each case starts from AppTestCase's reset SDK and a server with one known account.
 */
package com.daldara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.daldara.game.mini.BRTBSGameActivity;
import com.daldara.game.mini.R;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.stub.SdkServerStub;
import com.daldara.game.x5webview.BRX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The micro-client's jobs, through BRTBSGameActivity.
 */
public class GameAppTest extends AppTestCase {

    /**
     * Adds the one account the login cases use; the other settings keep their defaults.
     */
    @Override
    protected SdkServerStub.Settings settings() {
        SdkServerStub.Settings settings = super.settings();
        settings.users.put("player01", "secret01");
        return settings;
    }

    @Test
    public void wrongPasswordStaysThenLoginLoadsTheGameWithTokenAndChannel() throws Exception {
        BRTBSGameActivity game = startGame();
        SDKActivity sdk = startSdkActivity(game);
        settle();
        type(R.id.br_userLoginAccount, "player01");
        type(R.id.br_userAccountPassword, "wrong123");
        ((CheckBox) view(R.id.br_userLoginAgree)).setChecked(true);
        click(R.id.br_userAccountSubmit);
        // A wrong password only raises the error toast: the login dialog stays up and SDKActivity
        // keeps running, so the same screen can be retried.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(view(R.id.br_userLoginAccount));
        assertFalse(sdk.isFinishing());

        type(R.id.br_userAccountPassword, "secret01");
        click(R.id.br_userAccountSubmit);
        // The game page loads only after a successful login, so a non-null URL marks the end of
        // the flow.
        waitFor(() -> gameUrl(game) != null);
        Uri url = Uri.parse(gameUrl(game));
        assertEquals("game.example", url.getHost());
        assertEquals("10001", url.getQueryParameter("channel"));
        // The token in the page URL must be the one the SDK stored at login.
        assertEquals(LoginDataContainer.getInstance().getTrumpetToken(), url.getQueryParameter("token"));
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void roleBridgeReportsTheRoleToTheServer() throws Exception {
        BRTBSGameActivity game = loginToGame("player01", "secret01");
        // The page passes the role as one JSON string; the bridge forwards it to the server, which
        // stores it per account.
        js(gameWebView(game), "goToBRMiniRoleNative", "{\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r9\",\"roleName\":\"hero\",\"roleLevel\":\"10\",\"uploadType\":\"2\"}");
        waitFor(() -> server.roleOf("player01").get("roleId") != null);
        Map<String, String> role = server.roleOf("player01");
        assertEquals("r9", role.get("roleId"));
        assertEquals("一区", role.get("serverName"));
        assertEquals("10", role.get("roleLevel"));
    }

    @Test
    public void switchUserLogsOutClearsThePageAndLogsInAgain() throws Exception {
        BRTBSGameActivity game = loginToGame("player01", "secret01");
        assertNotNull(gameUrl(game));
        js(gameWebView(game), "goToBRMiniSwitchUserNative", "");
        // Switching user reloads the web view with an empty URL and asks for the SDK screen again.
        waitFor(() -> "".equals(gameUrl(game)));
        Activity again = startSdkActivity(game);
        // The screen is reopened with KEY_POSITION 1. It shows the account field but no auto-login
        // view, so the account just logged out is not logged straight back in.
        assertEquals(1, again.getIntent().getIntExtra("KEY_POSITION", 0));
        settle();
        assertNull(view(R.id.br_autoLoginSubmit));
        assertNotNull(view(R.id.br_userLoginAccount));
    }

    @Test
    public void backKeyExitsThroughTheChannel() throws Exception {
        BRTBSGameActivity game = startGame();
        startSdkActivity(game);
        // Returning true consumes the key; the activity finishes only after the exit work posted
        // to the looper has run.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(game::isFinishing);
    }

    @Test
    public void webCacheServesAListedFileFromTheCacheTheSecondTime() throws Exception {
        // A bare Activity is enough to construct the client.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BRX5WebViewClient client = new BRX5WebViewClient(activity);
        WebResourceResponse first = client.shouldInterceptRequest(null, get("http://game.example/res/hero.png"));
        WebResourceResponse second = client.shouldInterceptRequest(null, get("http://game.example/res/hero.png"));
        // Two requests for the same listed file reach the server once. The second is answered from
        // the cache with the same number of bytes.
        assertEquals(1, server.hits("/res/hero.png"));
        assertEquals(first.getData().available(), second.getData().available());
        assertTrue(second.getData().available() > 0);
        // A path not on the list is not intercepted; null lets the web view fetch it itself.
        assertNull(client.shouldInterceptRequest(null, get("http://game.example/index.html")));
    }

    /**
     * Only the URL and method carry data; the other members return fixed defaults and the headers
     * are null.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
