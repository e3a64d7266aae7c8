/*
 * Package-private WMTS request parameter names in mixed case, operation names, the service type,
 * the application/xml media type and the 1.0.0 version string, all kept as shared static literals.
 */
package com.torrerio.services.wmts;

class WMTSConstants {
    static final String VERSION = "Version";

    static final String REQUEST = "Request";

    static final String LAYER = "Layer";

    static final String STYLE = "Style";

    static final String FORMAT = "Format";

    static final String TILE_MATRIX_SET = "TileMatrixSet";

    static final String TILE_MATRIX = "TileMatrix";

    static final String TILE_ROW = "TileRow";

    static final String TILE_COL = "TileCol";

    /**
     * Unlike the other parameter names, this one is written in lower case.
     */
    static final String SERVICE = "service";

    static final String J_PARAM = "J";

    static final String I_PARAM = "I";

    static final String INFO_FORMAT = "InfoFormat";

    static final String WMTS = "WMTS";

    /**
     * GetTile, GetCapabilities and GetFeatureInfo are the operation names available to the
     * package.
     */
    static final String GET_TILE = "GetTile";

    static final String GET_CAPABILITIES = "GetCapabilities";

    static final String GET_FEATURE_INFO = "GetFeatureInfo";

    static final String APPLICATION_XML = "application/xml";
    
    static final String VERSION_1_0_0 = "1.0.0";
}
