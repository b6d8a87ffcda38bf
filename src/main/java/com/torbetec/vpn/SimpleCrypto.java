/*
 * Encrypts and decrypts ints, longs and strings with AES-GCM into Base64 text laid out as IV
 * followed by ciphertext and tag. The key is a SHA-256 digest of a password, held in one static
 * volatile field shared by all threads. Each thread gets its own Cipher and SecureRandom. A value
 * must be decrypted with the same key and with the decrypt method matching how it was encrypted.
 */
package com.torbetec.vpn;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SimpleCrypto {
    private static volatile SecretKeySpec AES_KEY; // 32 байта после SHA-256

    private static final int IV_LEN = 12;     // GCM recommended 96-bit IV
    private static final int GCM_TAG_BITS = 128;

    private SimpleCrypto() { }

    /**
     * Expects Base64 of a 12-byte IV followed by ciphertext with a 16-byte tag. A wrong key,
     * altered bytes or bad Base64 all surface as RuntimeException "Decrypt failed", and so does
     * the too-short check thrown inside the try.
     */
    private static byte[] decryptBytes(String encoded) {
        ensureKey();
        try {
            byte[] all = Base64.decode(encoded, Base64.NO_WRAP);
            if (all.length <= IV_LEN) throw new IllegalArgumentException("cipher too short");

            byte[] iv = new byte[IV_LEN];
            System.arraycopy(all, 0, iv, 0, IV_LEN);

            byte[] ct = new byte[all.length - IV_LEN];
            System.arraycopy(all, IV_LEN, ct, 0, ct.length);

            Cipher cipher = CIPHER_TL.get();
            GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_BITS, iv);
            // The thread-local cipher is re-initialised on every call, which resets any state left
            // from the thread's previous use.
            cipher.init(Cipher.DECRYPT_MODE, AES_KEY, spec);
            return cipher.doFinal(ct);
        } catch (Exception e) {
            throw new RuntimeException("Decrypt failed", e);
        }
    }

    public static int decryptInt(String encoded) {
        byte[] pt = decryptBytes(encoded);
        // Thrown outside the try, so a wrong length is not wrapped; for example, a value from
        // encryptLong decrypts to 8 bytes and is rejected here.
        if (pt.length != 4) throw new IllegalStateException("bad int length");
        return ByteBuffer.wrap(pt).getInt();
    }

    public static long decryptLong(String encoded) {
        byte[] pt = decryptBytes(encoded);
        if (pt.length != 8) throw new IllegalStateException("bad long length");
        return ByteBuffer.wrap(pt).getLong();
    }

    public static String decryptString(String encoded) {
        byte[] pt = decryptBytes(encoded);
        return new String(pt, StandardCharsets.UTF_8);
    }

    // -------------------- ENCRYPT --------------------
    private static String encryptBytes(byte[] rawData) {
        ensureKey();
        try {
            byte[] iv = new byte[IV_LEN];
            // A fresh random IV per call makes equal inputs encrypt to different strings.
            RNG_TL.get().nextBytes(iv);

            Cipher cipher = CIPHER_TL.get();
            GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_BITS, iv);
            cipher.init(Cipher.ENCRYPT_MODE, AES_KEY, spec);
            byte[] ct = cipher.doFinal(rawData); // includes tag

            // concat IV + CT(+TAG)
            byte[] out = ByteBuffer.allocate(iv.length + ct.length)
                    .put(iv)
                    .put(ct)
                    .array();
            // For an int, the output is 12 + 4 + 16 = 32 bytes, which Base64 turns into 44
            // characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("Encrypt failed", e);
        }
    }

    public static String encryptInt(int rawData) {
        return encryptBytes(ByteBuffer.allocate(Integer.BYTES).putInt(rawData).array());
    }

    public static String encryptLong(long rawData) {
        return encryptBytes(ByteBuffer.allocate(Long.BYTES).putLong(rawData).array());
    }

    public static String encryptString(String rawData) {
        // null is encrypted as the empty string, so it decrypts back as "" rather than null.
        byte[] data = (rawData == null ? "" : rawData).getBytes(StandardCharsets.UTF_8);
        return encryptBytes(data);
    }

    // -------------------- KEY INIT --------------------
    private static void ensureKey() {
        // Falls back to a built-in password when setSecret has not run first; data encrypted under
        // that key cannot be decrypted after setSecret changes it.
        if (AES_KEY == null) {
            setSecret("1234");
        }
    }

    public static void setSecret(String password) {
        try {
            String pw = (password == null ? "" : password);
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            // The digest length selects AES-256.
            byte[] keyBytes = sha256.digest(pw.getBytes(StandardCharsets.UTF_8));
            AES_KEY = new SecretKeySpec(keyBytes, "AES");
        } catch (Exception e) {
            throw new RuntimeException("Failed to init key", e);
        }
    }

    /**
     * Cipher instances are not thread-safe, hence one per thread.
     */
    private static final ThreadLocal<Cipher> CIPHER_TL = ThreadLocal.withInitial(() -> {
        try {
            return Cipher.getInstance("AES/GCM/NoPadding");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    });

    private static final ThreadLocal<SecureRandom> RNG_TL = ThreadLocal.withInitial(SecureRandom::new);
}
