/*
 * Abstract base for map layers, holding the name, caption, description, visibility, queryability,
 * bounds, type and nested sub-layers that every layer kind shares. Subclasses supply copy() and
 * can extend equality and hashing through the doEquals and doHashCode hooks, which equals and
 * hashCode call after handling the base fields. The copy constructor rebuilds bounds and
 * sub-layers so that a copy does not share them with its source.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 地图图层的基类，包含了所有图层共有的属性。
 */
public abstract class Layer implements Serializable {

	private static final long serialVersionUID = 163781917632912379L;

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 图层的名称。
	 * 
	 * 对应的REST JSON样式的<code><b>Layer.name</b></code>属性值。
	 */
	public String name;
	/**
	 * 控制 Layer 的标题。
	 * 
	 * 对应的REST JSON样式的<code><b>Layer.caption</b></code>属性值。
	 */
	public String caption;
	/**
	 * 控制Layer的说明，不常用。
	 * 
	 * 对应的REST JSON样式的<code><b>Layer.description</b></code>属性值。
	 */
	public String description;
	/**
	 * 控制Layer是否被绘制，默认为 true。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer.visible</b></code>属性值。
	 */
	public boolean visible;
	/**
	 * 设置图层是否可查询。
	 * 
	 * 对应的REST JSON样式的<code><b>Layer.queryable</b></code>属性值。
	 */
	public boolean queryable;
	/**
	 * 子图层集合。
	 * <p>
	 * 对应的REST JSON样式的 <code><b>Layer.subLayers</b></code> 字段
	 * </p>
	 */
	public LayerCollection subLayers;
	/**
	 * Layer的范围。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer.bounds</b></code> 字段
	 */
	public Rectangle2D bounds;
	/**
	 * 指定的图层类型。
	 * 
	 * 对应的REST JSON样式的<code><b>Layer.type</b></code>属性值。
	 */
	public LayerType type;

	/**
	 * 构造函数。
	 */
	public Layer() {

		// New layers are drawn by default and start with an empty, non-null sub-layer collection;
		// queryable keeps Java's default of false.
		this.visible = true;
		this.subLayers = new LayerCollection();
	}

	/**
	 * 以给定的对象实例化一个 <code>Layer</code> 类的新实例。
	 * 
	 * @param layer 图层基类
	 */
	public Layer(Layer layer) {
		if (layer == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", Layer.class.getName()));
		}
		// bounds and subLayers are rebuilt through their copy constructors, while the strings and
		// the enum type are shared references; null values stay null.
		if (layer.bounds == null) {
			this.bounds = null;
		} else {
			this.bounds = new Rectangle2D(layer.bounds);
		}
		this.caption = layer.caption;
		this.description = layer.description;
		this.type = layer.type;
		this.name = layer.name;
		this.queryable = layer.queryable;
		if (layer.subLayers == null) {
			this.subLayers = null;
		} else {
			this.subLayers = new LayerCollection(layer.subLayers);
		}
		this.visible = layer.visible;
	}

	/**
	 * 获取此 Layer 对象的哈希码值。
	 * 
	 * @return 此对象的哈希码值。
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(47, 49).append(this.name).append(this.caption).append(this.description).append(this.visible)
						.append(this.queryable).append(this.subLayers).append(this.bounds);
		// The type is hashed by its name, which gives a stable String hash; it is skipped when
		// null.
		if (this.type != null) {
			builder.append(this.type.name());
		}
		// The subclass hook's value is folded in last; the base implementation contributes 0.
		builder.appendSuper(doHashCode());
		return builder.toHashCode();
	}

	/**
	 * Override this together with doEquals, so that layers that compare equal also hash alike.
	 */
	protected int doHashCode() {
		return 0;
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
		if (!(obj instanceof Layer)) {
			return false;
		}
		Layer other = (Layer) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.name, other.name).append(this.caption, other.caption).append(this.description, other.description).append(this.visible, other.visible)
						.append(this.queryable, other.queryable).append(this.subLayers, other.subLayers).append(this.bounds, other.bounds).append(this.type, other.type);
		// Returns early, so doEquals only runs when all the base fields already match.
		if (!builder.isEquals()) {
			return false;
		}
		return builder
						.appendSuper(doEquals(other))
						.isEquals();
	}

	/**
	 * Hook for subclasses to compare their own fields; when it is called, other is known to match
	 * on every base field.
	 */
	protected boolean doEquals(Layer other) {
		return true;
	}

	/**
	 * 返回Layer的字符串浅表示内容。
	 * 
	 * @return 返回Layer的字符串浅表示内容
	 */
	@Override
	public String toString() {
		// Reflection lists the values of all fields, including those declared in subclasses;
		// nested objects appear through their own toString.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	/**
	 * 复制当前对象，由子类实现。
	 * 
	 * @return 返回当前对象的复制。
	 */
	public abstract Layer copy();
}
