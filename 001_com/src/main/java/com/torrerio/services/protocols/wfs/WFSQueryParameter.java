/*
 * Gathers the inputs of a feature query: the target type name, a property name, feature IDs held
 * as one string rather than an array, a filter list that starts empty, a spatial query mode with a
 * bounding box and a geometry, and a feature limit that defaults to -1.
 */
package com.torrerio.services.protocols.wfs;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.ogc.filter.Filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WFSQueryParameter implements Serializable {


	private static final long serialVersionUID = 7039916787925389102L;

	/**
	 * 数据集名称
	 */
	public String typeName;

	/**
	 * 字段名称
	 */
	public String propertyName;

	/**
	 * 要素id
	 */
	public String featureIDs;

	/**
	 * 过滤条件列表
	 */
	public List<Filter> filters = new ArrayList<Filter>();

	/**
	 * 空间关系过滤模式
	 */
	public SpatialQueryMode spatialQueryMode;

	/**
	 * 查询范围
	 */
	public Rectangle2D bbox;

	/**
	 * 空间几何对象
	 */
	public Geometry geometry;

	/**
	 * 返回最大要素数目，默认为-1
	 */
	public int maxFeatures = -1;

}
