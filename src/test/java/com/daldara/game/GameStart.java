package com.daldara.game;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldara.game.mini.BRTBSGameActivity;
import com.daldara.game.sdk.activity.SDKActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): runs the app in Robolectric until the SDK's login screen is up, printing the app's log.
 * Not a test: the test command leaves it out by its name.
 */
public class GameStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Sends Robolectric's log to standard output, so the app's log shows while it runs.
        ShadowLog.stream = System.out;
        System.out.println("SDK server stand-in on 127.0.0.1:" + server.port());
        BRTBSGameActivity game = startGame();
        SDKActivity sdkActivity = startSdkActivity(game);
        Dialog login = ShadowDialog.getLatestDialog();
        System.out.println("== " + sdkActivity.getClass().getSimpleName() + " shows:");
        // Prints the visible text views of the login dialog, with their hints, depth first.
        print(login.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("   [" + view.getClass().getSimpleName() + "] " + text.getText() + (text.getHint() != null ? " (" + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
