/*
 * Holds a GeoPackage map provider's configuration as plain bean properties: the file path, an
 * integer default coordinate system, an expected query count, an axis direction and an origin
 * point. Two settings are equal when all five values match. hashCode combines the same five
 * values, so equal settings hash alike. Fields inherited from MapProviderSetting take no part in
 * either.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * GeoPackage 地图服务提供者配置
 * 
 */
public class GeoPackageMapProviderSetting extends MapProviderSetting {
	private static final long serialVersionUID = 1L;

	// GeoPackage 文件路径
	private String filePath = null;
	//默认坐标系
	private int    defaultMapPrjCoordSys;
    /**
     * Defaults to 1000 when no value is configured.
     */
    private int queryExpectCount = 1000;
    
	private String axisPositiveDirection;



	
	// 原点
	private String originalPoint;
	
	public int getQueryExpectCount() {
		return queryExpectCount;
	}

	public void setQueryExpectCount(int queryExpectCount) {
		this.queryExpectCount =  queryExpectCount;
	}

	public int getDefaultMapPrjCoordSys() {
		return defaultMapPrjCoordSys;
	}

	public void setDefaultMapPrjCoordSys(int epsgCode) {
		this.defaultMapPrjCoordSys = epsgCode;
	}

	public String getAxisPositiveDirection() {
		return axisPositiveDirection;
	}

	public void setAxisPositiveDirection(String axisPositiveDirection) {
		this.axisPositiveDirection = axisPositiveDirection;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public String getOriginalPoint() {
		return originalPoint;
	}

	public void setOriginalPoint(String originalPoint) {
		this.originalPoint = originalPoint;
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also makes a null argument unequal.
		if (!(obj instanceof GeoPackageMapProviderSetting)) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		GeoPackageMapProviderSetting setting = (GeoPackageMapProviderSetting) obj;

		// Only the five fields of this class are compared; superclass state does not affect
		// equality.
		return new EqualsBuilder().append(filePath, setting.filePath)
			    .append(this.defaultMapPrjCoordSys, setting.defaultMapPrjCoordSys)
			    .append(queryExpectCount, setting.queryExpectCount)
			    .append(this.axisPositiveDirection, setting.axisPositiveDirection)
				.append(this.originalPoint, setting.originalPoint)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// The values are appended in a different order from equals, which is harmless because the
		// same five fields are used, so settings that compare equal still get equal hashes.
		return new HashCodeBuilder().append(filePath)
		        .append(this.defaultMapPrjCoordSys)
		        .append(this.axisPositiveDirection)
		        .append(queryExpectCount)
		        .append(this.originalPoint)
				.hashCode();
	}

}
