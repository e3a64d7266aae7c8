/*
 * Forwards an incoming servlet request to another HTTP server and streams the answer back to the
 * client. A public proxyRequest either builds the target URL from the request path and query or
 * takes one ready-made. forwardRequest then builds a matching HttpClient request, copies the body
 * and headers, runs it without following redirects, and copies the status, headers and body into
 * the servlet response. Every call shares one pooled HttpClient whose limits come from the portal
 * settings. When a proxy identifier is given, textual responses are read in full and rewritten so
 * that links to the target host go through the identifier prefix again.
 */
package com.torrerio.iportal.web.proxy;

import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalServiceProxy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * 提供代理的功能。
 * 
 */

public class ProxyTool {

	/**
	 * Pool shared by every request sent through this instance; its limits are set once, in the
	 * constructor.
	 */
	private PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();

	/**
	 * Built over the pool, so concurrent forwards reuse connections up to the configured per-route
	 * and total limits.
	 */
	HttpClient httpClient;

	public ProxyTool() {
		configureConnectionPool(connectionManager);
		httpClient = new DefaultHttpClient(connectionManager);
	}

	/**
	 * Takes the limits from the service proxy settings when both those settings and their pool
	 * info exist. Otherwise it falls back to 20 connections in total and 2 per route.
	 */
	private void configureConnectionPool(
			PoolingClientConnectionManager connectionManager) {
		if (connectionManager == null) {
			return;
		}
		IportalServiceProxy serviceProxy = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
		if(serviceProxy!=null&&serviceProxy.httpConnPoolInfo!=null){
			connectionManager.setMaxTotal(serviceProxy.httpConnPoolInfo.maxTotal);
			connectionManager.setDefaultMaxPerRoute(serviceProxy.httpConnPoolInfo.defaultMaxPerRoute);
		}else{
			connectionManager.setMaxTotal(20);
			connectionManager.setDefaultMaxPerRoute(2);
		}
	}

	/**
	 * 代理请求
	 * 
	 * @param request
	 * @param response
	 * @param httpAddr http地址，不包含协议部分
	 * @param httpMidContext 代理的目标主机
	 * @throws ServletException
	 * @throws IOException
	 */
	public void proxyRequest(HttpServletRequest request,
			HttpServletResponse response, String protocol, String httpAddr,
			String httpMidContext, String proxyIdentify) throws ServletException,
			IOException {
		String targetUrl = buildTargetUrl(request, protocol, httpAddr,
				proxyIdentify);
		// httpMidContext becomes the outgoing Host header and, together with the identifier,
		// decides whether the response body is rewritten.
		forwardRequest(request, response, targetUrl, httpMidContext, proxyIdentify);
	}

	/**
	 * 代理请求
	 * 
	 * @param request
	 * @param response
	 * @param targetUrl 目标url地址
	 * @throws ServletException
	 * @throws IOException
	 */
	public void proxyRequest(HttpServletRequest request,
			HttpServletResponse response, String targetUrl)
			throws ServletException, IOException {

		// With no host and no identifier, the client's Host header is dropped with no replacement,
		// Accept-Encoding and the response Content-Length pass through, and the body is never
		// rewritten.
		forwardRequest(request, response, targetUrl, null, null);
	}

