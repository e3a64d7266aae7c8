/*
 * Implements the Weibo OAuth2 login flow. It builds the authorize redirect URL, exchanges the
 * returned code for an access token with a form POST, and reads the profile and bound email with
 * GET requests. getAccesstoken also stores the uid from the token response in an instance field,
 * which getUserID later returns. The token exchange must therefore run before getUserID on the
 * same instance.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.cal10n.LocLogger;

public class WeiboOAuth2Client implements OAuth2Client {
	/**
	 * The String.format arguments are passed in the order client id, callback URL, state, matching
	 * the order of the %s placeholders.
	 */
	private static final String AUTHORIZE_URL_FORMAT = Constant.OAUTH_URL_WEIBO + "/oauth2/authorize"
			+ "?client_id=%s"
			+ "&response_type=code"
			+ "&redirect_uri=%s"
			+ "&state=%s";
	private static final String USER_SHOW_URL_FORMAT = Constant.OAUTH_URL_WEIBO + "/2/users/show.json"
			+ "?access_token=%s"
			+ "&source=%s"
			+ "&uid=%s";
	private static final String EMAIL_URL_FORMAT = Constant.OAUTH_URL_WEIBO + "/2/account/profile/email.json"
			+ "?access_token=%s"
			+ "&source=%s";
	private static final String ACCESS_TOKEN_URL = Constant.OAUTH_URL_WEIBO + "/oauth2/access_token";

	private static final ResourceManager resources = new ResourceManager(
			SecurityManageResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(WeiboOAuth2Client.class, resources);
	private static final String EXCEPTION_MESSAGE = "exception thrown";

	/**
	 * Set only by a successful getAccesstoken, and null before that.
	 */
	private String userId;

	@Override
	public String getRedirectURI(String clientID,
								 String state, String callbackURL) {
		return String.format(AUTHORIZE_URL_FORMAT, clientID,
				callbackURL, state);
	}

	/**
	 * 获取 accesstoken
	 *
	 */
	@Override
	public String getAccesstoken(String clientId, String clientSecret,
								 String code, String oauth2Redirect_uri) {
		String url = ACCESS_TOKEN_URL;

		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("client_id", clientId));
		list.add(new BasicNameValuePair("client_secret", clientSecret));
		list.add(new BasicNameValuePair("grant_type", "authorization_code"));
		list.add(new BasicNameValuePair("code", code));
		list.add(new BasicNameValuePair("redirect_uri", oauth2Redirect_uri));

		// postForm returns null on encoding failure, transport error or a non-200 status. A blank
		// or null body returns null and leaves userId unchanged.
		String content = postForm(url, list);
		if (StringUtils.isBlank(content)) {
			return null;
		}

		JSONObject object = JSON.parseObject(content);
		userId = object.getString("uid");
		return object.getString("access_token");
	}

	@Override
	public String getUserID(String accessToken) {
		return userId;
	}

	@Override
	public OAuthUserInfo getUserInfo(String accessToken, String clientID, String userID)
			throws IOException {
		// Placeholders in order: access token, client id as source, then user id.
		String url = String.format(USER_SHOW_URL_FORMAT, accessToken, clientID, userID);
		OAuthUserInfo userInfo = new OAuthUserInfo();
		try {
			// Network IOExceptions propagate to the caller, while a malformed URI is wrapped in an
			// IOException. A body that parses to null leaves every field of userInfo unset.
			JSONObject object = JSON.parseObject(IOUtils.toString(new URI(url), "utf-8"));
			if (object != null) {
				userInfo.figureurl = object.getString("profile_image_url");
				userInfo.nickName = object.getString("name");
				// The email is fetched only after the profile parsed, and fetchEmail returns "" on
				// failure instead of throwing.
				userInfo.email = fetchEmail(accessToken, clientID);
			}
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}

		return userInfo;
	}

	/**
	 * 获取微博内绑定的邮箱地址
	 *
	 * @param accessToken
	 * @param clientID
	 * @return 邮箱地址，获取失败时返回空字符串
	 */
	private String fetchEmail(String accessToken, String clientID) {
		try {
			String url = String.format(EMAIL_URL_FORMAT, accessToken, clientID);
			String content = IOUtils.toString(new URI(url), "utf-8");
			if (StringUtils.isBlank(content)) {
				return "";
			}

			// The response is treated as a JSON array, and only the text between the first '[' and
			// the first ']' is parsed as a single object. With no brackets, an empty string is
			// returned.
			int index = StringUtils.indexOf(content, '[');
			int endIndex = StringUtils.indexOf(content, ']');
			if (index < 0 || endIndex < 0) {
				return "";
			}
			// For example, a body [{"email":"x"}] is cut to {"email":"x"}.
			content = StringUtils.substring(content, index + 1, endIndex);

			JSONObject object = JSON.parseObject(content);
			if (object == null) {
				return "";
			}

			return object.getString("email");
		} catch (IOException e) {
			logger.debug(EXCEPTION_MESSAGE, e);
			return "";
		} catch (URISyntaxException e) {
			logger.debug(EXCEPTION_MESSAGE, e);
			return "";
		}

	}

	/**
	 * @param uri
	 * @param pairs
	 * @return 返回结果字符串，错误返回null
	 */
	private String postForm(String uri, List<BasicNameValuePair> pairs) {
		// Each call builds its own client and closes it in finally on every path. A non-200 status
		// falls through to return null without the body being read.
		HttpPost post = new HttpPost(uri);
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			post.setEntity(entity);
		} catch (UnsupportedEncodingException ex) {
			logger.debug(EXCEPTION_MESSAGE, ex);
			return null;
		}

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);

			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}

		} catch (ClientProtocolException ex) {
			logger.debug(EXCEPTION_MESSAGE, ex);
			return null;
		} catch (IOException ex) {
			logger.debug(EXCEPTION_MESSAGE, ex);
			return null;
		} finally {
			IOUtils.closeQuietly(client);
		}
		return null;
	}
}
