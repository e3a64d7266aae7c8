/*
 * Base class that adds a "type" key to JSON entries and converts them to fastjson objects.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

class JSONTyped {
	@JSONField(name = "type")
	public String type;

	/**
	 * convert the object to JSONObject
	 */
	JSONObject toJsonObject() {
		// Round-trips through JSON text so that @JSONField names apply to the keys.
		return JSON.parseObject(JSON.toJSONString(this));
	}
}
