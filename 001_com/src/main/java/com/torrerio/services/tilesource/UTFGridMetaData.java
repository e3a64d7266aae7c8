/*
 * Holds metadata for UTFGrid tiles: the map tile layout from MapMetaData plus the grid cell size
 * in pixels and the layer name. It can be built empty, copied, filled from explicit values, or
 * derived from a UTFGridParameter request through from. Equality and hashing cover the whole
 * layout and map state, while getTilesetId hashes a smaller set of fields, so metadata differing
 * only in scales, resolutions or bounds share one tileset id.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UTFGridParameter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * UTFGrid 元数据
 * 
 */
public class UTFGridMetaData extends MapMetaData {
	/**
	 * 单个格网的像素值
	 */
	public int pixCell = 4;
	/**
	 * 图层名称
	 */
	public String layerName;

	public UTFGridMetaData() {

	}

	/**
	 * Builds new bounds, origin and projection objects and clones both arrays; mapStatusHashCode
	 * and mapParameter are not copied. A null from throws NullPointerException.
	 */
	public UTFGridMetaData(UTFGridMetaData from) {
		mapName = from.mapName;
		tileWidth = from.tileWidth;
		tileHeight = from.tileHeight;
		tileRuleVersion = from.tileRuleVersion;
		pixCell = from.pixCell;
		layerName = from.layerName;
		if (from.bounds != null) {
			bounds = new Rectangle2D(from.bounds);
		}
		if (from.resolutions != null) {
			resolutions = from.resolutions.clone();
		}
		if (from.scaleDenominators != null) {
			scaleDenominators = from.scaleDenominators.clone();
		}
		if (from.originalPoint != null) {
			originalPoint = new Point2D(from.originalPoint);
		}
		if (from.prjCoordSys != null) {
			prjCoordSys = new PrjCoordSys(from.prjCoordSys);
		}
	}

	/**
	 * Clones the two arrays but keeps the passed origin, projection and bounds by reference, so
	 * later changes to those objects show through here.
	 */
	public UTFGridMetaData(String mapName, int tileWidth, int tileHeight, double[] resolutions,
			double[] scaleDenominators, Point2D originalPoint, PrjCoordSys prjCoordSys,
			String layerName, Rectangle2D bounds, int pixCell) {
		this.mapName = mapName;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		if (resolutions != null) {
			this.resolutions = resolutions.clone();
		}

		if (scaleDenominators != null) {
			this.scaleDenominators = scaleDenominators.clone();
		}
		this.originalPoint = originalPoint;
		this.prjCoordSys = prjCoordSys;
		this.bounds = bounds;
		this.layerName = layerName;
		this.pixCell = pixCell;
	}

	@Override
	public int hashCode() {
		// Covers the same fields as equals; nullable references are appended only when non-null.
		HashCodeBuilder builder = new HashCodeBuilder(17, 19);
		builder.append(this.mapName);
		builder.append(this.tileWidth);
		builder.append(this.tileHeight);
		builder.append(this.pixCell);
		builder.append(this.mapStatusHashCode);
		if (this.scaleDenominators != null) {
			builder.append(this.scaleDenominators);
		}
		if (this.resolutions != null) {
			builder.append(this.resolutions);
		}
		if (this.bounds != null) {
			builder.append(this.bounds);
		}
		if (this.originalPoint != null) {
			builder.append(this.originalPoint);
		}
		if (this.prjCoordSys != null) {
			builder.append(this.prjCoordSys);
		}
		if (this.mapParameter != null) {
			builder.append(this.mapParameter);
		}
		if (this.tileRuleVersion != null) {
			builder.append(this.tileRuleVersion);
		}
		if (this.layerName != null) {
			builder.append(this.layerName);
		}
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof UTFGridMetaData)) {
			return false;
		}
		UTFGridMetaData tds = (UTFGridMetaData) obj;
		// Compares every layout field plus mapStatusHashCode, mapParameter, tileRuleVersion and
		// layerName; arrays are compared element by element.
		return new EqualsBuilder().append(this.mapName, tds.mapName)
				.append(this.tileWidth, tds.tileWidth).append(this.tileHeight, tds.tileHeight)
				.append(this.pixCell, tds.pixCell)
				.append(this.mapStatusHashCode, tds.mapStatusHashCode)
				.append(this.scaleDenominators, tds.scaleDenominators)
				.append(this.resolutions, tds.resolutions).append(this.bounds, tds.bounds)
				.append(this.originalPoint, tds.originalPoint)
				.append(this.prjCoordSys, tds.prjCoordSys)
				.append(this.mapParameter, tds.mapParameter)
				.append(this.tileRuleVersion, tds.tileRuleVersion)
				.append(this.layerName, tds.layerName)
				.isEquals();
	}

	@Override
	public String getTilesetId() {
		// The id depends only on map name, tile size, pixCell, layer name and projection, returned
		// as the decimal string of the hash; resolutions, scales, bounds and origin do not change
		// it.
		HashCodeBuilder builder = new HashCodeBuilder(110000001, 110000003);
		builder.append(this.mapName);
		builder.append(this.tileWidth);
		builder.append(this.tileHeight);
		builder.append(this.pixCell);
		builder.append(this.layerName);
		builder.append(this.prjCoordSys);
		return String.valueOf(builder.toHashCode());
	}
	
	@Override
	public TileType getTileType() {
		return TileType.UTFGrid;
	}


	@Override
	public void setTileType(TileType tileType) {
		// Only UTFGrid is accepted; null is rejected too.
		if(!TileType.UTFGrid.equals(tileType)){
			throw new IllegalArgumentException();
		}
		super.setTileType(tileType);
	}

	@Override
	public MetaData copy() {
		return new UTFGridMetaData(this);
	}

	/**
	 * Builds single-level metadata for one request; queryParams must hold at least one entry,
	 * since the layer name comes from the first.
	 */
	public static UTFGridMetaData from(UTFGridParameter utfParam) {
		String layerName = utfParam.getQueryParameterSet().queryParams[0].name;
		UTFGridMetaData metaData = new UTFGridMetaData();
		// The scale is stored as its reciprocal, e.g. a scale of 0.0001 gives a denominator of
		// 10000.
		metaData.scaleDenominators = new double[] { 1.0 / utfParam.getScale() };
		// Resolution is view width in map units per tile pixel, e.g. a 2560-unit view over a
		// 256-pixel tile gives 10.
		metaData.resolutions = new double[] { utfParam.getViewBounds().width()
				/ utfParam.getWidth() };
		// The tile origin is the top-left corner of the request bounds.
		metaData.originalPoint = new Point2D(utfParam.getBounds().getLeft(), utfParam.getBounds()
				.getTop());
		metaData.tileHeight = utfParam.getHeight();
		metaData.tileWidth = utfParam.getWidth();
		metaData.mapName = utfParam.getMapName();
		metaData.prjCoordSys = utfParam.getPrjCoordSys();
		metaData.pixCell = utfParam.getPixCell();
		metaData.layerName = layerName;
		// Bounds are kept by reference, not copied.
		metaData.bounds = utfParam.getBounds();
		return metaData;
	}
}
