/*
 * Sends provider requests through a Restlet client and returns the reply as bytes, text, a stream,
 * an object or a list, chosen by the extension of the request path. Every typed variant ends in
 * executeRequestForByteArray with a client argument. That method converts the request, escapes
 * brackets and braces, adds auth and proxy-node query parameters, reads and fills the optional
 * RestProviderCache, and turns failed statuses into RestRequestException through
 * checkResponseStatus. Settings come from the subclass through getRestProviderSetting and are
 * loaded lazily, and the shared client is built on first use. The boolean overloads map true to
 * ALWAYS and false to NOT, and dispose stops the client and closes the cache.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.providers.http.JsonRepresentation;
import com.torrerio.services.providers.http.Request;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.decoders.XMLDecoder;
import com.torrerio.services.rest.util.JavaStreamConverter;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.RestProviderCache;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Protocol;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.engine.ssl.SslContextFactory;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.util.Series;
import org.slf4j.cal10n.LocLogger;

/**
 * REST服务提供者的基类。
 * <p>
 * 所有 REST 数据提供者都可以继承自该类。
 */
public abstract class RestProviderBase implements Disposable {
	/**
	 * How the byte-array path treats the cache: NOT never reads or writes it. ALWAYS returns a
	 * stored non-empty entry before any network call and stores fresh replies. WHENDISCONNECTED
	 * stores fresh replies too, but reads the cache only within 30 minutes after a counted
	 * failure, and falls back to it when such a failure happens.
	 */
	public enum CacheModel {
		NOT, ALWAYS, WHENDISCONNECTED
	}

	/**
	 * Static and public, so it is shared by every provider instance; newAndSetClient holds it for
	 * the whole time it builds a client.
	 */
	public static final ReentrantLock lock = new ReentrantLock();

	protected static final ResourceManager message = new ResourceManager("com.torrerio.services.providers.RestProviderBaseResource");
	protected static final LocLogger logger = LogUtil.getLocLogger(RestProviderBase.class, message);
	protected static final JavaStreamConverter javaConverter = new JavaStreamConverter();
	protected static final JsonDecoder jsonDecoder = new JsonDecoder();
	protected static final XMLDecoder xmlDecoder = new XMLDecoder();
	protected static final String JSON_POSTFIX = ".json";
	protected static final String JAVA_POSTFIX = ".java";
	protected static final String XML_POSTFIX = ".xml";

	/**
	 * Static, so one write lock serializes the check-then-store of cache entries across all
	 * providers.
	 */
	private static final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

	// 发生 I/O 错误后继续使用缓存的时间。30 分钟
	private final static int cacheTimeout = 30;
	/**
	 * A failed request whose code is in this list counts as a disconnection for WHENDISCONNECTED:
	 * it stamps lastFailureTime, and the cached copy is returned instead of the error.
	 */
	private static final int[] retryStatusCodes = new int[] { 408, 504, 1001 };

	/**
	 * Milliseconds of the last counted failure. Zero means none, and every successful reply that
	 * has an entity resets it to zero.
	 */
	private long lastFailureTime = 0;
	protected final JsonConverter jsonConverter = new JsonConverter();
	private final static String charset = "UTF-8";
	/**
	 * The greedy leading .* makes group 1 the text from the last dot onward. For
	 * "/maps/world.JSON", group 1 is ".JSON", which getExtension lowercases to ".json". A path
	 * with no dot doesn't match, so getExtension falls back to ".html".
	 */
	private static final Pattern extensionPattern = Pattern.compile(".*((\\..*)\\??.*)$", Pattern.CASE_INSENSITIVE);


	//官方域名列表
	private static final String[] officialHostDomains =new String[]{"www.isupermap.com",
			"www.supermaponline.com",		"www.supermapol.com",		"ol.torrerio.com",		"online.torrerio.com"	};


