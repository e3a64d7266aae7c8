/*
 * Holds the two settings of the svtiles provider, the data file path and the output site. It is a
 * serializable bean whose equality and hash are based on both values.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.Property;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * sv.tiles地图提供者配置对象
 */
public class SVTilesMapProviderSetting implements Serializable {
	private static final long serialVersionUID = -6978811617806444495L;
	/**
	 * Null until set; the provider resolves it against the application path and refuses to load
	 * when no regular file is there.
	 */
	private String filePath = null;
	/**
	 * Prefix placed directly before relative symbol paths to form URLs, with nothing inserted
	 * between them.
	 */
	private String outputSite;

	/**
	 * @return 源数据文件路径
	 */
	@DataPath
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath 源数据文件路径
	 */
	@DataPath
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	@Property(propertyName = "outputSite")
	public String getOutputSite() {
		return outputSite;
	}

	public void setOutputSite(String outputSite) {
		this.outputSite = outputSite;
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument fails the instanceof test, so the result is false.
		if (!(obj instanceof SVTilesMapProviderSetting)) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		
		SVTilesMapProviderSetting setting = (SVTilesMapProviderSetting) obj;
		return new EqualsBuilder()
				.append(filePath, setting.filePath)
				.append(outputSite, setting.outputSite)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(filePath)
			.append(outputSite)
			.hashCode();
	}
	
	
	
}
