package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 图层类型--Layer3DMap
 * <p>
 * 支持以 Map 服务为底图的三维服务图层设置。
 * </p>
 */
public class Layer3DMap extends Layer3D {

	private static final long serialVersionUID = -3702851153084734077L;

	/**
	 * 缓存的容量。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DMap.cacheCapacity</b></code> 字段
	 */
	public long cacheCapacity;
	/**
	 * 设置内存缓存是否启用。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DMap.cacheEnabled</b></code> 字段
	 */
	public boolean cacheEnabled;
	/**
	 * 缓存是否自动清理。默认值是false。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DMap.cacheAutoCleared</b></code> 字段
	 */
	public boolean cacheAutoCleared;
	/**
	 * 指定当前图层所基于的Map服务地址
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DMap.map</b></code> 字段
	 */
	public String map;

	/**
	 * 默认构造函数。
	 */
	public Layer3DMap() {
		// A new instance is tagged as a map layer.
		this.layer3DType = Layer3DType.MapLayer;
	}

	/**
	 * 以给定的对象实例化一个 <code>Layer3DMap</code> 类的新实例。
	 * 
	 * @param layerOfMap Layer3DMap 图层对象
	 */
	public Layer3DMap(Layer3DMap layerOfMap) {
		super(layerOfMap);
		// The type tag is set to MapLayer again, so a copy is always tagged as a map layer
		// whatever the source held.
		this.layer3DType = Layer3DType.MapLayer;
		this.cacheCapacity = layerOfMap.cacheCapacity;
		this.cacheEnabled = layerOfMap.cacheEnabled;
		this.cacheAutoCleared = layerOfMap.cacheAutoCleared;
		this.map = layerOfMap.map;
	}

	/**
	 * 复制一个新的 <code>Layer3DMap</code> 对象。
	 * 
	 * @return 返回一个本对象的复制。
	 */
	@Override
	public final Layer3DMap copy() {
		return new Layer3DMap(this);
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
		Layer3DMap other = (Layer3DMap) obj;
		// The inherited fields are compared through Layer3D.equals, and cacheCapacity is compared
		// as a long value.
		return new EqualsBuilder().appendSuper(super.equals(other)).append(this.cacheCapacity, other.cacheCapacity).append(this.cacheEnabled, other.cacheEnabled)
						.append(this.cacheAutoCleared, other.cacheAutoCleared).append(this.map, other.map).isEquals();
	}

	/**
	 * 获取此 Layer3DMap 对象的哈希码值。
	 * 
	 * @return 此对象的哈希码值。
	 */
	@Override
	public int hashCode() {
		// Only the map-specific fields are hashed. Equal objects match on these, so their hashes
		// agree.
		return new HashCodeBuilder(1015, 1017).append(this.cacheCapacity).append(this.cacheEnabled).append(this.cacheAutoCleared).append(this.map).toHashCode();
	}
}