	/**
	 * Carries either the HTTP or server error code with its message, or a wrapped cause. The
	 * one-argument constructor leaves code at 0 and errorMessage null, so handleExeption routes
	 * such an exception by its cause.
	 */
	protected static class RestRequestException extends Exception {
		private static final long serialVersionUID = 1L;
		public int code;
		public String errorMessage;
		public Exception exception;

		public RestRequestException(int httpCode, String errorMessage, Exception exception) {
			super(errorMessage, exception);
			this.code = httpCode;
			this.errorMessage = errorMessage;
			this.exception = exception;
		}

		public RestRequestException(Exception exception) {
			super(exception);
			this.exception = exception;
		}
	}

	/**
	 * A failure to stop the client is only logged, so the cache is still closed afterwards.
	 */
	public void dispose() {
		if (client != null) {
			try {
				client.stop();
			} catch (Exception e) {
				logger.error(message.getMessage("STOP_CLIENT_EXCEPTION", e.getMessage()));
			}
		}

		if (cache != null) {
			cache.close();
		}
	}

	/**
	 * 清除服务的缓存。
	 */
	public void clearCache() {
		// Does nothing when caching was never set up, because cache stays null until init sees
		// useCache turned on.
		if (cache != null) {
			cache.clearCache();
		}
	}

	// 缓存
	private Client client = null;
	private RestProviderCache cache = null;
	private RestProviderSetting setting = null;

	/**
	 * A null setting leaves every field unchanged, so isCacheEnabled will call init again on the
	 * next request. The cache is created only when useCache is on, and it is built from the root
	 * URL and the cache config.
	 */
	protected void init(RestProviderSetting setting) {
		if (setting == null) {
			return;
		}

		this.setting = setting;
		if (setting.getUseCache()) {
			cache = new RestProviderCache(setting.getRestServiceRootURL(), setting.getCacheConfig());
		}
	}

	protected String executeRequestForText(Request request) throws RestRequestException {
		return executeRequestForText(request, false);
	}

	/**
	 * The bytes are always decoded as UTF-8, whatever charset the response declares.
	 */
	protected String executeRequestForText(Request request, boolean useCache) throws RestRequestException {
		byte[] bytes = executeRequestForByteArray(request, useCache);
		try {
			return new String(bytes, charset);
		} catch (IOException e) {
			throw new RestRequestException(e);
		}
	}

	protected String executeRequestForText(Request request, CacheModel cacheModel) throws RestRequestException {
		byte[] bytes = executeRequestForByteArray(request, cacheModel);
		try {
			return new String(bytes, charset);
		} catch (IOException e) {
			throw new RestRequestException(e);
		}
	}

	protected <T> T executeRequest(Request request, Class<T> clz) throws RestRequestException {
		return executeRequest(request, clz, false);
	}

	protected <T> T executeRequest(Request request, Class<T> clz, boolean useCache) throws RestRequestException {
		CacheModel cacheModel;
		if (useCache) {
			cacheModel = CacheModel.ALWAYS;
		} else {
			cacheModel = CacheModel.NOT;
		}
		return executeRequest(request, clz, cacheModel);
	}

	/**
	 * Decoding follows the extension of the request path, not the response media type. ".java" is
	 * read as a Java stream, while ".json" and ".xml" are read as UTF-8 text. Any other extension,
	 * including the ".html" default, yields null after the request has already been sent.
	 */
	protected <T> T executeRequest(Request request, Class<T> clz, CacheModel cacheModel) throws RestRequestException {
		byte[] bytes = executeRequestForByteArray(request, cacheModel);
		String extension = getRequestExtension(request);

		Object object = null;
		try {
			if (extension.equals(JAVA_POSTFIX)) {
				InputStream stream = new ByteArrayInputStream(bytes);
				object = javaConverter.toObject(stream, clz);
			} else if (extension.equals(JSON_POSTFIX)) {
				String json = new String(bytes, charset);
				object = jsonDecoder.toObject(json, clz);
			} else if (extension.equals(XML_POSTFIX)) {
				String xml = new String(bytes, charset);
				object = xmlDecoder.toObject(xml, clz);
			}
		} catch (IOException e) {
			throw new RestRequestException(e);
		} catch (JSONException e) {
			throw new RestRequestException(e);
		}

		@SuppressWarnings("unchecked")
		T result = (T) object;
		return result;
	}

