package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * POST 请求参数：DatasetBorder 资源的请求体，由 JSON 解码得到。
 */
public class DatasetBorderPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * borderType is a plain string, so this class accepts any value; checking it is left to the
     * code that reads it.
     */
    public String borderType;
    public DataReturnOption dataReturnOption;
    public String[] datasetFields;
    public QueryParameter filterQueryParameter;
    public boolean returnStream;
}
