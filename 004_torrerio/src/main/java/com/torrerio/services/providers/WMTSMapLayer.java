/*
 * Serializable holder for one WMTS layer, filled through its public fields by
 * WMTSClient.parseLayer. equals and hashCode cover the same eight fields through commons-lang
 * builders, which compare arrays element by element. resourceURLs is left out of both, so layers
 * that differ only in resource URLs are equal.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.LayerResourceURL;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * WMTS的图层类
 */
public class WMTSMapLayer implements Serializable {
	private static final long serialVersionUID = 9000881622799285434L;
	// 图层标识
	public String identifier = null;
	// 默认支持的格式
	public String format = null;
	// 支持的格式列表
	public String[] formats = null;
	// 默认的瓦片矩阵集
	public String tileMatrixSet = null;
	// 图层支持的范围（WGS84）
	public BoundsWithCRS wgs84BoundingBox = null;
	// 图层范围
	public BoundsWithCRS[] boundingBoxes = null;
	// 瓦片矩阵集列表
	public String[] tileMatrixSets = null;
	public String[] styles;
	public List<LayerResourceURL> resourceURLs;

	/**
	 * Returns true for the same instance; null and any non-WMTSMapLayer are unequal, since
	 * instanceof is false for them.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof WMTSMapLayer)) {
			return false;
		}
		WMTSMapLayer rhs = (WMTSMapLayer) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.boundingBoxes, rhs.boundingBoxes)
				.append(this.format, rhs.format)
				.append(this.formats, rhs.formats)
				.append(this.identifier, rhs.identifier)
				.append(this.styles, rhs.styles)
				.append(this.tileMatrixSet, rhs.tileMatrixSet)
				.append(this.tileMatrixSets, rhs.tileMatrixSets)
				.append(this.wgs84BoundingBox, rhs.wgs84BoundingBox);
		return builder.isEquals();
	}

	/**
	 * Uses the fields equals uses, so equal layers hash alike; HashCodeBuilder requires both seeds
	 * to be odd.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(123, 125);
		hashCodeBuilder.append(this.identifier).append(this.format)
				.append(this.formats).append(this.tileMatrixSet)
				.append(this.wgs84BoundingBox).append(this.boundingBoxes)
				.append(this.tileMatrixSets).append(this.styles);
		return hashCodeBuilder.toHashCode();
	}
}
