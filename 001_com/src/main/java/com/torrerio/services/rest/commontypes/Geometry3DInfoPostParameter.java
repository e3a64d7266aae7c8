package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry3D;

import java.io.Serializable;

/**
 * POST 请求参数：Geometry3DInfo 资源的请求体，由 JSON 解码得到。
 */
public class Geometry3DInfoPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public Geometry3D[] geometries;
    /**
     * lonlat is a primitive boolean and is false unless set.
     */
    public boolean lonlat;
}
