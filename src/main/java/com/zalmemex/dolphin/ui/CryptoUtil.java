/*
 * Encrypts and decrypts strings with Triple DES: a text key is hashed into the cipher key, the
 * message is encrypted as UTF-8 and returned as Base64, and decryption runs the same steps in
 * reverse. Each public method either uses STATIC_KEY or takes a caller-supplied key, and both
 * paths go through cipherInstance, which builds a fresh Cipher on every call. The same key string
 * must be used on both sides, since the key is derived from that string alone.
 */
package com.zalmemex.dolphin.ui;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class CryptoUtil {
    private static final String UNICODE_FORMAT = "UTF-8";
    private static final String DESEDE_SCHEME = "DESede";
    private static final String MESSAGE_DIGEST = "SHA-1";
    private static final String STATIC_KEY = "YOUR_STATIC_KEY";//Default key to encrypt and decrypt with.

    private static CryptoUtil cryptoUtil = new CryptoUtil();

    public String encrypt(String message) {
        return doEncrypt(message, STATIC_KEY);
    }

    public String encrypt(String message, String dynamickey) {
        return doEncrypt(message, dynamickey);
    }

    public String decrypt(String message) {
        return doDecrypt(message, STATIC_KEY);
    }

    public String decrypt(String message, String dynamickey) {
        return doDecrypt(message, dynamickey);
    }

    /**
     * Returns an initialized Cipher keyed from STATIC_KEY for callers that process data
     * themselves; each call builds a new instance.
     */
    public Cipher cipherEncrypt() {
        return cipherInstance(STATIC_KEY, Cipher.ENCRYPT_MODE);
    }

    public Cipher cipherDecrypt() {
        return cipherInstance(STATIC_KEY, Cipher.DECRYPT_MODE);
    }

    private SecretKey generateDESKey(String key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(MESSAGE_DIGEST);
            // SHA-1 yields 20 bytes; copyOf pads them to 24 with four zero bytes, which is the key
            // length DESede takes.
            byte[] digestOfPassword = messageDigest.digest(key.getBytes(UNICODE_FORMAT));
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);
            return new SecretKeySpec(keyBytes, DESEDE_SCHEME);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }

    private Cipher cipherInstance(String key, int cipherMode) {
        try {
            SecretKey secretKey = generateDESKey(key);
            Cipher cipher = Cipher.getInstance(DESEDE_SCHEME);//since TripleDES is actually DESede
            cipher.init(cipherMode, secretKey);
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            return null;
        }
    }

    private String doEncrypt(String message, String key) {
        try {
            Cipher cipher = cipherInstance(key, Cipher.ENCRYPT_MODE);
            byte[] plainText = message.getBytes(UNICODE_FORMAT);
            // doFinal pads and encrypts in one step. The raw ciphertext bytes are not valid text,
            // hence the Base64 step before turning them into a String.
            byte[] buf = cipher.doFinal(plainText);
            byte[] base64Bytes = Base64.encodeBase64(buf);
            return new String(base64Bytes);
        } catch (UnsupportedEncodingException e) {
            // Errors come back as a returned string beginning "Failure: Reason Being", so callers
            // must inspect the result rather than catch an exception.
            return "Failure: Reason Being " + e.getMessage();
        } catch (IllegalBlockSizeException e) {
            return "Failure: Reason Being " + e.getMessage();
        } catch (BadPaddingException e) {
            return "Failure: Reason Being " + e.getMessage();
        }
    }

    private String doDecrypt(String encryptedMsg, String key) {
        try {
            Cipher cipher = cipherInstance(key, Cipher.DECRYPT_MODE);
            // Reverses the Base64 step from doEncrypt. A wrong key or altered text usually
            // surfaces as BadPaddingException below, which also yields a failure string.
            byte[] message = Base64.decodeBase64(encryptedMsg.getBytes(UNICODE_FORMAT));
            byte[] plainText = cipher.doFinal(message);
            // Decodes as UTF-8 to mirror the encoding used in doEncrypt, so non-ASCII text
            // round-trips unchanged.
            return new String(plainText, UNICODE_FORMAT);
        } catch (UnsupportedEncodingException e) {
            return "Failure: Reason Being " + e.getMessage();
        } catch (IllegalBlockSizeException e) {
            return "Failure: Reason Being " + e.getMessage();
        } catch (BadPaddingException e) {
            return "Failure: Reason Being " + e.getMessage();
        }
    }
}
