/*
 * Helpers for the consistency checks: fetching an HTTP response body and deciding which of two
 * service groups holds the smallest name.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * utils
 */
public class ResultContrastUtils {
	// get url请求读取超时时间
	protected final static int READTIMEOUT = 30000;
	/**
	 * The connect timeout can differ per instance; the read timeout stays 30000 ms.
	 */
	protected int connectTimeOut = READTIMEOUT;
	private static LocLogger logger = LogUtil.getLocLogger(ResultContrastUtils.class, ResourceManager.getCommontypesResource());

	InputStream getContentByUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setReadTimeout(READTIMEOUT);
			connection.setConnectTimeout(connectTimeOut);
			// Any status other than 200, or an IOException logged at debug level, returns null, so
			// callers must handle null.
			int code = connection.getResponseCode();
			// 仅在响应成功时返回内容
			if (code == HttpURLConnection.HTTP_OK) {
				return connection.getInputStream();
			}
		} catch (IOException e) {
			logger.debug("ResultContrastUtils.getContentByURL.occurs.IOException:" + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 第一个列表中是否存在一个服务，其名称不大于第二个列表中所有服务的名称
	 * @param beContained 第一个服务列表
	 * @param other 第二个服务列表
	 * @return 存在时返回 true
	 */
	boolean containsMinName(List<ServiceInfo> beContained, List<ServiceInfo> other) {
		// True once an item of beContained compares no greater than every name in other, skipping
		// pairs where either name is blank; an empty beContained gives false, an empty other gives
		// true. Example: [b, a] against [b] stops at b, since b is not greater than b.
		boolean result = false;
		for (ServiceInfo item: beContained) {
			result = true;
			for (ServiceInfo toContainItem: other) {
				if (!StringUtils.isBlank(item.name) && !StringUtils.isBlank(toContainItem.name)) {
					if (item.name.compareTo(toContainItem.name) > 0) {
						result = false;
						break;
					}
				}
			}
			if (result) {
				break;
			}
		}
		return result;
	}
}
