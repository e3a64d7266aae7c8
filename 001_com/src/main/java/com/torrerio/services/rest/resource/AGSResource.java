/*
 * cal10n message keys, loaded from a UTF-8 bundle for the zh_CN locale, for an unsupported
 * product, illegal request parameters and a failed operation.
 */
package com.torrerio.services.rest.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("resource.AGSResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum AGSResource {

    AGSSERVLET_PRODUCT_NOT_SUPPORTED,
    /** 请求参数非法 */
    AGSRESOURCE_REQUESTPARAMTER_ILLEGAL,
    /** 操作失败 */
    AGSRESOURCE_OPERATE_FAILED;
};
