/*
 * Robolectric test that starts the game activity, then the SDK activity from it, and checks that
 * the SDK started, that the login screen was asked for and that a dialog is on screen.
 */
package com.daldara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldara.game.mini.BRTBSGameActivity;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends AppTestCase {

    @Test
    public void startInitsTheSdkAndOpensItsLoginScreen() throws Exception {
        BRTBSGameActivity game = startGame();
        SDKActivity login = startSdkActivity(game);
        assertTrue(InitDataContainer.getInstance().isInitSuc());
        // getIntExtra defaults to 0, so a missing KEY_POSITION extra fails this check rather than
        // passing.
        assertEquals(1, login.getIntent().getIntExtra("KEY_POSITION", 0));
        // Only the most recent dialog is checked, and it must still be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
