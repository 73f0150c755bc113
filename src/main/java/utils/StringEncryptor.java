package utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short strings (the saved fingerprint-login token) with AES/CBC under a key derived
 * from the given passphrase (SHA-256). The random IV is stored in front of the cipher text, and
 * the whole is Base64 text.
 */
public class StringEncryptor {
    private final SecretKeySpec key;

    public StringEncryptor(String passphrase) {
        SecretKeySpec k;
        try {
            // The 32-byte digest makes an AES-256 key. The same passphrase always gives the same
            // key, and decrypt needs that key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
            k = new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        key = k;
    }

    public String encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        // A new IV on every call, so the same text encrypts differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Layout: a 16-byte IV, then the cipher text. Example: 5 ASCII characters pad to 16 bytes,
        // giving 32 bytes and 44 Base64 characters.
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        // NO_WRAP adds no line breaks; decrypt decodes with the same flag.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes are the IV. Input under 16 bytes fails, and a wrong key usually
        // throws a padding error to the caller.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
