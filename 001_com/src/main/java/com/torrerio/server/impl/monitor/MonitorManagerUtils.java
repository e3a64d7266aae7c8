/*
 * Static helpers that call a monitored node over HTTP and check node entries before they are
 * added. Each remote call trims a trailing slash from the node address. It then gets a token by
 * posting the node's manager account and password to the token service, and calls a
 * /manager/monitor endpoint with that token in the query string. sendHttpRequest returns the
 * response body for any status, so callers look for an "error" object in the JSON to detect
 * failure. Transport problems come out as IllegalStateException, and the check methods report
 * problems as HttpException with status 400.
 */
package com.torrerio.server.impl.monitor;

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
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.slf4j.cal10n.LocLogger;

public class MonitorManagerUtils {
	private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(MonitorManagerUtils.class, resourceManager);
	@Deprecated
	public static void triggerSender(String queue, MonitorNodeInfo monitorNodeInfo){
		String nodeAddress = MonitorManagerUtils.trimLastSlash(monitorNodeInfo.address);
		String token = getToken(nodeAddress, monitorNodeInfo.managerAccount, monitorNodeInfo.managerPassword);
		// localAddress is the address as given, so it may keep a trailing slash, unlike stopSender
		// and updateMonitorSenderConfig, which send the trimmed address.
		String userInfoUrl = nodeAddress+"/manager/monitor/senders.json?token="+token;

		MonitorSenderConfig senderConfig = new MonitorSenderConfig();
		senderConfig.queue = queue;
		senderConfig.localAddress = monitorNodeInfo.address;

		MonitorManagerUtils.sendHttpRequest(userInfoUrl, "POST", JsonConverter.toJson(senderConfig));
	}

	public static void deployRabbitMQConfig(MonitorNodeInfo monitorNodeInfo,RabbitMQConfig rabbitMQConfig) throws IOException, JSONException{
		String nodeAddress = MonitorManagerUtils.trimLastSlash(monitorNodeInfo.address);
		String token = getToken(nodeAddress, monitorNodeInfo.managerAccount, monitorNodeInfo.managerPassword);
		String rabbitUrl = nodeAddress+"/manager/monitor/mqserver.json?token="+token;

		String rabbitResult = MonitorManagerUtils.sendHttpRequest(rabbitUrl, "PUT", JsonConverter.toJson(rabbitMQConfig));
		logger.debug("MonitorManagerUtils.deployRabbitMQConfig.result:"+rabbitResult);
		// A blank body counts as success. A non-blank body must be JSON, or JSONObject throws
		// JSONException to the caller; an "error" member becomes an IllegalStateException carrying
		// the node address and its errorMsg.
		if(StringUtils.isNotBlank(rabbitResult)){
			JSONObject errorObj = new JSONObject(rabbitResult);
			if (errorObj.has("error")) {
				JSONObject erroJSONObject = errorObj.getJSONObject("error");
				String errorMsg = erroJSONObject.getString("errorMsg");
				throw new IllegalStateException(resourceManager.getMessage(ServerMonitorResource.MONITORMANAGERUTILS_DEPLOYRABBITMQCONFIG_FAILD,monitorNodeInfo.address, errorMsg));
			}
		}
	}


	public static String getRabbitMQConfigValidInfo(MonitorNodeInfo monitorNodeInfo)throws IOException {
		String nodeAddress = MonitorManagerUtils.trimLastSlash(monitorNodeInfo.address);
		String token = getToken(nodeAddress, monitorNodeInfo.managerAccount, monitorNodeInfo.managerPassword);
		String rabbitValidUrl = nodeAddress+"/manager/monitor/mqserver/valid.json?token="+token;

		// Returns the raw body, including an error body, without looking at it.
		return MonitorManagerUtils.sendHttpRequest(rabbitValidUrl, "GET", null);
	}
	
	public static String trimLastSlash(String originUrl) {
		if (StringUtils.endsWith(originUrl, "/")) {
			return StringUtils.substring(originUrl, 0, originUrl.length()-1);
		} else {
			return originUrl;
		}
	}

