package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 3维设施网络分析结果类。
 */
public class FacilityAnalyst3DResult implements Serializable {
	/**
	 * 版本号。
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 通过路径返回的开销
	 */
	public double cost;
	/**
	 * 经过的拓扑边的ID
	 */
	public int[] edges;
	/**
	 * 经过的拓扑点的ID
	 */
	public int[] nodes;
}
