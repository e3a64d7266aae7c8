/*
 * Handles the browser's return from an OAuth2 provider. It parses the raw query string, sends the
 * user back to a login page when the provider reports an error, and rejects a state that differs
 * from the one kept in the session. The part of state before its first "s" selects a server OAuth
 * config, whose client ID, secret and redirect domain feed the token exchange done by the injected
 * client. A bound user is logged in through Shiro and sent to the not-first page; otherwise the
 * token, open ID and client ID stay in the session for the first-login page of this login type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.BuiltInToken;
import com.torrerio.services.security.OAuth2Client;
import com.torrerio.services.security.SecurityUtility;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.web.util.WebUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

public class OAuthLoginCallbackResource {

	/**
	 * Performs both the code-for-token exchange and the token-to-open-ID lookup for this provider.
	 */
	private OAuth2Client client;
	/**
	 * Upper-cased, it keys the open ID binding; lower-cased, it forms the first-login path
	 * segment.
	 */
	private String loginType = "";

	private static ResourceManager resourceManager = new TypedResourceManager(SecurityResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(OAuthLoginCallbackResource.class, resourceManager);

	public OAuthLoginCallbackResource(OAuth2Client client, String loginType) {
		this.client = client;
		this.loginType = loginType;
	}

	@GET
	public Object get(@Context HttpServletRequest request, @Context HttpServletResponse response,
			@Context ServletContext conext) throws IOException, URISyntaxException, JSONException {
		String queryString = request.getQueryString();
		// Values come from getParamaters, so they are trimmed but not URL-decoded.
		Map<String, String> proMap = OAuthLoginCallbackResource.getParamaters(queryString);
		String error = proMap.get("error");
		if (StringUtils.isNotBlank(error)) {
			// On a provider error no token exchange happens; iPortal goes to the web UI login
			// page, other products to the login page under the current servlet path.
			String host = request.getScheme() + "://" + request.getHeader("Host");
			String url = host + request.getContextPath();
			if (ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iPortal)) {
				WebUtils.issueRedirect(request, response, url + "/web-ui/login");
			} else {
				WebUtils.issueRedirect(request, response,
						url + request.getServletPath() + "/login");
			}
			return null;
		}
		String state = proMap.get("state");
		String sessionState = String.valueOf(request.getSession().getAttribute("oauth_attribute_state"));
		// The state check is skipped only when the stored session value is blank.
		if (StringUtils.isNotBlank(sessionState) && !sessionState.equals(state)) {
			throw new HttpException(401, "argument state does not match!");
		}

		String code = proMap.get("code");
		String clientID = null;
		String clientSecret = null;
		String redirectUrl = null;
		// Example: state "12s9f" gives category "12", which is matched against each OAuthConfig id
		// compared as text.
		String categoryID = state.substring(0, StringUtils.indexOf(state, "s"));
		OAuthConfig oAuthConfig = findOAuthConfig(categoryID);
		// Without a matching config, client ID, secret and redirect URL stay null and are passed
		// to the client as null.
		if (oAuthConfig != null) {
			clientID = oAuthConfig.clientID;
			clientSecret = oAuthConfig.clientSecret;
			// Built from the config's redirectDomain plus this request's port and URI, so it names
			// this same callback path.
			redirectUrl = request.getScheme() + "://" + oAuthConfig.redirectDomain + ":" + request.getServerPort()
					+ request.getRequestURI();
		}
		String host = request.getScheme() + "://" + request.getHeader("Host");
		String hostAndServletPath = host + request.getContextPath() + request.getServletPath();
		String accessToken = null;
		String openID = null;
		// A failure in either the token exchange or the user ID lookup is logged and redirected to
		// the oauth2error path.
		try {
			accessToken = client.getAccesstoken(clientID, clientSecret, code, redirectUrl);
			openID = client.getUserID(accessToken);
		} catch (Exception ex) {
			logger.warn("OAuth2Login Failed", ex);
			WebUtils.issueRedirect(request, response, hostAndServletPath + "/oauth2error");
			return null;
		}
		// Bindings are stored under the upper-cased login type, as the first-login page names it.
		String userName = SecurityUtility.getOAuth2UserDAO(conext).getUserNameByOpenID(openID,
				loginType.toUpperCase());
		if (StringUtils.isNotBlank(userName)) {
			// The token requests permission and role lookup and saving before IAM mode is flagged.
			ShiroUtil.login(request, response,
					new BuiltInToken(userName).lookupPermission(true).lookupRole(true).save(true));
			Tool.setIAM(true);
			WebUtils.issueRedirect(request, response, hostAndServletPath + "/login/notfirst");
		} else {
			// These three session attributes carry the provider result to the /login/<type>/first
			// page.
			request.getSession().setAttribute("oauth_attribute_token", accessToken);
			request.getSession().setAttribute("oauth_attribute_open_id", openID);
			request.getSession().setAttribute("oauth_attribute_client_id", clientID);
			WebUtils.issueRedirect(request, response, hostAndServletPath + "/login/" + loginType.toLowerCase() + "/first");

		}

		return null;
	}

	/**
	 * Splits on '&' and then on '='; since StringUtils.split drops empty tokens, pairs such as
	 * "a", "a=" or "a=b=c" are dropped. A later duplicate key overwrites an earlier one, and a
	 * null or blank query gives an empty map.
	 */
	public static Map<String, String> getParamaters(String queryString) {
		Map<String, String> resultMap = new HashMap<String, String>();
		if (StringUtils.isBlank(queryString)) {
			return resultMap;
		}
		String[] pairArray = StringUtils.split(queryString, '&');
		for (String pair : pairArray) {
			if (StringUtils.isNotBlank(pair)) {
				String[] paramArray = StringUtils.split(pair, '=');
				if (paramArray.length == 2) {
					String key = paramArray[0];
					String value = paramArray[1];
					resultMap.put(StringUtils.trim(key), StringUtils.trim(value));
				}
			}
		}
		return resultMap;
	}

	/**
	 * Returns the first config whose id as text equals the given id, or null when there is no
	 * current server or no match.
	 */
	private static OAuthConfig findOAuthConfig(String id) {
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
