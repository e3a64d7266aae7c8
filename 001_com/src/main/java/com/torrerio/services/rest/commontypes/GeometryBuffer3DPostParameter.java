package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry3D;

import java.io.Serializable;

/**
 * POST 请求参数：GeometryBuffer3D 资源的请求体，由 JSON 解码得到。
 */
public class GeometryBuffer3DPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * distance reads 0 when unset; joinType and resultType are unchecked strings.
     */
    public double distance;
    public Geometry3D geometry;
    public String joinType;
    public boolean lonlat;
    public String resultType;
}
