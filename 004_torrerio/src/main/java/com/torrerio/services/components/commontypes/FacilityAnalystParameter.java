package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 设施网络分析参数类。
 * <p>
 * 设施网络用于描述设施分布和从属关系。通过 FacilityAnalystParameter 定义的基本参数可以进行路径分析。<br>
 * </p>
 *
 */
public class FacilityAnalystParameter implements Serializable {
	/**
	 * 版本号。
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 不确定流向是否有效标记。
	 */
	public boolean isUncertainDirectionValid;

	/**
	 * 权重字段信息的名称。
	 */
	public String weightName;

	/**
	 * 结果表达时是否返回 Feature。
	 */
	public boolean returnFeatures;
}
