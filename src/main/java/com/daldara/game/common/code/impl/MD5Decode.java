/*
 * Reverses MD5Encode.authEncode. It turns the hex back into bytes, applies the same key-derived
 * XOR, and accepts the text only if its first 16 characters match a check code recomputed from the
 * rest.
 */
package com.daldara.game.common.code.impl;

import com.daldara.game.common.util.Md5;

import java.nio.charset.StandardCharsets;

/**
 * MD5Encode.authEncode 的逆操作；密钥不符或文本不是这种编码时返回 ""
 */
public class MD5Decode {

    public String authcodeDecode(String code, String key) {
        try {
            // Two hex digits per byte; an odd trailing digit is dropped, and a non-hex pair throws
            // and ends in "".
            byte[] bytes = new byte[code.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(code.substring(i * 2, i * 2 + 2), 16);
            }
            String keyHash = Md5.MD5(key == null ? "" : key);
            String data = new String(MD5Encode.crypt(bytes, keyHash), StandardCharsets.UTF_8);
            // Output shorter than the 16-character check code, or one whose check code does not
            // match, falls through to "".
            if (data.length() >= 16) {
                String text = data.substring(16);
                if (data.substring(0, 16).equals(MD5Encode.checkCode(text, keyHash))) {
                    return text;
                }
            }
        } catch (Exception e) {
            // 非本编码的文本
        }
        return "";
    }
}
