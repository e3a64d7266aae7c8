/*
 * Rejects every parse call, letting both parser factories return it for a missing or unsupported
 * version. It implements both parser interfaces with a single parse method. Java accepts this only
 * because WMSQueryParameter can be used as a WMSMapParameter return. parse always throws:
 * MissingVersion when the version is null, UnsupportedVersion with the version in the message
 * otherwise.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;

/**
 * 无效版本号解析器
 * 
 */
public class InvalidVersionParser implements FeatureParameterParser, MapParameterParser {
    /**
     * Message bundle used to build the error text.
     */
    protected ResourceManager resource = new ResourceManager("com.torrerio.services.OGC");

    private String version;

    public InvalidVersionParser(String version) {
        this.version = version;
    }

    @Override
    public WMSQueryParameter parse(Map<String, String> params) throws OGCParameterException {
        if (version == null) {
            // No exception format is passed, so the error carries a null format.
            throw new OGCParameterException(resource

                    .getMessage("InvalidVersionParser.parse.version.notExist"), "MissingVersion", null);
        } else {
            throw new OGCParameterException(resource.getMessage(
                    "InvalidVersionParser.parse.version.unsupported", version),
                    "UnsupportedVersion", null);
        }
    }
}
