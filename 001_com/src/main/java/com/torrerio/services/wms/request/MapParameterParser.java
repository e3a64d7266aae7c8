/*
 * Contract for turning a map of request key-value pairs into a WMSMapParameter, failing with
 * OGCParameterException.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;

import java.util.Map;

/**
 * 地图查询参数解析接口
 */
public interface MapParameterParser {
    WMSMapParameter parse(Map<String, String> kvps) throws OGCParameterException;
}
