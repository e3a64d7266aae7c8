/*
 * Copies the path entries of a component TSPPaths into a public list. When the source holds no
 * paths, tspPathList is left null rather than empty.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.TSPPath;

import java.util.ArrayList;
import java.util.List;

public class TSPPaths {
	
	public List<TSPPath>	tspPathList;

	public TSPPaths() {
	}

	public TSPPaths(
			com.torrerio.services.components.commontypes.TSPPaths tspPaths) {
		if (tspPaths.size() > 0) {
			tspPathList = new ArrayList<TSPPath>();
			for (int i = 0, size = tspPaths.size(); i < size; i++) {
				TSPPath tspPath = tspPaths.get(i);
				tspPathList.add(tspPath);
			}
		}
	}
}
