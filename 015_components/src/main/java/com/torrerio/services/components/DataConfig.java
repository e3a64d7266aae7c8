/*
 * Carries two data service flags, both false by default; the edit flag can be read and set, while
 * the query-cache flag can only be read.
 */
package com.torrerio.services.components;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 数据服务配置信息。
 * 包括是否可编辑。<br>
 */
public class DataConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 数据服务是否可编辑，默认为 false，不可编辑。
	 */
	private boolean editable = false;

	/**
	 * 是否关闭查询结果缓存，默认为 false，查询结果缓存。
	 */
	private boolean disableQueryCache = false;

	public DataConfig() {
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isDisableQueryCache() {
		return disableQueryCache;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof DataConfig)) {
			return false;
		}

		DataConfig conf = (DataConfig) obj;
		// Only editable is compared, so two configs that differ just in disableQueryCache are
		// equal and share a hash code.
		return new EqualsBuilder().append(this.editable, conf.editable)
				.isEquals();
	}

	@Override
	public final int hashCode() {
		return new HashCodeBuilder(101, 103).append(this.editable).toHashCode();
	}
}
