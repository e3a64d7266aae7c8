package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * One entry of a batch geometry overlay: the analyst result of one part.
 */
public class GeometryOverlayResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Wraps one result, so a batch can list one entry per part.
     */
    public GeometrySpatialAnalystResult result;
}
