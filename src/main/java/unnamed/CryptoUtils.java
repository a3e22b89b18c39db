/*
 * Encryption is AES in CBC mode with PKCS5 padding; encrypt puts a fresh random 16-byte IV in
 * front of the ciphertext and decrypt reads it back from the same place, so each output of encrypt
 * holds everything decrypt needs besides the key. Because the key is rebuilt from the package name
 * on each call, values stay readable across restarts of the same app.
 */
package unnamed;

import android.util.Base64;

import com.valteno.android.common.application.WDTBaseApplication;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protection of strings that AppPreferences stores: encrypt/decrypt work on text whose characters
 * are the cipher bytes (ISO-8859-1), and encodeBase64/decodeBase64 turn that into storable text.
 * The key is derived from the app's package name; failures give null.
 */
public final class CryptoUtils {

    /**
     * ISO-8859-1 maps each byte 0-255 to exactly one char and back, so cipher bytes survive the
     * String round trip, which UTF-8 would not guarantee.
     */
    private static final Charset BYTES = Charset.forName("ISO-8859-1");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;

    public static String encrypt(String s) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(s.getBytes(UTF8));
            // copyOf keeps the IV and zero-fills to the full length, then the body is copied in
            // from index 16; a 32-byte body gives 48 bytes.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return new String(out, BYTES);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String s) {
        try {
            byte[] in = s.getBytes(BYTES);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
            // Input under 16 chars makes the IV spec throw, which the catch below turns into null.
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encodeBase64(String s) {
        return Base64.encodeToString(s.getBytes(BYTES), Base64.NO_WRAP);
    }

    public static String decodeBase64(String s) {
        try {
            return new String(Base64.decode(s, Base64.NO_WRAP), BYTES);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(WDTBaseApplication.getInstance().getPackageName().getBytes(UTF8));
        // Only the first 16 of the 32 digest bytes are used, giving an AES-128 key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
