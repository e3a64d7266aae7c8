/*
 * Describes a map source entry for JSON output, holding a type and an access url.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.annotation.JSONField;

class JSONSource extends JSONTyped {
	static final String mapType = "supermap-rest-map";
	/**
	 * access url address
	 */
	@JSONField(name = "url")
	public String url;
}
