package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DatasetType;

import java.io.Serializable;

/**
 * 新建数据集的信息：名称和类型。
 */
public class DatasetCreateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String datasetName;
    /**
     * datasetType is null unless set; no default type is chosen here.
     */
    public DatasetType datasetType;
}
