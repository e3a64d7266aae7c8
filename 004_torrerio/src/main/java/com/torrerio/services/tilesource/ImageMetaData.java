/*
 * Describes one image tileset: the inherited map metadata plus a tile output format and a
 * transparency flag. Chained setters fill fields fluently. from derives a single-level tileset
 * from one map request, and getTilesetId condenses the identifying settings into a string.
 * isCompatible decides whether tiles of one tileset can serve another, treating JPG_PNG as
 * matching JPG or PNG. The tile type is fixed to Image.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.TileTool;

import java.util.Arrays;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class ImageMetaData extends MapMetaData {

	// Fields

	/**
	 * 瓦片图片格式
	 */
	public OutputFormat tileFormat;

	/**
	 * tiles transparent
	 */
	public boolean transparent;


	// Constructors

	public ImageMetaData() {
		// Empty constructor
	}

	public ImageMetaData(ImageMetaData metaData) {
		super(metaData);
		this.tileFormat = metaData.tileFormat;
		this.transparent = metaData.transparent;
	}

	public ImageMetaData mapName(String mapName) {
		this.mapName = mapName;
		return this;
	}

	public ImageMetaData tileWidth(int tileWidth) {
		this.tileWidth = tileWidth;
		return this;
	}

	public ImageMetaData tileHeight(int tileHeight) {
		this.tileHeight = tileHeight;
		return this;
	}

	public ImageMetaData tileFormat(OutputFormat tileFormat) {
		this.tileFormat = tileFormat;
		return this;
	}

	public ImageMetaData transparent(boolean transparent) {
		this.transparent = transparent;
		return this;
	}

	/**
	 * A null array leaves the current resolutions untouched; otherwise a clone is stored, so later
	 * edits to the caller's array are not seen. The bounds setter below stores its argument by
	 * reference instead.
	 */
	public ImageMetaData resolutions(double[] resolutions) {
		if (null != resolutions) {
			this.resolutions = resolutions.clone();
		}
		return this;
	}

	public ImageMetaData scaleDenominators(double[] scaleDenominators) {
		if (null != scaleDenominators) {
			this.scaleDenominators = scaleDenominators.clone();
		}
		return this;
	}

	public ImageMetaData bounds(com.torrerio.services.components.commontypes.Rectangle2D bounds) {
		this.bounds = bounds;
		return this;
	}

	public ImageMetaData mapStatusHashCode(String mapStatusHashCode) {
		this.mapStatusHashCode = mapStatusHashCode;
		return this;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000005, 120000007);
		hashCodeBuilder.append(super.hashCode());
		hashCodeBuilder.append(tileFormat);
		hashCodeBuilder.append(transparent);
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Use reference equality when the same object
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ImageMetaData)) {
			return false;
		}
		// Subclasses pass the instanceof test. The inherited comparison runs first, and format and
		// transparency are checked only when it succeeds.
		return super.equals(obj) && equalsTileSettings((ImageMetaData) obj);
	}

	private boolean equalsTileSettings(ImageMetaData other) {
		EqualsBuilder equalsBuilder = new EqualsBuilder().append(tileFormat, other.tileFormat)
				.append(transparent, other.transparent);

		return equalsBuilder.isEquals();
	}

	/**
	 *  获取 Tileset 的唯一标识
	 * @return Tileset Id
	 */
	@Override
	public String getTilesetId() {
		// Only name, tile size, format, transparency and a non-default dpi feed the id. Scales,
		// resolutions, bounds and map status do not, so tilesets differing only in those share an
		// id.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(110000001, 110000003);
		hashCodeBuilder.append(mapName);
		hashCodeBuilder.append(tileWidth);
		hashCodeBuilder.append(tileHeight);
		if (tileFormat != null) {
			// The enum's name is hashed rather than the constant, because an enum's hashCode is
			// identity-based and can change between JVM runs, while a string's hash does not.
			hashCodeBuilder.append(tileFormat.name());
		}
		hashCodeBuilder.append(transparent);
		double dpi = this.getDpi();
		// dpi enters the hash only when isDpiEqualsOrNot(dpi, 96) is false. Whenever it is true,
		// the id equals one computed without dpi.
		if (!TileTool.isDpiEqualsOrNot(dpi, 96)) {
			hashCodeBuilder.append(dpi);
		}
		// The id is the decimal text of an int and may be negative.
		return String.valueOf(hashCodeBuilder.toHashCode());
	}

	/**
	 * 根据 MapParameter 和 ImageOutputOption 来决定缓存使用什么 Tileset
	 * @param mapParam    MapParameter
	 * @param outputOption ImageOutputOption
	 * @return Tileset ImageMetaData
	 */
	public static ImageMetaData from(MapParameter mapParam, ImageOutputOption outputOption) {
		// The map scale is inverted into a denominator; for example, scale 0.0002 gives 5000.
		// outputOption and mapParam's bounds, viewBounds and viewer must be non-null, since all
		// are dereferenced here.
		double[] scaleDenominators = {1.0 / mapParam.scale};
		Point2D originPoint = new Point2D(mapParam.bounds.getLeft(), mapParam.bounds.getTop());
		String statusHashCode = String.valueOf(mapParam.toMapStatusHashCode());
		// The resolution is map units per pixel across the view: a view 1000 units wide on a
		// 500-pixel viewer gives 2.
		double[] resolutions = {mapParam.viewBounds.width() / mapParam.viewer.getWidth()};

		ImageMetaData metaData = new ImageMetaData();
		// The tile size equals the viewer size, so the whole requested view forms one tile at the
		// single resulting level.
		metaData.tileWidth = mapParam.viewer.getWidth();
		metaData.tileHeight = mapParam.viewer.getHeight();
		if (resolutions != null) {
			metaData.resolutions = Arrays.copyOf(resolutions, resolutions.length);
		}
		if (scaleDenominators != null) {
			metaData.scaleDenominators = Arrays.copyOf(scaleDenominators, scaleDenominators.length);
		}
		if (originPoint != null) {
			metaData.originalPoint = new Point2D(originPoint);
		}
		if (mapParam.prjCoordSys != null) {
			metaData.prjCoordSys = new PrjCoordSys(mapParam.prjCoordSys);
		}
		if (mapParam.bounds != null) {
			metaData.bounds = new Rectangle2D(mapParam.bounds);
		}
		metaData.mapStatusHashCode = statusHashCode;
		// mapParameter is kept by reference, whereas the projection, bounds and origin are rebuilt
		// as new objects.
		metaData.mapParameter = mapParam;
		metaData.mapName = mapParam.name;
		metaData.tileFormat = outputOption.format;
		metaData.transparent = outputOption.transparent;
		return metaData;
	}

	@Override
	public ImageMetaData copy() {
		return new ImageMetaData(this);
	}

	@Override
	public TileType getTileType() {
		return TileType.Image;
	}

	@Override
	public void setTileType(TileType tileType) {
		// Only Image is accepted; anything else, null included, raises IllegalArgumentException
		// before the base setter runs.
		if (!TileType.Image.equals(tileType)) {
			throw new IllegalArgumentException();
		}

		super.setTileType(tileType);
	}

	@Override
	public boolean isCompatible(MetaData other) {
		if (!(other instanceof ImageMetaData)) {
			return false;
		}

		ImageMetaData rightMetaData = (ImageMetaData) other;

		// Name, dpi compatibility, tile size and transparency must all match before formats are
		// compared.
		if (!StringUtils.equals(mapName, other.mapName)) {
			return false;
		}

		if (!isDPICompatiable(rightMetaData)) {
			return false;
		}

		if (tileWidth != other.tileWidth) {
			return false;
		}
		if (tileHeight != other.tileHeight) {
			return false;
		}
		if (transparent != rightMetaData.transparent) {
			return false;
		}

		if (tileFormat == rightMetaData.tileFormat) {
			return true;
		}

		// JPG_PNG on either side accepts JPG or PNG on the other. For example, JPG_PNG against PNG
		// is compatible, but JPG against PNG is not.
		if (tileFormat == OutputFormat.JPG_PNG) {
			return isJpgOrPng(rightMetaData.tileFormat);
		}

		if (rightMetaData.tileFormat == OutputFormat.JPG_PNG) {
			return isJpgOrPng(tileFormat);
		}

		return false;
	}

	boolean isJpgOrPng(OutputFormat tileImageFormat) {
		return tileImageFormat == OutputFormat.JPG || tileImageFormat == OutputFormat.PNG;
	}

	@Override
	public Tile tile(Rectangle2D bounds, Rectangle viewer, String mapRequestZoomScales) {
		Tile tile = super.tile(bounds, viewer, mapRequestZoomScales);
		// Records the format's name on the tile built by the base class, or null when no format is
		// set.
		tile.formatName = tileFormat != null ? tileFormat.name() : null;
		return tile;
	}


}
