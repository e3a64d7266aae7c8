/*
 * Records how far a tile export has got at one scale: the inherited scale state plus the index of
 * the next tile to export. Both constructors pass the inherited part to the
 * TilesetExportScaleState constructor. Equality and hashing combine the superclass result with
 * nextIndex, so two states match only when the inherited state and the next index both match.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 切片导出过程中单个比例尺的进度状态信息。
 * <p>
 * 该信息记录了当前比例尺下要导出的下一个切片索引。
 * </p>
 */
public class ExporttingScaleState extends TilesetExportScaleState {
	private static final long serialVersionUID = -932817658831416679L;

	/**
	 * 下一个导出切片的索引。
	 */
	public TileIndex nextIndex;

	/**
	 * 默认构造函数
	 */
	public ExporttingScaleState() {
	}

	/**
	 * 复制构造函数
	 *
	 * @param exporttingScaleState {@link ExporttingScaleState}
	 */
	public ExporttingScaleState(ExporttingScaleState exporttingScaleState) {
		super(exporttingScaleState);
		// A null index stays null; otherwise the copy gets its own TileIndex, built through the
		// TileIndex copy constructor.
		this.nextIndex = exporttingScaleState.nextIndex == null ? null : new TileIndex(exporttingScaleState.nextIndex);
	}

	/**
	 * 初始化的构造函数
	 *
	 * @param exportScaleState {@link TilesetExportScaleState}
	 * @param tileIndex 下一个导出切片的索引
	 */
	public ExporttingScaleState(TilesetExportScaleState exportScaleState, TileIndex tileIndex) {
		super(exportScaleState);
		// Unlike the copy constructor, this stores the given index as is, so the caller and this
		// state share one TileIndex.
		this.nextIndex = tileIndex;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || this.preEqual(obj) && this.equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The superclass here is not Object, so super.equals(obj) always runs and must pass before
		// nextIndex is compared.
		return ExporttingScaleState.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object objToEqual) {
		Object obj = null;
		if (!(objToEqual instanceof ExporttingScaleState)) {
			return false;
		}
		ExporttingScaleState exportting = (ExporttingScaleState) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.nextIndex, exportting.nextIndex);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(120000021, 120000023);
		builder.appendSuper(super.hashCode());
		builder.append(this.nextIndex);
		return builder.toHashCode();
	}
}
