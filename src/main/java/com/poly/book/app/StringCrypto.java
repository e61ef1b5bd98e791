/*
 * Encrypts and decrypts strings with AES under the key from AppHolder.getNetKey, adding a
 * signature of the plain text that decrypt checks. A message is the no-wrap Base64 of 16 IV bytes,
 * then the signature, which decrypt reads as the next 32 bytes, then the cipher text. AppHolder
 * must therefore be initialised before either method is called.
 */
package com.poly.book.app;

import android.util.Base64;

import com.crypto.lib.AesCipher;
import com.crypto.lib.util.CipherUtils;
import com.crypto.lib.util.RsaCipher;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

public class StringCrypto {
    private static String randomIv() {
        // The first 16 characters of a UUID string are ASCII, so they give exactly the 16 IV bytes
        // the message layout expects.
        return UUID.randomUUID().toString().substring(0, 16);
    }

    /**
     * Null input returns "", and so does a message whose signature does not match its text.
     */
    public static String decrypt(String t) {
        if (t != null) {
            try {
                byte[] payload = Base64.decode(t, Base64.NO_WRAP);
                byte[] iv = Arrays.copyOfRange(payload, 0, 16);
                byte[] signature = Arrays.copyOfRange(payload, 16, 48);
                byte[] data = Arrays.copyOfRange(payload, 48, payload.length);
                byte[] bytes = AesCipher.decrypt(getKey().getBytes("utf-8"), iv, data);
                // The decrypted text is signed again and compared with the stored signature using
                // MessageDigest.isEqual. Text that fails to decrypt or whose signature differs
                // yields the empty string.
                if (bytes != null && MessageDigest.isEqual(signature, RsaCipher.sign(getKey(), new String(bytes, "utf-8")))) {
                    return new String(bytes);
                }
            } catch (IndexOutOfBoundsException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String encrypt(String t) {
        if (t != null) {
            String iv = randomIv();
            byte[] value;
            try {
                value = AesCipher.encrypt(getKey(), iv, t.getBytes("utf-8"));
                byte[] signature = RsaCipher.sign(getKey(), t);
                byte[] header = CipherUtils.concat(iv.getBytes(), signature);
                byte[] bytes = CipherUtils.concat(header, value);
                return new String(Base64.encode(bytes, Base64.NO_WRAP));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    private static String getKey() {
        return AppHolder.getInstance().getNetKey();
    }
}
