/*
 * Vector style contract: report its type and symbols, and render itself as a string or a JSON
 * object.
 */
package com.torrerio.services.components.commontypes;

import com.alibaba.fastjson.JSONObject;

public interface VectorStyle {

	String toStyleString();

	JSONObject toJsonObject();

	VectorStyleType getVectorStyleType();

	ResourceParameter[] getSymbols();

}