	private static String getToken(final String nodeAddressUrl, final String userName, final String password) {
		//getTokenByUserNameAndPassword
		final String url = nodeAddressUrl + "/services/security/tokens.json";

		try {
			JSONObject requestJSONObject = new JSONObject();
			requestJSONObject.put("userName", userName);
			requestJSONObject.put("password", password);
			requestJSONObject.put("clientType", "RequestIP");

			requestJSONObject.put("expiration", 10);
			JsonRepresentation jsonRepresentation = new JsonRepresentation(requestJSONObject);
			String requestJson = jsonRepresentation.getText();
			String result = sendHttpRequest(url, "POST", requestJson);
			// A blank body means no token was issued.
			if (!StringUtils.isNotBlank(result)) {
				throw new IllegalStateException(resourceManager.getMessage(ServerMonitorResource.MONITORMANAGERUTILS_GETTOKEN_FAILD_RESULT_NULL));
			}
			// A token comes back as bare text, so any body starting with "{" is treated as an
			// error. getJSONObject throws JSONException when "error" is absent or not an object,
			// and that is wrapped below like the other failures.
			if (result.startsWith("{")) {
				JSONObject errorObj = new JSONObject(result);
				JSONObject erroJSONObject = errorObj.getJSONObject("error");
				if (erroJSONObject != null) {
					String errorMsg = erroJSONObject.getString("errorMsg");
					throw new IllegalStateException(resourceManager.getMessage(ServerMonitorResource.MONITORMANAGERUTILS_GETTOKEN_FAILD, errorMsg));
				} else {
					throw new IllegalStateException(resourceManager.getMessage(ServerMonitorResource.MONITORMANAGERUTILS_GETTOKEN_FAILD, errorObj.toString()));
				}
			} else {
				return result;
			}

		} catch (IOException e) {
			// IO and JSON failures both become IllegalStateException with only the cause's
			// message; the cause itself is not attached.
			throw new IllegalStateException(resourceManager.getMessage(ServerMonitorResource.MONITORMANAGERUTILS_GETTOKEN_FAILD_OCCURS_EXCEPTION, e.getMessage()));
		} catch (JSONException e) {
			throw new IllegalStateException(resourceManager.getMessage(ServerMonitorResource.MONITORMANAGERUTILS_GETTOKEN_FAILD_OCCURS_EXCEPTION, e.getMessage()));
		}
	}



	public static void stopSender(String queue, MonitorNodeInfo monitorNodeInfo){
		String nodeAddress = MonitorManagerUtils.trimLastSlash(monitorNodeInfo.address);
		String token = getToken(nodeAddress, monitorNodeInfo.managerAccount, monitorNodeInfo.managerPassword);
		String senderLogSettingUrl = nodeAddress + "/manager/monitor/sender.json?token="+token;

		MonitorSenderConfig senderConfig = new MonitorSenderConfig();
		// The sender is turned off by sending enabled=false with the queue and the trimmed
		// address; the reply is only logged.
		senderConfig.enabled = false;
		senderConfig.queue = queue;
		senderConfig.localAddress = nodeAddress;
		String result = MonitorManagerUtils.sendHttpRequest(senderLogSettingUrl,"PUT", JsonConverter.toJson(senderConfig));
		logger.debug("MonitorManagerUtils.stopSender.result:"+result);
	}

	public static void updateMonitorSenderConfig(String queue, MonitorNodeInfo monitorNodeInfo,
			MonitorLogSetting logSetting) {
		String nodeAddress = MonitorManagerUtils.trimLastSlash(monitorNodeInfo.address);
		String token = getToken(nodeAddress, monitorNodeInfo.managerAccount, monitorNodeInfo.managerPassword);
		String senderLogSettingUrl = nodeAddress + "/manager/monitor/sender.json?token="+token;

		MonitorSenderConfig senderConfig = new MonitorSenderConfig();
		// The node's own enabled flag is passed through, so a disabled node is sent enabled=false;
		// that case is logged only at debug level.
		senderConfig.enabled = monitorNodeInfo.enabled;
		if(!monitorNodeInfo.enabled){
			logger.debug("MonitorManagerUtils.updateSenderLogSetting.nodeInfo.enabled.false");
		}
		senderConfig.queue = queue;
		senderConfig.localAddress = nodeAddress;
		senderConfig.logSetting = logSetting;
		String result = MonitorManagerUtils.sendHttpRequest(senderLogSettingUrl,"PUT", JsonConverter.toJson(senderConfig));
		logger.debug("MonitorManagerUtils.updateSenderLogSetting.result:"+result);
	}

