package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * 公交换乘分析的参数：线路、站点与网络数据集，名称字段和权值字段。
 */
public class TrafficTransferAnalystParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 公交线路数据集
     */
    public DatasetInfo lineDatasetInfo;

    /**
     * 公交站点数据集
     */
    public DatasetInfo stopDatasetInfo;

    /**
     * 公交网络数据集
     */
    public DatasetInfo networkDatasetInfo;

    /**
     * 线路名称字段
     */
    public String lineNameField;

    /**
     * 站点名称字段
     */
    public String stopNameField;

    /**
     * 权值字段
     */
    public String weightField;

    /**
     * 优先乘坐的线路 ID
     */
    public int[] priorLines;

    /**
     * 是否按本参数重新加载公交网络模型
     */
    public boolean loadModel;

    /**
     * Everything starts unset: no datasets, no fields, no prior lines, and loadModel false.
     */
    public TrafficTransferAnalystParam() {
    }
}
