package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * POST 请求参数：DatasetBuffer3D 资源的请求体，由 JSON 解码得到。
 */
public class DatasetBuffer3DPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public DataReturnOption dataReturnOption;
    public String[] datasetFields;
    /**
     * distance is a primitive double, so an omitted value reads as 0 rather than null.
     */
    public double distance;
    public QueryParameter filterQueryParameter;
    /**
     * joinType and resultType are plain strings; this class puts no limit on their values.
     */
    public String joinType;
    public String resultType;
    public boolean returnStream;
}
