package com.torrerio.services.rest.management;

/**
 * 服务类型名称
 * 
 */
public enum ServiceType {
    // rest data
    RESTDATA,
   // rest map
    RESTMAP, RESTREALSPACE,

    // rest analyst
    RESTSPATIALANALYST, RESTADDRESSMATCH,

    //transportation analyst rest 服务
    RESTTRANSPORTATIONANALYST,
    //traffic transfer 分析
    RESTTRAFFICTRANSFERANALYST,
    //三维网络分析服务
    REST_NETWORKANALYST3D,

    //rest vector tile
    RESTVECTORTILE,
    
    // wms 服务
    WMS111, WMS130,
    // wfs 服务
    WFS100, WFS200,
    // rest tile
    WMTS100,
    // rest tile china
    WMTSCHINA,
    // WCS
    WCS111,
    WCS112,
    // WPS
    WPS100,
    /**
     * Inserting a constant here or above shifts the ordinal of every later one. Constant names
     * stay the same.
     */
    AGSRESTMAP,
    AGSRESTDATA,
    AGSRESTNETWORKANALYST,
	
    //百度地图服务
    BAIDUREST,
    //Google地图服务
    GOOGLEREST,
    // 空间数据整理服务
    DATAFLOW,
	//流服务
    STREAMING,
}
