/*
 * Chooses the map-query parser by exact version string: "1.1.1" and "1.3.0" get their own parsers
 * built with the default background colour. Any other value, null included, gets
 * InvalidVersionParser, so the result is never null.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.util.ResourceManager;

/**
 * 地图查询解析工厂
 */
public class MapParameterParserFactory {

    /**
     * Protected, so the class is used through its static method but can still be subclassed.
     */
    protected MapParameterParserFactory() {

    }

    /**
     * 创建解析器
     */
    public static MapParameterParser createParser(String version, WMSCapabilities capabilities, String defaultBgColor,
            ResourceManager resource) {
        MapParameterParser parser = null;
        if ("1.1.1".equals(version)) {
            parser = new MapParameterParser111(capabilities, defaultBgColor);
        } else if ("1.3.0".equals(version)) {
            parser = new MapParameterParser130(capabilities, defaultBgColor);
        } else {
            // For a missing or unknown version, the returned parser throws on every parse.
            parser = new InvalidVersionParser(version);
        }
        return parser;
    }
}
