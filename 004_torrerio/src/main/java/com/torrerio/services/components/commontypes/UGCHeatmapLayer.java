package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 表示一个热力图图层。
 * </p>
 * 
 */
public class UGCHeatmapLayer extends UGCLayer {

	/** 序列化版本号。 */
	private static final long serialVersionUID = 2799177503159943851L;
	/** 热力图图层进行渲染制图时的采样半径。 */
	public int kernelRadius;
	/** 最大值对应的颜色。 */
	public Color maxColor;
	/** 颜色最大值。 */
	public double maxValue;
	/** 最小值对应的颜色。 */
	public Color minColor;
	/** 颜色最小值。 */
	public double minValue;
	/** 热力图图层中点权重字段。 */
	public String weightField;
	/** 图层渲染区域信息。 */
	public Geometry[] geometries;

	/**
	 * Only the layer type is set here. All other fields keep Java defaults.
	 */
	public UGCHeatmapLayer(){
		ugcLayerType = UGCLayerType.HEATMAP;
	}

	/**
	 * <p>
	 * 克隆 <code>UGCHeatmapLayer</code>。
	 *
	 * @param layer
	 *            要克隆的对象。
	 *
	 * @throws NullPointerException
	 *             layer 为 null。
	 */
	public UGCHeatmapLayer(UGCHeatmapLayer layer) {
		// The UGCLayer state is copied first. The scalar fields follow.
		super(layer);
		this.kernelRadius = layer.kernelRadius;
		this.maxValue = layer.maxValue;
		this.minValue = layer.minValue;
		this.weightField = layer.weightField;
		// A null color stays null. A non-null color is copied so the two layers never share it.
		if (layer.maxColor != null) {
			this.maxColor = new Color(layer.maxColor);
		}
		if (layer.minColor != null) {
			this.minColor = new Color(layer.minColor);
		}
		if (layer.geometries != null) {
			// this.geometries is still null at this point, so addAll returns a shallow copy of the
			// source array. The Geometry objects themselves are shared.
			this.geometries = (Geometry[]) ArrayUtils.addAll(layer.geometries, this.geometries);
		}
	}

	/**
	 * 创建一个和源 <code>UGCHeatmapLayer</code> 一样的实例和与之相等的实例。
	 *
	 * @return 实例对象的拷贝。
	 */
	@Override
	public UGCHeatmapLayer copy() {
		return new UGCHeatmapLayer(this);
	}

	/**
	 * 初始化一个 {@code UGCHeatmapLayer} 的新实例。
	 *
	 * @param layer
	 *            用于创建一个 <code>UGCHeatmapLayer</code> 的 <code>UGCVectorLayer</code>。
	 */
	public UGCHeatmapLayer(UGCVectorLayer layer) {
		// Copies only the UGCLayer state of a vector layer. The heatmap fields keep their
		// defaults.
		super(layer);
		// Overwrites the VECTOR type copied from the source so the layer reports itself as
		// HEATMAP.
		this.ugcLayerType = UGCLayerType.HEATMAP;
	}

	/**
	 * 获取当前 {@code UGCHeatmapLayer} 哈希值。
	 * <p>
	 * 返回的哈希值一般用来构建以该类型作为键值对中键的哈希表。 如果两个对象相等，这两个对象的哈希值也应该相等。
	 *
	 * @return 当前 {@code UGCHeatmapLayer} 的哈希值。
	 * @see #hashCode()
	 */
	@Override
	public int hashCode() {
		// The no-argument builder uses the library's default odd seeds. geometries is hashed
		// element by element.
		return new HashCodeBuilder().append(super.hashCode()).append(kernelRadius).append(maxColor)
				.append(maxValue).append(minColor).append(minValue).append(weightField).append(geometries).toHashCode();
	}

	/**
	 * 判定对象与当前的 {@code UGCHeatmapLayer} 是否相等。
	 * <p>
	 * 如果对象是 {@code UGCHeatmapLayer}，并且与当前 {@code UGCHeatmapLayer} 的属性相同则返回{@code true}。
	 *
	 * @param obj
	 *            要比较的对象。
	 * @return 如果对象与当前的 {@code UGCHeatmapLayer} 一致则返回{@code true}，否则返回 {@code false}。
	 * @see #equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// This is an exact class test, so a subclass instance is never equal to a UGCHeatmapLayer.
		// The other layers use instanceof instead.
		if (obj.getClass() != UGCHeatmapLayer.class) {
			return false;
		}
		UGCHeatmapLayer temp = (UGCHeatmapLayer) obj;
		// geometries is compared by order and element, and a null array differs from an empty one.
		return new EqualsBuilder().appendSuper(super.equals(obj)).append(kernelRadius, temp.kernelRadius)
				.append(maxColor, temp.maxColor).append(maxValue, temp.maxValue).append(minColor, temp.minColor)
				.append(minValue, temp.minValue).append(weightField, temp.weightField)
				.append(geometries, temp.geometries).isEquals();
	}

}
