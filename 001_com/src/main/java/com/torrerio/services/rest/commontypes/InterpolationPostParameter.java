package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.ClipParameter;
import com.torrerio.services.components.commontypes.PixelFormat;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SearchMode;

import java.io.Serializable;

/**
 * POST 请求参数：Interpolation 资源的请求体，由 JSON 解码得到。
 */
public class InterpolationPostParameter implements Serializable {
    /**
     * Base class for the IDW, Density, Kriging and RBF parameters. Each subclass declares its own
     * zValueFieldName.
     */
    private static final long serialVersionUID = 1L;

    public Rectangle2D bounds;
    public ClipParameter clipParam;
    /**
     * Count, size and radius fields are primitives that read 0 when unset. No range or consistency
     * check happens here.
     */
    public int expectedCount;
    public QueryParameter filterQueryParameter;
    public Point3D[] inputPoints;
    public int maxPointCountForInterpolation;
    public int maxPointCountInNode;
    public String outputDatasetName;
    public String outputDatasourceName;
    public PixelFormat pixelFormat;
    public double resolution;
    public SearchMode searchMode;
    public double searchRadius;
    public double zValueScale;
}
