// Stand-in for com.crypto.lib.AesCipher, which no registry here serves: a replacement handing on to
// javax.crypto. AES/CBC/PKCS5Padding; the key is the bytes given (16 or 32 of them, UTF-8 for a
// String key), the IV 16 bytes.
package com.crypto.lib;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private AesCipher() {
    }

    /** Throws IllegalArgumentException when the key or IV is not usable. */
    public static byte[] encrypt(String key, String iv, byte[] data) {
        try {
            return run(Cipher.ENCRYPT_MODE, utf8(key), utf8(iv), data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("AES encryption failed", e);
        }
    }

    /** Returns null when the data cannot be decrypted with this key and IV. */
    public static byte[] decrypt(String key, String iv, byte[] data) {
        if (key == null || iv == null) {
            return null;
        }
        return decrypt(utf8(key), utf8(iv), data);
    }

    /** Returns null when the data cannot be decrypted with this key and IV. */
    public static byte[] decrypt(byte[] key, byte[] iv, byte[] data) {
        if (key == null || iv == null || data == null) {
            return null;
        }
        try {
            return run(Cipher.DECRYPT_MODE, key, iv, data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] run(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
