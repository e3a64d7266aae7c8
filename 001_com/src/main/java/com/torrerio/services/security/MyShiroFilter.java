/*
 * Builds the Shiro subject for each request. It tries, in turn, a pluggable subject factory, a
 * token carried by the request, and the normal Shiro session, and falls back to a guest login.
 * JWTs whose kid matches the local key are decoded locally, other JWTs go to Keycloak when it is
 * enabled, and non-JWT tokens use the older token store. On the user-profile endpoint a Keycloak
 * token is first exchanged, and its claims become a pac4j profile. doFilterInternal wraps every
 * request in the environment's using/used pair, and enviromentChanged re-runs init when the
 * monitored configuration changes.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.services.security.api.WebSubjectFactory;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import io.buji.pac4j.token.Pac4jToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.apache.shiro.env.DefaultEnvironment;
import org.apache.shiro.subject.ExecutionException;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.env.WebEnvironment;
import org.apache.shiro.web.servlet.ShiroFilter;
import org.apache.shiro.web.subject.WebSubject;
import org.apache.shiro.web.util.WebUtils;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.oidc.profile.keycloak.KeycloakOidcProfile;
import org.slf4j.cal10n.LocLogger;

public class MyShiroFilter extends ShiroFilter implements EnviromentChangedListener {
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.rest.SecurityResource");
	private static LocLogger logger = LogUtil.getLocLogger(MyShiroFilter.class, resourceManager);
	/**
	 * Consulted first in createSubject; a non-null result bypasses all token and guest handling.
	 */
	private WebSubjectFactory subjectFactory = new WebSubjectFactories();

	/**
	 * Converts exchanged Keycloak claims into the CommonProfile used for the pac4j login on the
	 * user-profile endpoint.
	 */
	private RoleAuthGenerator roleAuthGenerator = new RoleAuthGenerator();

	public MyShiroFilter() {

	}

	@Override
	public void init() throws Exception {
		// The base init configures the security manager and chain resolver from the web
		// environment before this filter registers for change events.
		super.init();
		// 注册ShiroConfigMonitor事件
		ShiroConfigMonitor.addListener(getServletContext(), this);
		// 绑定extraInfo
		bindExtraInfoFilter();
	}

	/**
	 * 绑定扩展信息
	 */
	private void bindExtraInfoFilter() {
		// Named-object lookup exists only on DefaultEnvironment; any other environment, or a
		// missing "instance" object, leaves ExtraInfoFilter unbound.
		WebEnvironment env = WebUtils.getWebEnvironment(getServletContext());
		if (env instanceof DefaultEnvironment) {
			ExtraInfoFilter filter = ((DefaultEnvironment) env).getObject("instance", ExtraInfoFilter.class);
			if (filter != null)
				filter.setServletContext(super.getServletContext());
		}
	}

	/**
	 * Both arguments are cast directly, so only HTTP requests and responses may reach this method.
	 */
	protected WebSubject createSubject(ServletRequest request, ServletResponse response) {
		HttpServletRequest httpRequest = ((HttpServletRequest) request);
		HttpServletResponse httpResponse = ((HttpServletResponse) response);

		WebSubject webSubject = subjectFactory.create(httpRequest, httpResponse, getSecurityManager());
		if (webSubject != null) {
			return webSubject;
		}

		// 使用请求中携带的token登录
		String token = TokenRequestUtil.getToken(httpRequest);
		// A missing or empty token skips token login entirely and continues with the normal Shiro
		// subject below.
		if (StringUtils.isNotEmpty(token)) {
			JsonWebSignature jws = JwtUtil.getJsonWebSignature(token);
			// A token that JwtUtil cannot read as a signed JWT goes to the older token lookup in
			// the else branch.
			if (jws != null) {

				KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();

				JwkUtil instance = JwkUtil.getInstance();
				Optional<JwtClaims> subjectOptional = Optional.empty();
				// The kid header chooses the verifier: a match with the local JWK id uses the
				// local public key, otherwise Keycloak verifies the token if enabled. If neither
				// applies, the Optional stays empty and no login is attempted.
				if (StringUtils.equals(jws.getHeader("kid"), instance.getJwkId())) {
					subjectOptional = JwtUtil.decodeJwt(token, instance.getPublicKey(), jws.getHeader("alg"), "https://issuer.example", 0, httpRequest);
				} else if (keycloakConfig.isEnable()) {
					subjectOptional = JwtUtil.decodeJwtFromKeycloak(keycloakConfig, jws, token);
				}

				// When decoding yields nothing, no login happens, but the thread's current subject
				// is still returned below.
				if (subjectOptional.isPresent()) {
					// The exchange path is taken only by non-local tokens on the user-profile
					// endpoint; every other valid token logs in directly from its decoded claims.
					if (StringUtils.endsWith((httpRequest).getRequestURI(), "/web/config/userprofile.json")
							&& !StringUtils.equals(jws.getHeader("kid"), instance.getJwkId())) {
						// 换取令牌，获取个人信息
						String exchangeToken = exchangeToken(token, keycloakConfig);
						// If the exchange fails, exchangeToken returns the original token, so the
						// claims are then decoded from that token instead.
						Optional<JwtClaims> exchangeClaims = JwtUtil.decodeJwtFromKeycloak(keycloakConfig,
								JwtUtil.getJsonWebSignature(exchangeToken), exchangeToken);

						KeycloakOidcProfile profile = new KeycloakOidcProfile();
						// Each claim becomes a profile attribute; an empty Optional leaves the
						// profile with no attributes.
						exchangeClaims.ifPresent(claims -> claims.getClaimsMap().forEach(profile::addAttribute));
						CommonProfile commonProfile = roleAuthGenerator.generate(null, profile);
						LinkedHashMap<String, CommonProfile> profiles = new LinkedHashMap<String, CommonProfile>();
						profiles.put("KeycloakOidcProfile", commonProfile);
						Pac4jToken pac4jToken = new Pac4jToken(profiles, true);
						ShiroUtil.getSubject(httpRequest, httpResponse).login(pac4jToken);
					} else {
						TokenRequestUtil.login(httpRequest, httpResponse, subjectOptional.get());
					}
				}
			} else {
				// 非JWT令牌走旧版本登录
				TokenInfo tokenInfo = TokenUtil.getInstance().getTokenInfo(token);
				TokenRequestUtil.login(httpRequest, httpResponse, tokenInfo);
			}
			// The result is whatever subject the login helpers bound to the current thread, cast
			// to WebSubject.
			return (WebSubject) ThreadContext.getSubject();
		}

		// With no token, the subject is built from the session and remember-me data in the usual
		// Shiro way.
		WebSubject subject = super.createSubject(httpRequest, httpResponse);

		// A guest login happens only when SecurityUtility.isLogin is false and the subject is
		// neither authenticated nor remembered.
		boolean isWeb = SecurityUtility.isLogin(httpRequest);
		if (!isWeb && !subject.isAuthenticated() && !subject.isRemembered()) {
			// shiro-cas路径不做游客登录
			String pathInfo = AbstractHandler.getPathInfo(httpRequest);
			if (StringUtils.startsWith(pathInfo, "/shiro-cas")) {
				return subject;
			}

			// 以游客身份登录
			ShiroUtil.loginAsGuest(httpRequest, httpResponse, subject);
			// loginAsGuest binds the guest subject to the thread, which is why the thread's
			// subject is returned here rather than the local one.
			return (WebSubject) ThreadContext.getSubject();
		}

		return subject;
	}

	@Override
	public void enviromentChanged() {
		// Re-running the base init applies the changed environment; any failure is only logged,
		// not rethrown to the notifier.
		try {
			super.init();
		} catch (Exception e) {
			logger.warn(resourceManager.getMessage("MyShiroFilter.Exception"), e);
		}
	}

	public void doFilterInternal(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException,
			IOException {
		// used sits in finally, so it runs even when the chain throws and every using call is
		// matched.
		EnviromentAvailable enviromentAvailable = EnviromentAvailable.getEnviromentAvailable(getServletContext());
		try {
			enviromentAvailable.using();
			shiroFilterInternal(request, response, chain);
		} finally {
			enviromentAvailable.used();
		}
	}

	/**
	 * The session update and filter chain run inside subject.execute, so the subject created here
	 * is bound to the thread for the whole chain.
	 */
	protected void shiroFilterInternal(final ServletRequest request, final ServletResponse response, final FilterChain chain)
			throws ServletException, IOException {
		Throwable t = null;
		try {
			final ServletRequest preparedRequest = prepareServletRequest(request, response, chain);
			final ServletResponse preparedResponse = prepareServletResponse(preparedRequest, response, chain);
			WebSubject webSubject = createSubject(preparedRequest, preparedResponse);
			webSubject.execute(new Callable() {
				public Object call() throws Exception {
					updateSessionLastAccessTime(preparedRequest, preparedResponse);
					// The chain receives the request and response as passed in, while the session
					// update uses the prepared pair.
					executeChain(request, response, chain);
					return null;
				}
			});
		} catch (ExecutionException ex) {
			logger.debug("shiroFilterInternal ExecutionException ,and msg is " + ex.getMessage());
			// ExecutionException wraps whatever the callable threw, so its cause is unwrapped and
			// handled below by its own type.
			t = ex.getCause();
		} catch (Exception e) {
			logger.debug("shiroFilterInternal Exception ,and msg is " + e.getMessage());
			t = e;
		}

		// ServletException and IOException are rethrown unchanged; any other throwable, including
		// runtime exceptions, is wrapped in a new ServletException.
		if (t != null) {
			if (t instanceof ServletException) {
				throw (ServletException) t;
			}
			if (t instanceof IOException) {
				throw (IOException) t;
			}
			// Otherwise, a more serious exception has been bubbled up, so we
			// need to 'hard fail':
			String msg = "Filtered request failed.";
			throw new ServletException(msg, t);
		}
	}

	/**
	 * Executes a {@link FilterChain} for the given request.
	 * <p/>
	 * This method first executes the {@link FilterChainResolver#getChain(ServletRequest, ServletResponse, javax.servlet.FilterChain)}
	 * method. If a <code>FilterChain</code> is returned, it will be used. If one is not returned, the
	 * <code>origChain</code> argument is used.
	 *
	 * @param request   the incoming <code>ServletRequest</code>
	 * @param response  the outgoing <code>ServletResponse</code>
	 * @param origChain the originally configured <code>FilterChain</code> to be used if a resolved one cannot
	 *                  be found.
	 * @throws ServletException if the execution fails.
	 */
	protected void executeChain(ServletRequest request, ServletResponse response, FilterChain origChain)
			throws IOException, ServletException {
		FilterChain chain = getExecutionChain(request, response, origChain);
		chain.doFilter(request, response);
	}

	/**
	 * Posts a token-exchange grant to the realm's OpenID Connect token endpoint and returns the
	 * access_token from the reply. A non-200 status, a body without access_token, or any exception
	 * returns subjectToken unchanged.
	 */
	private String exchangeToken(String subjectToken, KeycloakConfig keycloakConfig) {
		String subject = subjectToken;
		// With base URI B and realm R this yields B/realms/R/protocol/openid-connect/token.
		String keycloakUrl = keycloakConfig.getBaseUri() + "/realms" + "/" + keycloakConfig.getRealm() + "/protocol"
		                     + "/openid-connect/token";
		HttpPost post = new HttpPost(keycloakUrl);

		// The client id and secret are sent as HTTP Basic credentials, built from the platform
		// default charset bytes.
		byte[] byteArray = Base64.encodeBase64((keycloakConfig.getClientId() + ":" + keycloakConfig.getSecret()).getBytes());
		String encoded = new String(byteArray);
		encoded = "Basic " + encoded;
		// Both audience and client_id are the configured client id. The request asks for a refresh
		// token type, yet only the access_token field of the reply is read.
		HttpEntity entity = EntityBuilder.create()
				.setParameters(new BasicNameValuePair("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange"),
						new BasicNameValuePair("subject_token", subjectToken),
						new BasicNameValuePair("requested_token_type", "urn:ietf:params:oauth:token-type:refresh_token"),
						new BasicNameValuePair("audience", keycloakConfig.getClientId()),
						new BasicNameValuePair("client_id", keycloakConfig.getClientId()))
				.setContentType(ContentType.APPLICATION_FORM_URLENCODED).build();
		post.addHeader(HttpHeaders.AUTHORIZATION, encoded);
		post.setEntity(entity);
		try {
			// The default SSL context is used with hostname verification left on.
			SSLContext ctx = SSLContexts.createDefault();
			HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

			SSLConnectionSocketFactory factory = new SSLConnectionSocketFactory(ctx, hostnameVerifier);

			// A new client is built for each exchange, and try-with-resources closes both the
			// client and the response afterwards.
			try (CloseableHttpClient httpClient = HttpClientBuilder.create().setSSLSocketFactory(factory).build();
					CloseableHttpResponse response = httpClient.execute(post)) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					JSONObject jsonObject = JSONObject.parseObject(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
					if (jsonObject.containsKey("access_token")) {
						subject = jsonObject.getString("access_token");
					}
				}
			}
		} catch (Exception e) {
			logger.info("token exchange failed", e);
		}
		return subject;
	}
}
