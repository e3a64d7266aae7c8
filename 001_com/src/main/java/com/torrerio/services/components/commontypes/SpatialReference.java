package com.torrerio.services.components.commontypes;

/**
 * <br>
 * 文件名称：SpatialReference.java <br>
 * <br>
 * 文件描述：空间参考信息 <br>
 * <br>
 * 
 */
public class SpatialReference {

	/**
	 * wkid and latestWKID both start at -1000 until they are assigned.
	 */
	public int wkid = -1000;
	/**
	 * 现wkid
	 */
	public int latestWKID = -1000;

	/**
	 * 空间参考信息，包含椭球体相关信息和投影坐标系名字。
	 */
	public String wkt;

	/**
	 * 构造函数。
	 */
	public SpatialReference() {
	}

	/**
	 * Sets only wkid; latestWKID keeps its default.
	 */
	public SpatialReference(int wkid) {
		this.wkid = wkid;
	}

}
