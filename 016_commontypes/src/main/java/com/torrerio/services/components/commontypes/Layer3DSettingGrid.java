/*
 * Display settings for a grid dataset layer in 3D: a transparent colour and its tolerance, a
 * colour table, and a special value with its own colour and transparency flag. Both constructors
 * set the dataset type to GRID, and copy() goes through the copy constructor. equals requires an
 * exact class match and compares every field, including the dataset type.
 */
package com.torrerio.services.components.commontypes;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 三维栅格数据集图层参数设置。
 */
public class Layer3DSettingGrid extends Layer3DSetting {

	/**
	 * 透明色,将栅格数据集中指定的颜色转换成透明色。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DSettingGrid.transparentColor</b></code> 字段
	 */
	public Color transparentColor;
	/**
	 * 是否将栅格数据集中的无数据区域的值设为透明色。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DSettingGrid.transparent</b></code> 字段
	 */
	public boolean transparent;
	/**
	 * transparentColor属性的容限。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DSettingGrid.transparentColorTolerance</b></code> 字段
	 */
	public int transparentColorTolerance;
	/**
	 * 栅格数据集的颜色表。
	 */
	public List<java.awt.Color> colorTable;
	/**
	 * 生成栅格图像时，需使用的特殊值。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DSettingGrid.specialValue</b></code> 字段
	 */
	public double specialValue;
	/**
	 * 生成栅格图像时，设置特殊值使用的颜色。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DSettingGrid.specialValueColor</b></code> 字段
	 */
	public Color specialValueColor;
	/**
	 * 是否将生成栅格图像时的特殊值设为透明色
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DSettingGrid.specialValueTransparent</b></code> 字段
	 */
	public boolean specialValueTransparent;

	/**
	 * 默认构造函数。
	 */
	public Layer3DSettingGrid() {
		super();
		this.layer3DDatasetType = Layer3DDatasetType.GRID;
	}

	/**
	 * 以给定的对象实例化一个 <code>Layer3DSettingGrid</code> 类的新实例。
	 * 
	 * @param layer3DSettingGrid 给定的layer3DSettingGrid
	 */
	public Layer3DSettingGrid(Layer3DSettingGrid layer3DSettingGrid) {
		super();
		// The source is passed to CommonUtil.checkArgument, with "layer3DSetting" as the name,
		// before any of its fields are read.
		CommonUtil.checkArgument(layer3DSettingGrid, "layer3DSetting");
		// Set to GRID whatever the source held, so every copy is tagged GRID.
		this.layer3DDatasetType = Layer3DDatasetType.GRID;
		this.transparent = layer3DSettingGrid.transparent;
		// The colours and colorTable are assigned by reference, so the copy and its source share
		// those objects, and a change to the list shows in both.
		this.transparentColor = layer3DSettingGrid.transparentColor;
		this.transparentColorTolerance = layer3DSettingGrid.transparentColorTolerance;
		this.colorTable = layer3DSettingGrid.colorTable;
		this.specialValue = layer3DSettingGrid.specialValue;
		this.specialValueColor = layer3DSettingGrid.specialValueColor;
		this.specialValueTransparent = layer3DSettingGrid.specialValueTransparent;
	}

	/**
	 * 复制一个新的 <code>Layer3DSettingGrid</code> 对象。
	 * 
	 * @return 返回一个本对象的复制。
	 */
	@Override
	public Layer3DSettingGrid copy() {
		return new Layer3DSettingGrid(this);
	}

	/**
	 * 比较两个对象是否相同。判断是否为同一实例和对象的类型是否相同，然后再判断其属性。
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
		Layer3DSettingGrid other = (Layer3DSettingGrid) obj;
		// colorTable is compared with List.equals, so two tables match when they hold equal
		// colours in the same order. specialValue is compared by its double bit pattern.
		return new EqualsBuilder().append(this.transparent, other.transparent).append(this.transparentColor, other.transparentColor)
						.append(this.transparentColorTolerance, other.transparentColorTolerance).append(this.layer3DDatasetType, other.layer3DDatasetType)
						.append(this.colorTable, other.colorTable).append(this.specialValue, other.specialValue).append(this.specialValueColor, other.specialValueColor)
						.append(this.specialValueTransparent, other.specialValueTransparent).isEquals();
	}

	/**
	 * 获取此 Layer3DSettingGrid 对象的哈希码值。
	 * 
	 * @return 此对象的哈希码值。
	 */
	@Override
	public int hashCode() {
		// HashCodeBuilder needs both seeds to be odd. The list is hashed through its own hashCode.
		HashCodeBuilder builder = new HashCodeBuilder(1017, 1019).append(this.transparent).append(this.transparentColor).append(this.transparentColorTolerance)
						.append(this.colorTable).append(this.specialValue).append(this.specialValueColor).append(this.specialValueTransparent);
		if (this.layer3DDatasetType != null) {
			// The enum is appended as an object, so this part uses the enum's identity hash, which
			// can differ between JVM runs; compare hash values only within one process.
			builder.append(this.layer3DDatasetType);
		}
		return builder.toHashCode();
	}

}
