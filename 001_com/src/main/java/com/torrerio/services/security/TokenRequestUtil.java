/*
 * Finds the caller's token in an HTTP request and logs the caller in through Shiro with it.
 * getToken tries four places in order and returns the first non-blank value. Each login overload
 * checks its input (a TokenInfo or JWT claims) and builds a BuiltInToken, passing getToken's
 * result and "digestrealm" to principal(). It then hands that token to doLogin. TOKEN_STR is
 * shared static state: getToken sets it from Tool.getTokenName() on every call and
 * getTokenFromQueryString reads it, so the query-string lookup depends on getToken having run
 * first. Every rejection throws an HttpException with status 401 and the same bundle message.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.jose4j.jwt.JwtClaims;
import org.restlet.data.Status;

public class TokenRequestUtil {
	/**
	 * Message source for the 401 errors thrown below, built on the
	 * "resource.securityManageResources" name.
	 */
	private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
	/**
	 * Name used for the token's query parameter, cookie and header; it is not final because
	 * getToken reassigns it on each call.
	 */
	public static String TOKEN_STR;
	public static final String AUTHORIZATION_STR = "Authorization";
	public static final String BEARER_STR = "Bearer";
	private static final String REFERER_STR = "referer";
	public static final double HOLD_TIME = 10;

	private TokenRequestUtil() {
	}

	/**
	 * Splits on '&' and returns the rest of the first piece that starts with TOKEN_STR followed by
	 * '='. The value is returned as it stands, not URL-decoded. Example: with TOKEN_STR "token",
	 * "a=1&token=xyz" gives "xyz". StringUtils.split drops empty pieces, so "&&token=x" still
	 * matches. Null input or no match gives null.
	 */
	public static String getTokenFromQueryString(String queryString) {
		if (queryString == null) {
			return null;
		}

		String[] params = StringUtils.split(queryString, '&');
		String tokenParamStr = TOKEN_STR + "=";
		for (String paramStr : params) {
			if (paramStr.startsWith(tokenParamStr)) {
				return paramStr.substring(tokenParamStr.length());
			}
		}
		return null;
	}

	/**
	 * 根据请求获得Token 1. Authorization Http头Token 2.Token QueryString 3.Token
	 * Cookie 4.Token Http头
	 */
	public static String getToken(HttpServletRequest request) {
		// Refreshed first so that the lookups below and getTokenFromQueryString use the currently
		// configured name.
		TOKEN_STR = Tool.getTokenName();
		String token = null;
		// First source is an Authorization header, with its name matched ignoring case. Every
		// occurrence of "Bearer" in any case is removed and the rest is trimmed, so "Bearer abc"
		// gives "abc". A header that is blank after this falls through to the next source.
		if (null != request.getHeaderNames()) {
			Enumeration<String> headerNames = request.getHeaderNames();
			while (headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				// 判断是否是"Authorization"
				if (StringUtils.equalsIgnoreCase(AUTHORIZATION_STR, headerName)) {
					String authStr = request.getHeader(headerName);
					if (StringUtils.isNotBlank(authStr)) {
						String tokenStr = org.apache.commons.lang3.StringUtils.replaceIgnoreCase(authStr, BEARER_STR, "").trim();
						if (StringUtils.isNotBlank(tokenStr)) {
							return tokenStr;
						}
					}
				}
			}
		}
		// 支持Token参数获取
		token = getTokenFromQueryString(request.getQueryString());
		if (token != null) {
			return token;
		}
		// Third source is a cookie whose name equals TOKEN_STR ignoring case; a matching cookie
		// with an empty value moves the search on to later cookies.
		if (request.getCookies() != null) {
			Cookie[] request_cookies = request.getCookies();
			for (Cookie cookie : request_cookies) {
				if (StringUtils.equalsIgnoreCase(cookie.getName(), TOKEN_STR)) {
					token = cookie.getValue();
					if (StringUtils.isNotEmpty(token)) {
						return token;
					}
				}
			}
		}
		// Last source is a header named exactly TOKEN_STR, compared case-sensitively, unlike the
		// Authorization match. The Servlet API lets getHeaderNames return null, hence the null
		// checks.
		if (null != request.getHeaderNames()) {
			Enumeration<String> headerNames = request.getHeaderNames();
			while (headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				// 判断是否是TOKEN_STR
				if (TOKEN_STR.equals(headerName)) {
					token = request.getHeader(headerName);
					if (StringUtils.isNotEmpty(token)) {
						return token;
					}
				}
			}
		}
		// Null when nothing matched, or an empty string when the last matching cookie or header
		// was empty.
		return token;

	}

	/**
	 * 登录
	 * 
	 * @param request
	 * @param response
	 * @param tokenInfo
	 */
	public static void login(HttpServletRequest request, HttpServletResponse response, TokenInfo tokenInfo) {
		// Rejects a null TokenInfo. Any failed check in buildTokenFromInfo propagates as a 401
		// before doLogin is reached.
		if (null == tokenInfo) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
		}
		UsernamePasswordToken userInfo = buildTokenFromInfo(request, tokenInfo);
		doLogin(request, response, userInfo);
	}

	/**
	 * 根据Token信息构建登录凭证
	 * 
	 * @param request
	 * @param tokenInfo
	 */
	static UsernamePasswordToken buildTokenFromInfo(HttpServletRequest request, TokenInfo tokenInfo) {
		// Checks run in order. An IP bound in the token must equal getRemoteHost() exactly as a
		// string. Only when no IP is set must the referer start with refererURL, and a missing
		// referer is rejected. Finally the expiry time in milliseconds must not have passed.
		if (null == tokenInfo) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
		}

		String username = tokenInfo.userName;

		String requestIP;
		if (StringUtils.isNotEmpty(tokenInfo.ip)) {
			requestIP = request.getRemoteHost();
			if (!tokenInfo.ip.equals(requestIP)) {
				throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
						resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
			}
		} else if (StringUtils.isNotEmpty(tokenInfo.refererURL)) {
			String referer = request.getHeader(REFERER_STR);
			if (StringUtils.isEmpty(referer) || !referer.startsWith(tokenInfo.refererURL)) {
				throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
						resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
			}
		}

		long currentTimeMillis = System.currentTimeMillis();
		// A current time equal to expirationTimeMillis still passes; only strictly later times are
		// rejected.
		if (currentTimeMillis > tokenInfo.expirationTimeMillis) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
		}

		// The token is read from the request again here, and the permission and lookup flags are
		// set through BuiltInToken's chained calls.
		return new BuiltInToken(username).principal(getToken(request), "digestrealm").permission("denied:webmanager")
				.lookupPermission(true).lookupRole(true);
	}

	/**
	 * 登录
	 * 
	 * @param request
	 * @param response
	 * @param claims
	 */
	public static void login(HttpServletRequest request, HttpServletResponse response, JwtClaims claims) {
		// Same flow as the TokenInfo overload, but no IP, referer or expiry checks are made on the
		// claims here; only the username is taken from them.
		if (null == claims) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
		}
		UsernamePasswordToken userInfo = buildTokenFromClaims(request, claims);
		doLogin(request, response, userInfo);
	}

	/**
	 * 根据JWT声明构建登录凭证
	 * 
	 * @param request
	 * @param claims
	 */
	static UsernamePasswordToken buildTokenFromClaims(HttpServletRequest request, JwtClaims claims) {
		if (null == claims) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(SecurityManageResource.EXTRAINFOFILTER_TOKEN_INVALID));
		}
		// A missing "preferred_username" claim gives a null username, and a claim value that is
		// not a String throws ClassCastException.
		String username = (String) claims.getClaimValue("preferred_username");

		return new BuiltInToken(username).principal(getToken(request), "digestrealm").permission("denied:webmanager")
				.lookupPermission(true).lookupRole(true);
	}

	/**
	 * Token 登录 (统一使用ShiroUtil.login方法)
	 * 
	 * @param request
	 * @param response
	 * @param userInfo
	 */
	private static void doLogin(HttpServletRequest request, HttpServletResponse response, UsernamePasswordToken userInfo) {
		// If ShiroUtil.login throws, neither attribute is set. The "subject" attribute holds the
		// Subject that SecurityUtils has bound to the current thread once login returns.
		ShiroUtil.login(request, response, userInfo);
		request.setAttribute("subject", SecurityUtils.getSubject());
		request.setAttribute("logout", "true");
	}

}
