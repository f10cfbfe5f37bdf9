/*
 * Encrypts short strings with AES-128 in CBC mode under a key stretched from the seed and salt, so
 * decrypt needs the same pair. Each call draws a fresh 16-byte IV, so equal texts give different
 * output. The IV is stored ahead of the cipher text, and decrypt splits it off again.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps stored credentials unreadable: AES with a key derived from the app's seed and salt; the
 * random IV goes in front of the cipher text, all Base64.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static String encrypt(String seed, String salt, String text) {
        try {
            // A 5-byte text pads to 16 cipher bytes; with the IV that is 32 bytes, or 44 Base64
            // characters.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(seed, salt), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "" when the text was not made by encrypt with the same seed and salt. */
    public static String decrypt(String seed, String salt, String text) {
        try {
            // Bad Base64, or input under 16 bytes that can't hold an IV, raises
            // IllegalArgumentException and also ends in "".
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(seed, salt), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static SecretKeySpec key(String seed, String salt) throws GeneralSecurityException {
        // PBKDF2 with 1000 rounds gives 128 bits, an AES-128 key. String.valueOf turns a null seed
        // or salt into the text "null".
        PBEKeySpec spec = new PBEKeySpec(String.valueOf(seed).toCharArray(),
                String.valueOf(salt).getBytes(StandardCharsets.UTF_8), 1000, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
