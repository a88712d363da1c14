/*
 * Checks that LoginHistoryService keeps one login-history row per account and lists the most
 * recently saved row first. It also checks that a password can be updated by account and a row
 * deleted by history id. Finally, it checks that the database file is written under the app's
 * files directory, not on external storage, even while external storage is mounted and readable.
 */
package com.daldara.game.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryServiceTest {

    @Test
    public void keepsOneRowPerAccountNewestFirstInTheAppsOwnStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Mounting external storage and granting read access makes an external location available,
        // so the final assert shows the service still picks internal storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginHistoryService service = new LoginHistoryService(app);
        service.saveOrUpdate(new LoginHistory("u1", "alice1", "p-a", "p2", "game", null));
        service.saveOrUpdate(new LoginHistory("u2", "bobby2", "p-b", "p2", "game", null));
        // Saving an existing account again replaces its row with the new password and moves it
        // ahead of the one saved in between, so the list holds two rows, not three.
        service.saveOrUpdate(new LoginHistory("u1", "alice1", "p-a2", "p2", "game", null));
        List<LoginHistory> all = service.getAll();
        assertEquals(2, all.size());
        assertEquals("alice1", all.get(0).getAccount());
        assertEquals("p-a2", all.get(0).getPassword());
        assertEquals("bobby2", all.get(1).getAccount());

        service.updatePwd("bobby2", "p-b2");
        // Deletes by the id the service assigned, not by account name.
        service.delete(all.get(0).getHistoryId());
        all = service.getAll();
        assertEquals(1, all.size());
        assertEquals("p-b2", all.get(0).getPassword());
        assertTrue(new File(app.getFilesDir(), "daldara_sdk/db/br_hiqugame_sdk.db").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "daldara_sdk/db/br_hiqugame_sdk.db").exists());
    }
}
