/*
 * A sharing request: service ids plus a permission map from string keys to lists of strings.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;
import java.util.Map;

public class IportalServiceSharesetting {

	public String[] serviceIds;
	public Map<String, List<String>> permission;

}
