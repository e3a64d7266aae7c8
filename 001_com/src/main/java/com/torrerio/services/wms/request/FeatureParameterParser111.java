/*
 * Parses version 1.1.1 feature queries on top of the 1.1.1 map parser. The base constructor calls
 * createValidator, which this class overrides to supply FeatureParameterValidator111 instead of
 * the map validator. parse validates the map in place, stamps the configured map name and wraps
 * the map as a WMSQueryParameter.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;

import java.util.Map;

/**
 * WMS 1.1.1要素查询解析类
 */
public class FeatureParameterParser111 extends MapParameterParser111 implements FeatureParameterParser {

    /**
     * 创建查询参数解析类
     * 
     * @param capabilities wms能力信息<code>WMSCapabilities</code>
     */
    public FeatureParameterParser111(WMSCapabilities capabilities) {
        super(capabilities);
    }

    @Override
    public WMSQueryParameter parse(Map<String, String> params) throws OGCParameterException {
        // Validation may write defaults into params, so it must run before MAPNAME is added and
        // the map is wrapped.
        validator.validate(params);
        params.put("MAPNAME", mapName);
        return new WMSQueryParameter(params);
    }

    @Override
    protected Validator createValidator(WMSCapabilities capabilities, String defaultBgColor) {
        // defaultBgColor is not passed on; the feature validator is built from the capabilities
        // alone.
        return new FeatureParameterValidator111(capabilities);
    }

}
