package com.torrerio.services.providers;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * GeoPackage 数据服务提供者的配置：GeoPackage 文件路径。
 */
public class GeoPackageDataProviderSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	// GeoPackage 文件路径
	private String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof GeoPackageDataProviderSetting)) {
			return false;
		}
		// Equality depends only on filePath, so two settings with the same path are equal.
		return new EqualsBuilder().append(filePath, ((GeoPackageDataProviderSetting) obj).filePath).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes filePath alone, consistent with equals.
		return new HashCodeBuilder(1307, 1309).append(filePath).toHashCode();
	}
}
