/*
 * Chooses the feature-query parser by exact version string: "1.1.1" and "1.3.0" get their own
 * parsers. Any other value, null included, gets InvalidVersionParser, so the result is never null.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.components.spi.ogc.WMSCapabilities;

/**
 * 要素查询解析工厂
 */
public class FeatureParameterParserFactory {

    /**
     * Protected, so the class is used through its static method but can still be subclassed.
     */
    protected FeatureParameterParserFactory() {

    }

    public static FeatureParameterParser newFeatureParameterParser(String version, WMSCapabilities capabilities) {
        FeatureParameterParser parser = null;

        if ("1.1.1".equals(version)) {
            parser = new FeatureParameterParser111(capabilities);
        } else if ("1.3.0".equals(version)) {
            parser = new FeatureParameterParser130(capabilities);
        } else {
            parser = new InvalidVersionParser(version);
        }
        return parser;
    }

}
