/*
 * Declares a boolean check over request parameter and header maps, plus a version.
 */
package com.torrerio.services.wps;

import java.util.Map;

public interface WPSRequestChecker {
	boolean checkRequest(Map<String, String> mapParams, Map<String, String> mapHeaders);

	String getVersion();
}
