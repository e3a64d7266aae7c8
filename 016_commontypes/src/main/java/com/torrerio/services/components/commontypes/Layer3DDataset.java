package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 三维数据集图层参数设置。
 */
public class Layer3DDataset extends Layer3D {

	private static final long serialVersionUID = -7157921977929787506L;

	/**
	 * 过滤显示的条件参数。
	 * <p>
	 * 用于过滤显示数据。
	 * </p>
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DDataset.displayFilter</b></code> 字段。
	 */
	public QueryParameter displayFilter;
	/**
	 * 表示数据集专题图。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DDataset.theme</b></code> 字段。
	 */
	public Theme3D theme;
	/**
	 * 三维数据集图层设置。
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DDataset.layer3DSetting</b></code> 字段。
	 */
	public Layer3DSetting layer3DSetting;

	/**
	 * 数据集信息。
	 * 
	 * 对应的REST JSON样式的<code><b>Layer3DDataset.dataset</b></code> 字段。
	 */
	public DatasetInfo dataset;

	/**
	 * 预瓦片路径
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DDataset.preCachePath</b></code> 字段
	 */
	public String preCachePath;

	/**
	 * 默认构造函数。
	 */
	public Layer3DDataset() {

	}

	/**
	 * 以给定的对象实例化一个 <code>Layer3DDataset</code> 类的新实例。
	 * 
	 * @param layer3DDataset 给定的layer3DDataset
	 */
	public Layer3DDataset(Layer3DDataset layer3DDataset) {
		// A null source is rejected inside the super constructor, before any field of it is read
		// below.
		super(layer3DDataset);
		if (layer3DDataset.displayFilter != null) {
			this.displayFilter = new QueryParameter(layer3DDataset.displayFilter);
		}
		if (layer3DDataset.layer3DSetting != null) {
			// The setting and the theme are copied through their own copy() methods, so the
			// concrete subtype is kept. Null members stay null.
			this.layer3DSetting = layer3DDataset.layer3DSetting.copy();
		}
		if (layer3DDataset.theme != null) {
			this.theme = layer3DDataset.theme.copy();
		}
		// The dataset is copied, not shared. Null stays null.
		this.dataset = layer3DDataset.dataset == null ? null : layer3DDataset.dataset.copy();
		this.preCachePath = layer3DDataset.preCachePath;
	}

	/**
	 * 复制一个新的 <code>Layer3DDataset</code> 对象。
	 * 
	 * @return 返回一个本对象的复制。
	 */
	@Override
	public final Layer3DDataset copy() {
		// copy() is final, so it always returns exactly a Layer3DDataset.
		return new Layer3DDataset(this);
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
		Layer3DDataset other = (Layer3DDataset) obj;

		// The inherited fields are checked first through Layer3D.equals, which also enforces the
		// exact class match.
		return new EqualsBuilder().appendSuper(super.equals(other)).append(this.displayFilter, other.displayFilter)
				.append(this.theme, other.theme).append(this.layer3DSetting, other.layer3DSetting).append(this.dataset, other.dataset)
				.append(this.preCachePath, other.preCachePath).isEquals();
	}

	/**
	 * 获取此 Layer3DDataset 对象的哈希码值。
	 * 
	 * @return 此对象的哈希码值。
	 */
	@Override
	public int hashCode() {
		// Only this class's fields are hashed. Objects that differ only in inherited fields can
		// still collide, but equal objects still hash equally.
		return new HashCodeBuilder(1013, 1015).append(this.displayFilter).append(this.theme).append(this.layer3DSetting).append(this.dataset)
				.append(this.preCachePath).toHashCode();
	}
}
