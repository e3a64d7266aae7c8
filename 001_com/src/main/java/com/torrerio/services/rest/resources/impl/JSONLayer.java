package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.annotation.JSONField;

class JSONLayer extends JSONTyped {
	/**
	 * Type value written for raster layers.
	 */
	static final String rasterType = "raster";
	/**
	 * layer id.
	 */
	@JSONField(name = "id")
	public String id;
	
	/**
	 * raster layer visible layer list
	 */
	@JSONField(name = "layers")
	public String layers;

	/**
	 * layer source id
	 */
	@JSONField(name = "source")
	public String source;
}
