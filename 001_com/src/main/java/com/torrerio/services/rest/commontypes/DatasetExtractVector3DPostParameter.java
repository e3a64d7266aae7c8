package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * POST 请求参数：DatasetExtractVector3D 资源的请求体，由 JSON 解码得到。
 */
public class DatasetExtractVector3DPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public DataReturnOption dataReturnOption;
    public String[] datasetFields;
    /**
     * The filter is named datasetFilter here, not filterQueryParameter as in most sibling classes.
     */
    public QueryParameter datasetFilter;
    /**
     * interpolationDistance reads 0 when unset.
     */
    public double interpolationDistance;
    public String layerName;
    public boolean returnStream;
    public String sceneName;
}
