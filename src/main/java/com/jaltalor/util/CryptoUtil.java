package com.jaltalor.util;

import com.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request cipher: AES (ECB, PKCS5 padding) under the key's bytes, Base64 on the wire.
 * The third argument names the charset of the text and the key.
 */
public class CryptoUtil {
    public static final String KEY = StringDecoder.decode(new byte[]{}, "");

    public static String encrypt(String text, String key, String charset) throws UnsupportedEncodingException {
        byte[] data = text.getBytes(charset);
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, key.getBytes(charset), data));
    }

    public static String decrypt(String text, String key, String charset) throws UnsupportedEncodingException {
        byte[] keyBytes = key.getBytes(charset);
        // trim drops whitespace around the Base64 text, such as a trailing newline, which the
        // basic decoder would reject.
        return new String(run(Cipher.DECRYPT_MODE, keyBytes, Base64.getDecoder().decode(text.trim())), charset);
    }

    /**
     * A key that is not 16, 24 or 32 bytes fails here as IllegalArgumentException. An unknown
     * charset fails earlier as UnsupportedEncodingException.
     */
    private static byte[] run(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
