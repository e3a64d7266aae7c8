/*
 * Generates RSA key pairs and applies raw modular-exponentiation RSA to UTF-8 text, passing
 * ciphertext around as a decimal string. encrypt takes a public exponent and modulus as
 * BigIntegers, and decrypt reverses it with the matching private key. No padding is applied on
 * either side.
 */
package com.torrerio.services.licenses;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;

import org.apache.commons.io.IOUtils;

public class RSAUtils {
    private static final String charsetName = "utf-8";
    private static final int keySize = 1024;

    private RSAUtils() {
    }

    /**
     * 生成秘钥对
     */
    public static KeyPair generateKey() throws NoSuchAlgorithmException {

        // Produces a fresh 1024-bit RSA pair on each call and rewraps its two keys in a new
        // KeyPair.
        PrivateKey privateKey = null;
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
        keyPairGen.initialize(1024);
        KeyPair keyPair = keyPairGen.genKeyPair();
        PublicKey publicKey = keyPair.getPublic();
        privateKey = keyPair.getPrivate();
        return new KeyPair(publicKey, privateKey);
    }

    /**
     * The text's UTF-8 bytes, read as one signed big-endian integer, must stay below the modulus
     * for decrypt to recover them, so a 1024-bit key limits the text to under 128 bytes. For
     * example, "hi" is bytes 104 and 105, giving the integer 104 * 256 + 105 = 26729, and the
     * result is 26729^exp mod modulus written in decimal.
     */
    public static String encrypt(String clearText, BigInteger exp, BigInteger modulus) throws UnsupportedEncodingException {
        // step1 将明文转为二进制数组
        byte[] machineBytes = clearText.getBytes(String.valueOf(charsetName));
        // step2 将二进制数组视为一个大整数
        BigInteger big = new BigInteger(machineBytes);

        // step3 对大整数进行加密RSA加密--> cypherRSAText
        BigInteger cypherRSAText = big.modPow(exp, modulus);

        return cypherRSAText.toString();
    }


    /**
     * Takes the decimal string that encrypt returns; a non-numeric string makes the BigInteger
     * constructor throw NumberFormatException.
     */
    public static String decrypt(String cipherttext, RSAPrivateKey privateKey) throws IOException {
        BigInteger recoverBig = new BigInteger(cipherttext);

        BigInteger d = privateKey.getPrivateExponent();
        BigInteger n = privateKey.getModulus();
        // step4 private key解密 recoverBig -> clear RSA big Integer: originalBig
        recoverBig = recoverBig.modPow(d, n);

        // step5 将大整数视为字节数组
        byte[] recoverBigBytes = recoverBig.toByteArray();

        return IOUtils.toString(recoverBigBytes, charsetName);
    }
}