	/**
	 * 执行转发请求
	 * 
	 * @param request
	 * @param response
	 * @param targetUrl
	 *            目标URL
	 * @param destHost
	 *            代理的目标主机
	 * @throws ServletException
	 * @throws IOException
	 */
	private void forwardRequest(HttpServletRequest request,
			HttpServletResponse response, String targetUrl, String destHost,
			String proxyIdentify) throws ServletException, IOException {
		HttpRequestBase proxyRequest = null;
		// Only GET, DELETE, HEAD, POST and PUT are supported; any other method, such as OPTIONS,
		// fails with a ServletException before anything is sent.
		String method = request.getMethod();
		// 构造HTTP请求
		if ("GET".equalsIgnoreCase(method)) {
			proxyRequest = new HttpGet(targetUrl);
		} else if ("DELETE".equalsIgnoreCase(method)) {
			proxyRequest = new HttpDelete(targetUrl);
		} else if ("HEAD".equalsIgnoreCase(method)) {
			proxyRequest = new HttpHead(targetUrl);
		} else if ("POST".equalsIgnoreCase(method)) {
			proxyRequest = new HttpPost(targetUrl);
			// POST and PUT carry a body, which is read fully into memory here.
			copyRequestBody(request, (HttpEntityEnclosingRequestBase) proxyRequest);
		} else if ("PUT".equalsIgnoreCase(method)) {
			proxyRequest = new HttpPut(targetUrl);
			copyRequestBody(request, (HttpEntityEnclosingRequestBase) proxyRequest);
		} else {
			throw new ServletException("Illegal Method :" + method);
		}

		// 拷贝请求头
		copyRequestHeaders(request, proxyRequest, destHost,proxyIdentify);

		// 运行请求，并返回结果到客户端
		executeAndCopyResponse(proxyRequest, response, destHost,proxyIdentify);
	}

	/**
	 * 创建目标URL地址
	 * 
	 * @param request
	 * @return
	 */
	String buildTargetUrl(HttpServletRequest request, String schema,
			String destHost, String proxyIdentify) {
		// getRequestURI keeps the context path and leaves the path undecoded. replaceOnce then
		// removes the first occurrence of the identifier wherever it appears in the path.
		String requestPath = request.getRequestURI();
		if(StringUtils.isNotEmpty(proxyIdentify)){
			requestPath = StringUtils.replaceOnce(requestPath, proxyIdentify,
					"");
		}
		
		String requestQueryString = request.getQueryString();
		String targetUrl = destHost + requestPath;
		// The identifier is added as a query parameter without its leading slash, so /proxy is
		// sent as proxyIdentify=proxy.
		String identify = proxyIdentify;
		if(StringUtils.isNotEmpty(proxyIdentify)&&proxyIdentify.startsWith("/")){
			identify = identify.substring(1);
		}
		if (StringUtils.isNotEmpty(requestQueryString)) {
			if(StringUtils.isNotEmpty(identify)){
				requestQueryString = requestQueryString+"&"+"proxyIdentify=" + identify;
			}
			// Parsing and formatting with the JVM default charset decodes each pair and re-encodes
			// it in form encoding, so the forwarded query is normalized rather than copied byte
			// for byte.
			Charset charset = Charset.defaultCharset();
			requestQueryString = URLEncodedUtils.format(
					URLEncodedUtils.parse(requestQueryString, charset),
					charset);
			targetUrl = targetUrl + '?' + requestQueryString;
		}else{
			if(StringUtils.isNotEmpty(identify)){
				targetUrl = targetUrl + '?' + "proxyIdentify=" + identify;
			}
		}
		// destHost carries no scheme, so the scheme is prefixed last.
		targetUrl = schema + "://" + targetUrl;
		return targetUrl;
	}

	/**
	 * 转发请求头
	 * 
	 * @param request
	 * @param proxyRequest
	 * @param destHost
	 */
	private void copyRequestHeaders(HttpServletRequest request,
			HttpRequestBase proxyRequest, String destHost,String proxyIdentify) {
		Enumeration<String> pNames = request.getHeaderNames();
		if (pNames != null) {
			while (pNames.hasMoreElements()) {
				String headerName = pNames.nextElement();
				// The client's Host names this server, not the target; it is replaced below when
				// destHost is known.
				if ("Host".equalsIgnoreCase(headerName)) {
					continue;
				}
				// With an identifier the body may be rewritten as text, so the client's accepted
				// encodings are not forwarded and the target is not asked for a compressed body.
				if ("Accept-Encoding".equalsIgnoreCase(headerName)&&StringUtils.isNotEmpty(proxyIdentify)) {
					//处理gzip
					continue;
				}
				proxyRequest.addHeader(new BasicHeader(headerName, request
						.getHeader(headerName)));
			}
		}

		// 处理转发服务的编码问题
		proxyRequest.removeHeaders("Transfer-Encoding");
		// HttpClient derives both headers from the entity set on the request and refuses a request
		// that already carries them, so any values copied from the client are dropped.
		proxyRequest.removeHeaders("Content-Length");

		if (StringUtils.isNotEmpty(destHost)) {
			proxyRequest.addHeader(new BasicHeader("Host", destHost));
		}
	}

