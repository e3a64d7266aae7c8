/*
 * Declares the message keys that WFS request handling uses for localized errors, covering rejected
 * service, version and request names, parameter and request-body parsing, filter comparison,
 * logical and spatial operators, GetFeature, GetPropertyValue, Transaction and stored-query
 * failures. Each constant is a key that cal10n resolves against the resource bundle named below.
 */
package com.torrerio.services.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * cal10n looks up each constant's name as a key in the "resource.WFSResource" bundle for every
 * declared locale, here only zh_CN, read as UTF-8. A new or renamed constant therefore needs a
 * matching key in that bundle, or cal10n's verification reports it as missing.
 */
@BaseName(value = "resource.WFSResource")
@LocaleData(defaultCharset = "UTF-8", //
        value = { @Locale(value = "zh_CN") })
public enum WFSResource {
    /**
     * 不支持的服务请求
     */
    UNKNOWNSERVICE,
    /**
     * 不支持的版本
     */
    UNKNOWNVERSION,
    /**
     * 不支持的请求
     */
    UNKNOWNREQUEST,
    /**
     * TypeName参数错误
     */
    WFSREQUEST_TYPENAME_INVALID,
    /**
     * 参数解析器创建失败
     */
    WFSREQUEST_PARAMETERPARSER_FAILED,
    /**
     * 无法获取请求参数
     */
    WFSREQUEST_PARAMETERS_NULL,
    /**
     * 请求实体解析错误或不支持
     */
    WFSREQUEST_POSTENTITY_INVALID,
    /**
     * 参数有误
     */
    WFSREQUEST_PARAMETERS_INVALID,
    /**
     * 过滤参数错误
     * */
    WFSREQUEST_FILTER_INVALID,
    /**
     * 不支持的比较查询对象
     * */
    WFSREQUEST_UNSUPPORTED_COMPARISONOP,
    /**
     * 比较查询对象参数错误
     * */
    WFSREQUEST_INVALID_COMPARISONOP,
    /**
     * 不支持的逻辑查询对象
     * */
    WFSREQUEST_UNSUPPORTED_LOGICOP,
    /**
     * 逻辑查询对象参数错误
     * */
    WFSREQUEST_INVALID_LOGICOP,
    /**
     * 不支持的空间查询对象
     * */
    WFSREQUEST_UNSUPPORTED_SPATIALOP,
    /**
     * 空间查询对象参数错误
     * */
    WFSREQUEST_INVALID_SPATIALOP,
    /**
     * 图层中无此属性字段
     * */
    WFSREQUEST_INVALID_PROPERTYNAME,
    /**
     * GetFeature参数错误
     * */
    GETFEATURE_PARAMETER_INVALID,
    /**
     * GetFeature参数为空
     */
    GETFEATURE_PARAMETER_NULL,
    /**
     * GetPropertyValue 参数错误
     * */
    GETPROPERTYVALUE_PARAMETER_INVALID,
    /**
     * GetPropertyValue 参数为空
     */
    GETPROPERTYVALUE_PARAMETER_NULL,
    /**
     * Transaction 参数错误
     * */
    TRANSACTION_PARAMETER_INVALID,
    /**
     * Transaction 失败
     */
    TRANSACTION_FAILED,
    /**
     * ListStoredQueries storedQueryID参数为空
     */
    STOREDQUERY_STOREDQUERYID_NULL,
    /**
     * ListStoredQueries storedQueryID参数错误
     */
    STOREDQUERY_STOREDQUERYID_WRONG;
}
