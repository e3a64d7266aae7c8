/*
 * Display settings for an image dataset layer in 3D: whether a colour is made transparent, which
 * colour, and its tolerance. Both constructors set the dataset type to IMAGE, and equals and
 * hashCode cover the three fields plus that type.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 三维影像数据集图层参数设置。
 */
public class Layer3DSettingImage extends Layer3DSetting {

	/**
	 * 透明色。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DSettingImage.transparentColor</b></code>字段。
	 */
	public Color transparentColor;
	/**
	 * 是否将影像数据中的指定颜色设为透明色。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DSettingImage.transparent</b></code> 字段
	 */
	public boolean transparent;
	/**
	 * 透明色容限。
	 * 
	 * 对应的REST JSON样式的<code><b>Layer3DSettingImage.transparentColorTolerance</b></code>字段。
	 */
	public int transparentColorTolerance;

	/**
	 * 默认构造函数。
	 */
	public Layer3DSettingImage() {
		super();
		this.layer3DDatasetType = Layer3DDatasetType.IMAGE;
	}

	/**
	 * 以给定的对象实例化一个 <code>Layer3DSettingImage</code> 类的新实例。
	 * 
	 * @param layer3DSettingImage 给定的layer3DSettingImage
	 */
	public Layer3DSettingImage(Layer3DSettingImage layer3DSettingImage) {
		super();
		// The source is passed to CommonUtil.checkArgument before any of its fields are read.
		CommonUtil.checkArgument(layer3DSettingImage, "layer3DSetting");
		// IMAGE is set again rather than copied, so a copy carries IMAGE whatever the source held.
		this.layer3DDatasetType = Layer3DDatasetType.IMAGE;
		this.transparent = layer3DSettingImage.transparent;
		// transparentColor is shared by reference with the source, whereas Layer3DImageFile builds
		// a new Color.
		this.transparentColor = layer3DSettingImage.transparentColor;
		this.transparentColorTolerance = layer3DSettingImage.transparentColorTolerance;
	}

	/**
	 * 复制一个新的 <code>Layer3DSettingImage</code> 对象。
	 * 
	 * @return 返回一个本对象的复制。
	 */
	@Override
	public Layer3DSettingImage copy() {
		return new Layer3DSettingImage(this);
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
		// Because of the exact-class match, a Layer3DSettingGrid never equals this object, even
		// with the same transparency fields.
		if (obj.getClass() != this.getClass()) {
			return false;
		}
		Layer3DSettingImage other = (Layer3DSettingImage) obj;
		// The dataset type is compared along with the three transparency fields.
		return new EqualsBuilder().append(this.transparent, other.transparent).append(this.transparentColor, other.transparentColor)
						.append(this.transparentColorTolerance, other.transparentColorTolerance).append(this.layer3DDatasetType, other.layer3DDatasetType).isEquals();
	}

	/**
	 * 获取此 Layer3DSettingImage 对象的哈希码值。
	 * 
	 * @return 此对象的哈希码值。
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1019, 1021).append(this.transparent).append(this.transparentColor).append(this.transparentColorTolerance);
		if (this.layer3DDatasetType != null) {
			// The enum is appended as an object and hashed by identity, so the result can change
			// between JVM runs; compare hash values only within one process.
			builder.append(this.layer3DDatasetType);
		}
		return builder.toHashCode();
	}
}
