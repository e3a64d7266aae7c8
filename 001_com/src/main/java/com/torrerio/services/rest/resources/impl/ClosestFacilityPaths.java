/*
 * Holds closest-facility paths as a public list, copied element by element from the component
 * collection with a cast to ClosestFacilityPath.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.ClosestFacilityPath;

import java.util.ArrayList;
import java.util.List;

public class ClosestFacilityPaths {

    public List<ClosestFacilityPath> facilityPathList;

	public ClosestFacilityPaths() {

	}

	public ClosestFacilityPaths(
			com.torrerio.services.components.commontypes.ClosestFacilityPaths facilityPaths) {

		// An empty source leaves facilityPathList null rather than an empty list, as the
		// no-argument constructor does.
		if (facilityPaths.size() > 0) {
			facilityPathList = new ArrayList<ClosestFacilityPath>();
			int length = facilityPaths.size();
			for (int i = 0; i < length; i++) {

				ClosestFacilityPath closestFacilityPath = (ClosestFacilityPath) facilityPaths.get(i);
				facilityPathList.add(closestFacilityPath);

			}
		}
	
	}
}
