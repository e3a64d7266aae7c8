/*
 * Parses version 1.1.1 map queries. It fills a missing STYLES with an empty string and defers to
 * MapParameterParserImpl. The base constructor calls createValidator, which supplies
 * MapParameterValidator111 built with the optional default background colour.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;

import java.util.Map;

/**
 * WMS 1.1.1地图查询解析类
 */
public class MapParameterParser111 extends MapParameterParserImpl implements MapParameterParser {

    /**
     * 创建查询参数解析对象
     * 
     * @param capabilities wms能力信息<code>WMSCapabilities</code>
     */
    public MapParameterParser111(WMSCapabilities capabilities) {
        super(capabilities);
    }

    /**
     * 创建查询参数解析对象
     * 
     * @param capabilities wms能力信息<code>WMSCapabilities</code>
     */
    public MapParameterParser111(WMSCapabilities capabilities, String defaultBgColor) {
        super(capabilities, defaultBgColor);
    }

    @Override
    public WMSMapParameter parse(Map<String, String> params) throws OGCParameterException {

        // Done before the base parse validates, so an omitted STYLES is checked as empty rather
        // than missing.
        if (params.get("STYLES") == null) {
            params.put("STYLES", "");
        }

        return super.parse(params);
    }

    @Override
    protected Validator createValidator(WMSCapabilities capabilities, String defaultBgColor) {
        // The single-argument constructor reaches here with a null defaultBgColor.
        return new MapParameterValidator111(capabilities, defaultBgColor);
    }

}
