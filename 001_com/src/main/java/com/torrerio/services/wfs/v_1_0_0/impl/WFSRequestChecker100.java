/*
 * Validates key-value WFS 1.0.0 request parameters before dispatch. When a check fails, it writes
 * an OGC-style error into the caller's result map as code, locator and message entries and returns
 * false. checkRequest picks a check from the REQUEST value: DescribeFeatureType and GetFeature get
 * parameter checks. GetCapabilities, GetSchema, Transaction and a missing or empty REQUEST pass
 * unchecked. Error messages come from a shared ResourceManager looked up by OGCResource names.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.commons.WFSRequestChecker;

import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class WFSRequestChecker100 implements WFSRequestChecker {

	private static final String codeKey = "code";
	private static final String locatorKey = "locator";
	private static final String messageKey = "message";
	private static final String getFeatureRequest = "GetFeature";
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.OGCResource");
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	LocLogger logger = loggerFactory.getLocLogger(getClass());

	@Override
	public boolean checkRequest(Map<String, String> map, Map<String, String> result) {
		boolean bContinue = true;

		// Parameter names are looked up in upper case, so the caller's map must use upper-case
		// keys.
		String strRequest = map.get("REQUEST");
		String strService = map.get("SERVICE");

		// A missing SERVICE is accepted; only a value other than WFS, in any case, is rejected.
		if (null != strService && !"WFS".equalsIgnoreCase(strService)) {
			result.put(codeKey, "InvalidParameterValue");
			result.put(locatorKey, "service");
			result.put(messageKey, resourceManager.getMessage(OGCResource.UNKNOWNSERVICE.name(), strService));
			bContinue = false;
		} else if ("GetCapabilities".equalsIgnoreCase(strRequest) || "".equalsIgnoreCase(strRequest)
				|| null == strRequest) {
			bContinue = true;
		} else if ("DescribeFeatureType".equalsIgnoreCase(strRequest)) {
			bContinue = validateDescribeFeatureType(map, result);
		} else if (getFeatureRequest.equalsIgnoreCase(strRequest)) {
			bContinue = validateGetFeature(map, result);
		} else if ("getschema".equalsIgnoreCase(strRequest)) {
			bContinue = true;
		} else if ("transaction".equalsIgnoreCase(strRequest)) {
			bContinue = true;
		} else {
			result.put(codeKey, "InvalidRequest");
			result.put(locatorKey, "WFSRequest");
			result.put(messageKey, resourceManager.getMessage(OGCResource.INVALIDREQUEST.name()));
			bContinue = false;
		}
		return bContinue;
	}

	private boolean validateGetFeature(Map<String, String> map, Map<String, String> result) {
		boolean isSupported = true;

		String outputFormat = map.get("OUTPUTFORMAT");

		// GetFeature output may only be GML2, and an absent OUTPUTFORMAT is accepted.
		if (null != outputFormat && !"GML2".equalsIgnoreCase(outputFormat)) {
			result.put(codeKey, "InvalidFormat");
			result.put(locatorKey, getFeatureRequest);
			result.put(messageKey, resourceManager.getMessage(OGCResource.INVALIDOUTPUTFORMAT.name()));
			isSupported = false;
		} else {
			String typeName = map.get("TYPENAME");
			String bbox = map.get("BBOX");
			String maxFeatures = map.get("MAXFEATURES");
			String strFids = map.get("FEATUREID");
			// When FEATUREID is present it takes priority, and TYPENAME, BBOX and MAXFEATURES are
			// not checked.
			if(null != strFids) {
				String[] fids = strFids.split(",");
				for(int i = 0; i < fids.length; i++) {
					// Each id needs exactly three dot-separated parts, e.g. ns.roads.5 passes and
					// roads.5 fails; String.split drops trailing empty parts, so ns.roads. counts
					// as two parts.
					if(fids[i].split("\\.").length != 3) {
						result.put(codeKey, "InvalidFeatureID");
						result.put(locatorKey, getFeatureRequest);
						result.put(messageKey, resourceManager.getMessage(OGCResource.INVALIDFEATUREID.name()));
						isSupported = false;
						break;
					}
				}
			} else {
				// Without FEATUREID, TYPENAME is required, and each comma-separated name must be
				// prefix:local, e.g. ns:roads.
				if (null != typeName) {
					String[] strTypeNames = typeName.split(",");
					for (String strTypeName : strTypeNames) {
						if (strTypeName.split(":").length != 2) {
							result.put(codeKey, "InvalidTyepName");
							result.put(locatorKey, getFeatureRequest);
							result.put(messageKey, resourceManager.getMessage(OGCResource.INVALIDTYPENAME.name()));
							isSupported = false;
							break;
						}
					}
					if (isSupported) {
						// BBOX needs four comma-separated numbers; they are parsed only to confirm
						// they are numbers.
						if (null != bbox) {
							String[] strBounds = bbox.split(",");
							if (null == strBounds || strBounds.length != 4) {
								result.put(codeKey, "InvalidBBOX");
								result.put(locatorKey, getFeatureRequest);
								result.put(messageKey, resourceManager.getMessage(OGCResource.INVALIDBBOX.name()));
								isSupported = false;
							}
							else{
								try{
									double b1 = Double.parseDouble(strBounds[0]);
									double b2 = Double.parseDouble(strBounds[1]);
									double b3 = Double.parseDouble(strBounds[2]);
									double b4 = Double.parseDouble(strBounds[3]);
								}catch(NumberFormatException e){
									result.put(codeKey, "InvalidBBOX");
									result.put(locatorKey, getFeatureRequest);
									result.put(messageKey, resourceManager.getMessage(OGCResource.INVALIDBBOX.name()));
									isSupported = false;
								}
							}
						}
						if (isSupported) {
							if (null != maxFeatures) {
								try {
									// Zero or negative values are rejected, e.g. 0 or -3.
									// Non-numeric text such as abc gets the same code and message
									// and is also logged.
									int intMaxFeatures = Integer.valueOf(maxFeatures);
									if (intMaxFeatures <= 0) {
										result.put(codeKey, "InvalidMaxFeatures");
										result.put(locatorKey, getFeatureRequest);
										result.put(messageKey, resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
										isSupported = false;

									}
								} catch (NumberFormatException ex) {
									String msg = resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name());
									result.put(codeKey, "InvalidMaxFeatures");
									result.put(locatorKey, getFeatureRequest);
									result.put(messageKey, msg);
									logger.warn(msg);
									isSupported = false;
								}
							}
						}
					}
				}else{
					result.put(codeKey, "InvalidTyepName");
					result.put(locatorKey, getFeatureRequest);
					result.put(messageKey, resourceManager.getMessage(OGCResource.INVALIDTYPENAME.name()));
					isSupported = false;
				}
			}
		}
		return isSupported;
	}

	/**
	 * For DescribeFeatureType, TYPENAME is optional: a missing or empty value passes, and any
	 * given name must be prefix:local.
	 */
	private boolean validateDescribeFeatureType(Map<String, String> map, Map<String, String> result) {
		boolean isSupported = true;

		String outputFormat = map.get("OUTPUTFORMAT");
		String typeName = map.get("TYPENAME");

		// The only accepted output format is XMLSCHEMA, matched without regard to case; an absent
		// OUTPUTFORMAT is allowed.
		if (null != outputFormat && !"XMLSCHEMA".equalsIgnoreCase(outputFormat)) {
			result.put(codeKey, "InvalidFormat");
			result.put(locatorKey, "DescribeFeatureType");
			result.put(messageKey, resourceManager.getMessage(OGCResource.INVALIDOUTPUTFORMAT.name()));
			isSupported = false;
		}
		else {
			if (null != typeName && typeName.length() > 0) {
				String[] strTypeNames = typeName.split(",");
				for (String strTypeName : strTypeNames) {
					if (strTypeName.split(":").length != 2) {
						result.put(codeKey, "InvalidTyepName");
						result.put(locatorKey, "DescribeFeatureType");
						result.put(messageKey, resourceManager.getMessage(OGCResource.INVALIDTYPENAME.name()));
						isSupported = false;
						break;
					}
				}
			}
		}
		return isSupported;
	}

	@Override
	public String getVersion() {
		return "1.0.0";
	}

}
