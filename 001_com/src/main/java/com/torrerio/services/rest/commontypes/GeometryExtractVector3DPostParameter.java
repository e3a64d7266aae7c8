package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * POST 请求参数：GeometryExtractVector3D 资源的请求体，由 JSON 解码得到。
 */
public class GeometryExtractVector3DPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public Geometry[] geometries;
    /**
     * interpolationDistance reads 0 when unset; layerName and sceneName are plain strings.
     */
    public double interpolationDistance;
    public String layerName;
    public String sceneName;
}
