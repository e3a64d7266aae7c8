package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.Point2D;

import java.io.Serializable;

/**
 * POST 请求参数：GeometryExtract 资源的请求体，由 JSON 解码得到。
 */
public class GeometryExtractPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public ExtractParameter extractParameter;
    /**
     * points and zValues are separate arrays; this class does not check that their lengths match.
     */
    public Point2D[] points;
    public double resolution;
    public DataReturnOption resultSetting;
    public double[] zValues;
}
