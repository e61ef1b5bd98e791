// Stand-in for com.crypto.lib.util.RsaCipher, which no registry here serves: a replacement handing
// on to javax.crypto. sign gives the 32-byte HmacSHA256 of the text (UTF-8) under the key (UTF-8).
package com.crypto.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class RsaCipher {
    private RsaCipher() {
    }

    public static byte[] sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }
}
