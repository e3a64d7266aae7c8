package com.torrerio.services.wmts;

/**
 * <p>OGC规定的常用的一系列的 TileMatrixSet的 WellKnownScaleSet
 * 目前gen_msale_set暂时支持:
 * GlobalCRS84Scale,GlobalCRS84Pixel,GoogleCRS84Quad,GoogleMapsCompatible.
 * </p>
 *
 */
public enum WellknownScale {
	
	/**
	* 地图比例尺
	*/

	GlobalCRS84Scale,

	/**
	* 像素大小
	*/
	GlobalCRS84Pixel,

	/**
	* 标准web瓦片地图,比例尺同GlobalCRS84Pixel.从世界范围划分为2*1份的范围
	*/
	GoogleCRS84Quad,

	/**
	* 标准web瓦片地图.最高级别约为4.5m.
	*/
	GoogleMapsCompatible,
	
	/**
	* 自定义的比例尺集
	*/
	CUSTOM,
	/**
	* ChinaPublicServices
	*/
	ChinaPublicServices,

	/**
	* CGCS2000_ChinaPublicServices
	*/
	ChinaPublicServicesCGCS2000;
}
