package com.torrerio.services.util;

/**
 * 专有云获取许可信息 描述各个专有云产品部件API 不为null时，表示对应的部件可用
 */
public class LicenseSummaryInfo {
    /**
     * 数据服务
     */
    public String dataService;

    /**
     * 集群服务
     */
    public String clusterService;

    /**
     * GP 空间处理服务
     */
    public String gpSpatialService;

    /**
     * 空间扩展服务
     */
    public String spaceExtendService;

    /**
     * 空间分析扩展服务
     */
    public String spatialExtendService;

    /**
     * 网络分析扩展服务
     */
    public String networkExtendService;

    /**
     * 交通换乘扩展服务
     */
    public String traficTransferExtendService;

    /**
     * 海图服务
     */
    public String chartExtendService;

    /**
     * 三维网络分析扩展服务
     */
    public String network3DExtendService;

    /**
     * 三维空间分析扩展服务
     */
    public String spatial3DExtendService;
}
