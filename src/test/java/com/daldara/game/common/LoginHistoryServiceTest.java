package com.daldara.game.common;

import static org.junit.Assert.assertEquals;

import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryServiceTest {

    @Test
    public void keepsOneRowPerAccountNewestFirst() {
        LoginHistoryService service = new LoginHistoryService(RuntimeEnvironment.getApplication());
        service.saveOrUpdate(new LoginHistory("u1", "alice1", "p-a", "p2", "game", null));
        service.saveOrUpdate(new LoginHistory("u2", "bobby2", "p-b", "p2", "game", null));
        service.saveOrUpdate(new LoginHistory("u1", "alice1", "p-a2", "p2", "game", null));
        List<LoginHistory> all = service.getAll();
        assertEquals(2, all.size());
        assertEquals("alice1", all.get(0).getAccount());
        assertEquals("p-a2", all.get(0).getPassword());
        assertEquals("bobby2", all.get(1).getAccount());

        service.updatePwd("bobby2", "p-b2");
        service.delete(all.get(0).getHistoryId());
        all = service.getAll();
        assertEquals(1, all.size());
        assertEquals("p-b2", all.get(0).getPassword());
    }
}
