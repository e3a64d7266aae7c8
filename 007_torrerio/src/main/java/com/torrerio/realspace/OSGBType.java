/*
 * Enumerates the OSGB data kinds, from oblique photogrammetry models and cache files to clamped
 * lines and regions, terrain, text and point clouds.
 */
package com.torrerio.realspace;

/**
 * <p>OSGB 数据类型枚举</p>
 */
public class OSGBType extends com.torrerio.data.Enum {
	/**
	 * Private, so the twelve constants below are the only instances; each uses the same number for
	 * value and ugcValue, from 0 to 11 in the order declared.
	 */
	private OSGBType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/** 倾斜摄影三维模型 */
	public static final OSGBType OBLIQUEPHOTOGRAMMETRY3DMODEL = new OSGBType(
			0, 0);
	/** 普通缓存文件 */
	public static final OSGBType NORMALCACHEFILE = new OSGBType(
			1, 1);
	/** 体数据 */
	public static final OSGBType VOLUME = new OSGBType(
			2, 2);
	/** 图标点 */
	public static final OSGBType ICONPOINT = new OSGBType(
			3, 3);
	/** 贴地线 */
	public static final OSGBType CLAMPGROUNDLINE = new OSGBType(
			4, 4);
	/** 贴对象线 */
	public static final OSGBType CLAMPOBJECTLINE = new OSGBType(
			5, 5);
	/** 贴地面 */
	public static final OSGBType CLAMPGROUNDREGION = new OSGBType(
			6, 6);
	/** 贴对象面 */
	public static final OSGBType CLAMPOBJECTREGION = new OSGBType(
			7, 7);
	/** 扩展贴附面 */
	public static final OSGBType EXTENDCLAMPREGOIN = new OSGBType(
			8, 8);
	/** 地形 */
	public static final OSGBType TERRAIN = new OSGBType(
			9, 9);
	/** 文本 */
	public static final OSGBType TEXT = new OSGBType(
			10, 10);
	/** 点云 */
	public static final OSGBType POINTCLOUD = new OSGBType(
			11, 11);
}
