/*
 * Contract for turning a map of request parameters into a WMSQueryParameter, failing with
 * OGCParameterException.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;

import java.util.Map;

/**
 * 要素查询解析接口
 */
public interface FeatureParameterParser {

    WMSQueryParameter parse(Map<String, String> params) throws OGCParameterException;
}
