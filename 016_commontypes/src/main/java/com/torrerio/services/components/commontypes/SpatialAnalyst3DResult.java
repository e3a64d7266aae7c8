package com.torrerio.services.components.commontypes;

/**
 * Result of a 3D analysis on a dataset: the result geometries, or the result as a stream when
 * returnStream is set.
 */
public class SpatialAnalyst3DResult extends SpatialAnalystResult {

    private static final long serialVersionUID = 1L;

    public boolean returnStream;

    public Geometry[] geometries;

    public SunlightAnalysisPointResult[][] sunlightpointresults;

    public SpatialAnalyst3DResult() {
    }
}
