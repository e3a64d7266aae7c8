package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.OutputFormat;

/**
 * GetTile 操作请求的参数
 */
public class WMTSGetTileParameter {
	/**
	 * 图层名称
	 */
	public String layer;
	/**
	 * 请求切片所用样式名称
	 */
	public String style;
	/**
	 * 返回地图切片的数据格式
	 */
	public OutputFormat format;
	/**
	 * 切片矩阵集名称
	 */
	public String tileMatrixSet;
	/**
	 * 地图缩放级别
	 */
	public String tileMatrix;
	/**
	 * 地图行
	 */
	public int tileRow;
	/**
	 * 地图列
	 */
	public int tileCol;
}
