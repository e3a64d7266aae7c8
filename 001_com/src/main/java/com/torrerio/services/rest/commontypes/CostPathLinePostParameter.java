package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.SmoothMethod;

import java.io.Serializable;

/**
 * POST 请求参数：CostPathLine 资源的请求体，由 JSON 解码得到。
 */
public class CostPathLinePostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Until set, primitive fields hold 0 and object fields hold null.
     */
    public double maxDownslopeDegree;
    public double maxUpslopeDegree;
    public DataReturnOption resultSetting;
    public int smoothDegree;
    public SmoothMethod smoothMethod;
    public Point2D sourcePoint;
    public Point2D targetPoint;
}
