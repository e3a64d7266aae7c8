/*
 * Drives remote monitor nodes over their HTTP management API. Each operation trims the node
 * address, gets a short-lived token from the node's token endpoint with the stored manager
 * account, and appends it as a query parameter. It then sends JSON through the shared sendRequest
 * helper, which returns the response text even for error statuses, so callers spot failures by an
 * "error" key in the JSON. Transport and token failures surface as IllegalStateException with
 * localized messages, while the validation helpers raise HttpException with a bad-request status.
 * The class shares no state beyond its static message bundle, logger and constants.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.MonitorLogSetting;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.slf4j.cal10n.LocLogger;

public class MonitorManagerUtils {
	/**
	 * Supplies the localized texts for every exception message thrown here, keyed by
	 * ServerMonitorResource constants.
	 */
	private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(MonitorManagerUtils.class, resourceManager);

	/**
	 * Default Referer for the five-argument getToken and the Referer header that isTokenValid
	 * sends.
	 */
	public static final String proxyReferer = "http://www.portal.example:8090/@_proxy";
	/**
	 * Passed to setConnectTimeout, so it is in milliseconds and bounds only the connect phase of
	 * each request.
	 */
	private static final Integer connectTimeout = 5000;

	/*
	 * 向节点下发消息发送配置
	 */
	@Deprecated
	public static void triggerSender(String mqNodes, MonitorNodeInfo monitorNode) {
		// Trimming first keeps the appended paths from getting a double slash when the stored
		// address ends in "/".
		String baseUrl = trimLastSlash(monitorNode.address);

		// 增加token
		String token = getToken(baseUrl, monitorNode.managerAccount, monitorNode.managerPassword, null);

		// POSTs to the plural senders endpoint, whereas stopSender and updateMonitorSenderConfig
		// PUT to the singular one.
		baseUrl = baseUrl + "/manager/monitor/senders.json" + "?token=" + token;

		MonitorSenderConfig senderConfig = new MonitorSenderConfig();
		senderConfig.queue = mqNodes;
		senderConfig.localAddress = monitorNode.address;
		String senderConfigJson = JsonConverter.toJson(senderConfig);

		sendRequest(baseUrl, "POST", senderConfigJson, null);
	}

	public static void deployRabbitMQConfig(MonitorNodeInfo monitorNode, RabbitMQConfig rabbitMQConfig){
		String baseUrl = trimLastSlash(monitorNode.address);

		// 增加token
		String token = getToken(baseUrl, monitorNode.managerAccount, monitorNode.managerPassword, null);

		// The node's reply is inspected below, so a node-side error becomes an HttpException
		// rather than being silently logged.
		baseUrl = baseUrl + "/manager/monitor/mqserver.json" + "?token=" + token;
		String jsonConfig = JsonConverter.toJson(rabbitMQConfig);
		String  jsonResult = sendRequest(baseUrl, "PUT", jsonConfig, null);
		logger.debug("MonitorManagerUtils.deployRabbitMQConfig.result:" + jsonResult);
		if(StringUtils.isNotBlank(jsonResult)){
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(jsonObject.has("error")){
					// An error code of 404 means the endpoint is unknown on that node, reported
					// with a distinct version message; any other error code gets the generic
					// deploy failure.
					if(jsonObject.getJSONObject("error").getInt("code") == 404){
						throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "server version is under 8C.");
					}
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, " deploy rabbitmq config failed.");
				}
			} catch (JSONException e) {
				// A non-JSON reply is treated as a failed deployment. A blank reply skips all
				// checks and counts as success.
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, " deploy rabbitmq config failed.", e);
			}
		}
	}

	// 给节点下发数据存储配置
    public static void pushDataStorageConfig(MonitorNodeInfo monitorNode, DataStorageSetting dataStorageSetting) throws JSONException{
	    String baseUrl = trimLastSlash(monitorNode.address);

        // 增加token
        String token = getToken(baseUrl, monitorNode.managerAccount, monitorNode.managerPassword, null);

        baseUrl = baseUrl + "/manager/monitor/storageconfig.json" + "?token=" + token;
        String jsonConfig = JsonConverter.toJson(dataStorageSetting);
        // Unlike deployRabbitMQConfig, this only logs the reply, so an error body from the node
        // does not raise.
        String  jsonResult = sendRequest(baseUrl, "PUT", jsonConfig, null);
        logger.debug("MonitorManagerUtils.pushDataStorageConfig.result:" + jsonResult);
    }

    // 获取节点的数据存储配置
    public static String getNodeStorageInfo(MonitorNodeInfo monitorNode){
        String baseUrl = trimLastSlash(monitorNode.address);

        // 增加token
        String token = getToken(baseUrl, monitorNode.managerAccount, monitorNode.managerPassword, null);

        baseUrl = baseUrl + "/manager/monitor/storageconfig.json" + "?token=" + token;

        // Returns the raw body, which for a 4xx or 5xx status is the node's error JSON, so callers
        // must check for an "error" key themselves.
        String  jsonResult = sendRequest(baseUrl, "GET", null, null);
        return jsonResult;
    }

	// 获取节点消息队列配置的有效性信息
	public static String getRabbitMQConfigValidInfo(MonitorNodeInfo monitorNode) throws IOException{
		String baseUrl = trimLastSlash(monitorNode.address);

		// 增加token
		String token = getToken(baseUrl, monitorNode.managerAccount, monitorNode.managerPassword, null);

		baseUrl = baseUrl + "/manager/monitor/mqserver/valid.json" + "?token=" + token;
		// The body is returned unparsed, as in getNodeStorageInfo.
		String  jsonResult = sendRequest(baseUrl, "GET", null, null);
		return jsonResult;
	}

	/* 检验token是否有效，返回 true 或 false */
	public static boolean isTokenValid(MonitorNodeInfo monitorNode) throws IOException, JSONException{
		boolean result = false;
		String baseUrl = trimLastSlash(monitorNode.address);
		// Uses the token already stored on the node instead of fetching a new one, and sends the
		// proxy Referer, because the check is whether that stored token still works.
		baseUrl = baseUrl + "/manager/monitor/mqserver/valid.json" + "?token=" + monitorNode.managerToken;
		String  jsonResult = sendRequest(baseUrl, "GET", null, proxyReferer);
		// A blank reply yields false. A non-JSON reply makes the JSONObject constructor throw, and
		// that JSONException propagates to the caller.
		if(StringUtils.isNotBlank(jsonResult)) {
			JSONObject jsonObject = new JSONObject(jsonResult);
			if (!jsonObject.has("error")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Removes at most one trailing slash, so "a//" becomes "a/". A null address returns null,
	 * because StringUtils.endsWith is null-safe.
	 */
	public static String trimLastSlash(String address){
		if (StringUtils.endsWith(address, "/")){
			address = StringUtils.substring(address, 0, address.length() - 1);
		}
		return address;
	}

	public static String getToken(String address, String useName,
			String password, Long expiration){
		// The referer only matters when expiration is non-null; every caller shown here passes
		// null.
		return getToken(address, useName, password, expiration, proxyReferer);
	}

	public static String getToken(String address, String useName,
			String password, Long expiration, String referer) {
		String tokenUrl = address + "/services/security/tokens.json";
		String token = null;
		try {
			JSONObject requestJson = new JSONObject();
			requestJson.put("userName", useName);
			requestJson.put("password", password);

			// With no expiration the token is bound to the requesting IP with a fixed expiration
			// of 10. Otherwise it is bound to the given Referer with the caller's expiration.
			if (expiration == null) {
				requestJson.put("expiration", 10);
				requestJson.put("clientType", "RequestIP");
			} else {
				requestJson.put("expiration", expiration);
				requestJson.put("clientType", "Referer");
				requestJson.put("referer", referer);
			}

			String jsonStr = new JsonRepresentation(requestJson).getText();
			// Passes a null referer, so the token request itself never carries a Referer header.
			String result = sendRequest(tokenUrl, "POST", jsonStr, null);
			if (StringUtils.isNotBlank(result)) {
				// A reply beginning with "{" is always a failure, because a successful reply is
				// the bare token text. A JSON body with no "error" object makes getJSONObject
				// throw, and that is wrapped by the JSONException handler below.
				if (result.startsWith("{")) {
					JSONObject resultJson = new JSONObject(result);
					JSONObject error = resultJson.getJSONObject("error");
					String errorMsg = null;
					if (error != null && error.has("errorMsg")) {
						Object errorMsgObj = error.get("errorMsg");
						errorMsg = errorMsgObj.toString();
						throw new IllegalStateException(resourceManager.getMessage(
								ServerMonitorResource.MONITORMANAGERUTILS_GETTOKEN_FAILD, errorMsg));
					} else {
						throw new IllegalStateException(resourceManager.getMessage(
								ServerMonitorResource.MONITORMANAGERUTILS_GETTOKEN_FAILD, resultJson.toString()));
					}
				} else {
					// The whole response text, unparsed, becomes the token that callers append to
					// URLs.
					token = result;
				}
			} else {
				// A blank reply cannot carry a token, so it fails with its own message instead of
				// returning null.
				throw new IllegalStateException(resourceManager.getMessage(
						ServerMonitorResource.MONITORMANAGERUTILS_GETTOKEN_FAILD_RESULT_NULL));
			}
		} catch (IOException e) {
			throw new IllegalStateException(resourceManager.getMessage(
					ServerMonitorResource.MONITORMANAGERUTILS_GETTOKEN_FAILD_OCCURS_EXCEPTION,
					e.getMessage()));
		} catch (JSONException e) {
			throw new IllegalStateException(resourceManager.getMessage(
					ServerMonitorResource.MONITORMANAGERUTILS_GETTOKEN_FAILD_OCCURS_EXCEPTION,
					e.getMessage()));
		}
		return token;
	}

	public static void stopSender(String mqNodes, MonitorNodeInfo monitorNode) {
		String baseUrl = trimLastSlash(monitorNode.address);

		// 增加token
		String token = getToken(baseUrl, monitorNode.managerAccount, monitorNode.managerPassword, null);

		baseUrl = baseUrl + "/manager/monitor/sender.json" + "?token=" + token;

		MonitorSenderConfig senderConfig = new MonitorSenderConfig();
		// Sends the same queue and address as the live config but with enabled false.
		senderConfig.enabled = false;
		senderConfig.queue = mqNodes;
		senderConfig.localAddress = trimLastSlash(monitorNode.address);
		String senderConfigJson = JsonConverter.toJson(senderConfig);

		String  jsonResult = sendRequest(baseUrl, "PUT", senderConfigJson, null);
		logger.debug("MonitorManagerUtils.stopSender.result:" + jsonResult);
	}

	// 修改发布节点配置的时候，及时更改节点的日志打印级别
	public static void updateMonitorSenderConfig(String MQNodes, MonitorNodeInfo monitorNode, MonitorLogSetting logSetting) {
		String baseUrl = trimLastSlash(monitorNode.address);

		// 增加token
		String token = getToken(baseUrl, monitorNode.managerAccount, monitorNode.managerPassword, null);

		baseUrl = baseUrl + "/manager/monitor/sender.json" + "?token=" + token;

		MonitorSenderConfig senderConfig = new MonitorSenderConfig();
		// Copies the node's enabled flag, so a disabled node receives enabled false together with
		// the new log setting.
		senderConfig.enabled = monitorNode.enabled;
		if (!monitorNode.enabled){
			logger.debug("MonitorManagerUtils.updateSenderLogSetting.nodeInfo.enabled.false");
		}
		senderConfig.queue = MQNodes;
		senderConfig.localAddress = trimLastSlash(monitorNode.address);
		senderConfig.logSetting = logSetting;
		String senderConfigJson = JsonConverter.toJson(senderConfig);

		String result = sendRequest(baseUrl, "PUT", senderConfigJson, null);
		logger.debug("MonitorManagerUtils.updateSenderLogSetting.result:" + result);


	}

	private static String sendRequest(String url, String method, String content, String referer) {

		try {
			URL urlObject = new URL(url);
			HttpURLConnection urlConnection = getUrlConnection(urlObject);
			urlConnection.setRequestMethod(method);
			urlConnection.setConnectTimeout(connectTimeout);

			// A body is written only for PUT or POST (case-insensitive) with non-blank content.
			// GET calls and empty payloads send headers only.
			if (StringUtils.isNotBlank(content)
					&& (StringUtils.equalsIgnoreCase("put", method) || StringUtils.equalsIgnoreCase("post", method))) {
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8"); // 设置发送端编码
				try (OutputStream os = urlConnection.getOutputStream()) {
					IOUtils.write(content, os, Charset.forName("utf-8"));
				}
			}

			if (referer != null) {
				urlConnection.setRequestProperty("Referer", referer);
			}

			try {
				InputStream inputStream;
				// For a status of 400 or above, the error stream is read instead of the input
				// stream, which would throw. The node's JSON error body then reaches the caller as
				// an ordinary return value.
				if (urlConnection.getResponseCode() >= 400) {
					// error
					inputStream = urlConnection.getErrorStream();
				} else {
					inputStream = urlConnection.getInputStream();
				}
				try (InputStream is = inputStream) {
					return IOUtils.toString(is, Charset.forName("utf-8"));
				}
			} finally {
				// Runs after the body is read or after a failure, so each call releases its
				// connection.
				urlConnection.disconnect();
			}

		} catch (MalformedURLException e) {
			// Both failure kinds become unchecked IllegalStateException with a localized message,
			// which checkManagerAccountRight catches as a RuntimeException.
			throw new IllegalStateException(resourceManager.getMessage(
					ServerMonitorResource.MONITORMANAGERUTILS_REQUEST_URL_MALFORMED, e.getMessage()));
		} catch (IOException e) {
			throw new IllegalStateException(resourceManager.getMessage(
					ServerMonitorResource.MONITORMANAGERUTILS_REQUEST_OCCURSIOEXCEPTION, e.getMessage()));
		}
	}


	// 检查节点地址是否重复
	public static void checkAddressDuplicate(MonitorNodeInfo newMonitorNode, List<MonitorNodeInfo> monitorNodes){
		// Both sides are trimmed, so "a/" and "a" count as the same address.
		String address = trimLastSlash(newMonitorNode.address);
		for (MonitorNodeInfo node: monitorNodes){
			if (StringUtils.equals(address, trimLastSlash(node.address))){
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
						ServerMonitorResource.MONITORNODESMANAGER_MONITORNODEINFO_ADDRESS_ALREADY_EXIST));
			}
		}
	}

	// 检查节点别名是否重复
	public static void checkNodeAliasDuplicate(MonitorNodeInfo newMonitorNode, List<MonitorNodeInfo> monitorNodes){
		for (MonitorNodeInfo node: monitorNodes){
			// StringUtils.equals is null-safe, so a new node with no alias is rejected when any
			// existing node also has a null alias.
			if (StringUtils.equals(newMonitorNode.alias, node.alias)){
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
						ServerMonitorResource.MONITORNODESMANAGER_MONITORNODEINFO_ALIAS_ALREADY_EXIST));
			}
		}
	}

	// 验证账号密码的正确性
	public static void checkManagerAccountRight(MonitorNodeInfo monitorNode){
		// Blank credentials are rejected before any network call.
		if (StringUtils.isBlank(monitorNode.managerAccount) || StringUtils.isBlank(monitorNode.managerPassword)){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
					ServerMonitorResource.MONITORNODESMANAGER_MONITORNODEINFO_ACCOUNTORPASSWORD_BLANK));
		}else {
			String address = trimLastSlash(monitorNode.address);
			try {
				String token = getToken(address, monitorNode.managerAccount, monitorNode.managerPassword, null);
				// The reply body is discarded, so the check passes once getToken succeeds and this
				// request finishes without an I/O error.
				sendRequest(address + "/manager/security.json" + "?token=" + token, "GET", null, null);
			}catch (RuntimeException e){
				logger.debug("MonitorManagerUtils.checkManagerAccountRight.exception:" + e.getMessage());
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
						ServerMonitorResource.MONITORNODESMANAGER_MONITORNODEINFO_ACCOUNTORPASSWORD_ERROR), e);
			}
		}
	}

	// 检查节点是否可被托管，支持云原生的节点直接通过
	public static void checkIserverCanBeHosted(MonitorNodeInfo monitorNode){
		// Cloud-native nodes skip the remote probe entirely and need no token.
		if (monitorNode.supportCloudNative) {
			return;
		}
		String address = trimLastSlash(monitorNode.address);
		String token = getToken(address, monitorNode.managerAccount, monitorNode.managerPassword, null);
		String response = sendRequest(address + "/manager/filemanager/uploadtasks.json" + "?token=" + token, "GET", null, null);
        if (StringUtils.isNotEmpty(response)){
        	// A reply starting with "[" is the task array and means the node is accepted. An empty
        	// reply is accepted too.
        	if (!response.startsWith("[")) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only an error with code 404 rejects the node. Any other JSON object,
					// including other error codes, passes.
					if (jsonObject.has("error") && jsonObject.getJSONObject("error").getInt("code") == 404) {
						throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
								resourceManager.getMessage(ServerMonitorResource.MONITORMANAGERUTILS_SERVER_UNDER_7C));
					}
				} catch (JSONException e) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
							resourceManager.getMessage(ServerMonitorResource.MONITORMANAGERUTILS_CONVERT_JSONOBJECT_FAIL), e);
				}
			}
		}
	}

	public static HttpURLConnection getUrlConnection(URL urlObject) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
        if (urlConnection instanceof HttpsURLConnection) {
            // 使用默认的TrustManager校验服务端证书
            final HttpsURLConnection https = (HttpsURLConnection) urlConnection;
            try {
                // 创建SSL上下文
                SSLContext sslContext = null;
                // Built with the SunJSSE provider. Passing null key and trust managers to init
                // makes the context use the default ones.
                sslContext = SSLContext.getInstance("SSL", "SunJSSE");
                // 初始化上下文
                sslContext.init(null, null, new SecureRandom());
                // 生成SSLSocketFactory
                https.setSSLSocketFactory(sslContext.getSocketFactory());
                // 设置验证器
                https.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            } catch (Exception e) {
                // A setup failure is only logged, and the connection is returned with its existing
                // socket factory and verifier.
                logger.debug(e.getMessage(), e);
            }

        }
        // Plain HTTP connections come back unchanged. The caller still has to set the method and
        // timeouts before connecting.
        return urlConnection;
    }

}
