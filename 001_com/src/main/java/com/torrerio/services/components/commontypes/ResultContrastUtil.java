/*
 * Rewrites a URL query so that it ends with one given parameter, with a shortcut for the
 * _clustertoken parameter.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.StringUtils;

/**
 * 结果比对工具类。
 *
 *
 */
public class ResultContrastUtil {
	public static String addOrReplaceServiceToken(String url, String serviceToken) {
		return addOrReplaceServiceParameter(url, "_clustertoken", serviceToken);
	}
	public static String addOrReplaceServiceParameter(String url, String paramName,
			String paramValue) {
		// Any null or empty argument returns url unchanged.
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(paramName)
				|| StringUtils.isEmpty(paramValue)) {
			return url;
		}
		String tmp = url;
		if (StringUtils.isEmpty(tmp)) {
			return tmp;
		}

		// The last name= occurrence and its value, up to the following &, are cut out, and
		// name=value is then appended. Example: a?x=1&_clustertoken=old&y=2 with token new becomes
		// a?x=1&y=2&_clustertoken=new.
		int index = tmp.lastIndexOf(paramName + "=");
		if (index > -1) {
			String subStr = tmp.substring(index);
			tmp = tmp.substring(0, index);
			int and = subStr.indexOf('&');
			if (and > -1) {
				tmp = tmp + subStr.substring(and + 1);
			}
		}
		if (tmp.indexOf('?') > -1) {
			if (!(tmp.endsWith("&") || tmp.endsWith("?"))) {
				tmp += "&";
			}
			tmp += String.format("%s=%s", paramName, paramValue);
		} else {
			tmp = tmp + String.format("?%s=%s", paramName, paramValue);
		}
		return tmp;
	}
}