	protected byte[] executeRequestForByteArray(Request request) throws RestRequestException {
		return executeRequestForByteArray(request, false);
	}

	protected byte[] executeRequestForByteArray(Request request, boolean useCache) throws RestRequestException {
		CacheModel cacheModel;
		if (useCache) {
			cacheModel = CacheModel.ALWAYS;
		} else {
			cacheModel = CacheModel.NOT;
		}
		return executeRequestForByteArray(request, cacheModel);

	}

	protected byte[] executeRequestForByteArray(Request request, CacheModel cacheModel) throws RestRequestException {
		return executeRequestForByteArray(request, cacheModel, null);
	}

	/**
	 * A non-null client is used for this call only; with null, the shared client from getClient is
	 * used. Query parameters are added to the converted request, never to providerRequest.
	 */
	protected byte[] executeRequestForByteArray(Request providerRequest, CacheModel cacheModel, Client client) throws RestRequestException {
		org.restlet.Request request = toRestletRequest(providerRequest);

		//请求路径非法字符处理
		normalizeRequestUrl(request);


		addAuthParams(request);

		// 复制请求用作缓存的键，复制发生在添加 currentProxyNode 参数之前。
		org.restlet.Request requestCopy = new org.restlet.Request(request);

		// Added after the copy is taken, so cache keys don't vary with the proxy node name. The
		// token or ak parameter is added before the copy and is therefore part of the key.
		addProxyNodeParam(request);

		// 必须在缓存操作之前检查配置是否加载
		if (isCacheEnabled() && cache == null) {
			// Rebuilds the cache from a fresh setting when caching is reported on but no cache
			// object exists yet.
			init(getRestProviderSetting());
		}

		byte[] bytes = null;
		// A null or empty cache entry falls through to the network request below.
		if (isCacheEnabled()) {
			if (cacheModel == CacheModel.ALWAYS) {
				bytes = cache.getCache(requestCopy);
			} else if (cacheModel == CacheModel.WHENDISCONNECTED) {
				// 上次请求失败后的 30 分钟内，从缓存中获取数据
				if (lastFailureTime > 0 && (System.currentTimeMillis() - lastFailureTime) < 30 * 60 * 1000) {
					bytes = cache.getCache(requestCopy);
				}
			}
			if (ArrayUtils.isNotEmpty(bytes)) {
				return bytes;
			}
		}

		Response response = null;
		Representation representation = null;
		InputStream stream = null;
		try {
			if (client == null) {
				response = getClient().handle(request);
			} else {
				response = client.handle(request);
			}
			// Throws before the entity is read, so error replies never reach the cache.
			checkResponseStatus(request.getResourceRef().getPath(), response);

			representation = response.getEntity();
			if (representation == null) {
				// A reply without an entity gives an empty array. It is not cached, and
				// lastFailureTime keeps its old value.
				return ArrayUtils.EMPTY_BYTE_ARRAY;
			}
			stream = representation.getStream();
			bytes = readAll(stream);

			// The lookup and the store run under one lock, so two threads with the same request
			// can't both store. An existing entry is kept, not replaced.
			readWriteLock.writeLock().lock();
			try {
				if ((cacheModel == CacheModel.ALWAYS || cacheModel == CacheModel.WHENDISCONNECTED) && isCacheEnabled()) {
					byte[] cachedBytes = cache.getCache(requestCopy);

					if (ArrayUtils.isEmpty(cachedBytes)) {
						cache.cache(requestCopy, bytes);
					}
				}
			} finally {
				readWriteLock.writeLock().unlock();
			}

			lastFailureTime = 0;
			return bytes;
		} catch (IOException e) {
			// I/O errors while reading are wrapped with code 0, so they never take the cache
			// fallback below.
			throw new RestRequestException(e);
		} catch (RestRequestException e) {
			// Only WHENDISCONNECTED with a code from retryStatusCodes falls back. For example, a
			// 504 stamps the failure time, so for the next 30 minutes (1,800,000 ms)
			// WHENDISCONNECTED requests with a non-empty entry are served from the cache without a
			// network call. If no cached copy exists, the error is rethrown wrapped.
			if (cacheModel == CacheModel.WHENDISCONNECTED && ArrayUtils.contains(retryStatusCodes, e.code) && isCacheEnabled()) {
				lastFailureTime = System.currentTimeMillis();
				byte[] cached = cache.getCache(requestCopy);
				if (cached == null) {
					throw new RestRequestException(e);
				}
				return cached;
			} else {
				throw e;
			}
		} finally {
			// Runs on every exit, including the cache fallback, so the stream, entity and response
			// are always released.
			IOUtils.closeQuietly(stream);
			if (representation != null) {
				representation.release();
			}
			releaseResponse(response);
		}
	}

