package com.torrerio.services.components.commontypes;

/**
 * 目标服务类型。
 */
public enum TargetServiceType {
	/**
	 * 使用REST Data服务接口。
	 */
    RESTDATA,
	/**
	 * 使用REST Map服务接口。
	 */
	RESTMAP,
	/**
	 * 使用REST SpatialAnalyst服务接口。
	 */
	RESTSPATIALANALYST
}
