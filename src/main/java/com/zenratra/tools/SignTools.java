package com.zenratra.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Request signing: bodies are xor-ed with the bid, then signed as md5(body bytes + nid) in lower
 * case hex; social accounts are sent as their md5.
 */
public class SignTools {

    /** A fresh request nonce: a random UUID without dashes. */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Xor of each byte with the key's UTF-8 bytes, repeated; applying it twice gives the input back. */
    public static byte[] simple_xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = k.length == 0 ? data[i] : (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    public static String getMD5Byte(byte[] data, String nid) {
        byte[] n = nid.getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[data.length + n.length];
        System.arraycopy(data, 0, all, 0, data.length);
        System.arraycopy(n, 0, all, data.length, n.length);
        return md5Hex(all);
    }

    public static String getMD5(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
