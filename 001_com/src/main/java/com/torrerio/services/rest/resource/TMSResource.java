package com.torrerio.services.rest.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * TMS资源文件
 *
 */
@BaseName("resource.TMSResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum TMSResource {
	/**
	 * 1，请求参数非法 2。服务版本不支持
	 */
	TMSRESOURCE_REQUESTPARAMTER_ILLEGAL, TMSSERVLET_PRODUCT_NOT_SUPPORTED
}
