/*
 * Pairs a min/max range, stored by the superclass, with the array of 3D points it applies to.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Point3Ds;

class PointExtractTargetRange extends ExtractTargetRange {

    /**
     * 点数组信息
     */
    public Point3Ds point3ds;

    public PointExtractTargetRange(double min, double max, Point3Ds point3ds) {
        super(min, max);
        this.point3ds = point3ds;
    }
}
