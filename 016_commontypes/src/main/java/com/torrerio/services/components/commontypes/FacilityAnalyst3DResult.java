package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * <p>
 * 3D 网络分析结果类，用于确定最短路径或连通区域流经的弧段信息和结点信息。
 * </p>
 */
public class FacilityAnalyst3DResult implements Serializable {
    /**
     * @fieldof FacilityAnalyst3DResult
     * @type int[]
     * @description 3D 网络分析获取的弧段 ID 数组。
     */
	public int[] edges;
    /**
     * @fieldof FacilityAnalyst3DResult
     * @type int[]
     * @description 3D 网络分析获取的结点 ID 数组。
     */
	public int[] nodes;
    /**
     * @fieldof FacilityAnalyst3DResult
     * @type double
     * @description 3D 网络分析获取的转换阻力值。
     */
    public double cost;
}
