/*
 * Lists network dataset names for TransportationAnalyst components, and an empty list for other
 * objects or when the analyst reports no names.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.TransportationAnalyst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkDatasetNameMapping implements NameMapping{

	@Override
	public List<String> getNames(Object component) {
		List<String> networkDatasetNames = new ArrayList<String>();
		if (component instanceof TransportationAnalyst) {
			TransportationAnalyst analyst = (TransportationAnalyst) component;
			String[] names = analyst.getNetworkDataNames();
			if (null != names) {
				// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add
				// or remove entries.
				networkDatasetNames = Arrays.asList(names);
			}
		}
		return networkDatasetNames;
	}

}
