/*
 * Holds only a map's id, title, description and update time.
 */
package com.torrerio.iportal.web.commontypes;

public class ViewerMapAttributes {
	// 地图ID
	public Integer id;
	// 地图标题
	public String title;
	// 地图描述
	public String description;
	public Long updateTime;
}
