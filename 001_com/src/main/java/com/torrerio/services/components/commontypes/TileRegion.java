/*
 * Describes the tiles a map covers on a grid: the top-left origin, the tile width and height in
 * map units, row and column counts, a sampling setting, and a list of rows, each holding ranges of
 * columns. The grid fields, but not rows or completed, feed compatibilityHash, which both
 * isCompatible and compareTo use, so regions on the same grid count as compatible and can be
 * merged with unionTo. toJTSGeometry asks each row for its shape and unions the results.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 地图覆盖范围对象。该类实现了 {@link Comparable}接口。
 *
 */
public class TileRegion implements Serializable, Comparable<TileRegion> {
	private static final long serialVersionUID = -6518254222342603059L;
	/**
	 * 地图范围配置
	 */
	public TileRegionSetting setting;

	/**
	 * 缓存切片数据原点（左上角点）
	 */
	public Point2D leftTopPoint;

	/** 切片的宽，以地图单位为基准。 */
	public double tileWidth;
	/** 切片的高，以地图单位为基准。 */
	public double tileHeight;

	/** 共有多少行 */
	public int rowCount;

	/** 共有多少列 */
	public int colCount;

	/**
	 * 地图覆盖范围是否完整。
	 */
	public boolean completed = false;

	/** 所有切片 */
	public List<TileRegionRow> rows = new ArrayList<TileRegionRow>();

	/** 构造函数 */
	public TileRegion() {
	}

	/** 拷贝构造函数 */
	public TileRegion(TileRegion region) {
		// Copies through the main constructor, so the setting, origin and each row become new
		// objects; a null source throws NullPointerException here.
		this(region.setting, region.leftTopPoint, region.tileWidth, region.tileHeight, region.rowCount, region.colCount,
				region.completed, region.rows);
	}

	/** 构造函数 */
	public TileRegion(TileRegionSetting setting, Point2D tileOrigon, double tileWidth, double tileHeight, int rowCount,
			int colCount, boolean completed, List<TileRegionRow> rows) {
		if (setting != null) {
			this.setting = new TileRegionSetting(setting);
		}
		if (tileOrigon != null) {
			this.leftTopPoint = new Point2D(tileOrigon.x, tileOrigon.y);
		}
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.rowCount = rowCount;
		this.colCount = colCount;
		this.completed = completed;
		// rows starts as an empty list from its initializer; a null argument sets it to null,
		// otherwise each non-null row is added as a copy, so null rows are dropped.
		if (rows == null) {
			this.rows = null;
		} else {
			for (TileRegionRow row : rows) {
				if (row == null) {
					continue;
				}
				this.rows.add(new TileRegionRow(row));
			}
		}
	}

	/** 构造函数 */
	public TileRegion(TileRegionSetting setting, Point2D tileOrigon, double tileWidth, double tileHeight, int rowCount,
			int colCount, boolean completed, TileRegionRow... rows) {
		// Arrays.asList only wraps the given array; the main constructor then copies each row out
		// of it.
		this(setting, tileOrigon, tileWidth, tileHeight, rowCount, colCount, completed, Arrays.asList(rows));
	}

	@Override
	public int compareTo(TileRegion o) {
		// Any region ranks above null. Ordering follows the hash values rather than the geometry,
		// so two regions on different grids can compare either way.
		if (o == null) {
			return 1;
		}
		return Integer.compare(this.compatibilityHash(), o.compatibilityHash());
	}

