package com.torrerio.services.components.commontypes;

/**
 * 空间数据存储中的数据集
 */
public class SpatialDatasetInfo extends DatasetInfo {
    private static final long serialVersionUID = 1L;

    /**
     * 数据集在其数据源中的名称（name 为 "数据源名_数据集名"）。
     */
    public String datasetName;

    public SpatialDatasetInfo() {
    }

    /**
     * Copies datasetName on top of the fields the parent constructor copies.
     */
    public SpatialDatasetInfo(SpatialDatasetInfo info) {
        super(info);
        this.datasetName = info.datasetName;
    }

    /**
     * Returns this subclass, so callers keep datasetName without a cast.
     */
    @Override
    public SpatialDatasetInfo copy() {
        return new SpatialDatasetInfo(this);
    }
}
