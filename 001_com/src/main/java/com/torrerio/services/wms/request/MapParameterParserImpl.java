/*
 * Shared base for the version parsers. Each constructor records the capabilities' map title and
 * asks the subclass, through createValidator, for the validator to use. parse validates the
 * parameter map in place, stamps MAPNAME and wraps the map as a WMSMapParameter.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;

import java.util.Map;

/**
 * WMS 请求参数解析类
 *
 */
public abstract class MapParameterParserImpl {

    /**
     * 参数检查器
     */
    protected Validator validator;

    /**
     * 地图名字符串
     */
    protected String mapName;

    /**
     * 创建查询参数解析对象
     * 
     * @param capabilities wms能力信息<code>WMSCapabilities</code>
     */
    public MapParameterParserImpl(WMSCapabilities capabilities) {
        this.mapName = capabilities.mapTitle;
        // createValidator is called from the constructor, before any subclass field initialisers
        // have run, so an override must rely only on its arguments.
        this.validator = createValidator(capabilities, null);
    }

    /**
     * 创建查询参数解析对象
     * 
     * @param capabilities wms能力信息<code>WMSCapabilities</code>
     */
    public MapParameterParserImpl(WMSCapabilities capabilities, String defaultBgColor) {
        this.mapName = capabilities.mapTitle;
        this.validator = createValidator(capabilities, defaultBgColor);
    }
    /**
     * Each version parser returns its own validator; defaultBgColor may be null.
     */
    protected abstract Validator createValidator(WMSCapabilities capabilities, String defaultBgColor);
    /**
     * 服务能力
     */
    protected WMSCapabilities capabilities = null;

    /**
     * @param params 待解析地图查询请求参数键值对
     * @return 地图查询参数对象
     * @throws OGCParameterException
     */
    public WMSMapParameter parse(Map<String, String> params) throws OGCParameterException {
        // Validation can write defaults into params, so it must come before the map is wrapped.
        validator.validate(params);
        // Put after validation, so MAPNAME always holds the configured map title and overrides any
        // value the client sent.
        params.put("MAPNAME", mapName);
        WMSMapParameter mapParameter = new WMSMapParameter(params);

        return mapParameter;
    }

}
