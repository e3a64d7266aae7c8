package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * POST 请求参数：PointDatasetExtract 资源的请求体，由 JSON 解码得到。
 */
public class PointDatasetExtractPostParameter implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These are object references: a key absent from the body leaves its field null unless the
     * decoder sets it.
     */
    public ExtractParameter extractParameter;
    public QueryParameter filterQueryParameter;
    public DataReturnOption resultSetting;
}
