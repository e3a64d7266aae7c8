/*
 * Shared static constants: upper-case request parameter keys and two OGC media-type strings. The
 * private constructor means the class is only used through its static fields.
 */
package com.torrerio.services.wmts;

public final class Constants {
	public static final String REQUEST_PARAM_LAYERS = "LAYERS";

	public static final String REQUEST_PARAM_STYLES = "STYLES";

	public static final String REQUEST_PARAM_CRS = "CRS";

	public static final String REQUEST_PARAM_WIDTH = "WIDTH";

	public static final String REQUEST_PARAM_HEIGHT = "HEIGHT";

	public static final String REQUEST_PARAM_FORMAT = "FORMAT";

	public static final String REQUEST_PARAM_TRANSPARENT = "TRANSPARENT";

	public static final String REQUEST_PARAM_BGCOLOR = "BGCOLOR";

	public static final String REQUEST_PARAM_EXCEPTIONS = "EXCEPTIONS";

	public static final String REQUEST_PARAM_TIME = "TIME";

	public static final String REQUEST_PARAM_ELEVATION = "ELEVATION";

	public static final String REQUEST_PARAM_QUERY_LAYERS = "QUERY_LAYERS";

	public static final String REQUEST_PARAM_INFO_FORMAT = "INFO_FORMAT";

	public static final String REQUEST_PARAM_FEATURE_COUNT = "FEATURE_COUNT";

	public static final String REQUEST_PARAM_I = "I";

	public static final String REQUEST_PARAM_J = "J";

	public static final String REQUEST_PARAM_VERSION = "VERSION";
	/**
	 * WMTVER is a key separate from VERSION, and callers must use this constant name exactly as it
	 * is spelled here.
	 */
	public static final String REQEUST_PARAM_WMTVERSION = "WMTVER";
	public static final String REQUEST_PARAM_REQUEST = "REQUEST";

	public static final String REQUEST_PARAM_SRS = "SRS";

	/**
	 * These are media-type values, not parameter keys, so they are compared against FORMAT or
	 * EXCEPTIONS values rather than looked up in a request.
	 */
	public static final String WMS_XML = "application/vnd.ogc.wms_xml";

	public static final String SE_XML = "application/vnd.ogc.se_xml";

	public static final String REQUEST_PARAM_X = "X";
	public static final String REQUEST_PARAM_Y = "Y";
	/**
	 * The private empty constructor blocks instantiation.
	 */
	private Constants() {
	}
}
