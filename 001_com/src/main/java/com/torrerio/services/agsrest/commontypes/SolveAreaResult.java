/*
 * Area solve output: area polygons typed as Routes.Area, plus facility and barrier point sets.
 */
package com.torrerio.services.agsrest.commontypes;

public class SolveAreaResult {
    public Routes.Area saPolygons;
    public PointSet facilities;
    public PointSet barriers;
}
