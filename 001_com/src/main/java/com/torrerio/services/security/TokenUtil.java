/*
 * Builds and reads encrypted access tokens: generateToken joins the user name, an expiry instant,
 * a client-check type and the client value with TOKEN_SEPARATOR, then encrypts the result with the
 * shared token key, and getTokenInfo decrypts and splits such a string back into a TokenInfo. The
 * single instance holds the key, so setTokenKey must be called before either method; until then
 * generation throws and reading returns null. Generation failures surface as exceptions, while
 * every decrypting or parsing failure is logged and turned into null.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.AESCipher;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Token生成 Token 构成：token = Encrypt(username + "#;_&_&;#" + 过期日期 (
 * System.currentTimeMillis ) + "#;_&_&;#" + 客户端校验标识 (
 * ClientIdentifyType#name ) + "#;_&_&;#" + 客户端识别内容 )
 */
public final class TokenUtil {

	/**
	 * Token 字符串连接符
	 */
	final static String TOKEN_SEPARATOR = "#;_&_&;#";

	/**
	 * Stays null until setTokenKey receives a non-empty value, and is shared by every caller
	 * through the single instance.
	 */
	private String tokenKey = null;

	private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
	private static LocLogger logger = LogUtil.getLocLogger(TokenUtil.class, resourceManager);

	/**
	 * Created eagerly at class load; the private constructor keeps it the only instance.
	 */
	private static TokenUtil instance = new TokenUtil();

	private TokenUtil() {

	}

	public static TokenUtil getInstance() {
		return instance;
	}

	public String getTokenKey() {
		return this.tokenKey;
	}

	/**
	 * A null or empty key throws IllegalArgumentException and leaves the previous key in place.
	 */
	public void setTokenKey(String newTokenKey) {
		if (!StringUtils.isEmpty(newTokenKey)) {
			logger.debug("TokenUtil.change tokenKey");
			this.tokenKey = newTokenKey;
		} else {
			// 抛出异常
			throw new IllegalArgumentException(
					resourceManager.getMessage(SecurityManageResource.TOKENUTIL_TOKENKEY_NULL_OR_ZERO_LENGTH));
		}
	}

	/**
	 * 生成 Token
	 * 
	 * @param parameterChecked
	 * @return
	 */
	public String generateToken(final GenerateTokenPostParameter parameterChecked) {
		if (null == parameterChecked) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(SecurityManageResource.TOKENUTIL_GENERATETOKEN_PARAMETER_NULL));
		}
		// The key is checked before the string is built, so a missing key fails with
		// IllegalStateException rather than inside the cipher.
		String key = getTokenKey();
		if (null == key) {
			throw new IllegalStateException(
					resourceManager.getMessage(SecurityManageResource.TOKENUTIL_HAVENOT_SET_TOKENKEY));
		}
		String sourceToken = buildTokenString(parameterChecked);
		// A new cipher is made from the current key on each call, so a key change applies to the
		// next token.
		AESCipher aesCipher = new AESCipher(key);
		try {
			return aesCipher.encrypt(sourceToken);
		} catch (SecurityException e) {
			// Checked encryption failures are rethrown unchecked, so callers need no throws
			// clause.
			throw new IllegalStateException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * 解析Token，获得原始信息
	 * 
	 * @param token
	 * @return
	 */
	public TokenInfo getTokenInfo(String token) {
		String key = getTokenKey();
		if (null == key) {
			logger.info(resourceManager.getMessage(SecurityManageResource.TOKENUTIL_HAVENOT_SET_TOKENKEY));
			return null;
		}
		AESCipher aesCipher = new AESCipher(key);
		try {
			// A token made with another key, or altered, fails here or decrypts to text that
			// parseTokenInfo rejects; both cases give null.
			String sourceTokenString = aesCipher.decrypt(token);
			return parseTokenInfo(sourceTokenString);
		} catch (SecurityException e) {
			logger.debug(e.getMessage(), e);
			return null;
		} catch (UnsupportedEncodingException e) {
			logger.debug(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 拼接未加密的Token字符串
	 * 
	 * @param parameterChecked
	 * @return
	 */
	private String buildTokenString(GenerateTokenPostParameter parameterChecked) {
		StringBuilder builder = new StringBuilder();
		// userName
		builder.append(parameterChecked.userName);
		builder.append(TOKEN_SEPARATOR);
		// 过期时间
		builder.append(String.valueOf(System.currentTimeMillis() + parameterChecked.expiration * 60L * 1000L));
		builder.append(TOKEN_SEPARATOR);

		switch (parameterChecked.clientType) {
		case Referer:
			builder.append(ClientIdentifyType.Referer.toString());
			builder.append(TOKEN_SEPARATOR);
			builder.append(parameterChecked.referer);
			break;
		case IP:
		// RequestIP is written as IP, so a parsed token reports IP and never RequestIP.
		case RequestIP: {
			builder.append(ClientIdentifyType.IP.toString());
			builder.append(TOKEN_SEPARATOR);
			builder.append(parameterChecked.ip);
			break;
		}
		case NONE: {
			// NONE repeats its name as the fourth field, so every token has exactly four parts.
			builder.append(ClientIdentifyType.NONE.name());
			builder.append(TOKEN_SEPARATOR);
			builder.append(ClientIdentifyType.NONE.name());
		}
			break;
		default:
			throw new IllegalStateException("something is wrong." + "unknown " + parameterChecked.clientType);
		}

		return builder.toString();
	}

	private TokenInfo parseTokenInfo(String token) {
		if (StringUtils.isEmpty(token)) {
			logger.info(
					resourceManager.getMessage(SecurityManageResource.TOKENUTIL_RESERVETOKENINFO_TOKEN_NULL_OR_ZERO_LENGTH));
			return null;
		}
		// Split drops trailing empty strings, so an empty last field leaves three parts and is
		// rejected; a separator inside the user name gives extra parts and is rejected too.
		String[] split = token.split(TokenUtil.TOKEN_SEPARATOR);
		// 检查数组长度是否是4
		if (split.length != 4) {
			logger.info(
					resourceManager.getMessage(SecurityManageResource.TOKENUTIL_RESERVETOKENINFO_TOKEN_INVALID_LENGTH));
			return null;
		}
		TokenInfo info = new TokenInfo();
		// userName
		String userName = split[0];
		info.userName = userName;
		// expirationTimeMillis
		String expirationTimeMillis = split[1];
		try {
			Long expirationTime = Long.valueOf(expirationTimeMillis);
			info.expirationTimeMillis = expirationTime;
		} catch (NumberFormatException e) {
			logger.info(resourceManager
					.getMessage(SecurityManageResource.TOKENUTIL_RESERVETOKENINFO_TOKEN_INVALID_EXPIRATIONDATE));
			return null;
		}
		// ClientIdentifyType
		String clientType = split[2];
		try {
			// The type name must match an enum constant exactly, and an unknown name throws
			// IllegalArgumentException, which is caught below; for NONE no client value is copied.
			ClientIdentifyType valueOf = ClientIdentifyType.valueOf(ClientIdentifyType.class, clientType);
			info.clientType = valueOf;
			if (ClientIdentifyType.Referer.equals(valueOf)) {
				info.refererURL = split[3];
			} else if (ClientIdentifyType.IP.equals(valueOf)) {
				info.ip = split[3];
			}
		} catch (IllegalArgumentException e) {
			logger.info(
					resourceManager.getMessage(SecurityManageResource.TOKENUTIL_RESERVETOKENINFO_TOKEN_INVALID_CLIENTTYPE));
			logger.debug(e.getMessage(), e);
			return null;
		}

		return info;
	}

}
