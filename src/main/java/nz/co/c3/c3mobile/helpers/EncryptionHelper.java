/*
 * Turns login strings into Base64 text and back with AES in CBC mode. Encrypt draws a 16-byte
 * random IV, encrypts the UTF-8 bytes and outputs the IV followed by the ciphertext, and Decrypt
 * splits that layout again. Both rebuild the same key from a SHA-256 digest of a fixed passphrase
 * on every call, and any failure surfaces as a RuntimeException.
 */
package nz.co.c3.c3mobile.helpers;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored login values (AES, a new random IV each time, Base64 text). Null passes
 * through both ways.
 */
public class EncryptionHelper
{
    /**
     * PKCS5 padding fills the last block, so the ciphertext is always a whole number of 16-byte
     * blocks, at least one.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String PASSPHRASE = "nz.co.c3.c3mobile.settings";

    private static SecretKeySpec key() throws Exception
    {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(PASSPHRASE.getBytes("UTF-8"));
        // Only the first 16 of the 32 digest bytes are used, giving an AES-128 key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String Encrypt(String value)
    {
        if (value == null) return null;
        try
        {
            byte[] iv = new byte[16];
            // A fresh IV per call means equal inputs give different outputs.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            // The layout is IV then ciphertext; "secret" is 6 bytes and pads to 16, so out is 32
            // bytes and 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            // NO_WRAP keeps the text on one line, matching the flag Decrypt uses.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static String Decrypt(String value)
    {
        if (value == null) return null;
        try
        {
            // The input must follow Encrypt's layout: 16 IV bytes followed by whole cipher blocks.
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV comes from the first 16 bytes, and doFinal decrypts only the bytes after
            // them.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        }
        catch (Exception e)
        {
            // Bad Base64, a short input, or a wrong key or padding all end here as a
            // RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
    }
}
