/*
 * Checks the SERVICE, VERSION and REQUEST parameters of a request in that order and stops at the
 * first invalid one. On failure it fills errorDetails with an exception code, a locator and a
 * localized message, then returns false. Each check runs only when its key is present, and keys
 * are matched exactly as uppercase strings, so an absent parameter passes.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.commons.WFSRequestChecker;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class WFSRequestCheckerImpl implements WFSRequestChecker {

	private static final String MESSAGE_KEY = "message";
	private static final String LOCATOR_KEY = "locator";
	private static final String CODE_KEY = "code";
	private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);

	@Override
	public boolean checkRequest(Map<String, String> parameters, Map<String, String> errorDetails) {
		// A blank value gives MissingParameterValue, and any value other than "WFS" (in any case)
		// gives InvalidParameterValue; both use the locator "service".
		if (parameters.containsKey("SERVICE")) {
			String serviceParam = parameters.get("SERVICE");
			if (StringUtils.isBlank(serviceParam)) {
				errorDetails.put(CODE_KEY, ExceptionCode.MissingParameterValue.name());
				errorDetails.put(LOCATOR_KEY, "service");
				errorDetails.put(MESSAGE_KEY, resourceManager.getMessage(WFSResource.UNKNOWNSERVICE.name(), serviceParam));
				return false;
			} else if (!"WFS".equalsIgnoreCase(serviceParam)) {
				errorDetails.put(CODE_KEY, ExceptionCode.InvalidParameterValue.name());
				errorDetails.put(LOCATOR_KEY, "service");
				errorDetails.put(MESSAGE_KEY, resourceManager.getMessage(WFSResource.UNKNOWNSERVICE.name(), serviceParam));
				return false;
			}
		}

		if (parameters.containsKey("VERSION")) {
			String versionParam = parameters.get("VERSION");
			// A blank version is reported as missing, but a wrong one gives
			// VersionNegotiationFailed with an empty locator.
			if (StringUtils.isBlank(versionParam)) {
				errorDetails.put(CODE_KEY, ExceptionCode.MissingParameterValue.name());
				errorDetails.put(LOCATOR_KEY, "version");
				errorDetails.put(MESSAGE_KEY, resourceManager.getMessage(WFSResource.UNKNOWNVERSION.name(), versionParam));
				return false;
			} else if (!"2.0.0".equalsIgnoreCase(versionParam)) {
				errorDetails.put(CODE_KEY, ExceptionCode.VersionNegotiationFailed.name());
				errorDetails.put(LOCATOR_KEY, "");
				errorDetails.put(MESSAGE_KEY, resourceManager.getMessage(WFSResource.UNKNOWNVERSION.name(), versionParam));
				return false;
			}
		}

		if (parameters.containsKey("REQUEST")) {
			String requestParam = parameters.get("REQUEST");
			// Request names are compared in lowercase with the English locale, so "GetFeature" and
			// "GETFEATURE" both pass.
			String[] supportRequests = { "getcapabilities", "describefeaturetype", "liststoredqueries",
					"describestoredqueries", "getpropertyvalue", "getfeature", "dropstoredquery", "transaction",
					"createstoredquery" };

			if (StringUtils.isBlank(requestParam)) {
				errorDetails.put(CODE_KEY, ExceptionCode.MissingParameterValue.name());
				errorDetails.put(LOCATOR_KEY, "request");
				errorDetails.put(MESSAGE_KEY, resourceManager.getMessage(WFSResource.UNKNOWNREQUEST.name(), requestParam));
				return false;
			} else if (!ArrayUtils.contains(supportRequests, requestParam.toLowerCase(Locale.ENGLISH))) {
				errorDetails.put(CODE_KEY, ExceptionCode.OperationNotSupported.name());
				errorDetails.put(LOCATOR_KEY, "request");
				errorDetails.put(MESSAGE_KEY, resourceManager.getMessage(WFSResource.UNKNOWNREQUEST.name(), requestParam));
				return false;
			}
		}

		return true;
	}

	@Override
	public String getVersion() {
		return "2.0.0";
	}
}
