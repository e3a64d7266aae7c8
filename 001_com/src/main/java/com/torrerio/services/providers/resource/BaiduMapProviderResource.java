/*
 * cal10n message keys for the map provider; each lookup uses the constant's name against the zh_CN
 * bundle at the @BaseName path, read as UTF-8.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.BaiduMapProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum BaiduMapProviderResource {

	/**
	* 从百度服务器返回对象中解析JSON数据出错
	*/
	URL_RETURN_JSON_PARSE_ERROR,
	GEOCODING_RETURN_ERROR,
	/**
	 * 请求url构建出错
	 */
	REQUEST_URL_ERROR,
	/**
	 * 从百度搜索服务器返回对象中解析JSON数据出错
	 */
	SUGGESTION_RETURN_ERROR,

}
