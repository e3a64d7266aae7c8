/*
 * Filters a layer's features by one field name and a set of long values, with a display mode for
 * how to apply them. The copy constructor and copy() both give a new filter with its own values
 * array. Equals and hashCode cover the same three fields, and the array is compared by content.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 字段值展示过滤器。此类可以用来过滤图层要素的字段值。
 * 可以通过字段的名称和值进行过滤。值可以是多个。
 */
public class FieldValuesDisplayFilter implements Serializable {
	private static final long serialVersionUID = 8722242860855050499L;

	/**
	 * 需要过滤的字段名。
	 */
	public String fieldName = "";
	/**
	 * fieldName 字段对应的过滤取值。
	 */
	public long[] values;
	/**
	 * 过滤的方式。
	 */
	public FieldValuesDisplayMode fieldValuesDisplayMode;

	/**
	 * 默认构造函数
	 */
	public FieldValuesDisplayFilter() {
	}

	/**
	 * 复制构造函数
	 *
	 * @param filter 需要进行复制的 {@link FieldValuesDisplayFilter}
	 */
	public FieldValuesDisplayFilter(FieldValuesDisplayFilter filter) {
		if (null == filter) {
			// The message is fixed English text, not taken from a resource.
			throw new IllegalArgumentException("Copy constructor argument cannot be null!");
		}
		this.fieldName = filter.fieldName;
		if (filter.values != null) {
			// clone() gives the copy its own array, so changing one filter's values leaves the
			// other unchanged; a null array stays null.
			this.values = filter.values.clone();
		}
		this.fieldValuesDisplayMode = filter.fieldValuesDisplayMode;
	}

	/**
	 * 创建一个{@link FieldValuesDisplayFilter}的副本。
	 *
	 * @return 生成的 {@link FieldValuesDisplayFilter}
	 */
	public FieldValuesDisplayFilter copy() {
		// Delegates to the copy constructor, so the values array is duplicated in the same way.
		return new FieldValuesDisplayFilter(this);
	}

	/**
	 * 重写hashCode方法。
	 *
	 * @return hashCode
	 */
	@Override
	public int hashCode() {
		// Uses HashCodeBuilder's default seeds. The values array is hashed by its elements, in
		// line with equals.
		return new HashCodeBuilder().append(this.fieldName).append(this.values).append(this.fieldValuesDisplayMode).toHashCode();
	}

	/**
	 * 重写equals方法。
	 *
	 * @param obj 需要进行比较的对象
	 * @return 是否相等
	 */
	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof FieldValuesDisplayFilter)) {
			return false;
		}
		FieldValuesDisplayFilter filter = (FieldValuesDisplayFilter) obj;
		// The values arrays are compared element by element, so two filters with separately built
		// arrays holding the same numbers match.
		return new EqualsBuilder().append(this.fieldName, filter.fieldName).append(this.values, filter.values)
				.append(this.fieldValuesDisplayMode, filter.fieldValuesDisplayMode).isEquals();
	}
	
}
