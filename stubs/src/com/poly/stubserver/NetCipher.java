// Stands in for the app's server (api.colorbook.example), which cannot be had: the cipher format
// that server speaks (X-Cipher: 2), written on plain JDK crypto and sharing nothing with the app.
package com.poly.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message layout: Base64 (no line breaks) of a 16-byte IV, a 32-byte signature
 * (HmacSHA256(key, plaintext)), then the AES/CBC/PKCS5Padding ciphertext of the UTF-8 plaintext.
 * The AES key is the UTF-8 bytes of the net key string. Signatures of incoming messages are not
 * checked.
 */
public final class NetCipher {
    private static final int IV_LENGTH = 16;
    private static final int SIGNATURE_LENGTH = 32;

    private final byte[] keyBytes;
    private final SecureRandom random = new SecureRandom();

    public NetCipher(String netKey) {
        if (netKey == null || netKey.isEmpty()) {
            throw new IllegalArgumentException("net key is empty");
        }
        keyBytes = netKey.getBytes(StandardCharsets.UTF_8);
        int n = keyBytes.length;
        if (n != 16 && n != 24 && n != 32) {
            throw new IllegalArgumentException("net key must be 16, 24 or 32 bytes, is " + n);
        }
    }

    /** Encrypts UTF-8 text into the message format. */
    public String encrypt(String plaintext) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            byte[] data = plaintext.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] signature = sign(data);
            byte[] out = new byte[IV_LENGTH + SIGNATURE_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(signature, 0, out, IV_LENGTH, SIGNATURE_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH + SIGNATURE_LENGTH, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    /** Decrypts a message; throws IllegalArgumentException when it is not in the format. */
    public String decrypt(String message) {
        if (message == null) {
            throw new IllegalArgumentException("no message");
        }
        byte[] all;
        try {
            all = Base64.getDecoder().decode(message.trim());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("message is not Base64", e);
        }
        if (all.length <= IV_LENGTH + SIGNATURE_LENGTH) {
            throw new IllegalArgumentException("message too short");
        }
        byte[] iv = Arrays.copyOfRange(all, 0, IV_LENGTH);
        byte[] encrypted = Arrays.copyOfRange(all, IV_LENGTH + SIGNATURE_LENGTH, all.length);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("message does not decrypt", e);
        }
    }

    private byte[] sign(byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
        return mac.doFinal(data);
    }
}
