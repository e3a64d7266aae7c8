/*
 * Describes one dataset by name, type, datasource name and bounds, with a copy constructor and a
 * field-by-field equals. The copy constructor rebuilds the bounds and its two corner points. In
 * equals, two null fields match, while null against a non-null value is a mismatch.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * @brief 数据集信息类
 */
public class DatasetInfo implements Serializable {
    public String // 数据集名称
     datasetName;

    /**
     * 数据集类型
     */
    public DatasetType datasetType;

    /**
     * 数据集信息所在数据源名称
     */
    public String datasourceName;

    /**
     * 数据集范围
     */
    public Rect2D   bounds;

    /**
     * DatasetInfo默认构造函数
     */
    public DatasetInfo() {
        // A new instance reports DatasetType.UNDEFINED (value -1) rather than null; the names and
        // bounds start null.
        datasetType = DatasetType.UNDEFINED;
    }

    /**
     * Throws IllegalArgumentException on a null source. The names and type are assigned directly,
     * so the type instance is shared with the source.
     */
    public DatasetInfo(DatasetInfo dsInfo) {
        if (null == dsInfo) {
            throw new IllegalArgumentException("DatasetInfo的构造函数不能接收空对象");
        }
        this.datasetName = dsInfo.datasetName;
        this.datasetType = dsInfo.datasetType;
        this.datasourceName = dsInfo.datasourceName;

        if (null != dsInfo.bounds) {
            // Only leftBottom and rightTop are copied, each as a new Point2D built from its x and
            // y. A corner that is null in the source keeps whatever the no-arg Rect2D constructor
            // gives it.
            this.bounds = new Rect2D();
            if (null != dsInfo.bounds.leftBottom) {
                this.bounds.leftBottom = new Point2D(dsInfo.bounds.leftBottom.x, dsInfo.bounds.leftBottom.y);
            }
            if (null != dsInfo.bounds.rightTop) {
                this.bounds.rightTop = new Point2D(dsInfo.bounds.rightTop.x, dsInfo.bounds.rightTop.y);
            }
        }
    }

    /**
     * Returns false for null or for objects that are not DatasetInfo. Otherwise it checks
     * datasetName, datasourceName, datasetType and bounds in that order and stops at the first
     * mismatch, because each later block runs only while result is true. Example: both names null,
     * equal types and bounds null on both sides gives true.
     */
    public boolean equals(Object object) {
        boolean result = false;
        if (null != object && object instanceof DatasetInfo) {
            DatasetInfo dataset = (DatasetInfo) object;
            result = true;
            if (result) {
                if (null != this.datasetName) {
                    if (null == dataset.datasetName) {
                        result = false;
                    } else {
                        result = this.datasetName.equals(dataset.datasetName);
                    }
                } else {
                    if (null != dataset.datasetName) {
                        result = false;
                    }
                }
            }

            if (result) {
                if (null != this.datasourceName) {
                    if (null == dataset.datasourceName) {
                        result = false;
                    } else {
                        result = this.datasourceName.equals(dataset.datasourceName);
                    }
                } else {
                    if (null != dataset.datasourceName) {
                        result = false;
                    }
                }
            }

            if (result) {
                if (null != this.datasetType) {
                    if (null == dataset.datasetType) {
                        result = false;
                    } else {
                        result = this.datasetType.equals(dataset.datasetType);
                    }
                } else {
                    if (null != dataset.datasetType) {
                        result = false;
                    }
                }
            }

            if (result) {
                if (null != this.bounds) {
                    if (null == dataset.bounds) {
                        result = false;
                    } else {
                        result = this.bounds.equals(dataset.bounds);
                    }
                } else {
                    if (null != dataset.bounds) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }
}
