/*
 * Decrypts channel key material with the server's RSA private key, and encrypts or decrypts
 * message bodies with AES-GCM. getAESKeyAndIV turns an RSA-encrypted Base64 string into plain key
 * or IV text, which is then passed as encryptPass or iv to AESEncrypt and AESDecrypt. Every
 * failure becomes an HttpException with status 400, and the cause is dropped.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.HttpException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.restlet.data.Status;

public class TunnelEncryptAndDecryptUtil {
	private static final Charset CHARSET = StandardCharsets.UTF_8;
	private static final String CIPHER_PARSE_ERROR = "Parsing cipher text failed";
	private static final String ALGORITHM_AES = "AES";
	private static final String AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding";

	static {
		// Registers Bouncy Castle as a JCE provider once, when the class loads.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * 禁止实例化
	 */
	private TunnelEncryptAndDecryptUtil() {
		// Throwing here also blocks creation through reflection.
		throw new IllegalStateException("TunnelEncryptAndDecryptUtil.class");

	}

	/**
	 * 通道加密解密 使用RSA私钥来解密AESKey和IV
	 * 
	 * @param encryptKey 使用RSA加密的AESKey或IV
	 * @return 返回AESKey
	 */
	public static String getAESKeyAndIV(String encryptKey) {
		// Uses OAEP with SHA-256 and MGF1. The input must be Base64 of the RSA output, and the
		// decrypted bytes are read back as UTF-8 text.
		PrivateKey privateKey = JwkUtil.getInstance().getPrivateKey();
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
			// 用私钥解密
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			byte[] result = cipher.doFinal(Base64.getDecoder().decode(encryptKey.getBytes(CHARSET)));
			return new String(result, CHARSET);
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, CIPHER_PARSE_ERROR);
		}
	}

	/**
	 * 通道加密 使用AES算法加密响应体
	 * 
	 * @param content     加密内容
	 * @param encryptPass 密钥
	 * @param iv          初始化向量
	 * @return 使用Base64处理后的密文
	 */
	public static String AESEncrypt(String content, String encryptPass, String iv) {
		try {
			Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
			// Key and IV are the UTF-8 bytes of the given strings, so the key text must encode to
			// 16, 24 or 32 bytes for AES-128, 192 or 256; for example, 16 ASCII characters give
			// AES-128. 128 is the GCM tag length in bits, and the tag is appended to the
			// ciphertext before Base64 encoding.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptPass.getBytes(CHARSET), ALGORITHM_AES),
					new GCMParameterSpec(128, iv.getBytes(CHARSET)));
			byte[] result = cipher.doFinal(content.getBytes(CHARSET));
			return new String(Base64.getEncoder().encode(result), CHARSET);
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Encrypt failed");
		}
	}

	/**
	 * 通道解密 使用密钥和初始化向量解密
	 * 
	 * @param content     Base64编码的密文
	 * @param encryptPass 密钥
	 * @param iv          初始化向量
	 * @return 解密完成后的明文
	 */
	public static String AESDecrypt(String content, String encryptPass, String iv) {
		try {
			// The input must be Base64 of the ciphertext with its 16-byte tag at the end. A wrong
			// key or IV, or altered data, fails the tag check and ends as a 400.
			byte[] source = Base64.getDecoder().decode(content.getBytes(CHARSET));
			Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encryptPass.getBytes(CHARSET), ALGORITHM_AES),
					new GCMParameterSpec(128, iv.getBytes(CHARSET)));
			byte[] target = cipher.doFinal(source);
			return new String(target, CHARSET);
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, CIPHER_PARSE_ERROR);
		}
	}
}
