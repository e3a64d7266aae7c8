/*
 * Records where one data item went during an export: the running export id, the target path, the
 * data size and the master-side id. Equality and hash code use the same five fields, so two
 * records that match on all of them act the same as set members or map keys. toString prints every
 * field by reflection.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.spi.DataPathItem;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * 用于记录一次导出过程中，某 DataPathItem 被导出到子节点上的路径
 */
public class ExportedDataPathItem implements Serializable {

	private static final long serialVersionUID = 1424689132759800157L;
	/**
	 * 导出的数据项
	 */
	public DataPathItem item;
	/**
	 * 正在运行的导出任务 id
	 */
	public String exportingId;
	/**
	 * 导出的目标路径
	 */
	public String dataPath;
	/**
	 * 数据大小
	 */
	public long dataSize;
	/**
	 * 主节点的 id
	 */
	public String masterSideId;

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ExportedDataPathItem)) {
			return false;
		}
		final EqualsBuilder builder = new EqualsBuilder();
		ExportedDataPathItem other = (ExportedDataPathItem) obj;
		builder.append(this.item, other.item).append(this.exportingId,
				other.exportingId).append(this.masterSideId, other.masterSideId).
				append(this.dataPath, other.dataPath).append(this.dataSize, other.dataSize);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires odd seeds, and the appended fields are exactly those equals
		// compares, so equal records get equal hashes.
		HashCodeBuilder builder = new HashCodeBuilder(1506051521, 1506051523);
		builder.append(this.item).append(this.exportingId).append(this.masterSideId).
				append(this.dataPath).append(this.dataSize);
		return builder.toHashCode();
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}
