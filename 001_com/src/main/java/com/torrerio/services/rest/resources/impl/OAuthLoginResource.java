/*
 * Starts an OAuth login. A GET with the query parameter configid picks a provider config, a random
 * state is stored in the session under "oauth_attribute_state", and the browser is redirected to
 * the authorization URL that OAuth2Client builds. The callback address points back at this
 * request's URI plus "/callback", on the config's redirectDomain with the current scheme and port.
 * In IAM mode the authorization URL is probed first, and an unreachable provider sends the user to
 * the local login page instead. Every path returns null, so the response consists only of any
 * redirect that was issued.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.services.security.OAuth2Client;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.cal10n.LocLogger;

public class OAuthLoginResource {

	private OAuth2Client client;

	public OAuthLoginResource(OAuth2Client client) {
		this.client = client;
	}

	@GET
	public Object login(@Context HttpServletRequest request, @Context HttpServletResponse response) throws IOException {
		String queryString = request.getQueryString();
		// getParamaters lowercases keys and values, so "ConfigID=12" also matches. No URL decoding
		// is done.
		Map<String, String> proMap = getParamaters(queryString);
		String categoryID = proMap.get("configid");
		if (StringUtils.isBlank(categoryID)) {
			// A missing or blank configid returns without a redirect. An unknown ID below does the
			// same.
			return null;
		}
		OAuthConfig oAuthConfig = findOAuthConfig(categoryID);
		if (oAuthConfig != null) {
			// The state goes into the session before the redirect, so a later request in the same
			// session can compare it with the value that comes back.
			String state = generateState(categoryID);
			request.getSession().setAttribute("oauth_attribute_state", state);

			String control = "/callback";
			String redirectUrl = request.getScheme() + "://" + oAuthConfig.redirectDomain + ":"
					+ request.getServerPort() + request.getRequestURI() + control;

			String redirectURI = client.getRedirectURI(oAuthConfig.clientID, state, redirectUrl);
			// isIAM is checked first, so the network probe runs only in that mode. The fallback
			// page keeps the same scheme, domain and port as the callback.
			if (Tool.isIAM() && !isUrlReachable(redirectURI)) {
				response.sendRedirect(request.getScheme() + "://" + oAuthConfig.redirectDomain + ":"
						+ request.getServerPort() + "/iserver/services/security/login");
				return null;
			}
			// An empty URL from the client results in no redirect and an empty response.
			if (StringUtils.isNotEmpty(redirectURI)) {
				WebUtils.issueRedirect(request, response, redirectURI);
			}

		}

		return null;
	}

	private boolean isUrlReachable(String urlString) throws IOException {
		// A non-https URL is probed with a plain client. Only status 200 counts as reachable; any
		// other status or any exception returns false.
		if (!urlString.toLowerCase().startsWith("https")) {
			HttpGet httpGet = new HttpGet(urlString);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse response = httpclient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			} finally {
				httpclient.close();
			}

		} else {
			try {
				TrustManager[] tm = new TrustManager[] { new X509TrustManager() {
					@Override
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						checkCertificate(chain, authType);
					}

					@Override
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						checkCertificate(chain, authType);
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return null;
					}

					private void checkCertificate(X509Certificate[] chain, String authType)
							throws CertificateException {
						if (chain == null && authType == null) {
							logger.warn("ignore Certificate");
						}
					}

				} };
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, tm, null);

				SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(context,
						NoopHostnameVerifier.INSTANCE);
				CloseableHttpClient httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

				HttpGet httpGet = new HttpGet(urlString);
				try {
					HttpResponse response = httpclient.execute(httpGet);
					if (response.getStatusLine().getStatusCode() == 200) {
						return true;
					} else {
						return false;
					}
				} catch (ClientProtocolException e) {
					return false;
				} catch (IOException e) {
					return false;
				} finally {
					httpclient.close();
				}
			} catch (Exception e) {
				return false;
			}
		}

	}

	// region static
	private static final SecureRandom STATE_RANDOM = new SecureRandom();

	private static String generateState(String categoryID) {
		// The state is the config ID, the letter "s", then eight digits, e.g. configid 3 gives
		// "3s40718265".
		String state = categoryID + "s"
				+ RandomStringUtils.random(8, 0, 0, false, false, "0123456789".toCharArray(), STATE_RANDOM);
		return state;
	}

	private static OAuthConfig findOAuthConfig(String id) {
		Server server = ServerContainer.getCurrent();
		// With no running server the result is null, which login treats like an unknown configid.
		if (server == null) {
			return null;
		}
		List<OAuthConfig> configs = server.getConfig().getOAuthConfigs();
		for (OAuthConfig config : configs) {
			// IDs are compared as decimal strings, so "03" does not match config 3.
			if (String.valueOf(config.id).equals(id)) {
				return config;
			}
		}
		return null;
	}

	/*
	 * 获取 Key/Value
	 */
	public static Map<String, String> getParamaters(String queryString) {
		Map<String, String> resultMap = new HashMap<String, String>();
		if (StringUtils.isBlank(queryString)) {
			return resultMap;
		}
		// StringUtils.split merges adjacent separators. "a==b" still yields a key and a value,
		// while "a=" or "a=b=c" is dropped. A repeated key keeps its last value.
		String[] pairArray = StringUtils.split(queryString, '&');
		for (String pair : pairArray) {
			if (StringUtils.isNotBlank(pair)) {
				String[] paramArray = StringUtils.split(pair, '=');
				if (paramArray.length == 2) {
					String key = paramArray[0];
					String value = paramArray[1];
					// Keys and values are trimmed before lowercasing, so " configid = 5 " becomes
					// configid → "5".
					resultMap.put(StringUtils.lowerCase(StringUtils.trim(key)),
							StringUtils.lowerCase(StringUtils.trim(value)));
				}
			}
		}
		return resultMap;
	}
	// endregion

	protected static final LocLogger logger = LogUtil.getLocLogger(OAuthLoginResource.class);
}
