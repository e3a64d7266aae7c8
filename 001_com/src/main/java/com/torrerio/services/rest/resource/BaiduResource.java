/*
 * cal10n message keys, read from a UTF-8 bundle for the zh_CN locale, for errors such as
 * unsupported product formats, illegal request parameters, failed operations and geolocation that
 * is out of range, badly formatted or unresolved.
 */
package com.torrerio.services.rest.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("resource.BaiduResource")
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
public enum BaiduResource {
    // 地图投影工具的动态投影方式不支持
    MAPPINGUTILENSUREDYNANMICPROJECTIONVOLIDUNSUPPORTED,
    // 请求的产品格式不支持
    BAIDUSERVLET_PRODUCT_NOT_SUPPORTED,

    // 请求参数非法
    BAIDURESOURCE_REQUESTPARAMTER_ILLEGAL,
    // 操作失败
    BAIDURESOURCE_OPERATE_FAILED,

    // 地址定位时，超出定位范围
    OUT_OF_RANGE,
    // 格式错误
    FORMAT_ERROR,
    // 获取地址失败
    GET_GEOLOCATION_FAILURE
};
