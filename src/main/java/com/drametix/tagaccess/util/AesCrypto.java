/*
 * Converts strings to and from Base64-wrapped AES ciphertext in CBC mode with PKCS5 padding. Both
 * public methods build the key and IV from the same fixed UTF-8 strings, so text produced by
 * encryptToBase64 decrypts with decryptBase64. Each public method does the text and Base64
 * conversion and passes raw bytes to a private helper that builds the Cipher. Any failure in
 * either layer comes back as null rather than as an exception.
 */
package com.drametix.tagaccess.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.tinylog.Logger;

public class AesCrypto {
    public static String decryptBase64(String inputData) {
        try {
            // The key bytes must total 16, 24 or 32 for AES and the IV bytes 16 for CBC; any other
            // length makes cipher init throw, and the result is null.
            String pass = "YOUR_AES_KEY_PLACEHOLDER_32BYTES";
            String iv = "IV_PLACEHOLDER16";

            byte[] ivBytes = iv.getBytes(StandardCharsets.UTF_8);
            byte[] passBytes = pass.getBytes(StandardCharsets.UTF_8);
            byte[] inputBytes = inputData.getBytes(StandardCharsets.UTF_8);

            // DEFAULT decoding ignores the line breaks that encryptToBase64 emits. Malformed
            // Base64 throws IllegalArgumentException, which the catch below handles.
            byte[] buffer = android.util.Base64.decode(inputBytes, android.util.Base64.DEFAULT);

            byte[] decrypted = decryptBytes(ivBytes, passBytes, buffer);
            if (decrypted != null) {
                return new String(decrypted, StandardCharsets.UTF_8);
            }

            return null;
        } catch (Exception e) {
            // This also covers a null inputData; the caller only ever sees null.
            Logger.error(e.getMessage());
            return null;
        }
    }

    private static byte[] decryptBytes(byte[] iv, byte[] pass, byte[] input) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(pass, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(input);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptToBase64(String inputData) {
        try {
            String pass = "YOUR_AES_KEY_PLACEHOLDER_32BYTES";
            String iv = "IV_PLACEHOLDER16";

            byte[] ivBytes = iv.getBytes(StandardCharsets.UTF_8);
            byte[] passBytes = pass.getBytes(StandardCharsets.UTF_8);
            byte[] inputBytes = inputData.getBytes(StandardCharsets.UTF_8);

            byte[] encrypted = encryptBytes(ivBytes, passBytes, inputBytes);
            if (encrypted != null) {
                // The DEFAULT flag wraps lines every 76 characters and adds a trailing newline, so
                // callers that compare or embed the text may need to trim it.
                return Base64.encodeToString(encrypted, Base64.DEFAULT);
            }

            return null;
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return null;
        }
    }

    private static byte[] encryptBytes(byte[] iv, byte[] pass, byte[] input) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(pass, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(input);
        } catch (Exception e) {
            return null;
        }
    }
}
