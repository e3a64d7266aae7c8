package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * POST 请求参数：DatasetOverlay 资源的请求体，由 JSON 解码得到。
 */
public class DatasetOverlayPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public DataReturnOption dataReturnOption;
    /**
     * operateDataset and operateRegions are separate inputs on the operate side; both stay null
     * unless set.
     */
    public String operateDataset;
    public String[] operateDatasetFields;
    public QueryParameter operateDatasetFilter;
    public Geometry[] operateRegions;
    public String operation;
    public String[] sourceDatasetFields;
    public QueryParameter sourceDatasetFilter;
    /**
     * tolerance is a primitive double and reads 0 when unset.
     */
    public double tolerance;
}