	private static String sendHttpRequest(String url, String requestMethod, String data) {
		try {
			URL u = new URL(url);
			HttpURLConnection connection = (HttpURLConnection)u.openConnection();
			connection.setRequestMethod(requestMethod);
			// A body is written only for PUT or POST with non-blank data; GET requests and empty
			// data send no body. The data goes out as UTF-8 JSON.
			if (StringUtils.isNotBlank(data) && ("put".equalsIgnoreCase(requestMethod) || "post".equalsIgnoreCase(requestMethod))) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream output = connection.getOutputStream();
				try {
					IOUtils.write(data, output, Charset.forName("utf-8"));
				} finally {
					IOUtils.closeQuietly(output);
				}
			}
			InputStream input = null;
			// Status 400 and above is read from the error stream, so HTTP errors come back as a
			// body string instead of an exception; the status code itself is not returned.
			if (connection.getResponseCode() >= 400) {
				input = connection.getErrorStream();
			} else {
				input = connection.getInputStream();
			}
			try {
				return IOUtils.toString(input, Charset.forName("utf-8"));
			} finally {
				// The stream is closed and the connection dropped even when reading fails.
				IOUtils.closeQuietly(input);
				connection.disconnect();
			}
		} catch (MalformedURLException e) {
			// A malformed URL and any IO failure are both rethrown as IllegalStateException with a
			// localized message.
			throw new IllegalStateException(resourceManager.getMessage(ServerMonitorResource.MONITORMANAGERUTILS_REQUEST_URL_MALFORMED, e.getMessage()));
		} catch (IOException e) {
			throw new IllegalStateException(resourceManager.getMessage(ServerMonitorResource.MONITORMANAGERUTILS_REQUEST_OCCURSIOEXCEPTION, e.getMessage()));
		}
	}

	public static void checkAddressDuplicate(MonitorNodeInfo nodeInfo, List<MonitorNodeInfo> monitoredNodes) {
		String lastSlashTrimedAddress = MonitorManagerUtils.trimLastSlash(nodeInfo.address);
		for (MonitorNodeInfo monitoredNodeInfo : monitoredNodes) {
			String original = MonitorManagerUtils.trimLastSlash(monitoredNodeInfo.address);
			if (StringUtils.equals(lastSlashTrimedAddress, original)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "address is already in monitoring.");
			}
		}
	}

	public static void checkNodeAliasDuplicate(MonitorNodeInfo nodeInfo, List<MonitorNodeInfo> monitoredNodes) {
		for (MonitorNodeInfo monitoredNodeInfo : monitoredNodes) {
			// StringUtils.equals treats two null aliases as equal, so a null alias clashes with
			// any monitored node whose alias is also null.
			if (StringUtils.equals(nodeInfo.alias, monitoredNodeInfo.alias)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "alias is already used.");
			}
		}
	}

	/**
	 * Blank credentials are rejected first. Any runtime failure while getting a token or calling
	 * the node is then reported as bad credentials, including network errors. A response body
	 * that carries an "error" object is reported the same way.
	 */
	public static void checkManagerAccountRight(MonitorNodeInfo nodeInfo) {
		if (StringUtils.isBlank(nodeInfo.managerAccount) || StringUtils.isBlank(nodeInfo.managerPassword)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "managerAccount or managerPassword is blank.");
		}
		try {
			//通过请求rabbitMQ配置来确定用户名密码有效性
			String nodeAddress = MonitorManagerUtils.trimLastSlash(nodeInfo.address);
			String token = getToken(nodeAddress, nodeInfo.managerAccount, nodeInfo.managerPassword);
			String rabbitUrl = nodeAddress+"/manager/monitor/mqserver.json?token="+token;
			String result = MonitorManagerUtils.sendHttpRequest(rabbitUrl, "GET", null);
			// The IllegalStateException thrown for an "error" member is caught by the
			// RuntimeException handler below and becomes the same 400 response. A body that starts
			// with "{" but is not valid JSON goes through the JSONException handler instead.
			if (StringUtils.isNotBlank(result) && result.startsWith("{") && new JSONObject(result).has("error")) {
				throw new IllegalStateException(result);
			}
		} catch (JSONException e) {
			logger.debug("MonitorManagerUtils.checkManagerAccountRight.exception:" + e.getMessage());
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					"managerAccount or managerPassword is not right.", e);
		} catch (RuntimeException e) {
			logger.debug("MonitorManagerUtils.checkManagerAccountRight.exception:" + e.getMessage());
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					"managerAccount or managerPassword is not right.", e);
		} 
	}

}
