package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Route;

import java.io.Serializable;

/**
 * POST 请求参数：RouteLocator 资源的请求体，由 JSON 解码得到。
 */
public class RouteLocatorPostParameter implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The measures and offset are doubles, so any one left out reads as 0, not as missing.
     */
    public double endMeasure;
    public boolean isIgnoreGap;
    public double measure;
    public double offset;
    public String routeID;
    public String routeIDField;
    public Route sourceRoute;
    public double startMeasure;
    public LocateType type;
}
