/*
 * Query mode constants, each built from a value and a ugcValue passed unchanged to the
 * com.torrerio.data.Enum base constructor.
 */
package com.torrerio.services;

public class QueryMode extends com.torrerio.data.Enum{

	/**
	 * Protected, so only this class, its subclasses or its package can create further modes.
	 */
	protected QueryMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
	
	/**
	 * 查询
	 */
	public static QueryMode SqlQuery = new QueryMode(0,0);
	
	/**
	 * 查询最近
	 */
	public static QueryMode FindNearest = new QueryMode(1, 1);
	
	/**
	 * 距离查询
	 */
	public static QueryMode DistanceQuery = new QueryMode(2, 2);
	
	/**
	 * 空间查询
	 */
	public static QueryMode SpatialQuery = new QueryMode(3, 3);
	
	/**
	 * 范围查询
	 */
	public static QueryMode BoundsQuery = new QueryMode(0, 0);
}
