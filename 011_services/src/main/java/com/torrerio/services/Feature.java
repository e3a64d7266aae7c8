/*
 * Holds one vector feature as parallel field name and value arrays plus an optional geometry.
 * toJson hand-builds a JSON object string, adding each key only when its data is present.
 */
package com.torrerio.services;

import org.json.JSONObject;

import com.torrerio.data.Geometry;

/**
 * Feature 类用来描述矢量数据的要素。
 *
 */
public class Feature {

	Geometry geometry;
	String[] fieldNames;
	String[] fieldValues;

	public Feature(String[] fieldNames, String[] fieldValues, Geometry geometry) {
		this.geometry = geometry;
		this.fieldNames = fieldNames;
		this.fieldValues = fieldValues;
	}

	public String toJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// The field arrays are written only when both are non-empty, and each is written at its
		// own length even if the two differ. Each element goes through String.valueOf before
		// quoting, so a null entry becomes the quoted text "null".
		if(fieldNames.length > 0 && fieldValues.length > 0){
			sb.append(
					"\"fieldNames\":["
			);
			for(int i = 0;i<fieldNames.length;i++){
				sb.append(JSONObject.quote(String.valueOf(fieldNames[i])));
				if(i != fieldNames.length - 1){
					sb.append(",");
				}
			}
			sb.append(
					"],\"fieldValues\":["
			);
			for(int i = 0;i<fieldValues.length;i++){
				sb.append(JSONObject.quote(String.valueOf(fieldValues[i])));
				if(i != fieldValues.length - 1){
					sb.append(",");
				}
			}
			sb.append(
					"]"
			);
		}
		if(geometry != null){
			// A length over 1 means field arrays already follow the opening brace, so a comma is
			// needed. With no fields the output is {"geometry":...}, and with neither part it is
			// {}.
			sb.append(sb.length() > 1 ? ",\"geometry\":" : "\"geometry\":");
			sb.append(geometry.toJson());
		}
		sb.append("}");
		return sb.toString();
	}
	/**
	 * 用于获取要素的几何对象。
	 */
	public Geometry getGeometry() {
		return geometry;
	}
	/**
	 * 用于获取要素的字段名列表。
	 */
	public String[] getFieldNames() {
		return fieldNames;
	}
	/**
	 * 用于获取要素的字段值列表。
	 */
	public String[] getFieldValues() {
		return fieldValues;
	}

}
