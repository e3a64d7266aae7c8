/*
 * Holds metadata for MVT-format vector tiles: an index range and an array of tile versions on top
 * of the inherited image metadata. The tile type is pinned to Vector and the format starts as MVT.
 * The static from method builds a one-level instance from a VectorTileParameter. isCompatible
 * decides whether two instances describe the same tiles, and getStatusHashCode hashes only the
 * origin, the index range and any DPI other than 96.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.util.TileTool;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class MVTTileMetaData extends ImageMetaData {

	/**
	 * 索引范围
	 */
	public com.torrerio.services.components.commontypes.Rectangle2D indexBounds;
	/**
	 * 地图版本
	 */
	public TileVersion[] tileversions;

	public MVTTileMetaData() {
		this.tileFormat = OutputFormat.MVT;
	}
	
	/**
	 * indexBounds is rebuilt as a new Rectangle2D, but tileversions is the same array object as in
	 * the source, so element changes show in both.
	 */
	public MVTTileMetaData(MVTTileMetaData metaData) {
		super(metaData);
		if (metaData.indexBounds != null) {
			this.indexBounds = new Rectangle2D(metaData.indexBounds);
		}
	    if(metaData.tileversions != null){
	    	this.tileversions = metaData.tileversions;
	    }
	}

	@Override
	public TileType getTileType() {
		return TileType.Vector;
	}

	/**
	 * Accepts only Vector and stores nothing, because getTileType returns Vector whatever is set.
	 */
	@Override
	public void setTileType(TileType tileType) {
		if (!TileType.Vector.equals(tileType)) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public ImageMetaData copy() {
		MVTTileMetaData tileMetaData = new MVTTileMetaData(this);
		return tileMetaData;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(120000019, 120000021);
		builder.append(super.hashCode());
		builder.append(this.indexBounds);
        builder.append(this.tileversions);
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
		if (!(obj instanceof MVTTileMetaData)) {
			return false;
		}
		return super.equals(obj) && isTileDataEqual((MVTTileMetaData) obj);
	}

	private boolean isTileDataEqual(MVTTileMetaData rhs) {
		return new EqualsBuilder().append(this.indexBounds, rhs.indexBounds)
				.append(this.tileversions,rhs.tileversions).isEquals();

	}
	
	public int getStatusHashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(this.originalPoint);
		builder.append(this.indexBounds);

		double dpi = getDpi();
		// 默认dpi(96)不参与计算
		if (!TileTool.isDpiEqualsOrNot(dpi, 96.0)) {
			builder.append(dpi);
		}

		return builder.toHashCode();
	}

	public static MVTTileMetaData from(VectorTileParameter param){
		// Returns null unless the parameter asks for MVTTile. One level is built from the view: a
		// viewBounds 2560 units wide drawn into a 256-pixel viewer gives resolution 10, and a
		// scale of 0.0001 gives denominator 10000.
		if(param==null||!TileType.MVTTile.equals(param.tileType)){
			return null;
		}
		MVTTileMetaData metaData=new MVTTileMetaData();
		metaData.mapName=param.name;
		metaData.tileWidth=param.viewer.getWidth();
		metaData.tileHeight=param.viewer.getHeight();
		metaData.resolutions=new double[]{param.viewBounds.width()/ param.viewer.getWidth()};
		metaData.scaleDenominators=new double[]{1/param.scale};
		metaData.bounds=param.bounds;
		metaData.originalPoint=param.originPoint;
		metaData.prjCoordSys=param.prjCoordSys;
		return metaData;
	}

	@Override
	public boolean isCompatible(MetaData rhs) {
		if (!(rhs instanceof MVTTileMetaData)) {
			return false;
		}

		MVTTileMetaData other = (MVTTileMetaData) rhs;

		// Names match directly, or one side's name equals the other side's tileset id. Either way
		// the two count as the same map.
		if (!StringUtils.equals(mapName, other.mapName)) {
			if (!StringUtils.equals(getTilesetId(), other.mapName) && !StringUtils.equals(mapName, other.getTilesetId())) {
				return false;
			}
		}

		if (this.tileWidth != rhs.tileWidth) {
			return false;
		}

		if (this.tileHeight != rhs.tileHeight) {
			return false;
		}

		// DPI, transparency and format are checked after tile size. transparent and tileFormat
		// come from the parent class.
		if (!isDPICompatiable(other)) {
			return false;
		}

		if (this.transparent != other.transparent) {
			return false;
		}

		if (this.tileFormat != other.tileFormat) {
			return false;
		}

		return true;
	}
}
