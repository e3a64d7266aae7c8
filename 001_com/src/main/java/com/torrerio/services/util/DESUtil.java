package com.torrerio.services.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES encryption of the secrets stored in the configuration files (passwords, tokens), as Base64
 * text.
 */
public class DESUtil {

    private static final String ALGORITHM = "DES";

    private static final byte[] KEY = "iserver.config.secret".getBytes(StandardCharsets.UTF_8);

    private DESUtil() {
    }

    /**
     * A new Cipher is made per call, since a Cipher carries state between init and doFinal and
     * cannot be shared between threads.
     */
    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // DESKeySpec reads only the first 8 bytes of KEY, so KEY needs at least 8.
        cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(KEY)));
        return cipher;
    }

    public static String encryptString(String plainText) {
        // Null gives null in both directions.
        if (plainText == null) {
            return null;
        }
        try {
            // Padding fills whole 8-byte blocks before Base64: 5 UTF-8 bytes give 8, and 8 give
            // 16.
            return Base64.encodeBase64String(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptString(String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        try {
            // Text that encryptString did not make usually fails the padding check and is thrown
            // as IllegalArgumentException.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decodeBase64(encryptedText)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
