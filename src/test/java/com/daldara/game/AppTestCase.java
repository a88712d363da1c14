/*
 * Base for Robolectric tests that drive the game activity and the SDK's login screens against a
 * local SdkServerStub. Before each case, startServer clears static SDK singletons by reflection
 * and resets static payment and lifecycle flags. It then starts the server with the Settings that
 * settings() returns and grants storage and phone-state permissions; stopServer shuts the server
 * down afterwards. Subclasses chain startGame, startSdkActivity and the dialog helpers view, type
 * and click. Between steps they pump the main looper with waitFor or settle, because the SDK's
 * work finishes on other threads and in posted callbacks.
 */
package com.daldara.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.daldara.game.mini.R;
import com.daldara.game.mini.BRTBSGameActivity;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.deviceid.IDHelper;
import com.daldara.game.sdk.liefycle.ActivityLifecycle;
import com.daldara.game.sdk.platform.PlatformAdult;
import com.daldara.game.sdk.platform.PlatformPay;
import com.daldara.game.sdk.task.liulian.LoginComplete;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.stub.SdkServerStub;
import com.flamingo.sdk.access.GPApiFactory;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs each case on a fresh SDK: its singletons are cleared, the server stand-in starts with the case's settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Created per case in startServer and stopped in stopServer; subclasses query it for what the
     * app sent.
     */
    protected SdkServerStub server;
    protected Application app;
    /**
     * Set by startGame; loginToGame uses it to pause and resume the game activity.
     */
    protected ActivityController<BRTBSGameActivity> gameController;

    /**
     * Hook for subclasses to seed the server with users or flags; startServer calls it once per
     * case, after the resets. The default is an empty Settings.
     */
    protected SdkServerStub.Settings settings() {
        return new SdkServerStub.Settings();
    }

    @Before
    public void startServer() throws Exception {
        // Each pair names a class and the static field holding its single instance. Nulling the
        // field drops the object an earlier case left there, so login data, cookies or device ids
        // from that case are not reused. getDeclaredField throws if a field is renamed, so setup
        // fails instead of keeping stale state.
        for (Object[] singleton : new Object[][]{{SdkManager.class, "sInstance"}, {InitDataContainer.class, "mInstance"},
                {LoginDataContainer.class, "mInstance"}, {PlatformPay.class, "mInstance"}, {PlatformAdult.class, "instance"},
                {UserCookies.class, "sInstance"}, {UtilSharedPreferences.class, "sInstance"}, {IDHelper.class, "instance"},
                {LoginComplete.class, "instance"}, {Utils.class, "sdkUtils"}}) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            // A null receiver is accepted because every field listed is static.
            field.set(null, null);
        }
        // These statics sit outside the singletons above, so they are reset separately.
        GPApiFactory.getGPApi().setPaid(false);
        ActivityLifecycle.setTopActivityListener(null);
        PayTask.setPaid(false);
        com.bun.miitmdid.core.MdidSdkCore.setResultDelay(false);
        // Started after the resets, so the server begins this case with whatever settings()
        // returns.
        server = SdkServerStub.start(settings());
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's checks for these two permissions succeed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // This is a wall-clock limit of 20 seconds. Each round advances the looper's virtual clock
        // by 100 ms, so delayed posts fire long before the limit, while the short real sleep gives
        // background threads time to post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Lets work already queued on the main looper and other threads land. */
    protected static void settle() throws Exception {
        // Ten rounds of 50 ms looper time and 20 ms real sleep give 500 ms of virtual time and
        // about 200 ms of real time, with no condition to check.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Starts the app's own activity, as the launcher does. */
    protected BRTBSGameActivity startGame() {
        // setup() takes the activity through create, start, resume and visible, so it is on screen
        // when this returns.
        gameController = Robolectric.buildActivity(BRTBSGameActivity.class).setup();
        return gameController.get();
    }

    /** Logs in through the SDK's account screen, then the game comes back to the front. */
    protected BRTBSGameActivity loginToGame(String account, String password) throws Exception {
        BRTBSGameActivity game = startGame();
        // The game asks for SDKActivity through an intent; startSdkActivity builds that activity
        // from it.
        SDKActivity sdk = startSdkActivity(game);
        // Lets the login dialog be shown before its views are looked up.
        settle();
        type(R.id.br_userLoginAccount, account);
        type(R.id.br_userAccountPassword, password);
        ((CheckBox) view(R.id.br_userLoginAgree)).setChecked(true);
        click(R.id.br_userAccountSubmit);
        // The SDK activity finishes once login succeeds, which ends the wait.
        waitFor(sdk::isFinishing);
        // Pausing and resuming plays the game returning to the front after the SDK screen closes.
        gameController.pause().resume();
        return game;
    }

    protected static String gameUrl(BRTBSGameActivity game) {
        // Null until the web view has been asked to load a URL.
        return shadowOf(gameWebView(game)).getLastLoadedUrl();
    }

    protected static android.webkit.WebView gameWebView(BRTBSGameActivity game) {
        WebView x5 = game.findViewById(R.id.web_view);
        // The X5 WebView wraps a platform web view, and Robolectric's shadow belongs to that inner
        // view, so the helpers work on it.
        return (android.webkit.WebView) x5.getView();
    }

    /** Calls a method of a web view's appAndroidJS bridge, as the page's script does. */
    protected static void js(android.webkit.WebView webView, String method, Object... args) throws Exception {
        jsOn(webView, "appAndroidJS", method, args);
    }

    protected static void jsOn(android.webkit.WebView webView, String name, String method, Object... args) throws Exception {
        // The object the activity registered under this name with addJavascriptInterface.
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        for (java.lang.reflect.Method m : bridge.getClass().getDeclaredMethods()) {
            // Methods are matched by name and argument count only. If two overloads have the same
            // count, whichever getDeclaredMethods lists first is called, in no fixed order.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                // Runs on the test thread; an exception thrown by the bridge comes back wrapped in
                // InvocationTargetException.
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** The view with this id in the newest dialog on screen that holds one. */
    protected static View view(int id) {
        // Searched newest first, so a dialog opened over another wins when both hold the id;
        // dialogs shown earlier but since hidden are skipped.
        java.util.List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        // When no showing dialog has the id, click and type then fail with a NullPointerException.
        return null;
    }

    protected static void click(int id) {
        view(id).performClick();
    }

    protected static void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Starts the SDK screen the activity asked for last, as the system would. */
    protected SDKActivity startSdkActivity(Activity from) throws Exception {
        // Waits for the start request, then removes it from the queue so a later call sees the
        // next one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<SDKActivity> controller = Robolectric.buildActivity(SDKActivity.class, intent);
        // Built from the same intent, so its extras, such as KEY_POSITION, are exactly what the
        // activity sent.
        return controller.setup().get();
    }
}
