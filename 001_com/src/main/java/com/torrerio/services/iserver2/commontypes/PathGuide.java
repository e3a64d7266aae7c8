/*
 * Holds the array of guide items that make up a path guide.
 */
package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

class PathGuide implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public PathGuideItem [] items;
	
	public PathGuide() {
		
	}
}
