package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * POST 请求参数：DatasetClip 资源的请求体，由 JSON 解码得到。
 */
public class DatasetClipPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * clipRegions has no initializer and stays null unless set. clipType and constraintType are
     * unchecked strings.
     */
    public Geometry[] clipRegions;
    public String clipType;
    public String constraintType;
    public DataReturnOption dataReturnOption;
    public String[] datasetFields;
    public QueryParameter filterQueryParameter;
}
