package com.torrerio.onlineservices;

/**
 * 坐标转换的坐标类型，编号为其EPSG编号
 */
public enum CoordinateType {
	/**
	 * WGS 1984 经纬度
	 */
	WGS84("4326"),
	/**
	 * Web墨卡托
	 */
	WEB_MERCATOR("3857");

	private final String code;

	CoordinateType(String code) {
		this.code = code;
	}

	/**
	 * The bare EPSG number, e.g. "3857", with no "EPSG:" prefix.
	 */
	public String getCode() {
		return code;
	}
}
