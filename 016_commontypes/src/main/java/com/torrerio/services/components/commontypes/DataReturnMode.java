package com.torrerio.services.components.commontypes;

/**
 * 查询结果的返回类型。
 *
 */
public enum DataReturnMode {
    /**
     * 仅返回查询结果数据集。
     */
    DATASET_ONLY,
    /**
     * 仅返回查询结果记录集。
     */
    RECORDSET_ONLY,
    /**
     * 返回包含查询结果的数据集和记录集。
     */
    DATASET_AND_RECORDSET
}
