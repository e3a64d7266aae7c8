/*
 * Extends the network analysis result with an array of geometries for the generated service areas.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * @explain 网络服务中服务区分析结果结果类。
 * @field 生成的服务区域。
 */

class ServiceAreaResult extends NetworkAnalystResult {
    private static final long serialVersionUID = 1L;

    public ServiceAreaResult() {

    }

    public Geometry[] areaRegions;
}
