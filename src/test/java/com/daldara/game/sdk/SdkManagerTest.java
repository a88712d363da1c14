/*
 * Checks SdkManager's result codes and screens by starting the game with chosen server settings.
 * It then reads the toasts, dialogs, logged messages, callback codes and floating-button views
 * that follow. Settings fields must be set before startGame or loginToGame, because starting the
 * game reads them. Logged messages are parsed after stripping a known prefix. Private views and
 * fields are reached by reflection, so renaming mLlPopupView or mFloatingViewWindow breaks these
 * tests.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldara.game.AppTestCase;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.mini.BRTBSGameActivity;
import com.daldara.game.mini.R;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.bulletin.BulletinDialog;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.view.center.ExitConfirmDialog;
import com.daldara.game.sdk.view.center.GameUpdateDialog;
import com.daldara.game.sdk.widget.floating.FloatingView;
import com.daldara.game.sdk.widget.floating.FloatingViewWindow;
import com.daldara.game.stub.SdkServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SdkManager's jobs through the app's own joins, and the rules they rest on.
 */
public class SdkManagerTest extends AppTestCase {

    /**
     * JUnit makes one instance per test, so a setting changed in one test does not reach the
     * others.
     */
    private final SdkServerStub.Settings settings = new SdkServerStub.Settings();

    @Override
    protected SdkServerStub.Settings settings() {
        // This runs on every call, so a repeat only replaces the same entry.
        settings.users.put("player01", "secret01");
        return settings;
    }

    /** The messages the game logged under a tag that start with the prefix. */
    private static List<String> logged(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                // Keeps only the text after the prefix, so callers can decode a JSON message
                // directly; a message equal to the prefix gives an empty string.
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    /**
     * Searches the view tree depth first and returns the first FloatingView it finds. It returns
     * null when none is attached, which the hide checks rely on.
     */
    private static FloatingView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            FloatingView found = child instanceof FloatingView ? (FloatingView) child
                    : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void initWithAWrongAppKeyGives103() throws Exception {
        // A key the server does not accept must make init fail with code 103, which is reported in
        // a toast.
        settings.appKey = "another_key";
        startGame();
        // Before any toast is shown the latest text is null; String.valueOf turns it into "null",
        // so startsWith does not throw while the test waits.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("初始化失败：code= 103"));
    }

    @Test
    public void aForcedUpdateShowsTheUpdateDialogInsteadOf101() throws Exception {
        // A due update replaces the success code 101: the update dialog shows, and even after
        // settling no init success line is logged.
        settings.updateDue = true;
        startGame();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameUpdateDialog);
        settle();
        assertTrue(logged("BR微端游戏包", "初始化成功").isEmpty());
    }

    @Test
    public void channelLoginReaches210WithTheSubAccount() throws Exception {
        settings.loginMode = 2;
        BRTBSGameActivity game = startGame();
        waitFor(() -> gameUrl(game) != null);
        // The channel login sends an openId that starts with brgp_. The result logged to the game
        // carries a sub-account userId ending in _1 and the token kept in LoginDataContainer.
        assertTrue(server.lastForm("/v2/platform/login").get("openId").startsWith("brgp_"));
        Map<String, Object> result = new JsonObjectCoder().decode(logged(SdkManager.DaldaRaSdkTag, "登录成功：msg=").get(0), null);
        assertTrue(result.get("userId").toString().endsWith("_1"));
        assertEquals(LoginDataContainer.getInstance().getTrumpetToken(), result.get("token"));
    }

    @Test
    public void unpaidChannelPayGives222() throws Exception {
        settings.loginMode = 2;
        // The pay way code set here must reach the init form unchanged.
        settings.channelPayWayCode = "brgp_sdk";
        BRTBSGameActivity game = startGame();
        waitFor(() -> gameUrl(game) != null);
        js(gameWebView(game), "goToBRMiniPayNative", "{\"money\":\"600\",\"productName\":\"元宝\",\"serverId\":\"s1\",\"roleId\":\"r1\"}");
        // With the channel answering unpaid, a failure is logged and no pay screen is started, so
        // peekNextStartedActivity stays null.
        waitFor(() -> !logged("BR微端游戏包", "支付失败:").isEmpty());
        assertEquals("brgp_sdk", server.lastForm("/v2/game/init").get("payWayCode"));
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void exitConfirmDialogConfirmsWith241AndCancelsWith242() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> codes = new ArrayList<>();
        // Each dialog gets its own listener, and both add to one list. Idling the main looper
        // before the check lets any posted callback run, so the list reads 241, then 242.
        new ExitConfirmDialog(activity, (code, msg) -> codes.add(code)).show();
        view(R.id.br_exitGameSubmit).performClick();
        new ExitConfirmDialog(activity, (code, msg) -> codes.add(code)).show();
        view(R.id.br_exitGameCancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(241, 242), codes);
    }

    @Test
    public void ageCheckGives261AndWithoutANetwork232() throws Exception {
        BRTBSGameActivity game = startGame();
        List<String> answers = new ArrayList<>();
        // checkAge answers once before the size check runs. The answer is code 261 plus a JSON
        // message whose ageType is 4 under these settings.
        SdkManager.defaultSDK().checkAge(game, (code, msg) -> answers.add(code + " " + msg));
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).startsWith("261 "));
        // substring(4) drops the three code digits and the space after them.
        assertEquals("4", new JsonObjectCoder().decode(answers.get(0).substring(4), null).get("ageType"));

        // With no active network, the same call answers 232 instead.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SdkManager.defaultSDK().checkAge(game, (code, msg) -> answers.add(code + " " + msg));
        assertTrue(answers.get(1).startsWith("232 "));
    }

    @Test
    public void theBulletinShowsBeforeTheGameIsLoaded() throws Exception {
        settings.bulletin = true;
        BRTBSGameActivity game = loginToGame("player01", "secret01");
        // The bulletin must show while the game URL is still null; the game loads only after the
        // dialog is dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BulletinDialog);
        assertNull(gameUrl(game));
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> gameUrl(game) != null);
    }

    @Test
    public void theFloatingButtonShowsTheLoginsItemsAndHidesOverAnSdkPage() throws Exception {
        BRTBSGameActivity game = loginToGame("player01", "secret01");
        FloatingView floating = find((ViewGroup) game.getWindow().getDecorView());
        assertNotNull(floating);
        Field field = FloatingView.class.getDeclaredField("mLlPopupView");
        field.setAccessible(true);
        LinearLayout items = (LinearLayout) field.get(floating);
        // After login the popup holds two items, and only the first shows its bubble.
        assertEquals(2, items.getChildCount());
        assertEquals("客服", ((TextView) items.getChildAt(0).findViewById(R.id.br_floatingItemName)).getText().toString());
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.br_floatingItemBubble).getVisibility());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.br_floatingItemBubble).getVisibility());

        SDKActivity.loadUrl(game, "http://sdk-user.example/page/clause");
        startSdkActivity(game);
        Field window = SdkManager.class.getDeclaredField("mFloatingViewWindow");
        window.setAccessible(true);
        ((FloatingViewWindow) window.get(SdkManager.defaultSDK())).hideFloatingView();
        assertNull(find((ViewGroup) game.getWindow().getDecorView()));
        gameController.pause().resume();
        assertNull(find((ViewGroup) game.getWindow().getDecorView()));
    }
}
