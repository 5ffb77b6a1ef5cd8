/*
 * Gives the network layer symmetric AES helpers: generateKey makes a fresh random 128-bit AES key,
 * and encryptAES and decryptAES turn UTF-8 text into Base64 ciphertext and back using AES/CBC with
 * PKCS5 padding. Both directions take their IV from IV_STRING_KEY, so text encrypted here decrypts
 * only with the same key and that same IV.
 */
package com.zallalio.plankchallenge.io;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESTool {


    /**
     * Its bytes are used directly as the CBC IV, which must be exactly 16 bytes or Cipher.init
     * rejects it; changing it breaks decryption of anything encrypted under the old value.
     */
    public static final String IV_STRING_KEY = "~!@#$%^g3neR@L!#";

    protected static char[] getRandomPassword() {
        SecureRandom r = new SecureRandom();
        char[] key = new char[16];
        for (int x = 0; x < 16; x++)
            key[x] = (char) (r.nextInt(94) + 33);
        return key;
    }

    /**
     * Derives the key with PBKDF2 from a throwaway random password and a random salt; neither is
     * kept, so the key cannot be derived again and callers must keep the returned bytes.
     */
    public static byte[] generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory secretKeyFactory = SecretKeyFactory
                .getInstance("PBKDF2WithHmacSHA1");
        SecureRandom r = new SecureRandom();
        byte[] salt = r.generateSeed(16);
        int count = 10000;
        // The length is in bits: 128 bits gives a 16-byte key, which means AES-128.
        int length = 128;

        PBEKeySpec keySpec = new PBEKeySpec(getRandomPassword(), salt, count,
                length);
        SecretKey k = new SecretKeySpec(secretKeyFactory.generateSecret(keySpec)
                .getEncoded(), "AES");
        return k.getEncoded();
    }

    public static String encryptAES(String input, byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {

        byte[] clearText = input.getBytes("UTF-8");
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        byte[] ivBytes = IV_STRING_KEY.getBytes();
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
        byte[] cipherText = cipher.doFinal(clearText);
        // Base64.DEFAULT inserts line breaks, including a trailing newline, and decryptAES accepts
        // them; for example, a 5-byte input pads to one 16-byte block and encodes to 24 characters
        // plus the newline.
        String encrypted = new String(Base64.encode(cipherText, Base64.DEFAULT), "UTF-8");
        return encrypted;
    }

    public static String decryptAES(String input, byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        byte[] encryptedBase64Text = Base64.decode(input.getBytes("UTF-8"),
                Base64.DEFAULT);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        byte[] ivBytes = IV_STRING_KEY.getBytes();
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
        // With a different key or altered text, the padding check usually fails here with
        // BadPaddingException instead of returning text.
        byte[] clearText = cipher.doFinal(encryptedBase64Text);
        String response = new String(clearText, "UTF-8");
        return response;
    }
}