	/**
	 * 转为各行范围合并后的 JTS Geometry。
	 */
	public com.vividsolutions.jts.geom.Geometry toJTSGeometry() {
		if (rows == null || rows.size() == 0) {
			return null;
		}
		List<com.vividsolutions.jts.geom.Geometry> geoToUns = new ArrayList<com.vividsolutions.jts.geom.Geometry>();
		boolean isEmpty = false;
		for (int i = 0; i < rows.size(); i++) {
			TileRegionRow row = rows.get(i);
			if (row == null) {
				continue;
			}
			// Each row is turned into geometry using this region's tile size and origin; rows that
			// are null or yield null are left out of the union.
			com.vividsolutions.jts.geom.Geometry geo = row.toJTSGeometry(this.tileWidth, this.tileHeight,
					this.leftTopPoint);
			if (geo == null) {
				continue;
			}
			isEmpty = true;
			geoToUns.add(geo);
		}
		com.vividsolutions.jts.geom.Geometry[] inArrays = new com.vividsolutions.jts.geom.Geometry[geoToUns.size()];
		// When no row produced geometry, the array passed to union is empty, of length zero.
		if (isEmpty) {
			inArrays = geoToUns.toArray(inArrays);
		}
		return JTSGeometris.union(inArrays);
	}

	/**
	 * 此对象和提供的 {@link TileRegion} 是否属性相同。
	 *
	 * @param another 被比较的 {@link TileRegion}
	 */
	public boolean isCompatible(TileRegion another) {
		if (another == null) {
			throw new IllegalArgumentException("another tileRegion null");
		}
		// Matching hashes are the only test, so compatibility covers origin, tile size, setting
		// and counts but ignores rows and completed.
		return this.compatibilityHash() == another.compatibilityHash();
	}

	/**
	 * 把提供的 {@link TileRegion} 的行合并到此对象中。 请先使用 {@link #isCompatible(TileRegion)}
	 * 判定是否可以合并。
	 */
	public void unionTo(TileRegion another) {
		if (another == null || another.rows == null) {
			return;
		}

		for (TileRegionRow anotherItem : another.rows) {
			if (anotherItem == null) {
				continue;
			}
			// Rows are matched by rowIndex: a matching row absorbs the other's column ranges,
			// otherwise the other's row object itself is added, not a copy, and is then shared by
			// both regions.
			TileRegionRow myItem = this.findIndexedRow(this.rows, anotherItem.rowIndex);
			if (myItem != null) {
				myItem.unionTo(anotherItem);
			} else {
				this.rows.add(anotherItem);
			}
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		return equalTo(obj);
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCode = new HashCodeBuilder(201315, 201317);
		hashCode.append(tileWidth);
		hashCode.append(tileHeight);
		hashCode.append(leftTopPoint);
		hashCode.append(setting);
		hashCode.append(rows);
		hashCode.append(rowCount);
		hashCode.append(colCount);
		hashCode.append(completed);
		return hashCode.toHashCode();
	}

	private boolean equalTo(Object obj) {
		if (!(obj instanceof TileRegion)) {
			return false;
		}
		TileRegion castObj = (TileRegion) obj;
		EqualsBuilder equals = new EqualsBuilder();
		equals.append(tileWidth, castObj.tileWidth);
		equals.append(tileHeight, castObj.tileHeight);
		equals.append(leftTopPoint, castObj.leftTopPoint);
		equals.append(setting, castObj.setting);
		// rows is compared as a List, so order matters: the same rows in a different order make
		// two regions unequal.
		equals.append(rows, castObj.rows);
		equals.append(rowCount, castObj.rowCount);
		equals.append(colCount, castObj.colCount);
		equals.append(completed, castObj.completed);
		return equals.isEquals();
	}

	int compatibilityHash() {
		// Uses the builder's default seeds, different from hashCode's, and leaves out rows and
		// completed.
		return new HashCodeBuilder().append(leftTopPoint).append(tileWidth).append(tileHeight).append(setting)
				.append(rowCount).append(colCount).toHashCode();
	}

	private TileRegionRow findIndexedRow(List<TileRegionRow> rows, int rowIndex) {
		// Returns the first non-null row with the given index, or null when none matches, scanning
		// the list in order.
		for (TileRegionRow item : rows) {
			if (item == null) {
				continue;
			}
			if (item.rowIndex == rowIndex) {
				return item;
			}
		}
		return null;
	}

}
