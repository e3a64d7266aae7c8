package com.torrerio.services.rest.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 
 * FacilityAnalyst3DRestResourceProperties
 * 
 */
@BaseName("resource/FacilityAnalyst3DRestResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum FacilityAnalyst3DRestResource {
    /**
     * 传入资源不能为空
     * 参数为空
     * 传入的参数和速度都为空
     */
    RESOURCE_RESTCONTEXT_NULL,
    PARAM_NULL,
    PARAM_BOTH_NULL
}
