/*
 * Gathers the fixed strings a WFS implementation uses: request parameter keys, the names of XML
 * elements and attributes in responses and capabilities documents, the GML, WFS and OGC namespace
 * URIs, and the operation names. The class cannot be instantiated. getVersionPattern builds the
 * regular expression that checks a three-part version string.
 */
package com.torrerio.services.protocols.wfs;

import java.util.regex.Pattern;

/**
 * 当前类是用于实现wfs接口功能的常量类
 */
public final class Constants {
    /**
     * Request parameter keys are written in upper case. How incoming keys are matched against them
     * is up to the callers.
     */
    public static final String REQUEST_PARAM_SERVICE = "SERVICE";
    public static final String REQUEST_PARAM_REQUEST = "REQUEST";
    public static final String REQUEST_PARAM_PROPERTYNAME = "PROPERTYNAME";
    public static final String REQUEST_PARAM_TYPENAME = "TYPENAME";
    public static final String REQUEST_PARAM_FEATUREID = "FEATUREID";
    public static final String REQUEST_PARAM_MAXFEATURES = "MAXFEATURES";
    public static final String REQUEST_PARAM_FEATUREVERSION = "FEATUREVERSION";
    public static final String REQUEST_PARAM_FILTER = "FILTER";
    public static final String REQUEST_PARAM_BBOX = "BBOX";
    public static final String REQUEST_PARAM_VERSION = "VERSION";
    /**
     * Element names are stored without a prefix or namespace.
     */
    public static final String NODE_NAME_FEATURECOLLECTION = "FeatureCollection";
    public static final String NODE_NAME_FEATUREMEMBERS = "featureMembers";
    public static final String NODE_NAME_FEATUREMEMBER = "featureMember";
    public static final String NODE_NAME_FEATURETYPE = "FeatureType";
    public static final String NODE_NAME_NAME = "Name";
    public static final String NODE_NAME_TITLE = "Title";
    public static final String NODE_NAME_SRS = "SRS";
    public static final String NODE_NAME_LATLONGBBOX = "LatLongBoundingBox";
    public static final String NODE_NAME_MULTIPOINT = "MultiPoint";
    public static final String NODE_NAME_POINTMEMBER = "pointMember";
    public static final String NODE_NAME_POINT = "Point";
    public static final String NODE_NAME_COORDINATES = "coordinates";
    public static final String NODE_NAME_MULTILINE = "MultiLineString";
    public static final String NODE_NAME_LINEMEMBER = "lineStringMember";
    public static final String NODE_NAME_LINE = "LineString";
    public static final String NODE_NAME_MULTIPOLYGON = "MultiPolygon";
    public static final String NODE_NAME_POLYGONMEMBER = "polygonMember";
    public static final String NODE_NAME_POLYGON = "Polygon";
    public static final String NODE_NAME_OUTERBOUNDARY = "outerBoundaryIs";
    public static final String NODE_NAME_INNERBOUNDARY = "innerBoundaryIs";
    public static final String NODE_NAME_LINEARRING = "LinearRing";
    public static final String NODE_NAME_EXCEPTIONREPORT = "ServiceExceptionReport";
    public static final String NODE_NAME_EXCEPTION = "ServiceException";
    public static final String ATTRIBUTE_NAME_SRSNAME = "srsName";
    /**
     * These namespace URIs carry no version part, unlike the GML 3.2 namespace used in
     * ObjectFactory.
     */
    public static final String NAMESPACE_URL_GML = "http://www.opengis.net/gml";
    public static final String NAMESPACE_URL_WFS = "http://www.opengis.net/wfs";
    public static final String NAMESPACE_URL_OGC = "http://www.opengis.net/ogc";

    public static final String OPERATION_NAME_GETFEATURE = "GetFeature";
    public static final String OPERATION_NAME_GETCAPABILITIES = "GetCapabilities";
    public static final String OPERATION_NAME_DESCRIBEFEATURETYPE = "DescribeFeatureType";
    public static final String OPERATION_NAME_TRANSACTION = "Transaction";

    private Constants() {
    }

    /**
     * Compiles a new Pattern on each call. The pattern needs one or more digits, a dot, one or two
     * digits, a dot, and one or two digits. So 1.1.0 and 2.0.10 match, while 1.100.0 and 1.1 do
     * not.
     */
    public static Pattern getVersionPattern() {
        return Pattern.compile("^\\d+\\.\\d{1,2}\\.\\d{1,2}$");
    }

}
