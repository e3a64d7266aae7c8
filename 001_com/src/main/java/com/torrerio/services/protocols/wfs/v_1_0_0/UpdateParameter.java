package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.protocols.wfs.commontypes.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * One WFS 1.0.0 update operation; the target features are selected by IDs or by filters.
 */
public class UpdateParameter {

	/**
	 * 操作句柄
	 */
	public String handle;

	/**
	 * 用户资源名称（数据集名称）
	 */
	public String typeName;

	/**
	 * 要素id列表
	 */
	public String[] featureIDs;

	/**
	 * 要更新的属性列表
	 */
	public List<Property> propertyList = new ArrayList<Property>();

	/**
	 * 过滤条件列表
	 */
	public List<Filter> filters = new ArrayList<Filter>();
}
