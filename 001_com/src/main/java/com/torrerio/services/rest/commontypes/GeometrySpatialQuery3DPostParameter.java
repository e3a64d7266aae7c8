package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * POST 请求参数：GeometrySpatialQuery3D 资源的请求体，由 JSON 解码得到。
 */
public class GeometrySpatialQuery3DPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Bottom altitude and extended height are given separately for the operate and source sides;
     * unset values read 0.
     */
    public double bottomAltitudeOperate;
    public double bottomAltitudeSource;
    public double extendedHeightOperate;
    public double extendedHeightSource;
    public Geometry operateGeometry;
    public Geometry sourceGeometry;
}
