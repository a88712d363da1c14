/*
 * Converts JSON text into nested Java collections and back. decode parses a top-level object and
 * walks it through toMap and toValue, which call each other so objects become LinkedHashMaps,
 * arrays become ArrayLists and JSON null becomes Java null. encode wraps a Map in a JSONObject and
 * serializes it.
 */
package com.daldara.game.common.code.impl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 文本与 Map 互转：对象为 Map，数组为 List
 */
public class JsonObjectCoder {

    /**
     * @param text    JSON 文本
     * @param options 保留参数，调用方传 null
     * @return 文本不是 JSON 对象时为 null
     */
    public Map<String, Object> decode(String text, Object options) {
        if (text == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(text));
        } catch (Exception e) {
            // Any parse failure, including text whose top level is an array, gives null instead of
            // an exception.
            return null;
        }
    }

    /**
     * @param options 保留参数，调用方传 null
     */
    public String encode(Map map, Object options) {
        return new JSONObject(map).toString();
    }

    private static Map<String, Object> toMap(JSONObject object) {
        // LinkedHashMap keeps keys in the order the JSONObject's keys iterator returns them.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through as org.json returned them. For example,
        // {"a":[1,{"b":null}]} becomes a -> [1, {b -> null}].
        return value == JSONObject.NULL ? null : value;
    }
}
