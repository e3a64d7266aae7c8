/*
 * Describes one entry of a graph theme. It has a caption and a value expression, and it is styled
 * either by one uniformStyle or by a nested ThemeRange; it also holds an optional array of
 * in-memory double values. The copy constructor gives the copy its own style and range objects but
 * shares the values array. equals and hashCode cover the same five fields, comparing
 * memoryDoubleValues element by element.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

/**
 * 统计专题图子项。
 */
class ThemeGraphItem implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private static ResourceManager resource = new ResourceManager("resource/IServer2");
	/**
	 * 子项标题
	 */
	public String caption;
	/**
	 * 子项的值表达式
	 */
	public String graphExpression;
	/**
	 * 单一风格
	 */
	public Style uniformStyle;
	/**
	 * 分段专题风格设置
	 */
	public ThemeRange rangeSetting;
	/**
	 * 内存中的数值
	 */
	public double[] memoryDoubleValues;

	public ThemeGraphItem() {
		super();
	}

	/**
	 * 
	 * @param themeGraphItem
	 * @throws IllegalArgumentException
	 */
	public ThemeGraphItem(ThemeGraphItem themeGraphItem) {
		super();
		if (themeGraphItem == null) {
			throw new IllegalArgumentException(resource.getMessage(IServer2Resource.THEMEGRAPHITEM_CONSTRUCTOR_ARGUMENT_NULL));
		}
		this.caption = themeGraphItem.caption;
		this.graphExpression = themeGraphItem.graphExpression;
		
		if (themeGraphItem.uniformStyle != null) {
			this.uniformStyle = new Style(themeGraphItem.uniformStyle);
		}
		// The range setting is rebuilt through ThemeRange's copy constructor, so the copy owns its
		// own range object.
		if (themeGraphItem.rangeSetting != null) {
			this.rangeSetting = new ThemeRange(themeGraphItem.rangeSetting);
		}
		// memoryDoubleValues is assigned by reference, so both items read and write the same
		// array.
		this.memoryDoubleValues = themeGraphItem.memoryDoubleValues;
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (!(obj instanceof ThemeGraphItem)) {
			return false;
		}
		ThemeGraphItem tgi = (ThemeGraphItem) obj;
		// super.equals is not appended, because the parent is Object, whose equals would compare
		// identity; only these five fields decide equality.
		return new org.apache.commons.lang.builder.EqualsBuilder()
		.append(this.caption, tgi.caption)
		.append(this.graphExpression, tgi.graphExpression)
		.append(this.uniformStyle, tgi.uniformStyle)
		.append(this.rangeSetting, tgi.rangeSetting)
		.append(this.memoryDoubleValues,tgi.memoryDoubleValues)
		.isEquals();
	}
	
	public int hashCode() {
		org.apache.commons.lang.builder.HashCodeBuilder builder = new org.apache.commons.lang.builder.HashCodeBuilder(2845, 2847);
		builder.append(this.caption)
		.append(this.graphExpression)
		.append(this.uniformStyle)
		.append(this.rangeSetting)
		.append(this.memoryDoubleValues);
		return builder.toHashCode();
	}	
}
