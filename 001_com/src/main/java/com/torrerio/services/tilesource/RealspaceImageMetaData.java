/*
 * Metadata for a panorama image cache: the inherited grid plus cache paths, names, sizes and a
 * level list. It fixes its tile type to RealspaceImage and derives its tileset key from the map
 * name, tile size, origin and tile format. It writes every setting out as an XML configuration
 * document. The copy constructor calls RealspaceMetaData's constructor and clones the levels
 * array, and copy relies on it.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 全景图元数据.
 * 
 *
 */
public class RealspaceImageMetaData extends RealspaceMetaData {
	// The settings of a local image cache's configuration file (sml:*), which LocalCacheImageTileset reads.
	public String netCachePath;
	public String localCachePath;
	public String cacheName;
	public String storeType;
	public String description;
	public String fileExtentName;
	public String type;
	public String updateDataVersion;
	public double width;
	public double height;
	public int cellWidth;
	public int cellHeight;
	public double level0Width;
	public double level0Height;
	public int[] levels;

	// 无参数构造函数
	public RealspaceImageMetaData() {		
	}
	
	// 拷贝构造函数
	public RealspaceImageMetaData(RealspaceImageMetaData other) {
		// Runs MetaData's copy constructor, which calls the overridden setTileType with
		// other.getTileType(). That getter always returns RealspaceImage here, so the check
		// passes.
		super(other);
		this.netCachePath = other.netCachePath;
		this.localCachePath = other.localCachePath;
		this.cacheName = other.cacheName;
		this.storeType = other.storeType;
		this.description = other.description;
		this.fileExtentName = other.fileExtentName;
		this.type = other.type;
		this.updateDataVersion = other.updateDataVersion;
		this.width = other.width;
		this.height = other.height;
		this.cellWidth = other.cellWidth;
		this.cellHeight = other.cellHeight;
		this.level0Width = other.level0Width;
		this.level0Height = other.level0Height;
		this.levels = other.levels == null ? null : other.levels.clone();
	}
	
	@Override
	public RealspaceImageMetaData copy() {
		return new RealspaceImageMetaData(this);
	}
	/**
	 * The cache's configuration file, holding each setting LocalCacheImageTileset reads back.
	 */
	public String toConfigFile() {
		// Elements follow a fixed order: the scalar settings, then the Bounds, Level0 and Levels
		// groups. bounds must be set, because its edges are read directly; a null levels array
		// writes an empty Levels group.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ImageCache>\n");
		element(xml, "sml:Version", tileRuleVersion);
		element(xml, "sml:NetCachePath", netCachePath);
		element(xml, "sml:LocalCachePath", localCachePath);
		element(xml, "sml:CacheName", cacheName);
		element(xml, "sml:StoreType", storeType);
		element(xml, "sml:Description", description);
		element(xml, "sml:FileExtentName", fileExtentName);
		element(xml, "sml:Type", type);
		element(xml, "sml:UpdateDataVersion", updateDataVersion);
		element(xml, "sml:Width", String.valueOf(width));
		element(xml, "sml:Height", String.valueOf(height));
		element(xml, "sml:CellWidth", String.valueOf(cellWidth));
		element(xml, "sml:CellHeight", String.valueOf(cellHeight));
		xml.append("<sml:Bounds>\n");
		element(xml, "sml:Left", String.valueOf(bounds.getLeft()));
		element(xml, "sml:Top", String.valueOf(bounds.getTop()));
		element(xml, "sml:Right", String.valueOf(bounds.getRight()));
		element(xml, "sml:Bottom", String.valueOf(bounds.getBottom()));
		xml.append("</sml:Bounds>\n<sml:Level0>\n");
		element(xml, "sml:Level0Width", String.valueOf(level0Width));
		element(xml, "sml:Level0Height", String.valueOf(level0Height));
		xml.append("</sml:Level0>\n<sml:Levels>\n");
		for (int level : levels == null ? new int[0] : levels) {
			element(xml, "sml:Level", String.valueOf(level));
		}
		xml.append("</sml:Levels>\n</ImageCache>\n");
		return xml.toString();
	}

	private static void element(StringBuilder xml, String name, String value) {
		// Values are XML-escaped and null becomes an empty element, so element(xml,
		// "sml:CellWidth", "256") appends <sml:CellWidth>256</sml:CellWidth> and a newline.
		xml.append('<').append(name).append('>').append(value == null ? "" : StringEscapeUtils.escapeXml10(value))
				.append("</").append(name).append(">\n");
	}

	@Override
	public TileType getTileType() {
		// The stored field is ignored: this type always reports RealspaceImage, and equals in
		// MetaData sees that constant.
		return TileType.RealspaceImage;
	}
	
	@Override
	public void setTileType(TileType tileType) {
		// Any other type, null included, throws IllegalArgumentException.
		if (!TileType.RealspaceImage.equals(tileType)) {
			throw new IllegalArgumentException();
		}
		super.setTileType(tileType);
	}

	@Override
	public String getTilesetId() {

		// Origin coordinates are formatted to 12 decimals before hashing, so differences below
		// that precision give the same key. The format is hashed by name and skipped when null.
		// The key is the decimal text of the resulting int, and isCompatible compares these keys.
		HashCodeBuilder builder = new HashCodeBuilder(110000001, 110000003);
		
		// 地图服务名
		builder.append(mapName);
		// 瓦片宽度
		builder.append(tileWidth);
		// 瓦片高度
		builder.append(tileHeight);
		// 最顶左侧维度
		builder.append(String.format("%.12f", originalPoint.y));
		// 最左侧经度
		builder.append(String.format("%.12f", originalPoint.x));
		// 瓦片图片格式
		if (this.tileFormat != null) {
			builder.append(this.tileFormat.name());
		}
		
		return String.valueOf(builder.toHashCode());
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (!(obj instanceof RealspaceImageMetaData)) {
			return false;
		}
		
		// Adds a tileFormat comparison on top of the inherited field comparison.
		return (super.equals(obj) && equalsTileFormat((RealspaceImageMetaData) obj));
	}
	
	private boolean equalsTileFormat(RealspaceImageMetaData metadata) {
		
		EqualsBuilder builder = new EqualsBuilder();
		
		builder.append(this.tileFormat, metadata.tileFormat);
		
		return builder.isEquals();
	}
	
	@Override
	public int hashCode() {
		
		// Hashes only the inherited hash, which already covers tileFormat through
		// RealspaceMetaData, so objects that are equal here hash alike.
		HashCodeBuilder builder = new HashCodeBuilder(1117, 1119);
		
		builder.append(super.hashCode());
		
		return builder.toHashCode();
	}
		
}
