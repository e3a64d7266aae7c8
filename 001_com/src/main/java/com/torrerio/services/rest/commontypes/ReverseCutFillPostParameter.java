package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * POST 请求参数：ReverseCutFill 资源的请求体，由 JSON 解码得到。
 */
public class ReverseCutFillPostParameter implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitives: an absent isFill reads as false and an absent volume as 0.
     */
    public boolean isFill;
    public Geometry validRegion;
    public double volume;
}