	/**
	 * 拷贝请求正文
	 * 
	 * @param request
	 * @param enclosingRequest
	 * @throws IOException
	 */
	private void copyRequestBody(HttpServletRequest request,
			HttpEntityEnclosingRequestBase enclosingRequest) throws IOException {
		ServletInputStream inputStream = request.getInputStream();
		try {
			// ByteArrayEntity gives the forwarded request a known length; an empty body becomes a
			// zero-length entity.
			enclosingRequest.setEntity(new ByteArrayEntity(IOUtils
					.toByteArray(inputStream)));
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * 执行请求，并将结果拷贝生成的结果
	 * 
	 * @param proxyRequest
	 * @param response
	 * @param destHost
	 *            代理的目标主机
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private void executeAndCopyResponse(HttpRequestBase proxyRequest,
			HttpServletResponse response, String destHost,String proxyIdentify)
			throws ClientProtocolException, IOException {
		HttpParams params = new BasicHttpParams();
		// Redirects are not followed, so a 3xx status and its Location header reach the client as
		// the target sent them.
		params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		// setParams replaces the request's own parameters with this set.
		proxyRequest.setParams(params);
		HttpResponse proxyResponse = httpClient.execute(proxyRequest);
		int statusCode = proxyResponse.getStatusLine().getStatusCode();
		response.setStatus(statusCode);
		String contentType = null;
		Header[] allHeaders = proxyResponse.getAllHeaders();
		if (allHeaders != null) {
			for (Header h : allHeaders) {
				// The servlet container frames the body itself, so the target's transfer encoding
				// is not copied.
				if ("Transfer-Encoding".equals(h.getName())) {
					continue;
				}
				// With an identifier the body may be rewritten and change length, so the target's
				// length is left out.
				if ("Content-Length".equals(h.getName())&&StringUtils.isNotBlank(proxyIdentify)) {
					continue;
				}
				String headerValue = h.getValue();
				response.addHeader(h.getName(), headerValue);
				if ("Content-Type".equalsIgnoreCase(h.getName())) {
					contentType = headerValue;
				}
			}
		}
		// A 304, or any response without an entity, has no body, so only the status and headers are returned.
		if(304 == statusCode || proxyResponse.getEntity() == null){
			return;
		}
		InputStream entityContentStream = proxyResponse.getEntity()
				.getContent();
		ServletOutputStream sos = null;
		try {
			
			// Rewriting happens only when an identifier, a destination host and a textual content
			// type are all present; anything else is streamed through as received.
			if (StringUtils.isNotBlank(proxyIdentify) && isTextualContentType(contentType)
					&& StringUtils.isNotBlank(destHost)) {
				String charsetName = extractCharset(contentType);
				String fromStr = destHost;
				String toStr = destHost + proxyIdentify;
				String content = IOUtils
						.toString(entityContentStream, charsetName)
						.replace(fromStr, toStr);
				if(contentType.contains("text/html")){
					// For a target path /iserver/maps the split gives an empty string, then
					// iserver. Root-relative links such as href='/iserver/... in either quote
					// style therefore become href='/proxy/iserver/.... A path of just / splits to
					// nothing and is skipped.
					String[] pathSegments = proxyRequest.getURI().getPath().split("/");
					if(pathSegments.length>=2){
						content = content.replace(" href='/"+pathSegments[1], " href='"+proxyIdentify+"/"+pathSegments[1]);
						content = content.replace(" href=\"/"+pathSegments[1], " href=\""+proxyIdentify+"/"+pathSegments[1]);
					}
				}
				// The original stream is closed once consumed and replaced by the rewritten text,
				// encoded again in the same charset.
				IOUtils.closeQuietly(entityContentStream);

				entityContentStream = IOUtils.toInputStream(content,
						charsetName);
			}
			sos = response.getOutputStream();
			IOUtils.copy(entityContentStream, sos);
		} finally {
			try {
				// Closes whichever stream is current, original or rewritten; closing the entity
				// content lets HttpClient hand its connection back to the pool.
				IOUtils.closeQuietly(entityContentStream);
			} finally {
				IOUtils.closeQuietly(sos);
			}
		}
	}

	/**
	 * Matches substrings of the lowercased value, so parameters such as ;charset=utf-8 do not
	 * matter, and a blank type is not textual. Under application/, the listed types return false;
	 * json, rjson, jsonp, xml, kml and georss return true; and anything else, for example
	 * application/octet-stream, returns false. Outside application/ only types containing text/
	 * count, so text/html is true and image/png is false.
	 */
	static boolean isTextualContentType(String contentType) {
		if (StringUtils.isBlank(contentType)) {
			return false;
		} else {
			contentType = contentType.toLowerCase();
		}
		if (contentType.contains("img/")) {
			return false;
		}
		if(contentType.contains("application/")){
			if(contentType.contains("application/data")){
				return false;
			}
			if(contentType.contains("application/wkt")){
				return false;
			}
			if(contentType.contains("application/scv")){
				return false;
			}
			if(contentType.contains("application/scvb")){
				return false;
			}
			if(contentType.contains("application/scvd")){
				return false;
			}
			if(contentType.contains("application/sci")){
				return false;
			}
			if(contentType.contains("application/sci3d")){
				return false;
			}
			if(contentType.contains("application/sct")){
				return false;
			}
			if(contentType.contains("application/cf")){
				return false;
			}
			if(contentType.contains("application/sgz")){
				return false;
			}
			if(contentType.contains("application/sgm")){
				return false;
			}
			if(contentType.contains("application/lsl")){
				return false;
			}
			if(contentType.contains("application/bru")){
				return false;
			}
			if(contentType.contains("application/geom")){
				return false;
			}
			if(contentType.contains("application/slm")){
				return false;
			}
			if(contentType.contains("application/postscript")){
				return false;
			}
			if(contentType.contains("application/json")){
				return true;
			}
			if(contentType.contains("application/rjson")){
				return true;
			}
			if(contentType.contains("application/jsonp")){
				return true;
			}
			if(contentType.contains("application/xml")){
				return true;
			}
			if(contentType.contains("application/kml")){
				return true;
			}
			if(contentType.contains("application/georss")){
				return true;
			}
			//用在pbf或者其他二进制,可以不处理 application/octet-stream
			return false;
		}
		
		if (!contentType.contains("text/")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the text after the last charset= in the lowercased type, trimmed and cut at the next
	 * semicolon, or UTF-8 otherwise. For example, text/html; Charset=GBK gives gbk, while a type
	 * with no charset or an empty one gives UTF-8.
	 */
	static String extractCharset(String contentType) {
		String defaultCharset = "UTF-8";
		if (StringUtils.isBlank(contentType)) {
			return defaultCharset;
		}
		contentType = contentType.toLowerCase();
		String charsetTag = "charset=";
		int indexOfCharset = contentType.lastIndexOf(charsetTag);
		if (indexOfCharset == -1) {
			return defaultCharset;
		}
		String charsetStr = contentType.substring(indexOfCharset
				+ charsetTag.length());
		if (StringUtils.isBlank(charsetStr)) {
			return defaultCharset;
		}
		String charset = charsetStr.trim();
		int semiColonIndex = charset.trim().indexOf(";");
		if (semiColonIndex > -1) {
			charset = charset.substring(0, semiColonIndex);
		}
		return charset;
	}
}
