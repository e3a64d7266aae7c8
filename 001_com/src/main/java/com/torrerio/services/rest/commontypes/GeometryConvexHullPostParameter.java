package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.GeoModel3D;

import java.io.Serializable;

/**
 * POST 请求参数：GeometryConvexHull 资源的请求体，由 JSON 解码得到。
 */
public class GeometryConvexHullPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * model is the only input and is null unless set.
     */
    public GeoModel3D model;
}
