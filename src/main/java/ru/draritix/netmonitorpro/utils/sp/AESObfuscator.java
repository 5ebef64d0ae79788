package ru.draritix.netmonitorpro.utils.sp;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts preference values with AES. The key is derived from the application id and the device
 * id with the given salt, so values cannot be copied to another device. Each value is bound to its
 * preference key (authenticated with it), so a value moved to another key does not decode.
 * Output: Base64 of the random IV followed by the AES/GCM ciphertext.
 */
public class AESObfuscator {

    /**
     * Changing any of these constants changes the derived key or the layout, so values stored
     * before no longer decode.
     */
    private static final String KEYGEN_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String CIPHER_ALGORITHM = "AES/GCM/NoPadding";
    private static final int ITERATIONS = 1024;
    private static final int KEY_LENGTH = 256;
    /**
     * 12 bytes is the usual GCM nonce size; the 128-bit tag makes the ciphertext 16 bytes longer
     * than the UTF-8 plaintext.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 128;

    private final SecretKey mSecret;
    private final SecureRandom mRandom = new SecureRandom();

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
            PBEKeySpec keySpec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt,
                    ITERATIONS, KEY_LENGTH);
            SecretKey tmp = factory.generateSecret(keySpec);
            // Re-wraps the raw PBKDF2 bytes as an AES key so Cipher accepts it.
            mSecret = new SecretKeySpec(tmp.getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    public String obfuscate(String original, String key) {
        if (original == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV per value; reusing an IV with the same GCM key would expose the
            // plaintexts.
            mRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, mSecret, new GCMParameterSpec(TAG_LENGTH, iv));
            // Additional data must be added before doFinal, and the same key text must be given on
            // read or the tag check fails.
            cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
            byte[] encrypted = cipher.doFinal(original.getBytes(StandardCharsets.UTF_8));
            // Example: "abc" gives 3 + 16 = 19 encrypted bytes, so out is 12 + 19 = 31 bytes and
            // 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    public String unobfuscate(String obfuscated, String key) throws ValidationException {
        if (obfuscated == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(obfuscated, Base64.NO_WRAP);
            // Input of 12 bytes or less holds no ciphertext and is rejected before the cipher is
            // set up.
            if (in.length <= IV_LENGTH) {
                throw new ValidationException("Too short: " + obfuscated);
            }
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, mSecret, new GCMParameterSpec(TAG_LENGTH, in, 0, IV_LENGTH));
            cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
            // The tag is checked here; a different key text, device or altered bytes throws
            // AEADBadTagException, caught below as a GeneralSecurityException.
            byte[] decrypted = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new ValidationException(e.getMessage() + ": " + obfuscated, e);
        }
    }
}
