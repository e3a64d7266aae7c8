package com.torrerio.services.components.commontypes;

/**
 * 空间数据存储中的数据集
 */
public class SpatialDatasetInfo extends DatasetInfo {
    private static final long serialVersionUID = 1L;

    public SpatialDatasetInfo() {
    }

    public SpatialDatasetInfo(SpatialDatasetInfo info) {
        super(info);
    }
}
