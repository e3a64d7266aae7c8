package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * POST 请求参数：DatasetSpatialAnalyst3D 资源的请求体，由 JSON 解码得到。
 */
public class DatasetSpatialAnalyst3DPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public DataReturnOption dataReturnOption;
    /**
     * isLonlat is a primitive boolean and is false unless set.
     */
    public boolean isLonlat;
    public String operateDataset;
    public String[] operateDatasetFields;
    public QueryParameter operateDatasetFilter;
    public Geometry operateRegion;
    public String[] queryDatasets;
    public Geometry3D[] regions;
    public boolean returnStream;
    /**
     * shadowSetting and sunlightSetting reuse the request bodies of the DatasetShadowVolume and
     * DatasetSunlight resources; both stay null unless set.
     */
    public DatasetShadowVolumePostParameter shadowSetting;
    public String[] sourceDatasetFields;
    public QueryParameter sourceDatasetFilter;
    public DatasetSunlightPostParameter sunlightSetting;
}
