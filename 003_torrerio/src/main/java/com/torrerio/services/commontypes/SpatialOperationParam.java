package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * 空间运算的参数。
 */
public class SpatialOperationParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 运算类型：裁剪、擦除、求交、合并等
     */
    public SpatialOperationType spatialOperationType;

    /**
     * Starts with no operation type set.
     */
    public SpatialOperationParam() {
    }
}