	protected <T> List<T> executeRequestForList(Request request, Class<T> clz) throws RestRequestException {
		return executeRequestForList(request, clz, false);
	}

	protected <T> List<T> executeRequestForList(Request request, Class<T> clz, boolean useCache) throws RestRequestException {
		CacheModel cacheModel;
		if (useCache) {
			cacheModel = CacheModel.ALWAYS;
		} else {
			cacheModel = CacheModel.NOT;
		}
		return executeRequestForList(request, clz, cacheModel);
	}

	protected <T> List<T> executeRequestForList(Request request, Class<T> clz, CacheModel cacheModel) throws RestRequestException {
		return executeRequestForList(request, clz, cacheModel, null);
	}

	/**
	 * The extension is taken from the provider request before sending. ".java" reads a whole List
	 * from the bytes, and ".json" decodes each element as clz. Any other extension returns null,
	 * and any JSON decoding error is wrapped.
	 */
	protected <T> List<T> executeRequestForList(Request request, Class<T> clz, CacheModel cacheModel, Client client) throws RestRequestException {
		String extension = getRequestExtension(request);
		byte[] bytes = null;
		if (client == null) {
			bytes = executeRequestForByteArray(request, cacheModel);
		} else {
			bytes = executeRequestForByteArray(request, cacheModel, client);
		}
		List<T> list = null;
		if (extension.equals(JAVA_POSTFIX)) {
			list = (List<T>) javaConverter.toObject(bytes, List.class);
		} else if (extension.equals(JSON_POSTFIX)) {
			String json;
			try {
				json = new String(bytes, charset);
				list = jsonDecoder.toList(json, clz);
			} catch (Exception e) {
				throw new RestRequestException(e);
			}
		}
		return list;
	}

	protected InputStream executeRequestForStream(Request request) throws RestRequestException {
		return executeRequestForStream(request, false);
	}

	protected InputStream executeRequestForStream(Request request, boolean useCache) throws RestRequestException {
		byte[] bytes = executeRequestForByteArray(request, useCache);
		return new ByteArrayInputStream(bytes);
	}

	protected InputStream executeRequestForStream(Request request, CacheModel cacheModel) throws RestRequestException {
		byte[] bytes = executeRequestForByteArray(request, cacheModel);
		return new ByteArrayInputStream(bytes);
	}


	private static final String httpScheme = "http";
	private static final String httpsScheme = "https";

