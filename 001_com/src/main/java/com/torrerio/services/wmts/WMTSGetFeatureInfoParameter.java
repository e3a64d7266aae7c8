package com.torrerio.services.wmts;

/**
 * GetFeatureInfo 操作请求的参数
 */
public class WMTSGetFeatureInfoParameter extends WMTSGetTileParameter {
	/**
	 * 切片内的像素行号
	 */
	public int j;
	/**
	 * 切片内的像素列号
	 */
	public int i;
	/**
	 * 返回地图要素属性信息的格式
	 */
	public String infoFormat;
}
