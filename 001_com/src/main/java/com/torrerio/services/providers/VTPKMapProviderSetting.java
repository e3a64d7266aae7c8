/*
 * Holds the settings of a map provider that draws from a vector tile package: the package path and
 * a center point. The path's getter and setter carry @DataPath. equals compares both fields
 * through EqualsBuilder, and hashCode adds their hashes with null counted as zero, so settings
 * that are equal always hash alike.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * VTPK矢量瓦片渲染服务提供者配置类
 *
 */
public class VTPKMapProviderSetting extends MapProviderSetting {

	private static final long serialVersionUID = 2795852759787634771L;

	private String vectorTilePackagePath;

	// 中心点
	private Point2D center;

	@DataPath
	public String getVectorTilePackagePath() {
		return vectorTilePackagePath;
	}

	@DataPath
	public void setVectorTilePackagePath(String vectorTilePackagePath) {
		this.vectorTilePackagePath = vectorTilePackagePath;
	}

	public Point2D getCenter() {
		return center;
	}

	public void setCenter(Point2D center) {
		this.center = center;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// instanceof lets a subclass instance compare equal when both fields match.
		if (!(obj instanceof VTPKMapProviderSetting)) {
			return false;
		}
		VTPKMapProviderSetting rhs = (VTPKMapProviderSetting) obj;
		return new EqualsBuilder().append(vectorTilePackagePath, rhs.vectorTilePackagePath)
				.append(center, rhs.center).isEquals();
	}

	@Override
	public int hashCode() {
		// Summing keeps hashCode in step with equals, since both use exactly these two fields.
		int hash = 0;
		if (null != vectorTilePackagePath) {
			hash += vectorTilePackagePath.hashCode();
		}
		if (null != center) {
			hash += center.hashCode();
		}
		return hash;
	}
}
