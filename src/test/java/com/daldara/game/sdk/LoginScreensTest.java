/*
 * Drives the SDK's login dialogs inside SDKActivity as the game starts it. The cases cover
 * username, quick and phone registration, the bind-phone and identity steps, automatic login of a
 * remembered account, the history list, sub-account picking, and an empty-account check. Each case
 * opens the login screen and works its views through AppTestCase's dialog helpers. Most then wait
 * for the game page to load and check what the server recorded and what UserCookies or
 * LoginHistoryService kept.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.daldara.game.AppTestCase;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.mini.BRTBSGameActivity;
import com.daldara.game.mini.R;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.TrumpetLoginDialog;
import com.daldara.game.stub.SdkServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's own login screens, through SDKActivity as PlatformLogin starts it.
 */
public class LoginScreensTest extends AppTestCase {

    /**
     * Kept in a field so a case can set flags such as identify or trumpets before opening the
     * screen; settings() hands this same object to the server.
     */
    private final SdkServerStub.Settings settings = new SdkServerStub.Settings();
    private BRTBSGameActivity game;
    private SDKActivity sdk;

    @Override
    protected SdkServerStub.Settings settings() {
        // Adds the account that the login cases sign in with.
        settings.users.put("player01", "secret01");
        return settings;
    }

    private void openLogin() throws Exception {
        game = startGame();
        sdk = startSdkActivity(game);
        // Lets the login dialog be shown so its views can be found.
        settle();
    }

    private void agreeAndLogin(String account, String password) {
        type(R.id.br_userLoginAccount, account);
        type(R.id.br_userAccountPassword, password);
        ((CheckBox) view(R.id.br_userLoginAgree)).setChecked(true);
        // The agreement box is ticked before each submit.
        click(R.id.br_userAccountSubmit);
    }

    private void waitForGame() throws Exception {
        // The game page loads only when login ends, and by then the SDK activity must be
        // finishing.
        waitFor(() -> gameUrl(game) != null);
        assertTrue(sdk.isFinishing());
    }

    /** Registers through the username screen; a new user has no phone, so the bind-phone prompt comes up. */
    private void registerByName(String account, String password) throws Exception {
        openLogin();
        click(R.id.br_userAccountRegister);
        type(R.id.br_userRegisterAccount, account);
        type(R.id.br_userRegisterPassword, password);
        type(R.id.br_userRegisterPassword2, password);
        ((CheckBox) view(R.id.br_userRegisterAgree)).setChecked(true);
        click(R.id.br_userRegisterSubmit);
        // A new account has no phone, so registration stops at the bind-phone prompt instead of
        // going to the game.
        waitFor(() -> view(R.id.br_bindPhoneTipSubmit) != null);
    }

    @Test
    public void usernameRegisterCreatesTheAccountAndLogsIn() throws Exception {
        registerByName("newuser1", "abc12345");
        // Declining the phone binding carries on to the game.
        click(R.id.br_bindPhoneTipCancel);
        waitForGame();
        assertTrue(server.hasUser("newuser1"));
        // The registered name becomes the current account in UserCookies.
        assertEquals("newuser1", UserCookies.getInstance(app).getAccount());
    }

    @Test
    public void bindPhonePromptBindsTheCodedPhone() throws Exception {
        registerByName("newuser2", "abc12345");
        click(R.id.br_bindPhoneTipSubmit);
        type(R.id.br_verifyPhoneAccount, "13912345678");
        click(R.id.br_verifyPhoneRequest);
        // The server generates the code; the test reads it back from the server and types it in.
        waitFor(() -> server.codeFor("13912345678") != null);
        type(R.id.br_verifyPhoneNumber, server.codeFor("13912345678"));
        click(R.id.br_bindPhoneSubmit);
        waitForGame();
        assertEquals("13912345678", server.phoneOf("newuser2"));
    }

    @Test
    public void quickRegisterMakesAnAccountTheDeviceRemembers() throws Exception {
        openLogin();
        ((CheckBox) view(R.id.br_userLoginAgree)).setChecked(true);
        click(R.id.br_userQuickRegister);
        waitFor(() -> view(R.id.br_bindPhoneTipCancel) != null);
        click(R.id.br_bindPhoneTipCancel);
        waitForGame();
        String account = UserCookies.getInstance(app).getAccount();
        // The generated name passes the SDK's user-name format check, exists on the server and is
        // the newest row in the login history.
        assertTrue(Utils.getInstance().formatUserName(app, account));
        assertTrue(server.hasUser(account));
        assertEquals(account, new LoginHistoryService(app).getAll().get(0).getAccount());
        assertTrue(UserCookies.getInstance(app).isLogin());
    }

