/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, using a key and IV fixed
 * at construction. Ciphertext is returned as Base64 in which '+', '/' and '=' are swapped for '-',
 * '_' and '.', so the text can travel in URLs and file names. decrypt reverses that mapping before
 * decoding.
 */
package com.torrerio.services.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AESCipher {

    private static final int BLOCK_SIZE = 16;

    private static final String CHARSET_NAME = "UTF8";

    private IvParameterSpec iv = null;

    private SecretKeySpec key = null;

    /**
     * Delegates to the two-argument constructor with a built-in 16-byte IV, so every instance
     * built this way with the same key string produces the same ciphertext for the same plaintext.
     */
    public AESCipher(String key) throws SecurityException {
        this(
                key,
                new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}
        );
    }

    /**
     * The key string's bytes in the platform default charset are cut or zero-padded to exactly 16
     * bytes, which gives AES-128. For example, "abc" becomes three bytes followed by thirteen
     * zeros, and a 20-byte key loses its last four bytes.
     */
    public AESCipher(String key, byte[] ivParam) throws SecurityException{
        byte[] sourceKey = key.getBytes();
        byte[] rawKey = new byte[BLOCK_SIZE];
        System.arraycopy(sourceKey, 0, rawKey, 0, sourceKey.length > BLOCK_SIZE ? BLOCK_SIZE : sourceKey.length);
        if (ivParam != null) {
            // The IV is copied so that later changes to the caller's array do not affect this
            // instance. CBC requires 16 bytes, and any other length makes cipher initialisation
            // fail with a SecurityException.
            byte[] localIv = new byte[ivParam.length];
            System.arraycopy(ivParam, 0, localIv, 0, ivParam.length);
            this.iv = new IvParameterSpec(localIv, 0, localIv.length);
        }
        this.key = new SecretKeySpec(rawKey, "AES");
    }

    /**
     * 由字符串得到 AES 密钥：取其字节的前 16 个，不足的补 0（与构造函数所用的密钥相同）。
     */
    public static byte[] getAESKeyBytes(String key) {
        byte[] sourceKey = key.getBytes();
        byte[] rawKey = new byte[BLOCK_SIZE];
        System.arraycopy(sourceKey, 0, rawKey, 0, sourceKey.length > BLOCK_SIZE ? BLOCK_SIZE : sourceKey.length);
        return rawKey;
    }

    public String encrypt(String source) throws SecurityException, UnsupportedEncodingException {
        try {
            // A new Cipher is built on every call, and the key and IV are never changed after
            // construction, so one instance can serve concurrent callers.
            Cipher encryptCipher = createEncryptCipher();
            byte[] crypted = encryptCipher.doFinal(source.getBytes(CHARSET_NAME));
            byte[] encoded = Base64.encodeBase64(crypted);
            StringBuilder builder = new StringBuilder(encoded.length);
            for (int i = 0; i < encoded.length; i++) {
                builder.append((char) encoded[i]);
            }
            // Example: a plaintext of up to 15 UTF-8 bytes pads to one 16-byte block, which
            // encodes to 24 Base64 characters ending in "==" and returned here ending in "..".
            return builder.toString().replace('+','-').replace('/', '_').replace('=','.');
        } catch (final IllegalBlockSizeException e) {
            throw new SecurityException("Could not encrypt.", e);
        } catch (final BadPaddingException e) {
            throw new SecurityException("Could not encrypt.", e);
        }
    }

    public String decrypt(final String crypt) throws SecurityException, UnsupportedEncodingException {
        try {
            final Cipher cipher = createDecryptCipher();
            if (crypt == null) {
                throw new SecurityException("Decrypt string is null");
            }
            // Undoes the character substitution from encrypt. The mapped text is pure ASCII, so
            // the default charset used by getBytes does not change its bytes.
            byte[] byteText = crypt.replace('_','/').replace('-', '+').replace('.', '=').getBytes();
            byte[] byteCipherText = cipher.doFinal(Base64.decodeBase64(byteText));
            return new String(byteCipherText, CHARSET_NAME);
        } catch (final Exception e) {
            // Every failure, including a null input, a wrong key that surfaces as a padding error,
            // or malformed text, is rethrown as SecurityException with the cause attached.
            throw new SecurityException("Could not decrypt: " + e.getMessage(), e);
        }
    }

    /**
     * This method is used to get an encrypt cipher.
     *
     * @return an encrypt cipher
     * @throws SecurityException
     */
    private Cipher createEncryptCipher() throws SecurityException {
        try {
            final Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key, iv);
            return c;
        } catch (final NoSuchAlgorithmException e) {
            throw new SecurityException("Could not initialize Cryptographer. ", e);
        } catch (final NoSuchPaddingException e) {
            throw new SecurityException("Could not initialize Cryptographer. ", e);
        } catch (final InvalidKeyException e) {
            throw new SecurityException("Could not initialize Cryptographer. ", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new SecurityException("Could not initialize Cryptographer. ", e);
        }
    }

    /**
     * Mirrors createEncryptCipher in decrypt mode; the same key and IV must be used on both sides
     * for decryption to succeed.
     */
    private Cipher createDecryptCipher() throws SecurityException {
        try {
            final Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key, iv);
            return c;
        } catch (final NoSuchAlgorithmException e) {
            throw new SecurityException("Could not initialize Cryptographer. ", e);
        } catch (final NoSuchPaddingException e) {
            throw new SecurityException("Could not initialize Cryptographer. ", e);
        } catch (final InvalidKeyException e) {
            throw new SecurityException("Could not initialize Cryptographer. ", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new SecurityException("Could not initialize Cryptographer. ", e);
        }
    }
}
