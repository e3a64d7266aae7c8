/*
 * Adds a geometry and a spatial relation mode to the NormalQuery fields, for querySpatial to use.
 */
package com.torrerio.services.wfs.impl;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

/**
 * WFS 空间查询参数，继承自 {@link NormalQuery}。
 */
class SpatialQuery extends NormalQuery {
    public SpatialQueryMode mode;
    public Geometry geometry;
}
