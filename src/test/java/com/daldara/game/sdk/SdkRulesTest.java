/*
 * Checks helpers that parse and format data, without starting the app: the init answer parser, the
 * identity-number reader with its age brackets, and the signed query string builder. Each test
 * feeds fixed inputs and compares fields, so the cases here are the contract those helpers keep.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.daldara.game.sdk.data.JsonDataParser;
import com.daldara.game.sdk.data.bean.UserInitRes;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * The rules under init, the identity step and the signed query string.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void initAnswerSetsForcedUpdateAndIdentityOnlyFromTheirFields() {
        // identifyClose "2" forces the identity step, and upGame with isUp 1 and a download URL
        // forces the update. floatingMode is absent here and defaults to 1.
        UserInitRes res = JsonDataParser.userInitInfoParser("{\"status\":1,\"loginMode\":2,\"identifyClose\":\"2\","
                + "\"upGame\":{\"dUrl\":\"http://d/app.apk\",\"isUp\":1}}");
        assertTrue(res.isSuccess());
        assertEquals(2, res.getLoginMode());
        assertEquals(1, res.getFloatingMode());
        assertTrue(res.isForceIdentify());
        assertTrue(res.isForceUpdate());
        assertEquals("http://d/app.apk", res.getDownloadUrl());

        // isUp without dUrl is not a forced update, and identifyClose "1" does not force identity.
        res = JsonDataParser.userInitInfoParser("{\"status\":1,\"identifyClose\":\"1\",\"upGame\":{\"isUp\":1}}");
        assertFalse(res.isForceIdentify());
        assertFalse(res.isForceUpdate());
        assertNull(res.getDownloadUrl());

        // A failed status keeps the message but ignores loginMode, which reads 0. Text that is not
        // JSON gives null rather than an object.
        res = JsonDataParser.userInitInfoParser("{\"status\":0,\"msg\":\"appId或appKey错误\",\"loginMode\":2}");
        assertFalse(res.isSuccess());
        assertEquals("appId或appKey错误", res.getMsg());
        assertEquals(0, res.getLoginMode());
        assertNull(JsonDataParser.userInitInfoParser("not json"));
    }

    @Test
    public void identityNumbersGiveBirthdaySexAndAgeBracket() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // An 18-digit number gives its birthday from digits 7 to 14 and its sex from digit 17: 2
        // is even, so F. The age is the current year minus the birth year.
        Map<String, String> id18 = Utils.getBirAgeSex("11010119900521002X");
        assertEquals("1990-05-21", id18.get("birthday"));
        assertEquals("F", id18.get("sexCode"));
        assertEquals(String.valueOf(year - 1990), id18.get("age"));
        // A 15-digit number has a two-digit year read as 19xx, so 650312 gives 1965-03-12. Its
        // last digit, 3, is odd, so M.
        Map<String, String> id15 = Utils.getBirAgeSex("110101650312123");
        assertEquals("1965-03-12", id15.get("birthday"));
        assertEquals("M", id15.get("sexCode"));
        // A letter inside the number gives an empty map, while a number that is too short still
        // gives age 0.
        assertTrue(Utils.getBirAgeSex("1101011990A521002X").isEmpty());
        assertEquals("0", Utils.getBirAgeSex("12345").get("age"));

        String brackets = "";
        // The tested ages put the bracket edges at 1, 8, 16 and 18: below 1 gives 0, 1 to 7 gives
        // 1, 8 to 15 gives 2, 16 and 17 give 3, and 18 and over give 4.
        for (int age : new int[]{-1, 0, 1, 7, 8, 15, 16, 17, 18, 60}) {
            brackets += Utils.formatAgeMsg(age);
        }
        assertEquals("0011223344", brackets);
    }

    @Test
    public void queryStringKeepsEachValueWholeAndSignsTheValues() {
        Map<String, String> params = new TreeMap<>();
        // The value holds a space, =, & and +, each of which would split or change a query value
        // if it were not encoded.
        params.put("ua", "Mozilla/5.0 (a b) x=1&y+z");
        params.put("token", "t1");
        Uri uri = Uri.parse("http://h/?" + SdkUrl.genParamsStr(params, "k"));
        // Three names come back: ua, token and the added sign. The sign must equal getSign over
        // the same map and key.
        assertEquals(3, uri.getQueryParameterNames().size());
        assertEquals("Mozilla/5.0 (a b) x=1&y+z", uri.getQueryParameter("ua"));
        assertEquals(SdkUrl.getSign(params, "k"), uri.getQueryParameter("sign"));
    }
}
