/*
 * Holds the changes to apply to a tile job's cache: flags to mark all caches as wrong or as
 * correct, and arrays of blank, excluded and included regions. The copy constructor builds new
 * arrays and copies each element through its own copy constructor, so the copy shares no region
 * objects with the source. equals and hashCode go through commons-lang's builders, which compare
 * arrays element by element, so two separately built contents with matching regions are equal.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TileJobUpdateContent {
	/**
	 * <p>
	 * 是否将该切片集所有缓存标记为错误缓存。
	 * </p>
	 */
	public boolean markAll;
	/**
	 * <p>
	 * 是否将该切片集所有缓存标记为正确缓存。
	 * </p>
	 */
	public boolean markAllCorrect;

	/**
	 * <p>
	 * 需要视为空白切片的地理范围。
	 * </p>
	 */
	public BlankRegion[] blankRegions;

	/**
	 * <p>
	 * 要排除部分的几何对象。
	 * </p>
	 */
	public Geometry[] excludedRegions;

	/**
	 * <p>
	 * 要包含部分的几何对象。
	 * </p>
	 */
	public Geometry[] includedRegions;

	public TileJobUpdateContent() {
	}

	/**
	 * <p>
	 * 拷贝指定的 TileJobUpdateContent 对象作为部分成员的初始值来实例化的 TileJobUpdateContent 对象。
	 * </p>
	 * 
	 * @param tileJobUpdateContent TileJobUpdateContent 的一个实例。
	 */
	public TileJobUpdateContent(TileJobUpdateContent tileJobUpdateContent) {
		// A null source is not allowed; this throws IllegalArgumentException with no message.
		if (tileJobUpdateContent == null) {
			throw new IllegalArgumentException();
		}
		this.markAll = tileJobUpdateContent.markAll;
		this.markAllCorrect = tileJobUpdateContent.markAllCorrect;
		if (tileJobUpdateContent.blankRegions != null) {
			this.blankRegions = new BlankRegion[tileJobUpdateContent.blankRegions.length];
			for (int i = 0; i < this.blankRegions.length; i++) {
				// A null element stays null in the copy at the same index, so the copy keeps the
				// source's length and positions.
				if (tileJobUpdateContent.blankRegions[i] != null) {
					this.blankRegions[i] = new BlankRegion(tileJobUpdateContent.blankRegions[i]);
				}
			}
		}
		if (tileJobUpdateContent.excludedRegions != null) {
			this.excludedRegions = new Geometry[tileJobUpdateContent.excludedRegions.length];
			for (int i = 0; i < this.excludedRegions.length; i++) {
				if (tileJobUpdateContent.excludedRegions[i] != null) {
					this.excludedRegions[i] = new Geometry(tileJobUpdateContent.excludedRegions[i]);
				}
			}
		}
		if (tileJobUpdateContent.includedRegions != null) {
			this.includedRegions = new Geometry[tileJobUpdateContent.includedRegions.length];
			for (int i = 0; i < this.includedRegions.length; i++) {
				if (tileJobUpdateContent.includedRegions[i] != null) {
					this.includedRegions[i] = new Geometry(tileJobUpdateContent.includedRegions[i]);
				}
			}
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		return preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The superclass is Object, so this returns true and equalTo decides alone.
		if (TileJobUpdateContent.class.getSuperclass().equals(Object.class)) {
			return true;
		}
		return super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		if (!(obj instanceof TileJobUpdateContent)) {
			return false;
		}
		TileJobUpdateContent castObj = (TileJobUpdateContent) obj;
		EqualsBuilder equals = new EqualsBuilder();
		equals.append(markAll, castObj.markAll);
		equals.append(markAllCorrect, castObj.markAllCorrect);
		// A null array equals only another null array; arrays of the same length with equal
		// elements at each index are equal whatever their identity.
		equals.append(blankRegions, castObj.blankRegions);
		equals.append(excludedRegions, castObj.excludedRegions);
		equals.append(includedRegions, castObj.includedRegions);
		return equals.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCode = new HashCodeBuilder(201315, 201317);
		hashCode.append(markAll);
		hashCode.append(markAllCorrect);
		hashCode.append(blankRegions);
		hashCode.append(excludedRegions);
		hashCode.append(includedRegions);
		return hashCode.toHashCode();
	}

}
