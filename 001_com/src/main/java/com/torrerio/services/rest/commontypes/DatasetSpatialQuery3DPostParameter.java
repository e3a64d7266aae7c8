package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * POST 请求参数：DatasetSpatialQuery3D 资源的请求体，由 JSON 解码得到。
 */
public class DatasetSpatialQuery3DPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * bottomAltitude and extendedHeight are primitive doubles, so unset values read as 0.
     */
    public double bottomAltitude;
    public DataReturnOption dataReturnOption;
    public double extendedHeight;
    public String operateDataset;
    public String[] operateDatasetFields;
    public QueryParameter operateDatasetFilter;
    public Geometry operateRegion;
    /**
     * positionMode is a plain string; this class accepts any value.
     */
    public String positionMode;
    public String[] sourceDatasetFields;
    public QueryParameter sourceDatasetFilter;
}
