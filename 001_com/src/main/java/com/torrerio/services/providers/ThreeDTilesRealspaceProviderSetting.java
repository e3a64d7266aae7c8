/*
 * Holds the settings for the 3D Tiles realspace provider: the config file path and a
 * multi-instance flag. The copy constructor copies both fields and backs clone, while equals and
 * hashCode compare and hash the same two fields. The provider reads only the config file path from
 * it.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MultiInstanceSupported;
import com.torrerio.services.components.spi.Property;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ThreeDTilesRealspaceProviderSetting implements MultiInstanceSupported, com.torrerio.services.util.Cloneable<ThreeDTilesRealspaceProviderSetting>,
Serializable {
	private static final long serialVersionUID = 1L;
	private String configFile;

	private boolean isMultiInstance = false;
	
	public ThreeDTilesRealspaceProviderSetting() {
		super();
	}

	/**
	 * Copies both fields; the path is an immutable String, so the copy shares nothing that can
	 * change under it.
	 */
	public ThreeDTilesRealspaceProviderSetting(ThreeDTilesRealspaceProviderSetting proto) {
		super();
		this.configFile = proto.configFile;
		this.isMultiInstance = proto.isMultiInstance;
	}

	@DataPath
	@Property(propertyName="configFile")
	public String getConfigFile() {
		return configFile;
	}

	@DataPath
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// getClass rather than instanceof, so a subclass instance is never equal to this class.
		if (obj.getClass() != getClass()) {
			return false;
		}
		ThreeDTilesRealspaceProviderSetting rhs = (ThreeDTilesRealspaceProviderSetting) obj;
		// Both the path and the flag must match; two null paths count as equal under
		// EqualsBuilder.
		return new EqualsBuilder().append(this.getConfigFile(), rhs.getConfigFile()).append(isMultiInstance, rhs.isMultiInstance).isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires both seeds to be odd, which 3011 and 3033 are; it hashes the
		// same two fields equals compares, keeping the two consistent.
		int result = 3011;
		int multiplier = 3033;
		HashCodeBuilder hb = new HashCodeBuilder(result, multiplier);
		hb.append(this.getConfigFile()).append(this.isMultiInstance);
		return hb.toHashCode();
	}


	/**
	 * @return the isMultiInstance
	 */
	public boolean isMultiInstance() {
		return isMultiInstance;
	}


	/**
	 * @param isMultiInstance the isMultiInstance to set
	 */
	public void setMultiInstance(boolean isMultiInstance) {
		this.isMultiInstance = isMultiInstance;
	}

	@Override
	public ThreeDTilesRealspaceProviderSetting clone() {return new ThreeDTilesRealspaceProviderSetting(this);}

}
