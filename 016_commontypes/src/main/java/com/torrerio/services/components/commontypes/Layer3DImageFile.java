/*
 * A 3D layer that displays an image file, adding whether a colour is made transparent, which
 * colour, and the tolerance for matching it. The default constructor sets the layer type to
 * ImageFileLayer. The copy constructor reuses the Layer3D copy and then copies the three added
 * fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表示三维影像图层。
 */
public class Layer3DImageFile extends Layer3D {
	private static final long serialVersionUID = 1L;

	/**
	 * 是否支持透明
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DImageFile.transparent</b></code> 属性值 
	 */
	public boolean transparent;

	/**
	 * 透明色容限
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DImageFile.transparentColorTolerance</b></code> 属性值 
	 */
	public int transparentColorTolerance;

	/**
	 * 透明的颜色
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DImageFile.transparentColor</b></code> 属性值 
	 */
	public Color transparentColor;

	/**
	 * 默认构造函数。
	 */
	public Layer3DImageFile() {
		// Only new instances get ImageFileLayer here; the copy constructor takes layer3DType from
		// the source instead.
		this.layer3DType = Layer3DType.ImageFileLayer;
	}

	/**
	 * 构造函数。
	 * 
	 * @param other Layer3DImageFile 对象。
	 */
	public Layer3DImageFile(Layer3DImageFile other) {
		// A null argument is rejected inside the Layer3D copy constructor, before
		// other.transparent is read.
		super(other);
		this.transparent = other.transparent;
		this.transparentColorTolerance = other.transparentColorTolerance;
		if (other.transparentColor != null) {
			// The colour is rebuilt through Color's copy constructor, so the copy does not share
			// it with its source.
			this.transparentColor = new Color(other.transparentColor);
		}
	}

	/**
	 * 复制一个新的 <code>Layer3DImageFile</code> 对象。
	 * 
	 * @return 返回一个本对象的复制。
	 */
	@Override
	public Layer3DImageFile copy() {
		return new Layer3DImageFile(this);
	}

	/**
	 * 比较两个对象是否相同。判断是否为同一实例和对象的类型是否相同，然后再判断属性。
	 * 
	 * @param obj 待比较的对象。
	 * @return 表示两个对象是否相同的布尔值。如果相同，则为 true；否则为 false。
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != this.getClass()) {
			return false;
		}
		Layer3DImageFile other = (Layer3DImageFile) obj;

		// Base fields are checked by Layer3D.equals, whose exact-class test passes because both
		// objects are already known to be Layer3DImageFile.
		return new EqualsBuilder().appendSuper(super.equals(other)).append(this.transparent, other.transparent).append(this.transparentColorTolerance, other.transparentColorTolerance)
						.append(this.transparentColor, other.transparentColor).isEquals();
	}

	/**
	 * 获取此 Layer3DImageFile 对象的哈希码值。
	 * 
	 * @return 此对象的哈希码值。
	 */
	@Override
	public int hashCode() {
		// Only the three added fields are hashed. Equal objects still hash alike, because equals
		// requires these fields to match.
		return new HashCodeBuilder(1051, 1053).append(this.transparent).append(this.transparentColorTolerance).append(this.transparentColor).toHashCode();
	}
}
