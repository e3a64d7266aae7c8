/*
 * Lists a Map component's map names exactly as getMapNames returns them, and a new empty list for
 * any other object.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.NameMapping;

import java.util.ArrayList;
import java.util.List;

public class MapNameMapping implements NameMapping {

	@Override
	public List<String> getNames(Object servicesComponent) {
		if (servicesComponent instanceof Map) {
			return ((Map) servicesComponent).getMapNames();
		} else {
			return new ArrayList<String>();
		}
	}

}
