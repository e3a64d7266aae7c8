package com.torrerio.services.rest.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 谷歌资源文件
 * 
 */
@BaseName("resource.GoogleResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum GoogleResource {
	/**
	 * 1，请求参数非法 2。服务版本不支持
	 */
	GOOGLERESOURCE_REQUESTPARAMTER_ILLEGAL, GOOGLESERVLET_PRODUCT_NOT_SUPPORTED
}
