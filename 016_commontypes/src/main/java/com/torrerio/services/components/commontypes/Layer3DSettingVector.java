/*
 * Holds the field-name mapping and 3D style used to render vector data in three dimensions, and
 * every instance is tagged with the VECTOR dataset type. The copy constructor and copy() produce
 * an object whose string fields are shared, which is harmless because strings are immutable, and
 * whose style is a new GeoStyle3D built from the source. Equality compares the dataset type and
 * every field. The hash is built from the same fields except modelPathField, and it adds the
 * dataset type only when that type is non-null.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @brief 3D图层——矢量参数设置类
 */
public class Layer3DSettingVector extends Layer3DSetting {

	public Layer3DSettingVector() {
		// The dataset type is set here rather than left to the caller, so a vector setting reports
		// VECTOR from the moment it is constructed.
		layer3DDatasetType = Layer3DDatasetType.VECTOR;
	}

	/**
	 * @brief 拷贝构造函数
	 * @param layer3DSetting 待拷贝对象
	 */
	public Layer3DSettingVector(Layer3DSettingVector layer3DSetting) {
		// Validates the source under the name layer3DSetting before any of its fields are read.
		CommonUtil.checkArgument(layer3DSetting, "layer3DSetting");
		// The type is set to VECTOR again rather than copied from the source, which matches the
		// no-argument constructor.
		layer3DDatasetType = Layer3DDatasetType.VECTOR;
		bottomAltitudeField = layer3DSetting.bottomAltitudeField;
		extendedHeightField = layer3DSetting.extendedHeightField;
		topTextureField = layer3DSetting.topTextureField;
		tilingUField = layer3DSetting.tilingUField;
		tilingVField = layer3DSetting.tilingVField;
		sideTextureField = layer3DSetting.sideTextureField;
		modelPathField = layer3DSetting.modelPathField;
		// The style is rebuilt through GeoStyle3D's copy constructor, so the new object holds its
		// own GeoStyle3D instance instead of sharing the source's.
		style = new GeoStyle3D(layer3DSetting.style);
	}

	/**
	 * 深拷贝函数。
	 *
	 * @return 返回当前矢量图层参数设置3D类的克隆对象，结果不为 null。
	 */
	@Override
	public final Layer3DSettingVector copy() {
		return new Layer3DSettingVector(this);
	}

	/**
	 * @brief 获取或设置矢量数据三维的底部高程字段名称。
	 */
	public String bottomAltitudeField;
	/**
	 * @brief 获取或设置矢量数据三维的拉伸高度字段名称。
	 */
	public String extendedHeightField;
	/**
	 * @brief 获取或设置矢量数据三维的顶面的纹理字段名称。
	 */
	public String topTextureField;
	/**
	 * @brief 获取或设置矢量数据三维的纹理第一维度值所来源的字段名称。
	 */
	public String tilingUField;
	/**
	 * @brief 获取或设置矢量数据三维的纹理第二维度值所来源的字段名称。
	 */
	public String tilingVField;
	/**
	 * @brief 获取或设置矢量数据三维的侧面纹理的字段名称。
	 */
	public String sideTextureField;

	/**
	 * 模型路径字段，点对象以该字段所指的模型显示。
	 */
	public String modelPathField;
	/**
	 * @brief 获取或设置矢量数据三维的风格，包括符号、光照、纹理和材质等外观内容的定义
	 */
	public GeoStyle3D style;

	/**
	 * @brief 返回当前对象的数据是否与指定对象的相同。
	 * @param obj 用于同当前对象进行比较的对象。
	 * @return 如果与当前对象的数据完全相同，则返回 true，否则返回 false。
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// Comparing classes exactly, rather than using instanceof, means an instance of a subclass
		// never equals a Layer3DSettingVector.
		if (obj.getClass() != getClass()) {
			return false;
		}

		Layer3DSettingVector rhs = (Layer3DSettingVector) obj;
		return new EqualsBuilder().append(bottomAltitudeField, rhs.bottomAltitudeField)
				.append(this.extendedHeightField, rhs.extendedHeightField)
				.append(this.layer3DDatasetType, rhs.layer3DDatasetType)
				.append(this.sideTextureField, rhs.sideTextureField).append(this.style, rhs.style)
				.append(this.tilingUField, rhs.tilingUField).append(this.tilingVField, rhs.tilingVField)
				.append(this.topTextureField, rhs.topTextureField)
				.append(this.modelPathField, rhs.modelPathField).isEquals();
	}

	/**
	 * @brief 获取当前图层参数设置3D的散列码。
	 * @return 当前图层参数设置3D的散列码。
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1021, 1023).append(bottomAltitudeField)
				.append(extendedHeightField).append(sideTextureField).append(style).append(tilingUField)
				.append(tilingVField).append(topTextureField);
		// The dataset type is appended only when it is non-null, so a null type leaves the hash
		// built from the seven field values unchanged.
		return layer3DDatasetType == null ? hashCodeBuilder.toHashCode()
				: hashCodeBuilder.append(layer3DDatasetType).toHashCode();
	}
}
