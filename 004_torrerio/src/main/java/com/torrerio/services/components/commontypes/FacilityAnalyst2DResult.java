package com.torrerio.services.components.commontypes;

/**
 * 2.5维设施网络分析结果类。
 */
public class FacilityAnalyst2DResult extends FacilityAnalyst3DResult {
	/**
	 * 版本号。
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 经过的拓扑边
	 */
	public Feature[] edgesFeatures;
	/**
	 * 经过的拓扑点
	 */
	public Feature[] nodesFeatures;
}
