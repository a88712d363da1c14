/*
 * Covers device identifiers. Once the game and SDK screen start, Utils holds the OAID, user agent
 * and MAC that the start-up lookup filled in, and a login request carries these plus ADID and IMEI
 * as form fields. It also checks MdidSdkCore's fallback to the pseudo ID and IdInfo's rule that
 * the first non-null value set is kept.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.CheckBox;

import com.daldara.game.AppTestCase;
import com.daldara.game.mini.R;
import com.daldara.game.sdk.deviceid.bean.IdInfo;
import com.daldara.game.sdk.util.Utils;
import com.weltania.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.weltania.oaid.MdidSdkCore;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Device identifiers: IDHelper's chain from the app's start, and the rules under it.
 */
public class DeviceIdTest extends AppTestCase {

    @Test
    public void theStartsLookupFillsTheIdsThatEveryRequestCarries() throws Exception {
        startSdkActivity(startGame());
        // The lookup finishes off the test's direct control, so the ids are read only once the
        // user agent has appeared.
        waitFor(() -> Utils.getInstance().getUserAgent() != null);
        Utils ids = Utils.getInstance();
        // In this environment the OAID held by Utils equals DeviceIdentifier's pseudo ID.
        assertEquals(DeviceIdentifier.getPseudoID(), ids.getDeviceOAID());
        assertFalse(ids.getUserAgent().isEmpty());
        assertFalse(ids.getCurrentMAC().isEmpty());

        settle();
        type(R.id.br_userLoginAccount, "someone");
        type(R.id.br_userAccountPassword, "secret01");
        ((CheckBox) view(R.id.br_userLoginAgree)).setChecked(true);
        click(R.id.br_userAccountSubmit);
        // The account need not exist; only the form the login posted is checked.
        waitFor(() -> server.lastForm("/v2/login") != null);
        Map<String, String> form = server.lastForm("/v2/login");
        assertEquals(ids.getDeviceOAID(), form.get("oaid"));
        assertEquals(ids.getUserAgent(), form.get("ua"));
        assertEquals(ids.getCurrentMAC(), form.get("mac"));
        assertEquals(ids.getDeviceADID(), form.get("adid"));
        assertEquals(ids.getDeviceIMEI(), form.get("imei"));
    }

    @Test
    public void mdidSdkCoreFallsBackToTheReplacementIdOnceOnAnUnsupportedDevice() throws Exception {
        List<String> oaids = new ArrayList<>();
        // Both init versions report supported and return the pseudo ID as OAID, so the two records
        // are the same text.
        MdidSdkCore.InitSdk25(app, false, (supported, supplier) -> oaids.add(supported + " " + supplier.isSupported() + " " + supplier.getOAID()));
        MdidSdkCore.InitSdk13(app, false, (supported, supplier) -> oaids.add(supported + " " + supplier.isSupported() + " " + supplier.getOAID()));
        waitFor(() -> oaids.size() == 2);
        assertEquals("true true " + DeviceIdentifier.getPseudoID(), oaids.get(0));
        assertEquals(oaids.get(0), oaids.get(1));

        // A device that answers later that it is not supported: one answer, the timeout's fallback no more.
        Object holder = Class.forName("com.weltania.oaid.MdidSdkCore$Instance").getEnumConstants()[0];
        Field field = holder.getClass().getDeclaredField("instance");
        field.setAccessible(true);
        field.set(holder, new MdidSdkCore());
        // Makes the underlying core answer late, so both its later reply and the timeout's
        // fallback come into play.
        com.bun.miitmdid.core.MdidSdkCore.setResultDelay(true);
        MdidSdkCore.InitSdk25(app, false, (supported, supplier) -> oaids.add(supplier.getOAID()));
        waitFor(() -> oaids.size() == 3);
        // Three more seconds of looper time let any pending timeout fire; exactly one new entry
        // must remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(DeviceIdentifier.getPseudoID()), oaids.subList(2, oaids.size()));
    }

    @Test
    public void theFirstPlanToGiveAnIdWins() {
        // Null is ignored and the first non-null value is kept, so later setter calls have no
        // effect.
        IdInfo info = new IdInfo();
        info.setOAID(null);
        info.setOAID("oaid-1");
        info.setOAID("oaid-2");
        assertEquals("oaid-1", info.getOAID());
        info.setIMEI("imei-1");
        info.setIMEI("imei-2");
        assertEquals("imei-1", info.getIMEI());
        info.setMACID(null);
        info.setMACID("mac-1");
        assertEquals("mac-1", info.getMACID());
        // isRequested starts false and then follows setRequested.
        assertFalse(info.isRequested());
        info.setRequested(true);
        assertTrue(info.isRequested());
    }
}
