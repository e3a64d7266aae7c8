package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 专题图层。专题图层允许指定 UGC 数据集作为不同类型{@linkplain #ugcLayerType}的输入源，例如{@link UGCVectorLayer}、
 * {@link UGCGridLayer}、{@link UGCImageLayer}等，进行不同类型专题图制图， 同时，可进一步设定专题图的专题图类型及专题图设置。
 * </p>
 * 
 */

public class UGCLayer extends UGCMapLayer {

	/** 序列化版本号。 */
	private static final long serialVersionUID = -1022823973368618935L;
	/** UGC 图层类型。 */
	public UGCLayerType ugcLayerType;

	/**
	 * 数据集信息。
	 * <p>
	 * 设置专题图层{@link UGCLayerType}对应的数据集。
	 */
	public DatasetInfo datasetInfo;

	/**
	 * 通过 SQL 表达式设置字段查询过滤条件。
	 */
	public String displayFilter;
	/** 设置字段查询排序条件。 */
	public String displayOrderBy;
	/** 标记字段。标签专题图中使用。标签专题图以标记字段的值作为要素的标签，标签内容可以设置前后缀。 */
	public String representationField;
	/**
	 * 连接操作的设置信息。连接操作的具体信息可设置为{@link JoinItem}对应信息。
	 * 
	 * @see JoinItem
	 */
	public JoinItem[] joinItems;
	/** 字段属性过滤条件。 */
	public FieldValuesDisplayFilter fieldValuesDisplayFilter;

	/**
	 * A new layer starts with a DatasetVectorInfo rather than null, and its type is LayerType.UGC.
	 * ugcLayerType is left for subclasses to set.
	 */
	public UGCLayer() {
		this.datasetInfo = new DatasetVectorInfo();
		this.type = LayerType.UGC;
	}

	/**
	 * <p>
	 * 克隆 <code>UGCLayer</code>。
	 * 
	 * @param ugcLayer
	 *            要克隆的对象。
	 * 
	 * @throws NullPointerException
	 *             ugcLayer 为 null。
	 */
	public UGCLayer(UGCLayer ugcLayer) {
		// The UGCMapLayer state is copied first.
		super(ugcLayer);
		if (ugcLayer.datasetInfo == null) {
			this.datasetInfo = null;
		} else {
			// The dataset info is copied through its own copy(), which keeps the actual subclass
			// of the source.
			this.datasetInfo = ugcLayer.datasetInfo.copy();
		}
		this.displayFilter = ugcLayer.displayFilter;
		this.displayOrderBy = ugcLayer.displayOrderBy;
		if (ugcLayer.joinItems == null) {
			this.joinItems = null;
		} else {
			// The new array has the same length as the source. A null slot stays null, and every
			// other JoinItem is copied.
			this.joinItems = new JoinItem[ugcLayer.joinItems.length];
			for (int i = 0; i < this.joinItems.length; i++) {
				if (ugcLayer.joinItems[i] != null) {
					this.joinItems[i] = new JoinItem(ugcLayer.joinItems[i]);
				}
			}
		}
		this.representationField = ugcLayer.representationField;
		this.ugcLayerType = ugcLayer.ugcLayerType;
		// When the source has no filter, this field is left at its default of null.
		if(ugcLayer.fieldValuesDisplayFilter != null) {
			this.fieldValuesDisplayFilter = new FieldValuesDisplayFilter(ugcLayer.fieldValuesDisplayFilter);
		}
	}

	/**
	 * 创建一个和源 <code>UGCLayer</code> 一样的实例和与之相等的实例。
	 * 
	 * @return 实例对象的拷贝。
	 */
	@Override
	public Layer copy() {
		return new UGCLayer(this);
	}

	/**
	 * 获取当前 {@code UGCLayer} 哈希值。
	 * <p>
	 * 返回的哈希值一般用来构建以该类型作为键值对中键的哈希表。 如果两个对象相等，这两个对象的哈希值也应该相等。
	 * 
	 * @return 当前 {@code UGCLayer} 的哈希值。
	 * @see #hashCode()
	 */
	@Override
	public int hashCode() {
		// The seeds 245 and 247 are both odd, as HashCodeBuilder requires. joinItems is hashed by
		// its contents.
		HashCodeBuilder builder = new HashCodeBuilder(245, 247).append(super.hashCode())
				.append(this.displayFilter).append(this.displayOrderBy).append(this.representationField)
				.append(this.datasetInfo).append(this.joinItems).append(this.fieldValuesDisplayFilter);
		// ugcLayerType is hashed by name so the hash is the same in every run. It is skipped when
		// the value is null.
		if (ugcLayerType != null) {
			builder.append(this.ugcLayerType.name());
		}

		return builder.toHashCode();
	}

	/**
	 * 判定对象与当前的 {@code UGCLayer} 是否相等。
	 * <p>
	 * 如果对象是 {@code UGCLayer}，并且与当前 {@code UGCLayer} 的属性相同则返回{@code true}。
	 * 
	 * @param obj
	 *            要比较的对象。
	 * @return 如果对象与当前的 {@code UGCLayer} 一致则返回{@code true}，否则返回 {@code false}。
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
		// instanceof accepts subclasses, so a UGCLayer can equal a subclass instance with the same
		// base fields. The subclass's own equals may disagree.
		if (!(obj instanceof UGCLayer)) {
			return false;
		}
		UGCLayer temp = (UGCLayer) obj;
		// joinItems is compared by order and element, and a null array differs from an empty one.
		return new org.apache.commons.lang3.builder.EqualsBuilder().appendSuper(super.equals(obj))
				.append(this.ugcLayerType, temp.ugcLayerType).append(this.displayFilter, temp.displayFilter)
				.append(this.displayOrderBy, temp.displayOrderBy)
				.append(this.representationField, temp.representationField).append(this.datasetInfo, temp.datasetInfo)
				.append(this.joinItems, temp.joinItems)
				.append(this.fieldValuesDisplayFilter, temp.fieldValuesDisplayFilter)
				.isEquals();
	}

}
