/*
 * Carries FilterReader's outcome: feature ids, an attribute condition string, a geometry with its
 * spatial query mode, or a bounding box.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

public class FilterResultParameter {
	public int[] ids;
	public String attributeFilter;
	public Geometry geometry;
	public SpatialQueryMode spatialQueryMode;
	public Rectangle2D bbox;
}
