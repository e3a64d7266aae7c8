/*
 * Builds the model for a first-time OAuth login page that is rendered through a template. On a GET
 * it reads the token, open ID, client ID and state that earlier steps stored in the HTTP session,
 * and builds the return URL from the Host header and the referer. It then fetches the user's
 * profile through the injected client. The part of the state before its first "s" picks a server
 * OAuth configuration, and an AIM configuration sets the IAM marker. A random ten-character guid
 * and the product type are added too.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.OAuthConfigForAIM;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.OAuth2Client;
import com.torrerio.services.security.OAuthUserConfig;
import com.torrerio.services.security.OAuthUserInfo;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class OAuthFirstTimeLoginResource {

	private OAuth2Client client;

	private String loginType;

	/**
	 * The login type is stored upper-cased; a blank value leaves the field null.
	 */
	public OAuthFirstTimeLoginResource(OAuth2Client client, String loginType) {
		this.client = client;
		if (StringUtils.isNotBlank(loginType)) {
			this.loginType = loginType.toUpperCase();
		}
	}

	@GET
	@Template(name = "oAuthUserConfig.ftl")
	public OAuthUserConfig get(@Context HttpServletRequest request)
			throws IOException, URISyntaxException {
		String host = request.getScheme() + "://" + request.getHeader("Host");
		String referer = ShiroUtil.getReferer(request);
		String url;
		if (referer == null) {
			url = host + request.getContextPath();
		} else {
			url = host + referer;
		}

		// String.valueOf turns a missing session attribute into the text "null" rather than null.
		String accessToken = String.valueOf(request.getSession().getAttribute("oauth_attribute_token"));
		String openID = String.valueOf(request.getSession().getAttribute("oauth_attribute_open_id"));
		String clientID = String.valueOf(request.getSession().getAttribute("oauth_attribute_client_id"));
		OAuthUserConfig oAuthUserConfig = new OAuthUserConfig();
		oAuthUserConfig.huaweiIAM = "";

		String huaweiIAM = String.valueOf(request.getSession().getAttribute("oauth_attribute_state"));
		// Example: state "12s9ab" gives config ID "12"; a missing state reads "null", which has no
		// "s", so no lookup happens.
		if (!StringUtils.isBlank(huaweiIAM) && StringUtils.indexOf(huaweiIAM, "s") > -1) {
			String configID = huaweiIAM.substring(0, StringUtils.indexOf(huaweiIAM, "s"));
			OAuthConfig oAuthConfig = findOAuthConfig(configID);
			if (oAuthConfig instanceof OAuthConfigForAIM) {
				oAuthUserConfig.huaweiIAM = "IAM";
			}
		}
		oAuthUserConfig.guid = generateGuid();
		oAuthUserConfig.openId = openID;
		oAuthUserConfig.loginType = loginType;
		oAuthUserConfig.referer = url;
		oAuthUserConfig.productType = ProductTypeUtil.getProductType().toString();
		OAuthUserInfo info = client.getUserInfo(accessToken, clientID, openID);
		// A null profile is replaced by an empty one, so the template always gets a userInfo
		// object.
		if (info == null) {
			info = new OAuthUserInfo();
		}
		oAuthUserConfig.userInfo = info;
		return oAuthUserConfig;
	}

	/**
	 * Two lowercase letters followed by eight digits, e.g. "kq04918273".
	 */
	private String generateGuid() {
		String guid = RandomStringUtils.random(2, "abcdefghijklmnopqrstuvwxyz")
				+ RandomStringUtils.random(8, "0123456789");
		return guid;
	}

	/**
	 * Compares the string form of each config id with the given ID; returns null when there is no
	 * current server or no match.
	 */
	static OAuthConfig findOAuthConfig(String id) {
		Server server = ServerContainer.getCurrent();
		if (server == null) {
			return null;
		}
		List<OAuthConfig> configs = server.getConfig().getOAuthConfigs();
		for (OAuthConfig config : configs) {
			if (String.valueOf(config.id).equals(id)) {
				return config;
			}
		}
		return null;
	}
}
