/*
 * Checks the layout of StringCrypto's messages: Base64 without wrapping of a 16-byte IV, then 32
 * more bytes, then AES/CBC ciphertext under the app's net key. The test decrypts by hand using
 * that layout. It then checks that decrypt round trips, returns "" for null, and returns "" once
 * the 32 middle bytes are zeroed.
 */
package com.poly.book.app;

import android.util.Base64;

import com.poly.book.AppHarness;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;

public class StringCryptoTest extends AppHarness {

    @Test
    public void messageIsIvThenSignatureThenCiphertextAndRoundTripsOnlyWithItsSignature() throws Exception {
        String text = "{\"user_uuid\":\"u-1\",\"platform\":\"1\"}";
        String message = StringCrypto.encrypt(text);
        byte[] raw = Base64.decode(message, Base64.NO_WRAP);
        byte[] key = AppHolder.getInstance().getNetKey().getBytes(StandardCharsets.UTF_8);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(raw, 16)));
        // The ciphertext starts at byte 48, after the 16-byte IV and the 32 middle bytes.
        assertEquals(text, new String(aes.doFinal(Arrays.copyOfRange(raw, 48, raw.length)), StandardCharsets.UTF_8));

        assertEquals(text, StringCrypto.decrypt(message));
        assertEquals("", StringCrypto.decrypt(null));

        // Only bytes 16 to 47 change, and the IV and ciphertext stay intact, so the empty result
        // comes from the middle part alone.
        Arrays.fill(raw, 16, 48, (byte) 0);
        assertEquals("", StringCrypto.decrypt(Base64.encodeToString(raw, Base64.NO_WRAP)));
    }
}
