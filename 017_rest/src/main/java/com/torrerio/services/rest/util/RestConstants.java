package com.torrerio.services.rest.util;

/**
 * Holds shared key names, query parameter names, header names and time limits used across the REST
 * services.
 */
public class RestConstants {

	/** The Constant MAPCOMPONENT_KEY. */
	public static final String MAPCOMPONENT_KEY = "restMapComponent";
	
	/**
	 * Default hold time, 7 * 24 * 60 = 10080, which is one week if the unit is minutes.
	 */
	public static final double DEFAULT_HOLDTIME = 7 * 24 * 60;
	
	/**
	 * Upper bound for hold time, 14 * 24 * 60 = 20160, twice the default; keep it at or above
	 * DEFAULT_HOLDTIME.
	 */
	public static final double MAX_HOLD_TIME = 14 * 24 * 60;
	
	/** The Constant LOG_NAME. */
	public static final String LOG_NAME = "RestService";
	
	/** The Constant DATACOMPONENT_KEY. */
	public static final String DATACOMPONENT_KEY = "restDataComponent";
	
	
	/** The Constant JSONDECODERRESOLVERS. */
	public static final String JSONDECODERRESOLVERS="jsonDecoderResolvers";


	/**
	 * The query param constants
	 */
	/** The Constant COMPONENTS_KEY. */
	public static final String COMPONENTS_KEY = "components";

	/** The Constant MOCKMETHOD. */
	public static final String MOCKMETHOD = "_method";

	/** The Constant REQUESTENTITYPARAM. */
	public static final String REQUESTENTITYPARAM = "requestEntity";
	
	/** The Constant ASYNCHRONOUSRETURNPARAM. */
	public static final String ASYNCHRONOUSRETURNPARAM = "asynchronousReturn";

	/** The Constant POSTMOCKGET. */
	public static final String POSTMOCKGET = "getMockPost";

	/** The Constant RETURNCUSTOMRESULT. */
	public static final String RETURNCUSTOMRESULT = "returnCustomResult";

	/** The Constant JSESSIONIDPARAMNAME. */
	public static final String JSESSIONIDPARAMNAME = "jsessionIDjava6r";

	/** The Constant CALLBACKPARAMNAME. */
	public static final String CALLBACKPARAMNAME = "callback";

	/** The Constant FLEXAGENTPARAMNAME. */
	public static final String FLEXAGENTPARAMNAME = "flexAgent";

	/** The Constant RETURNCONTENTPARAMNAME. */
	public static final String RETURNCONTENTPARAMNAME = "returnContent";

	/** The Constant DEBUGPARAMNAME. */
	public static final String DEBUGPARAMNAME = "debug";

	/** The Constant HOLDTIMEPARAMNAME. */
	public static final String HOLDTIMEPARAMNAME = "holdTime";

	/** The Constant ACCESSCONTROLALLOWORIGINHEADNAME. */
	public static final String ACCESSCONTROLALLOWORIGINHEADNAME = "Access-Control-Allow-Origin";

	/** The Constant ACCESSCONTROLALLOWCREDENTIALSHEADNAME. */
	public static final String ACCESSCONTROLALLOWCREDENTIALSHEADNAME = "Access-Control-Allow-Credentials";

	/** The Constant ACCESSCONTROLALLOWMETHODSHEADNAME. */
	public static final String ACCESSCONTROLALLOWMETHODSHEADNAME = "Access-Control-Allow-Methods";
	
	/** The Constant PARENTTEMPLATE. */
	public static final String PARENTTEMPLATE = "$parentTemplate";
	
	/** The Constant CURRENT_USERNAME_ATTRIBUTE_NAME. */
	public static final String CURRENT_USERNAME_ATTRIBUTE_NAME = "currentUserName";
	
	/** The Constant RESTLET_HEADS_ATTRIBUTENAME. */
	public static final String RESTLET_HEADS_ATTRIBUTENAME = "org.restlet.http.headers";

}
