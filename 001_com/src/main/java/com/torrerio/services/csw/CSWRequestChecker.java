/*
 * Checks CSW request parameters, given as a name-to-value map, and reports problems as
 * OGCException.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;

import java.util.Map;

public abstract interface CSWRequestChecker {
	public abstract void checkRequest(Map<String, String> paramMap) throws OGCException;

	public abstract String getVersion();
}
