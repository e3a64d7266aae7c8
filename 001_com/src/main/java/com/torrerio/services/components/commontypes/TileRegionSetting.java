/*
 * Sampling setting for a tile region: a tile color type and an optional array of resolutions.
 * Constructors copy the array with clone, and equals and hashCode compare the color type and the
 * array contents, so two settings built from equal arrays are equal.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 地图覆盖范围的取样配置对象。 该类实现了 hashCode 和 equals，逻辑判断时可以直接使用。
 */

public class TileRegionSetting implements Serializable {

	private static final long serialVersionUID = 8871761545407812984L;

	/**
	 * 取样使用的切片颜色类型
	 */
	public TileColorType colorType;

	/**
	 * 适用的分辨率集合。
	 */
	public double[] suitableResolutions;

	/** <p>构造函数，颜色类型默认为 {@link TileColorType#NOFEATURESPIC}。</p> */
	public TileRegionSetting() {
		this(TileColorType.NOFEATURESPIC);
	}

	@SuppressWarnings("javadoc")
	public TileRegionSetting(TileRegionSetting setting) {
		// Clones the other setting's array again through the main constructor; a null source
		// throws NullPointerException.
		this(setting.colorType, setting.suitableResolutions);
	}

	@SuppressWarnings("javadoc")
	public TileRegionSetting(TileColorType colorType) {
		this(colorType, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param colorType
	 * @param suitableResolutions
	 */
	public TileRegionSetting(TileColorType colorType, double[] suitableResolutions) {
		this.colorType = colorType;
		if (suitableResolutions != null) {
			// Cloning keeps later writes to the caller's array out of this setting; a null array
			// leaves the field null.
			this.suitableResolutions = suitableResolutions.clone();
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TileRegionSetting)) {
			return false;
		}
		TileRegionSetting objCast = (TileRegionSetting) obj;
		return new EqualsBuilder().append(this.colorType, objCast.colorType)
				.append(this.suitableResolutions, objCast.suitableResolutions).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(12253, 12255).append(colorType).append(suitableResolutions).toHashCode();
	}

}
