/*
 * Holds the inputs for a nearest-facility search: facility count, maximum impedance, cost
 * direction and network analysis settings.
 */
package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

/**
 * 查找最近设施的相关参数
 */
class ProximityParam  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 要查找的最近设施个数，默认为1
	 */
	public int facilityCount;
	
	/**
	 * 最大阻力值（单位与权重字段的单位相一致），如当以权重字段作为阻力时，
	 * 若权重字段为时间，单位为小时，那么maxImpedance就以小时为单位。
	 */
	public double maxImpedance;
	
	/**
	 * 是否计算事件到设施点的费用，默认值为false，而用从设施点到事件点的值作为费用的值
	 */
	public boolean isFromEvent;
	
	/**
	 * 网络分析参数，包括一些必需的参数和可选参数
	 */
	public NetworkAnalystParam networkAnalystParam;
	
	/**
	 * Sets facilityCount to 1 and starts the network settings from their defaults; maxImpedance
	 * stays 0 and isFromEvent stays false.
	 */
	public ProximityParam(){
		networkAnalystParam = new NetworkAnalystParam();
		facilityCount = 1;
	}
}