	/**
	 * Rebuilds the URL from scheme, host, port, path and query. It escapes "[" and "]" in the path
	 * and query and "{" and "}" anywhere, then parses the result with URI, whose syntax error
	 * becomes IllegalArgumentException. For example, path "/data/[1]" with query "f={a}" becomes
	 * "/data/%5B1%5D?f=%7Ba%7D" after the host and port.
	 */
	private static void normalizeRequestUrl(org.restlet.Request request) {
		/**
		 * 获取原始路径，该路径中可能包含"["、"]"、"{"、"}"等非法字符，需要替换该非法字符
		 */
		String hostDomain = request.getResourceRef().getHostDomain();
		int hostPort = request.getResourceRef().getHostPort();
		String scheme = request.getResourceRef().getScheme();
		String path = request.getResourceRef().getPath();
		String query = request.getResourceRef().getQuery();

		if (StringUtils.isNotBlank(query)) {
			path += "?" + query;
		}
		String[] searches = new String[]{"[", "]"};
		String[] replaces = new String[]{"%5B", "%5D"};
		path = StringUtils.replaceEach(path, searches, replaces);

		/**
		 * 拼接成原始路径
		 */
		String url = scheme + "://" + hostDomain + ":" + hostPort + path;

		/**
		 * 替换其他非法字符
		 */
		String[] searches2 = new String[]{"{", "}"};
		String[] replaces2 = new String[]{"%7B", "%7D"};
		url = StringUtils.replaceEach(url, searches2, replaces2);

		try {
			URI ref = new URI(url);
			//设置正确的编码字符到Request
			request.setResourceRef(ref.toString());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}

	}

	/**
	 * 去除 URL 首尾空白及末尾的斜杠。
	 */
	protected String rectifyRestServiceRootURL(String restUrl) {
		String temp = restUrl.trim();
		while (temp.endsWith("/")) {
			temp = temp.substring(0, temp.length() - 1);
		}
		return temp;
	}

	/**
	 * 获取该类对应的RestProviderSetting。
	 */
	protected abstract RestProviderSetting getRestProviderSetting();

	private byte[] readAll(InputStream stream) throws IOException {
		return IOUtils.toByteArray(stream);
	}

	private void releaseResponse(Response response) {
		if (response != null) {
			response.release();
		}
	}

	// JAVA 远程调用会传输 MethodResult 对象，需要判断请求类型，解析正确的错误信息。
	// 另外，对于图片请求不能尝试从 response.getEntityAsText 获取错误信息，否则会抛出异常。
	private void checkResponseStatus(String path, Response response) throws RestRequestException {
		// A non-success status always ends in RestRequestException. A missing entity gives the
		// localized REQUEST_NOT_SUCCESS text. For ".java", the code and message come from the
		// MethodResult error. For ".json", the message comes from "error.errorMsg" or a top-level
		// "errorMsg". Other extensions keep the status description.
		Status status = response.getStatus();
		if (!status.isSuccess()) {
			String extension = getExtension(path);
			String errorMsg = status.getDescription();
			int errorCode = status.getCode();
			if (response.getEntity() == null) {
				throw new RestRequestException(errorCode,
						message.getMessage("REQUEST_NOT_SUCCESS", (Serializable) errorCode, errorMsg, response.getRequest().getResourceRef().toString()), null);
			}
			if (extension.equals(JAVA_POSTFIX)) {
				Representation representation = response.getEntity();
				if (representation == null) {
					throw new RestRequestException(errorCode,
							message.getMessage("REQUEST_NOT_SUCCESS", (Serializable) errorCode, errorMsg, response.getRequest().getResourceRef().toString()), null);
				}
				try {
					MethodResult methodResult = javaConverter
							.toObject(representation.getStream(),
									MethodResult.class);
					if (methodResult != null) {
						// Replaces the HTTP status code with the server's own error code, so the
						// exception's code may not be an HTTP status.
						errorMsg = methodResult.getError().getErrorMsg();
						errorCode = methodResult.getError().getCode();
					}
				} catch (IOException e) {
					// A MethodResult that can't be read is only logged, and the status code and
					// description are used instead.
					logger.error(e.getMessage());
				} finally {
					representation.release();
				}
			} else if (extension.equals(JSON_POSTFIX)) {
				// Reading the entity as text consumes it. A null text gives the localized message
				// with the status code.
				String errorText = response.getEntityAsText();
				if (errorText == null) {
					throw new RestRequestException(errorCode,
							message.getMessage("REQUEST_NOT_SUCCESS", (Serializable) errorCode, errorMsg, response.getRequest().getResourceRef().toString()), null);
				}
				try {
					JSONObject errorJSON = new JSONObject(errorText);
					if (errorJSON.has("error")) {
						JSONObject error = errorJSON.getJSONObject("error");
						errorMsg = error.getString("errorMsg");
					} else {
						errorMsg = errorJSON.getString("errorMsg");
					}
				} catch (JSONException e) {
					throw new RestRequestException(errorCode,
							message.getMessage("REQUEST_NOT_SUCCESS", (Serializable) errorCode, errorMsg, response.getRequest().getResourceRef().toString()), e);
				}
			}
			throw new RestRequestException(errorCode, errorMsg, null);
		}
	}

