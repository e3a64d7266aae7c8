package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point3D;

import java.io.Serializable;

/**
 * POST 请求参数：场景可视域分析（SpatialAnalyst3DViewShed 资源）的请求体，由 JSON 解码得到。
 */
public class ViewShedPostParameter3D implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    public Point3D viewPoint;
    public Point3D targetPoint;
    public double headingAngle;
    public double pitchAngle;
    public String resultDataset;
    public boolean deleteExistResultDataset;
    /**
     * Booleans left out of the body read as false.
     */
    public boolean buildPyramid;
}
