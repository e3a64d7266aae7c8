/*
 * Metadata for an image tile pyramid, adding tile format and transparency to the map metadata it
 * inherits. Fluent setters return this for chaining; the resolution and scale setters clone their
 * arrays and ignore null. from builds single-level metadata from a map parameter and output
 * options. getTilesetId hashes only the name, tile size, format and transparency, so metadata
 * differing in scales or bounds shares an id.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;

import java.util.Arrays;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 描述图片金字塔元数据的类 .
 * <p>
 * 该类描述了生成图片金字塔元数据应包含的信息。
 * 
 * @see ImageTileset
 * @see ImageTileInfo
 */

public class ImageMetaData extends MapMetaData {

	/**
	 * 瓦片图片的格式.
	 * <p>
	 */
	public OutputFormat tileFormat;

	/**
	 * 是否为透明瓦片.
	 * <p>
	 */
	public boolean transparent;

	/**
	 * 构造空的元数据，由各个设置方法生成有意义的实例
	 */
	public ImageMetaData() {
		super();
	}

	/**
	 * Copies the inherited fields through the superclass constructor, then the two image fields.
	 */
	public ImageMetaData(ImageMetaData rhs) {
		super(rhs);
		this.tileFormat = rhs.tileFormat;
		this.transparent = rhs.transparent;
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
	
	public ImageMetaData tileFormat(OutputFormat format) {
		this.tileFormat = format;
		return this;
	}

	public ImageMetaData transparent(boolean transparent) {
		this.transparent = transparent;
		return this;
	}

	public ImageMetaData resolutions(double[] resolutions) {
		if (null != resolutions) {
			// Cloning keeps later changes to the caller's array out of this metadata.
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

	public ImageMetaData bounds(Rectangle2D rect) {
		// The rectangle is stored by reference, not copied.
		this.bounds = rect;
		return this;
	}

	public ImageMetaData mapStatusHashCode(String mapStatusHashCode) {
		this.mapStatusHashCode = mapStatusHashCode;
		return this;
	}

	/**
	 * 返回一个hash码.
	 * <p>
	 * 
	 * @return 返回hash码.
	 */
	@Override
	public int hashCode() {
		// Combines the inherited hash with format and transparency, matching the fields checked by
		// equals.
		HashCodeBuilder builder = new HashCodeBuilder(120000005, 120000007);
		builder.append(super.hashCode());
		builder.append(this.tileFormat);
		builder.append(this.transparent);
		return builder.toHashCode();
	}

	/**
	 * 判断是否与传入的元数据对象相等.
	 * <p>
	 * 
	 * @param other
	 *            传入的元数据对象
	 * @return 如果两者相等返回 true，否则返回 false
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (!(other instanceof ImageMetaData)) {
			return false;
		}
		// Both the inherited fields and the image fields must match.
		return super.equals(other) && this.equalsFormat((ImageMetaData) other);
	}

	private boolean equalsFormat(ImageMetaData rhs) {
		return new EqualsBuilder().append(this.tileFormat, rhs.tileFormat).append(this.transparent, rhs.transparent).isEquals();
	}

	@Override
	public String getTilesetId() {
		// Resolutions, scales and bounds are left out, so metadata differing only in those gets
		// the same id; a null format is skipped.
		HashCodeBuilder builder = new HashCodeBuilder(110000001, 110000003);
		builder.append(this.mapName);
		builder.append(this.tileWidth);
		builder.append(this.tileHeight);
		if (this.tileFormat != null) {
			builder.append(this.tileFormat.name());
		}
		builder.append(this.transparent);
		return String.valueOf(builder.toHashCode());
	}

	public static ImageMetaData from(MapParameter mapParam, ImageOutputOption option) {
		// The scale denominator is the inverse of the map scale: scale 0.0001 gives 10000.
		double[] scales = new double[]{1.0 / mapParam.scale};
		// The tile origin is the top-left corner of the map bounds.
		double indexingX = mapParam.bounds.getLeft();
		double indexingY = mapParam.bounds.getTop();

		Point2D originalPoint = new Point2D(indexingX, indexingY);
		String mapStatusHashCode = String.valueOf(mapParam.toMapStatusHashCode());

		double rectW = mapParam.viewBounds.width();
		double smWidth = mapParam.viewer.getWidth();
		// Resolution is map units per pixel: a view 2000 units wide shown at 1000 pixels gives 2.
		double resolution = rectW / smWidth;
		double[] resolutions = new double[]{resolution};
		
		ImageMetaData metaData = new ImageMetaData();
		
		// Tiles take the viewer's size, so the single level holds one tile per view.
		metaData.tileWidth = mapParam.viewer.getWidth();
		metaData.tileHeight = mapParam.viewer.getHeight();
		
		if (resolutions != null) {
			metaData.resolutions = Arrays.copyOf(resolutions, resolutions.length);
		}
		if (scales != null) {
			metaData.scaleDenominators = Arrays.copyOf(scales, scales.length);
		}
		if (originalPoint != null) {
			metaData.originalPoint = new Point2D(originalPoint);
		}
		if (mapParam.prjCoordSys != null) {
			metaData.prjCoordSys = new PrjCoordSys(mapParam.prjCoordSys);
		}
		if (mapParam.bounds != null) {
			metaData.bounds = new Rectangle2D(mapParam.bounds);
		}

		metaData.mapStatusHashCode = mapStatusHashCode;
		// The map parameter itself is kept by reference, unlike the copied projection and bounds.
		metaData.mapParameter = mapParam;

		metaData.mapName = mapParam.name;
		metaData.tileFormat = option.format;
		metaData.transparent = option.transparent;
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
	public void setTileType(TileType type) {
		// Only the image tile type is accepted.
		if (!TileType.Image.equals(type)) {
			throw new IllegalArgumentException();
		}
		super.setTileType(type);
	}

}