	private String getRequestExtension(Request request) {
		// Only the path is used, so a query such as "?f=x.json" never changes the extension.
		String path = new Reference(request.getResourceRef()).getPath();
		return getExtension(path);
	}

	/**
	 * The provider's request as the Restlet client sends it: method, address and the entity's
	 * text (JSON entities marked as JSON).
	 */
	private static org.restlet.Request toRestletRequest(Request request) {
		org.restlet.Request restletRequest = new org.restlet.Request(request.method, request.getResourceRef());
		String entityText = request.getEntityAsText();
		if (entityText != null) {
			MediaType mediaType = request.entity instanceof JsonRepresentation ? MediaType.APPLICATION_JSON : MediaType.TEXT_PLAIN;
			restletRequest.setEntity(new StringRepresentation(entityText, mediaType));
		}
		return restletRequest;
	}

	private String getExtension(final String path) {
		// The path is trimmed first, so trailing spaces don't hide the extension.
		Matcher matcher = extensionPattern.matcher(path.trim());
		String extenName = ".html";
		if (matcher.matches()) {
			extenName = matcher.group(1);
			extenName = extenName.toLowerCase();
		}
		return extenName;
	}

	/**
	 * 添加请求参数：当用户配置了token时，增加参数到URL中。同时根据用户配置设置HTTP请求的referer。
	 * 参数仅当满足如下条件时才会填充：
	 * 1、用户设置了token信息。
	 * 2、请求的URL中不包含token或ak参数。
	 */
	private void addAuthParams(org.restlet.Request request) {
		String token = getToken();
		if (StringUtils.isEmpty(token)) {
			return;
		}

		// The referrer is set whenever a token exists, even when the URL already carries token or
		// ak and the method returns below.
		String referer = getHttpReferer();
		if (StringUtils.isNotEmpty(referer)) {
			request.setReferrerRef(referer);
		}

		Form form = request.getResourceRef().getQueryAsForm();
		// An existing token or ak parameter leaves the URL unchanged, so a caller's own credential
		// is never duplicated.
		if (form != null && (form.getNames().contains("token") || form.getNames().contains("ak"))) {
			return;
		}

		// The host must equal a listed domain exactly. Those hosts get the token as "ak", and
		// every other host gets it as "token".
		if(ArrayUtils.contains(officialHostDomains, request.getResourceRef().getHostDomain())){
			request.getResourceRef().addQueryParameter("ak", token);
		}else{
			request.getResourceRef().addQueryParameter("token", token);
		}

	}

	/**
	 * 添加请求参数：增加currentProxyNode参数到URL中。
	 * 参数仅当满足如下条件时才会填充：
	 * 用户未设置currentProxyNode参数（代理节点）
	 */
	private void addProxyNodeParam(org.restlet.Request request) {
		Form form = request.getResourceRef().getQueryAsForm();
		// A caller-supplied currentProxyNode is kept as is.
		if (form != null && form.getNames().contains("currentProxyNode"))
			return;
		//增加当前代理节点的名称。不区分业务请求和config请求，都进行添加
		request.getResourceRef().addQueryParameter("currentProxyNode", Tool.getProxyNode());
	}

