package com.torrerio.services.components.commontypes;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * MapBox GL 样式（MVT 矢量瓦片的样式），内容为样式的 JSON 对象。
 */
public class MVTStyle implements VectorStyle, Serializable {

	private static final long serialVersionUID = -4035671522530712451L;

	private JSONObject style;

	public MVTStyle(JSONObject style) {
		this.style = style;
	}

	@Override
	public String toStyleString() {
		// A style built from null gives null here, not the text "null".
		return style == null ? null : style.toJSONString();
	}

	@Override
	public JSONObject toJsonObject() {
		// Returns the held JSON object itself, so changes made through it change this style.
		return style;
	}

	@Override
	public VectorStyleType getVectorStyleType() {
		return VectorStyleType.MapBox_GL;
	}

	/**
	 * The symbols of a MapBox GL style are its sprites, served apart from the style.
	 */
	@Override
	public ResourceParameter[] getSymbols() {
		// Always null, so callers must allow for no symbols.
		return null;
	}

}
