package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * POST 请求参数：DatasetBuffer 资源的请求体，由 JSON 解码得到。
 */
public class DatasetBufferPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public BufferAnalystParameter bufferAnalystParameter;
    public DataReturnOption dataReturnOption;
    public QueryParameter filterQueryParameter;
    /**
     * isAttributeRetained and isUnion are primitive booleans. Both are false unless set, so
     * omitting them is the same as sending false.
     */
    public boolean isAttributeRetained;
    public boolean isUnion;
}
