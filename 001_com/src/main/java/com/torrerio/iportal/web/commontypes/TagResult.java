/*
 * Pairs a tag with a count; it is Serializable, with its version id fixed at 1.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

public class TagResult implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 标签内容
	 */
	public String tag;
	
	/**
	 * 标签中包含的地图/服务的数量
	 */
	public int counts;
}
