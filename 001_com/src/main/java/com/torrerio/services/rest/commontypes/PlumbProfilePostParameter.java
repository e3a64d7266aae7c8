package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point2D;

import java.io.Serializable;

/**
 * POST 请求参数：PlumbProfile 资源的请求体，由 JSON 解码得到。
 */
public class PlumbProfilePostParameter implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive fields can't hold null, so a value the body leaves out reads as false.
     */
    public Point2D endPoint;
    public String[] modelDatasets;
    public boolean returnDatasetOrRecordset;
    public Point2D startPoint;
    public String surfaceGrid;
}
