/*
 * Runs the authorization-code login flow against the QQ OAuth endpoints rooted at
 * Constant.OAUTH_URL_QQ. A caller sends the user to getRedirectURI, exchanges the returned code
 * for an access token with getAccesstoken, turns that token into an openid with getUserID, and
 * then reads the nickname and avatar with getUserInfo. The token and openid calls go through
 * fetchContent, which yields null on a non-200 status or an I/O error. getUserInfo reads its URL
 * directly and lets I/O errors propagate.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.resources.impl.OAuthLoginResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.cal10n.LocLogger;

public class QQOAuth2Client implements OAuth2Client {

  private static final String AUTHORIZE_URL_FORMAT = Constant.OAUTH_URL_QQ + "/oauth2.0/authorize?client_id=%s&response_type=code&scope=all&redirect_uri=%s&state=%s";
  private static final String USER_INFO_URL_FORMAT = Constant.OAUTH_URL_QQ + "/user/get_user_info?access_token=%s&oauth_consumer_key=%s&openid=%s";
  private static final String TOKEN_URL_FORMAT = Constant.OAUTH_URL_QQ + "/oauth2.0/token?grant_type=authorization_code&client_id=%s&client_secret=%s&code=%s&redirect_uri=%s";
  private static final String ME_URL_FORMAT = Constant.OAUTH_URL_QQ + "/oauth2.0/me?access_token=%s";

  private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
  private static LocLogger logger = LogUtil.getLocLogger(QQOAuth2Client.class, resourceManager);
  @Override
  public String getRedirectURI(String clientID, String state, String redirectUri) {
    // The template's order differs from the parameter order: it takes the client id, then the
    // redirect URI, then the state.
    return String.format(AUTHORIZE_URL_FORMAT, clientID, redirectUri, state);
  }

  @Override
  public String getAccesstoken(String appid, String appkey, String code,String redirectUri) {
    String accesstoken;
    String url= String.format(TOKEN_URL_FORMAT, appid, appkey, code,redirectUri);
    String content = fetchContent(url);
    // OAuthLoginResource.getParamaters splits the token endpoint's body into name/value pairs, and
    // only access_token is read from them.
    Map<String, String> responseParams = OAuthLoginResource.getParamaters(content);
    accesstoken = responseParams.get("access_token");
    // A missing or blank access_token is reported as null rather than as an empty string.
    if(StringUtils.isBlank(accesstoken)){
      return null;
    }else{
      return accesstoken;
    }
  }

  @Override
  public String getUserID(String accesstoken) {
    String s = fetchContent(String.format(ME_URL_FORMAT, accesstoken));
    String json;
    if(StringUtils.isNotBlank(s)){
      // The response wraps its JSON in parentheses; only the text between the first '(' and the
      // first ')' is parsed for openid.
      json = StringUtils.substring(s, StringUtils.indexOf(s,'(') + 1,StringUtils.indexOf(s,')'));
      JSONObject jsonObject = JSON.parseObject(json);
      String openid = jsonObject.getString("openid");
      return openid;
    }
    return null;
  }

  @Override
  public OAuthUserInfo getUserInfo(String token, String clientID, String userID) throws IOException {
    // Token, client id and openid fill the template's access_token, oauth_consumer_key and openid
    // in that order.
    String uri = String.format(USER_INFO_URL_FORMAT, token, clientID, userID);

    OAuthUserInfo oAuthUserInfo = new OAuthUserInfo();
    Object response = null;
    try {
      URI addr = new URI(uri);
      // The body is read as UTF-8; an I/O failure propagates, and a malformed URI is rethrown
      // below as IOException.
      JSONObject jsonObject = JSON.parseObject(IOUtils.toString(addr, "utf-8"));
      // If parsing yields null, the OAuthUserInfo is returned empty; otherwise figureurl_qq_1
      // fills figureurl.
      if(jsonObject!=null){
        oAuthUserInfo.figureurl = jsonObject.getString("figureurl_qq_1");
        oAuthUserInfo.nickName = jsonObject.getString("nickname");
      }
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }

    return oAuthUserInfo;
  }

  /**
   * Sends one GET with a new client and returns the body decoded as UTF-8, or null when the status
   * is not 200 or the request throws; failures are logged only at debug level.
   */
  private static String fetchContent(String url) {
    HttpGet getMethod = new HttpGet(url);
    DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
    String content = null;
    try {
      // 远程访问原URL
      HttpResponse response = defaultHttpClient.execute(getMethod);
      if (response.getStatusLine().getStatusCode() != 200) {
        return content;
      }
      content = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (ClientProtocolException e) {
      logger.debug("getContentByMethodGet", e);
    } catch (IOException e) {
      logger.debug("getContentByMethodGet", e);
    } finally {
      // The finally block closes the client on every path, including the early return for a
      // non-200 status.
      defaultHttpClient.close();
    }
    return content;
  }
}
