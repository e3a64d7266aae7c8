/*
 * Plain serializable record for one chart feature: its code, names, acronym, geometry kind and
 * attribute specs. It overrides nothing, so equality is object identity.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

public class ChartFeatureInfoSpec implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 特征编码
	 */
	public int code;

	/**
	 * 特征名称
	 */
	public String name;

	/**
	 * 特征的简称
	 */
	public String acronym;

	/**
	 * 特征对应的属性列表
	 */
	public List<ChartAttributeSpec> attributeFields;

	/**
	 * 元素的几何类型:"Points","Lines","Regions"
	 */
	public String primitive;

	/**
	 * 特征的本地化名称
	 */
	public String localName;
}
