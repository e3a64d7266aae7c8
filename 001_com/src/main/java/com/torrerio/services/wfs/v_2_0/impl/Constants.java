/*
 * Holds the constants shared by the WFS 2.0 implementation classes in this package: namespace and
 * schema URLs, request parameter names, separators, a charset and a feature limit. The class
 * itself is visible only inside this package.
 */
package com.torrerio.services.wfs.v_2_0.impl;

/**
 * 
 * WFS 2.0组件公用的常量定义
 * 
 */
class Constants {
    /**
     * Key passed to JAXBTools.unMarshal when DefaultOperationParameterParser reads request bodies.
     */
    public static final String WFS200 = "wfs200";

    protected static final String[] DESCRBEFEATURETYPE_OUTPUTFORMAT_VALUES = new String[] {
            "application/gml+xml; version=3.2", "text/xml; subtype=gml/3.2", "json" };

    protected static final String[] GETFEATURE_OUTPUTFORMAT_VALUES = new String[] {
            "application/gml+xml; version=3.2", "text/xml; subtype=gml/3.2", "GML32" };
    public static final String INVALID_PARAM_VAL = "InvalidParameterValue";

    /**
     * Local name of the feature child element that CommonUtil.parseFeature reads as GML geometry;
     * every other named child becomes a plain field.
     */
    public static final String GEOMETRY_ELEMENT_NAME = "the_geom";

    public static final String DEFAULT_VERSION = "2.0.0";
    public static final String NAMESPACE_URL = "http://www.w3.org/2000/xmlns/";
    public static final String NAMESPACE_URL_WFS20 = "http://www.opengis.net/wfs/2.0";
    /**
     * The FES 2.0 namespace URL.
     */
    public static final String NAMESPACE_URL_FES20 = "http://www.opengis.net/fes/2.0";
    public static final String NAMESPACE_URL_GML32 = "http://www.opengis.net/gml/3.2";
    /**
     * Base of the fallback namespace URI that CommonUtil.getNamespace builds as this value plus a
     * slash and the data source name.
     */
    public static final String NAMESPACE_URL_DEFAULT = "http://www.geoservice.example";

    /**
     * The URL of the WFS 2.0 schema.
     */
    public static final String XSD_URL_WFS20 = "http://schemas.opengis.net/wfs/2.0/wfs.xsd";
    /**
     * The URL of the GML 32 schema.
     */
    public static final String XSD_URL_GML32 = "http://schemas.opengis.net/gml/3.2.1/gml.xsd";
    /**
     * The URL of the XSD schema.
     */
    public static final String NAMESPACE_URL_XSD = "http://www.w3.org/2001/XMLSchema";
    /**
     * The URL of the OWS schema.
     */
    public static final String NAMESPACE_URL_OWS11 = "http://www.opengis.net/ows/1.1";
    /**
     * Separator for the TYPENAME(S) and STOREDQUERY_ID lists in key/value requests.
     */
    public static final String COMMA = ",";
    /**
     * Locator reported when CommonUtil.getDescribeFeatureType rejects a type name.
     */
    public static final String TYPENAME_PARAMETER = "TypeName";
    public static final String STOREDQUERY_ID = "STOREDQUERY_ID";
    public static final String FILTER = "FILTER";
    public static final int MAX_FEATURES = 2000;

    /**
     * Constants.CHARSET_UTF_8:编码格式
     */
    public static final String CHARSET_UTF_8 = "utf-8";

    /**
     * Private, so the class is used only for its static fields.
     */
    private Constants() {

    }

}
