/*
 * Extends the state of a scale level being exported with the index of the next tile to export.
 * equals and hashCode add nextIndex on top of the superclass's own comparison and hash.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 瓦片集导出进行中的比例尺级别异步任务状态，以提供管理和汇报其状态。
 *
 */
public class ExporttingScaleState extends TilesetExportScaleState {
	//下一个待导出的瓦片索引。
	public TileIndex nextIndex;

	public ExporttingScaleState() {
		super();
	}

	public ExporttingScaleState(ExporttingScaleState copy) {
		super(copy);
		// The copy gets a new TileIndex object built from the source's index instead of sharing
		// it; a null index stays null.
		this.nextIndex = copy.nextIndex == null ? null : new TileIndex(
				copy.nextIndex);
	}

	public ExporttingScaleState(TilesetExportScaleState copy, TileIndex nextIndex) {
		super(copy);
		// Here the given TileIndex is stored as it is, so the caller and this state share the same
		// object.
		this.nextIndex = nextIndex;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		return this.equalsSuper(obj) && this.equalsFields(obj);
	}

	private boolean equalsSuper(final Object obj) {
		// The superclass is TilesetExportScaleState, not Object, so super.equals is always
		// consulted before nextIndex is compared.
		return ExporttingScaleState.class.getSuperclass().equals(Object.class)
				|| super.equals(obj);
	}

	private boolean equalsFields(final Object obj) {
		ExporttingScaleState other = null;
		if (obj instanceof ExporttingScaleState) {
			other = (ExporttingScaleState) obj;
		} else {
			return false;
		}
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(nextIndex, other.nextIndex);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// The superclass hash is folded in, matching the superclass check in equals.
		HashCodeBuilder builder = new HashCodeBuilder(120000021, 120000023);
		builder.appendSuper(super.hashCode());
		builder.append(nextIndex);
		return builder.toHashCode();
	}

}
