/*
 * Extends CartoCSS with a layer name and an optional second name that come before the rendered
 * style block. When both names are set, the output reads #layer::second{...}; the filters and
 * style entries inside are rendered by the base class.
 */
package com.torrerio.services.components.commontypes;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述	图层的CartoCSS 样式信息
 *
 */
public class CartoCSSLayer extends CartoCSS{
	private static final long serialVersionUID = 3958657585496585602L;
	private String layerName;
	private String secondName;
	
	public CartoCSSLayer(String layerName){
		this.layerName = layerName;
	}
	
	public CartoCSSLayer(String layerName,String secondName){
		this.layerName = layerName;
		this.secondName = secondName;
	}

	public String getSecondName() {
		return secondName;
	}

	public String getLayerName() {
		return layerName;
	}
	
	public String getEntireName(){
		return getEntireName(layerName, secondName);
	}
	
	/**
	 * Joins the parts with a double colon and drops blank parts: (roads, label) gives
	 * roads::label, (roads, null) gives roads, and (null, label) gives ::label. isNoneBlank with a
	 * single argument treats null, empty and whitespace-only text as blank.
	 */
	public static String getEntireName(String layerName,String secondName){
		StringBuilder sb = new StringBuilder();
		if(StringUtils.isNoneBlank(layerName)){
			sb.append(layerName);
		}
		if(StringUtils.isNoneBlank(secondName)){
			sb.append(CartoCSSStr.MAOHAO);
			sb.append(CartoCSSStr.MAOHAO);
			sb.append(secondName);
		}
		return sb.toString();
	}
	
	/**
	 * Returns name unchanged when it is not blank, and an empty string when it is.
	 */
	public static String getLayerName(String name){
		return getEntireName(name, null);
	}


	@Override
	public String toStyleString(){
		return toString();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		// This local variable hides the field, so the # test below reads this.layerName. A layer
		// with only a second name therefore renders as ::label{...} with no #.
		String layerName = getEntireName();
		if(StringUtils.isNotBlank(this.layerName)){
			sb.append(CartoCSSStr.JINGHAO);
		}
		if(StringUtils.isNotBlank(layerName)){
			sb.append(layerName);
		}
		sb.append(super.toString());
		return sb.toString();
	}
	
	@Override
	public JSONObject toJsonObject() {
		return JSONObject.parseObject(toStyleString());
	}
	
}
