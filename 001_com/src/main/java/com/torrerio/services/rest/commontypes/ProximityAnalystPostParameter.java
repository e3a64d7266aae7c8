package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * POST 请求参数：ProximityAnalyst 资源的请求体，由 JSON 解码得到。
 */
public class ProximityAnalystPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public Geometry clipRegion;
    public boolean createResultDataset;
    public QueryParameter filterQueryParameter;
    public Point2D[] points;
    public String resultDatasetName;
    public String resultDatasourceName;
    public boolean returnResultRegion;

    /**
     * Needed next to the copy constructor, which would otherwise be the only constructor.
     */
    public ProximityAnalystPostParameter() {
    }

    /**
     * Shallow copy: points, clipRegion and filterQueryParameter stay shared with other, not
     * cloned. A null other throws NullPointerException.
     */
    public ProximityAnalystPostParameter(ProximityAnalystPostParameter other) {
        this.clipRegion = other.clipRegion;
        this.createResultDataset = other.createResultDataset;
        this.filterQueryParameter = other.filterQueryParameter;
        this.points = other.points;
        this.resultDatasetName = other.resultDatasetName;
        this.resultDatasourceName = other.resultDatasourceName;
        this.returnResultRegion = other.returnResultRegion;
    }
}
