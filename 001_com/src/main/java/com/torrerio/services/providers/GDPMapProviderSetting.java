/*
 * Holds the options for publishing a tile cache, with defaults for dpi, tile size and the level-0
 * scale denominator. Equality and hashing use these fields plus the inherited output path and
 * cache version.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 地图服务设置
 *
 */
public class GDPMapProviderSetting extends MapProviderSetting {
	private static final long serialVersionUID = -7513685636409896139L;
	@DataPath
	public String filesPath;
	public String bounds;
	/**
	 * 生成图片的分辨率(DPI)。默认为96.
	 */
	public double dpi = 96;

	/**
	 * 瓦片大小,TileSize
	 */
	public int tileSize = 256;
	/**
	 * 输出图片格式
	 */
	public OutputFormat format;
	/**
	 * 发布地图服务时，第0级比例尺分母
	 */
	public double zoom0ScaleDenator = 5.916587109091312E08;
	/**
	 * 地图名称
	 */
	@Deprecated
	public String mapName;

	@Override
	public boolean equals(Object obj) {
		// Null or any other class compares unequal, but an instance of a subclass can compare
		// equal.
		if (!(obj instanceof GDPMapProviderSetting)) {
			return false;
		}
		GDPMapProviderSetting ps = (GDPMapProviderSetting) obj;

		EqualsBuilder eBuilder = new EqualsBuilder();
		eBuilder.append(getOutputPath(), ps.getOutputPath()).append(filesPath, ps.filesPath).append(dpi, ps.dpi).append(tileSize, ps.tileSize).append(format, ps.format).append(zoom0ScaleDenator, ps.zoom0ScaleDenator)
				.append(getCacheVersion(), ps.getCacheVersion()).append(mapName, ps.mapName).append(bounds, ps.bounds);
		return eBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so equal settings give equal hash codes;
		// the deprecated mapName and bounds still take part.
		HashCodeBuilder hcBuilder = new HashCodeBuilder(11, 13);
		hcBuilder.append(getOutputPath()).append(filesPath).append(dpi).append(tileSize).append(format).append(zoom0ScaleDenator).append(getCacheVersion()).append(mapName).append(bounds);
		return hcBuilder.hashCode();
	}
}
