/*
 * Checks three encoding rules the SDK relies on. These are the JSON coder's decode and round trip,
 * the keyed auth encoding used for stored passwords, and the request sign built by SdkUrl.getSign.
 */
package com.daldara.game.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.util.SdkUrl;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodingRulesTest {

    @Test
    public void jsonDecodesNestedObjectsAndArraysAndRefusesOtherText() {
        JsonObjectCoder coder = new JsonObjectCoder();
        // Numbers come back as Integer, nested objects as maps, arrays as lists, and JSON null as
        // a null value.
        Map<String, Object> map = coder.decode("{\"status\":1,\"orderInfo\":{\"orderNum\":\"A1\"},\"items\":[{\"name\":\"x\"},2],\"none\":null}", null);
        assertEquals(1, map.get("status"));
        assertEquals("A1", ((Map) map.get("orderInfo")).get("orderNum"));
        List items = (List) map.get("items");
        assertEquals("x", ((Map) items.get(0)).get("name"));
        assertEquals(2, items.get(1));
        assertNull(map.get("none"));
        // Only a top-level object is accepted: an array, non-JSON text or null each give null
        // rather than an exception.
        assertNull(coder.decode("[1,2]", null));
        assertNull(coder.decode("<html>", null));
        assertNull(coder.decode(null, null));

        // Encoding the decoded map and decoding it again must give an equal map.
        Map<String, Object> back = coder.decode(coder.encode(map, null), null);
        assertEquals(map, back);
    }

    @Test
    public void authEncodingRoundTripsUnderItsKeyOnly() {
        // Text encoded under one device id decodes only under that id. A wrong id, text never
        // encoded, or empty input each decode to an empty string, and encoding null also gives an
        // empty string.
        String code = new MD5Encode().authEncode("密码 pass123", "device-1");
        assertNotEquals("密码 pass123", code);
        assertEquals("密码 pass123", new MD5Decode().authcodeDecode(code, "device-1"));
        assertEquals("", new MD5Decode().authcodeDecode(code, "device-2"));
        assertEquals("", new MD5Decode().authcodeDecode("not encoded text", "device-1"));
        assertEquals("", new MD5Decode().authcodeDecode("", "device-1"));
        assertEquals("", new MD5Encode().authEncode(null, "device-1"));
    }

    @Test
    public void signIsTheMd5OfTheSortedParamsAndKey() {
        // Insertion order into the HashMap does not matter, because the sign is taken over the
        // sorted names with the key added as its own parameter.
        Map<String, String> params = new HashMap<>();
        params.put("roleId", "r1");
        params.put("money", "6.0");
        // md5("key=k&money=6.0&roleId=r1"), worked out with md5sum
        assertEquals("8980ea0c51ef947c5f92f3fe270678b0", SdkUrl.getSign(params, "k"));
    }
}
