package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes the SMS-login token text: SHA-256, as lower-case hex. The server rebuilds the same text
 * from generated_at and its copy of the secret and compares the hashes.
 */
public class TokenHasher {
    public static String hash(String text) {
        try {
            // UTF-8 bytes, so the text hashes the same way on both sides.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A Byte formats as unsigned: -1 gives "ff". Every digest byte gives two
                // characters, 64 in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