	private Client getClient() {
		// Built on first use. If newAndSetClient returns null, the field stays null and the next
		// call tries again.
		if (client == null) {
			client = newAndSetClient(null);
		}
		return client;
	}

	/**
	 * The connect timeout is fixed at 3000 ms. timeOut becomes the socketTimeout parameter only
	 * when it is not empty. The scheme of the root URL selects HTTP or HTTPS, and any other scheme
	 * returns null. Any failure, such as a null setting, a bad URI or a TLS error, is logged as a
	 * warning and returns null. The result is returned, not stored.
	 */
	protected Client newAndSetClient(String timeOut) {
		lock.lock();
		Client client = null;
		try {
			URI uri = new URI(setting.getRestServiceRootURL());
			String scheme = uri.getScheme();
			if (httpScheme.equals(scheme)) {
				client = new Client(new Context(), Protocol.HTTP);
				client.getContext().getLogger().setLevel(Level.OFF);
				client.getContext().getParameters().add("socketConnectTimeoutMs", "3000");
				if (!StringUtils.isEmpty(timeOut)) {
					client.getContext().getParameters().add("socketTimeout", timeOut);
				}
			} else if (httpsScheme.equals(scheme)) {
				client = new Client(new Context(), Protocol.HTTPS);
				client.getContext().getLogger().setLevel(Level.OFF);
				client.getContext().getParameters().add("socketConnectTimeoutMs", "3000");
				client.getContext().getParameters().add("hostnameVerifier", "org.apache.http.conn.ssl.BrowserCompatHostnameVerifier");
				if (!StringUtils.isEmpty(timeOut)) {
					client.getContext().getParameters().add("socketTimeout", timeOut);
				}

				// 使用默认信任库校验服务端SSL证书
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// Passing null key and trust managers makes the JDK use its default ones.
				sslContext.init(null, null, new SecureRandom());
				// The factory ignores its parameters and always returns the context built above.
				client.getContext().getAttributes().put("sslContextFactory", new SslContextFactory() {

					@Override
					public void init(Series<Parameter> parameters) {

					}

					@Override
					public SSLContext createSslContext() throws Exception {
						return sslContext;
					}
				});
			}
			return client;
		} catch (Exception e) {
			logger.warn(e.getMessage());
			return null;
		} finally {
			lock.unlock();
		}
	}

	private String getToken() {
		RestProviderSetting setting = this.getRestProviderSetting();
		if (setting == null) {
			return null;
		}

		return setting.getToken();
	}

	private String getHttpReferer() {
		RestProviderSetting setting = this.getRestProviderSetting();
		if (setting == null) {
			return null;
		}

		return setting.getHTTPReferer();
	}

	/**
	 * 判断是否启用缓存，配置未加载时先加载配置。
	 */
	private boolean isCacheEnabled() {
		// 必须在缓存操作之前检查配置是否加载
		if (setting == null) {
			// Loads the setting lazily, and init returns at once if the subclass still has none,
			// so this method reports false.
			init(getRestProviderSetting());
		}
		if (setting == null) {
			return false;
		}
		return setting.getUseCache();
	}

	/**
	 * A wrapped cause wins first and becomes ServiceRuntimeException. Code 400 becomes
	 * IllegalArgumentException with the server message, and any other code of 400 or more becomes
	 * ServiceRuntimeException. Codes below 400 without a cause return normally.
	 */
	public void handleExeption(RestRequestException ex) {
		if (ex.exception != null) {
			throw new ServiceRuntimeException(ex.exception);
		} else if (ex.code >= 400) {
			switch (ex.code) {
			case 400: // Bad Request
				throw new IllegalArgumentException(ex.errorMessage);
			default: {
				throw new ServiceRuntimeException(ex);
			}
			}
		}
	}

}
