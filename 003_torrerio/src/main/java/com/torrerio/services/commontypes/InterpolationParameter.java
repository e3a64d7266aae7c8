/*
 * Holds the settings for one spatial interpolation run: output resolution, search mode and radius,
 * expected point count, bounds and algorithm type.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * 插值空间插值算法参数类
 * 
 */
public class InterpolationParameter implements Serializable{
	/** 插值栅格数据集的分辨率（与地图单位一致）*/
	public double resolution;
	/** 插值时地图空间划分采用的搜索模式*/
	public SearchMode searchMode;
	/** 指定用于插值的搜索半径，该参数当搜索类型为“固定搜索半径”时有效。*/
	public double searchRadius;
	/** 指定用于插值的点的个数*/
	public int expectedCount;
	/** 用于进行插值的矩形范围*/
	public Rect2D bounds;
	/** 进行插值处理必须指定的插值算法类型*/
	public InterpolationAlgorithmType interpolationAlgorithmType;
	
	/** 
	 * 构造函数
	 */
	public InterpolationParameter()
	{
		// Defaults are zero resolution and radius, SearchMode.KDTREEFIXEDRADIUS and 12 points;
		// bounds and algorithm type stay null.
		resolution = 0.0;
		searchMode = SearchMode.KDTREEFIXEDRADIUS;
		searchRadius = 0.0;
		expectedCount = 12;
	}
	
	/** 
	 * 拷贝构造函数
	 */
	public InterpolationParameter(InterpolationParameter param)
	{
		if(param == null)
		{
			throw new IllegalArgumentException("不能用空对象构造InterpolationParameter");
		}
		this.resolution = param.resolution;
		this.searchMode = param.searchMode;
		this.searchRadius = param.searchRadius;
		this.expectedCount = param.expectedCount;
		// The copy shares the same Rect2D object with the source, so changing its corners through
		// one parameter set affects both.
		this.bounds = param.bounds;
		this.interpolationAlgorithmType = param.interpolationAlgorithmType;
	}
	
	
}
