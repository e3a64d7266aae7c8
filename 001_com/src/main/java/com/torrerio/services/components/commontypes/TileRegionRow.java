/*
 * Describes one row of tiles as a row index and a list of closed column ranges. unionTo adds
 * another row's ranges and calls mergeItems, which sorts them and folds overlapping or adjacent
 * ones together; toJTSGeometry turns each range into a rectangle and unions them.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 切片单元行对象，描述了一行切片的情况。
 *
 */
public class TileRegionRow implements Serializable {

	private static final long serialVersionUID = -4485575724511084143L;
	/** 行序号，0开始 */
	public int rowIndex = -1;

	/** 全部切片列 */
	public List<TileRegionRowItem> items = new ArrayList<TileRegionRowItem>();

	/** 构造函数 */
	public TileRegionRow() {
	}

	/** 拷贝构造函数 */
	public TileRegionRow(TileRegionRow row) {
		// Delegates to the list constructor, which copies each range; a null source throws
		// NullPointerException.
		this(row.rowIndex, row.items);
	}

	/**构造函数*/
	public TileRegionRow(int rowIndex, List<TileRegionRowItem> items) {
		this.rowIndex = rowIndex;
		if (items != null) {
			for (TileRegionRowItem item : items) {
				// Only colStart and colEnd are carried into new items; a null item in the list
				// throws NullPointerException here.
				this.items.add(new TileRegionRowItem(item.colStart, item.colEnd));
			}
		} else {
			this.items = null;
		}
	}

	/**构造函数*/
	public TileRegionRow(int rowIndex, TileRegionRowItem... items) {
		this(rowIndex, Arrays.asList(items));
	}

	/**
	 * 得到这一行的 JTSGeometry 形式的范围。
	 */
	public com.vividsolutions.jts.geom.Geometry toJTSGeometry(double tileWidth, double tileHeight,
			Point2D orgin) {
		// A row with no ranges, or with the default rowIndex of -1, yields null rather than
		// geometry.
		if (items == null || items.size() == 0 || rowIndex < 0) {
			return null;
		}
		com.vividsolutions.jts.geom.Geometry[] geos = new com.vividsolutions.jts.geom.Geometry[items.size()];
		for (int i = 0; i < items.size(); i++) {
			TileRegionRowItem item = items.get(i);
			if (item == null) {
				continue;
			}
			// A null item leaves a null slot at its index in the array passed to union.
			geos[i] = item.toJTSGeometry(tileWidth, tileHeight, orgin, this.rowIndex);
		}
		return JTSGeometris.union(geos);
	}

	/**
	 * 把这一行和提供的行做合并。
	 */
	public TileRegionRow unionTo(TileRegionRow anotherRow) {
		if (anotherRow == null || anotherRow.items == null) {
			return this;
		}
		// The other row's item objects are added as they are, not copied, and merging widens items
		// in place, so ranges still held by anotherRow can change.
		this.items.addAll(anotherRow.items);
		this.items = mergeItems(this.items);
		return this;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		return preEqual(obj) && equalTo(obj);
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCode = new HashCodeBuilder(201315, 201317);
		hashCode.append(rowIndex);
		hashCode.append(items);
		return hashCode.toHashCode();
	}

	private boolean preEqual(Object obj) {
		if (TileRegionRow.class.getSuperclass().equals(Object.class)) {
			return true;
		}
		return super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		if (!(obj instanceof TileRegionRow)) {
			return false;
		}
		TileRegionRow castObj = (TileRegionRow) obj;
		EqualsBuilder equals = new EqualsBuilder();
		equals.append(this.rowIndex, castObj.rowIndex);
		equals.append(this.items, castObj.items);
		return equals.isEquals();
	}

	// 排序后把相交或相邻的列区间合并
	List<TileRegionRowItem> mergeItems(List<TileRegionRowItem> items) {
		// Sorts the caller's list in place by colStart, then colEnd; a null item makes compareTo
		// throw.
		Collections.sort(items);
		int itemCount = items.size();
		if (itemCount <= 1) {
			return items;
		}
		List<TileRegionRowItem> results = new ArrayList<TileRegionRowItem>();
		TileRegionRowItem lastItem = null;
		for (int i = 0; i < itemCount; i++) {
			TileRegionRowItem item = items.get(i);
			if (lastItem == null) {
				results.add(item);
				lastItem = item;
				continue;
			}
			// Example: sorted [0,2], [3,5], [7,8]; [0,2] and [3,5] touch, so the first widens to
			// [0,5]; [7,8] starts two columns past 5, so it stays separate, giving [0,5], [7,8].
			if (lastItem.isMixed(item)) {
				lastItem.unionTo(item);
			} else {
				results.add(item);
				lastItem = item;
			}
		}
		return results;
	}
}
