package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * POST 请求参数：ProximityAnalystMinDistance 资源的请求体，由 JSON 解码得到。
 */
public class ProximityAnalystMinDistancePostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean createResultDataset;
    public QueryParameter inputFilterQueryParameter;
    public Geometry[] inputGeometries;
    public double maxDistance;
    public double minDistance;
    public String referenceDatasetName;
    public QueryParameter referenceFilterQueryParameter;
    public String resultDatasetName;
    public String resultDatasourceName;

    /**
     * Needed next to the copy constructor, which would otherwise be the only constructor.
     */
    public ProximityAnalystMinDistancePostParameter() {
    }

    /**
     * Shallow copy: the geometry array and both QueryParameter objects are shared with other, so
     * changing them through one is seen through the other. A null other throws
     * NullPointerException.
     */
    public ProximityAnalystMinDistancePostParameter(ProximityAnalystMinDistancePostParameter other) {
        this.createResultDataset = other.createResultDataset;
        this.inputFilterQueryParameter = other.inputFilterQueryParameter;
        this.inputGeometries = other.inputGeometries;
        this.maxDistance = other.maxDistance;
        this.minDistance = other.minDistance;
        this.referenceDatasetName = other.referenceDatasetName;
        this.referenceFilterQueryParameter = other.referenceFilterQueryParameter;
        this.resultDatasetName = other.resultDatasetName;
        this.resultDatasourceName = other.resultDatasourceName;
    }
}
