/*
 * Settings for a layer in a 3D scene, adding to the map-layer base a 3D type, a data name,
 * altitude and distance visibility limits, and rendering and cache options. The copy constructor
 * and copy() copy the fields one by one. Layer3D replaces the base equals and hashCode outright
 * instead of using the doEquals and doHashCode hooks, and its equals requires an exact class
 * match. hasLocalCache, extendXML and parentLayerName are copied but take no part in equals or
 * hashCode.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 
 * 三维图层设置类。
 */
public class Layer3D extends Layer {

	private static final long serialVersionUID = 9033049114214913058L;

	/**
	 * Message source for the null-argument exception in the copy constructor.
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 三维图层类型。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3D.layer3DType</b></code> 属性值
	 */
	public Layer3DType layer3DType;
	/**
	 * Layer3D数据集Name。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3D.dataName</b></code> 属性值
	 */
	public String dataName;
	/**
	 * 最大可见高度。
	 * 
	 * 对应的REST JSON样式的<code><b>Layer3D.maxVisibleAltitude</b></code>属性值。
	 */
	public double maxVisibleAltitude;
	/**
	 * 最小可见高度。
	 * 
	 * 对应的REST JSON样式的<code><b>Layer3D.minVisibleAltitude</b></code>属性值。
	 */
	public double minVisibleAltitude;
	/**
	 * 可见距离。
	 * 
	 * 对应的REST JSON样式的<code><b>Layer3D.visibleDistance</b></code>属性值。
	 */
	public double visibleDistance;
	/**
	 * 指定图层是否总是渲染。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3D.alwaysRender</b></code> 属性值
	 */
	public boolean alwaysRender;
	/**
	 * 指定图层是否可编辑。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3D.editable</b></code> 属性值
	 */
	public boolean editable;
	/**
	 * 金字塔层数 。
	 * <p>
	 * 默认值：-1。
	 * </p>
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3D.level</b></code> 字段
	 */
	public int level = -1;
	/**
	 * 是否为旧缓存。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3D.oldCache</b></code> 字段
	 */
	public boolean oldCache;

	/**
	 * 数据配置文件的路径。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3D.dataConfigPath</b></code> 字段
	 */
	public String dataConfigPath;

	/**
	 * 缓存密码
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3D.cachePassword</b></code> 字段
	 */
	public String cachePassword;

	/**
	 * 是否使用二维缓存。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3D.useTwoDimenCache</b></code> 字段
	 */
	public boolean useTwoDimenCache;

	/**
	 * 数据集是否是Web数据集
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3D.isWebDatasource</b></code> 字段
	 */
	public boolean isWebDatasource;

	/**
	 * 图层的数据是否有本地缓存（本地缓存图层的提供者为 true，读取器据此不再从源文件生成）。
	 */
	public boolean hasLocalCache;

	/**
	 * 图层的扩展 XML（场景中图层设置的 XML 描述）。
	 */
	public String extendXML;

	/**
	 * 图层所在图层组的名称，多级时以 "/" 连接。
	 */
	public String parentLayerName;

	/**
	 * 默认构造函数。
	 */
	public Layer3D() {

	}

	/**
	 * 以给定的对象实例化一个 <code>Layer3D</code> 类的新实例。
	 * 
	 * @param layer3D 三维图层设置
	 */
	public Layer3D(Layer3D layer3D) {
		// The implicit Layer() call has already run at this point, so visible is true and
		// subLayers is a new empty collection; a null source then raises IllegalArgumentException.
		if (layer3D == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",Layer3D.class.getName()));
		}
		// Fields are copied one at a time rather than through Layer(Layer), so subLayers keeps the
		// empty collection made by Layer() and is not taken from the source. Strings and enums are
		// shared references.
		this.layer3DType = layer3D.layer3DType;
		this.type = layer3D.type;
		this.maxVisibleAltitude = layer3D.maxVisibleAltitude;
		this.minVisibleAltitude = layer3D.minVisibleAltitude;
		this.alwaysRender = layer3D.alwaysRender;
		this.editable = layer3D.editable;
		this.visibleDistance = layer3D.visibleDistance;
		this.visible = layer3D.visible;
		this.queryable = layer3D.queryable;
		this.name = layer3D.name;
		this.dataName = layer3D.dataName;
		this.caption = layer3D.caption;
		this.description = layer3D.description;
		this.level = layer3D.level;
		this.oldCache = layer3D.oldCache;
		this.dataConfigPath = layer3D.dataConfigPath;
		this.cachePassword = layer3D.cachePassword;
		this.useTwoDimenCache = layer3D.useTwoDimenCache;
		this.isWebDatasource = layer3D.isWebDatasource;
		this.hasLocalCache = layer3D.hasLocalCache;
		this.extendXML = layer3D.extendXML;
		this.parentLayerName = layer3D.parentLayerName;
		// bounds is copied through Rectangle2D's copy constructor; a null source bounds leaves
		// this.bounds null.
		if (layer3D.bounds != null) {
			this.bounds = new Rectangle2D(layer3D.bounds);
		}
	}

	/**
	 * 复制当前对象。
	 * 
	 * @return 返回当前对象的复制。
	 */
	@Override
	public Layer3D copy() {
		// Built with the copy constructor, so the result's runtime class is Layer3D.
		return new Layer3D(this);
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
		// With an exact class match, a Layer3D never equals an instance of a subclass such as
		// Layer3DImageFile. It also lets subclasses call this method from their own equals.
		if (obj.getClass() != this.getClass()) {
			return false;
		}
		Layer3D other = (Layer3D) obj;
		// EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN and 0.0 differs
		// from -0.0.
		return new EqualsBuilder().append(this.alwaysRender, other.alwaysRender).append(this.editable, other.editable)
						.append(this.level, other.level).append(this.maxVisibleAltitude, other.maxVisibleAltitude).append(this.minVisibleAltitude, other.minVisibleAltitude)
						.append(this.queryable, other.queryable).append(this.visible, other.visible).append(this.bounds, other.bounds).append(this.caption, other.caption)
						.append(this.dataName, other.dataName).append(this.description, other.description).append(this.visibleDistance, other.visibleDistance)
						.append(this.layer3DType, other.layer3DType).append(this.oldCache, other.oldCache).append(this.dataConfigPath, other.dataConfigPath)
						.append(this.cachePassword, other.cachePassword).append(this.useTwoDimenCache, other.useTwoDimenCache).append(this.isWebDatasource, other.isWebDatasource)
						.append(this.name, other.name).append(this.type, other.type)
						.isEquals();
	}

	/**
	 * 获取此 Layer3D 对象的哈希码值。
	 * 
	 * @return 此对象的哈希码值。
	 */
	@Override
	public int hashCode() {
		// Covers the same fields as equals; the two enums are added below by name. The seeds must
		// stay odd for HashCodeBuilder.
		HashCodeBuilder builder = new HashCodeBuilder(1011, 1013).append(this.alwaysRender).append(this.editable).append(this.level).append(this.maxVisibleAltitude)
						.append(this.minVisibleAltitude).append(this.queryable).append(this.visible).append(this.visibleDistance).append(this.bounds).append(this.caption)
						.append(this.dataName).append(this.description).append(this.name).append(this.oldCache).append(this.dataConfigPath).append(this.cachePassword)
						.append(this.useTwoDimenCache).append(this.isWebDatasource);
		// Hashing the enums by name keeps the value independent of their identity hashes; null
		// enums are skipped.
		if (this.type != null) {
			builder.append(this.type.name());
		}
		if (this.layer3DType != null) {
			builder.append(this.layer3DType.name());
		}
		return builder.toHashCode();
	}
}
