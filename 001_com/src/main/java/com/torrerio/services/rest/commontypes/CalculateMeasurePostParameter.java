package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Route;

import java.io.Serializable;

/**
 * POST 请求参数：CalculateMeasure 资源的请求体，由 JSON 解码得到。
 */
public class CalculateMeasurePostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Until set, primitive fields hold their Java defaults (false and 0.0) and object fields hold
     * null.
     */
    public boolean isIgnoreGap;
    public Point2D point;
    public Route sourceRoute;
    public double tolerance;
}
