/*
 * Describes one tile cache: map name, tile size and format, transparency and the fixed-scale flag,
 * with resolutions, visible scales, a WKID and a unit set after construction. Equality uses only
 * the six constructor fields and hashing uses five of them. Two caches that differ only in scales,
 * resolutions, WKID or unit therefore compare equal.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.OutputFormat;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 离线切片缓存元数据<br/>
 * 包含地图名称、地图服务大小、传统切片比例尺、瓦片类型、地图是否透明、地图是否具有固定地图显示范围、切片实际返回的地图显示范围比例尺。
 */
public class MetaData {
	public String mapName;
	public int tileWidth;
	public int tileHeight;
	public OutputFormat tileFormat;
	public Boolean isTransparent;
	public Boolean visibleScalesEnabled;
	public double[] resolutions;
	public double[] visibleScales;
	/**
	 * Stays -1 until setWKID is called.
	 */
	public int wkid = -1;
	public String unit;

	/**
	 * 创建切片缓存的元数据对象
	 * 
	 * @param mapName
	 *            地图名称
	 * @param width
	 *            地图服务宽
	 * @param height
	 *            地图服务高
	 * @param tileFormat
	 *            瓦片类型
	 * @param isTransparent
	 *            地图是否透明
	 * @param visibleScalesEnabled
	 *            地图是否具有固定地图显示范围
	 */
	public MetaData(String mapName, int width, int height, OutputFormat tileFormat, Boolean isTransparent,
			Boolean visibleScalesEnabled) {
		this.mapName = mapName;
		this.tileWidth = width;
		this.tileHeight = height;
		this.tileFormat = tileFormat;
		this.isTransparent = isTransparent;
		this.visibleScalesEnabled = visibleScalesEnabled;
	}

	public void setResolutions(double[] res) {
		// Stores a copy, so later writes to the caller's array do not change this metadata; a null
		// argument throws NullPointerException.
		this.resolutions = res.clone();
	}

	public void setVisibleScales(double[] scales) {
		this.visibleScales = scales.clone();
	}

	public void setWKID(int wkid) {
		this.wkid = wkid;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int hashCode() {
		// Leaves out visibleScalesEnabled, which equals does compare, so objects that are equal
		// still get equal codes. HashCodeBuilder needs an odd seed and an odd multiplier, here 107
		// and 109.
		return new HashCodeBuilder(107, 109).append(this.mapName).append(this.tileWidth).append(this.tileHeight)
				.append(this.tileFormat).append(this.isTransparent).toHashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof MetaData))
			return false;

		MetaData other = (MetaData) obj;

		// This object's mapName, isTransparent and visibleScalesEnabled must be non-null, because
		// equals is called on each of them.
		if (!this.mapName.equals(other.mapName)) {
			return false;
		}
		if (this.tileWidth != other.tileWidth) {
			return false;
		}
		if (this.tileHeight != other.tileHeight) {
			return false;
		}
		// tileFormat is compared by identity, not with equals.
		if (this.tileFormat != other.tileFormat) {
			return false;
		}
		if (!this.isTransparent.equals(other.isTransparent)) {
			return false;
		}
		if (!this.visibleScalesEnabled.equals(other.visibleScalesEnabled)) {
			return false;
		}

		return true;
	}
}