    @Test
    public void phoneRegisterSignsInWithTheSmsCode() throws Exception {
        openLogin();
        click(R.id.br_userPhoneRegister);
        type(R.id.br_verifyPhoneAccount, "13700000001");
        click(R.id.br_verifyPhoneRequest);
        waitFor(() -> server.codeFor("13700000001") != null);
        // Types a code certain to be wrong: 1111 when the server's code is 0000, otherwise 0000.
        type(R.id.br_verifyPhoneNumber, "0000".equals(server.codeFor("13700000001")) ? "1111" : "0000");
        click(R.id.br_bindPhoneSubmit);
        // A wrong code shows the error toast and leaves the screen up for a second try.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.br_verifyPhoneNumber, server.codeFor("13700000001"));
        click(R.id.br_bindPhoneSubmit);
        waitForGame();
        // The phone number itself is the account name.
        assertEquals("13700000001", server.phoneOf("13700000001"));
        // After a phone login UserCookies reports isLogin false, unlike after quick registration
        // above.
        assertFalse(UserCookies.getInstance(app).isLogin());
    }

    @Test
    public void aRememberedAccountLogsInByItself() throws Exception {
        // The password is stored encoded with this device's id, so the SDK can decode it for
        // automatic login.
        UserCookies.getInstance(app).saveUserInfo("player01",
                new MD5Encode().authEncode("secret01", Utils.getInstance().getDeviceId(app)), false, false);
        openLogin();
        // With a remembered account the auto-login view shows, and the game loads with no input.
        assertNotNull(view(R.id.br_autoLoginSubmit));
        waitForGame();
        assertEquals("player01", server.lastForm("/v2/login").get("userName"));
    }

    @Test
    public void theHistoryListFillsAPickedAccountAndDeletesOne() throws Exception {
        String deviceId = Utils.getInstance().getDeviceId(app);
        LoginHistoryService service = new LoginHistoryService(app);
        // Stored passwords are encoded with the device id; the login screen shows them decoded.
        service.saveOrUpdate(new LoginHistory("u1", "older01", new MD5Encode().authEncode("pass-old", deviceId), "p2", "g", null));
        service.saveOrUpdate(new LoginHistory("u2", "newer02", new MD5Encode().authEncode("pass-new", deviceId), "p2", "g", null));
        openLogin();
        // The most recently saved entry fills the fields when the screen opens.
        assertEquals("newer02", ((EditText) view(R.id.br_userLoginAccount)).getText().toString());
        assertEquals("pass-new", ((EditText) view(R.id.br_userAccountPassword)).getText().toString());

        click(R.id.br_userAccountArrow);
        ListView list = (ListView) view(R.id.br_selectAccountList);
        // Row 1 of the list is the older entry.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        settle();
        assertEquals("older01", ((EditText) view(R.id.br_userLoginAccount)).getText().toString());
        assertEquals("pass-old", ((EditText) view(R.id.br_userAccountPassword)).getText().toString());

        click(R.id.br_userAccountArrow);
        list = (ListView) view(R.id.br_selectAccountList);
        // Deleting through row 0's button removes the newer entry from both the list and the
        // database.
        list.getAdapter().getView(0, null, list).findViewById(R.id.br_itemAccountDelete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("older01", service.getAll().get(0).getAccount());
        assertEquals(1, service.getAll().size());
    }

    @Test
    public void theIdentityStepBindsTheIdentityBeforeTheGame() throws Exception {
        // With identify set, the identity dialog appears after login and before the game.
        settings.identify = 1;
        openLogin();
        agreeAndLogin("player01", "secret01");
        waitFor(() -> view(R.id.br_bindIdentifySubmit) != null);
        type(R.id.br_bindIdentifyName, "张三");
        type(R.id.br_bindIdentifyNumber, "110101199001011234");
        click(R.id.br_bindIdentifySubmit);
        waitForGame();
        // The server stores the name and the number joined by a slash.
        assertEquals("张三/110101199001011234", server.identityOf("player01"));
    }

    @Test
    public void pickingASubAccountLogsTheGameIntoIt() throws Exception {
        // With trumpets set, login finishes the SDK screen and then starts it again with
        // KEY_POSITION 5 for the sub-account picker.
        settings.trumpets = true;
        openLogin();
        agreeAndLogin("player01", "secret01");
        waitFor(sdk::isFinishing);
        SDKActivity picker = startSdkActivity(game);
        assertEquals(5, picker.getIntent().getIntExtra("KEY_POSITION", 0));
        ViewGroup content = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TrumpetLoginDialog)
                .findFirst().get().findViewById(android.R.id.content);
        // Found by position: the second child of the first child of the dialog's content view.
        ListView list = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        // The sub-accounts arrive from the server, so the case waits until both rows are in.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        waitForGame();
        assertTrue(picker.isFinishing());
        String token = Uri.parse(gameUrl(game)).getQueryParameter("token");
        // The token in the game URL maps to the openId the app sent to trumpet_enter, and for row
        // 1 that id ends with _2.
        assertEquals(server.lastForm("/v2/user/trumpet_enter").get("openId"), server.trumpetOpenId(token));
        assertTrue(server.trumpetOpenId(token).endsWith("_2"));
    }

    @Test
    public void anEmptyAccountIsRefusedBeforeAnyRequest() throws Exception {
        openLogin();
        agreeAndLogin("", "secret01");
        // The check runs before any request, so the toast is already set without waiting.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        settle();
        // Even after settling, the server has seen no login request.
        assertEquals(0, server.hits("/v2/login"));
    }
}
