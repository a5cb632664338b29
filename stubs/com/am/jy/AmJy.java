// Stand-in for the AmJy encryption SDK: the payload cipher between the app and its server (AES/CBC/PKCS5Padding, shared key, random IV, Base64 text).
package com.am.jy;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app and the server share KEY. Each message has its own IV, sent beside the cipher text
 * ("si"/"iv"), so the same plain text never encrypts twice to the same text.
 */
public class AmJy {
    private static final byte[] KEY = "hbq-amjy-key-128".getBytes(StandardCharsets.UTF_8); // 16 bytes: AES-128
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A fresh IV: 16 random bytes as Base64 text. */
    public static String getIvParam() {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        return Base64.getEncoder().encodeToString(iv);
    }

    /** Encrypts plain (UTF-8) with iv from getIvParam; answers the cipher bytes as Base64 text. */
    public static String result(String plain, String iv) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts Base64 cipher text made by result with the same iv; answers the plain text. */
    public static String getResp(String cipherText, String iv) {
        try {
            byte[] in = Base64.getDecoder().decode(cipherText.trim());
            return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(in), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String iv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(Base64.getDecoder().decode(iv.trim())));
        return c;
    }
}
