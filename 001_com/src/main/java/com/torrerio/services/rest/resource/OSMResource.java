package com.torrerio.services.rest.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * OSM资源文件
 *
 */
@BaseName("resource.OSMResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum OSMResource {
    /**
     * 1，请求参数非法 2。服务版本不支持
     */
    OSMRESOURCE_REQUESTPARAMTER_ILLEGAL, OSMSERVLET_PRODUCT_NOT_SUPPORTED
}
