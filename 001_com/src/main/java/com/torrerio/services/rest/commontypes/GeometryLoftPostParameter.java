package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * POST 请求参数：GeometryLoft 资源的请求体，由 JSON 解码得到。
 */
public class GeometryLoftPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public int chamfer;
    public GeoLine3D loftLine;
    public Geometry loftRegion;
    /**
     * lonlat is a boxed Boolean, so it is null when unset, and unboxing null throws
     * NullPointerException.
     */
    public Boolean lonlat;
}
