/*
 * Keyed, reversible text encoding. The key is MD5-hashed, and a 16-character check code built from
 * the text and that hash is put in front of the text. The UTF-8 bytes are XORed with an RC4-style
 * keystream seeded by the hash, then hex-encoded. MD5Decode uses the package-visible checkCode and
 * crypt to undo it.
 */
package com.daldara.game.common.code.impl;

import com.daldara.game.common.util.Md5;

import java.nio.charset.StandardCharsets;

/**
 * 带密钥的可逆文本编码，与 MD5Decode 配对：校验段（16位）+ 原文，经密钥流异或后以十六进制输出
 */
public class MD5Encode {

    public String authEncode(String text, String key) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        String keyHash = Md5.MD5(key == null ? "" : key);
        // The check code lets the decoder notice a wrong key or altered input.
        String data = checkCode(text, keyHash) + text;
        return Md5.hex(crypt(data.getBytes(StandardCharsets.UTF_8), keyHash));
    }

    static String checkCode(String text, String keyHash) {
        // First 16 hex characters of MD5(text + keyHash), so 16 ASCII bytes come before the text.
        return Md5.MD5(text + keyHash).substring(0, 16);
    }

    /**
     * RC4 密钥流异或，加解密同一操作
     */
    static byte[] crypt(byte[] data, String keyHash) {
        byte[] key = keyHash.getBytes(StandardCharsets.UTF_8);
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // keyHash is always 32 hex characters, so key.length is never zero and the modulo is
            // defined.
            j = (j + box[i] + key[i % key.length]) & 0xff;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + box[i]) & 0xff;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
            // XOR undoes itself, so calling crypt twice with the same keyHash gives back the
            // input.
            out[n] = (byte) (data[n] ^ box[(box[i] + box[j]) & 0xff]);
        }
        return out;
    }
}
