package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * 栅格数据集可更新的信息。
 */
public class GridDatasetUpdateInfo extends DatasetUpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * noValue is a primitive double, so an unset value reads 0.
     */
    public double noValue;
}
