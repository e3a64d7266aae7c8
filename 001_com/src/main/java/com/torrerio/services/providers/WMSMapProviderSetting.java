/*
 * Holds the settings for using a WMS service as a map provider: endpoint, version, credentials,
 * caching, layer-order reversal and a list of SRS names. equals compares nine values through
 * EqualsBuilder, including outputPath and outputSite read from the superclass. hashCode adds the
 * hashes of the same nine values, so settings that are equal always hash alike; the deprecated
 * defaultScale takes part in neither.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.OGCProviderSetting;
import com.torrerio.services.components.spi.Property;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * WMS 作为MapProvider 的配置信息。
 *
 */
public class WMSMapProviderSetting extends MapProviderSetting implements OGCProviderSetting {
	private static final long serialVersionUID = 1L;
	private boolean cacheEnabled = false;
	private String serviceRootURL;
	private String version;
	private String username;
	private String password;
	
	// 是否颠倒WMS服务的图层顺序
	private boolean reverseLayerOrder = false;
	
	private List<String> reverseCoordinateSRS;
	
	/**
	 * 已废弃的属性。
	 */
	@Deprecated
	public double defaultScale = 0;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServiceRootURL() {
		return serviceRootURL;
	}

	public void setServiceRootURL(String serviceRootURL) {
		this.serviceRootURL = serviceRootURL;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	/**
	 * Exposes the flag under the property name cacheEnabled through the Property annotation.
	 */
	@Property(propertyName = "cacheEnabled")
	public boolean getCacheEnabled() {
		return this.cacheEnabled;
	}

	public boolean isReverseLayerOrder() {
		return reverseLayerOrder;
	}

	public void setReverseLayerOrder(boolean reverseLayerOrder) {
		this.reverseLayerOrder = reverseLayerOrder;
	}

	public List<String> getReverseCoordinateSRS() {
		return reverseCoordinateSRS;
	}

	public void setReverseCoordinateSRS(List<String> reverseCoordinateSRS) {
		this.reverseCoordinateSRS = reverseCoordinateSRS;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof WMSMapProviderSetting)) {
			return false;
		}
		WMSMapProviderSetting rhs = (WMSMapProviderSetting) obj;
		// Lists are compared with List.equals, so the same SRS names in another order make the
		// settings unequal. A subclass instance with matching values also compares equal.
		return new EqualsBuilder().append(this.serviceRootURL, rhs.serviceRootURL)
				.append(this.version, rhs.version)
				.append(this.username, rhs.username)
				.append(this.password, rhs.password)
				.append(this.cacheEnabled, rhs.getCacheEnabled())
				.append(this.getOutputPath(), rhs.getOutputPath())
				.append(this.getOutputSite(), rhs.getOutputSite())
				.append(this.reverseLayerOrder, rhs.reverseLayerOrder)
				.append(this.reverseCoordinateSRS, rhs.reverseCoordinateSRS).isEquals();
	}
	
	@Override
	public int hashCode() {
		// Hashes are summed, so overflow just wraps. Because addition ignores order, swapping the
		// username and password values gives the same hash, which still agrees with equals.
		int hash = 0;
		if (null != this.serviceRootURL) {
			hash += this.serviceRootURL.hashCode();
		}
		if (null != this.version) {
			hash += this.version.hashCode();
		}
		if (null != this.password) {
			hash += this.password.hashCode();
		}
		if (null != this.username) {
			hash += this.username.hashCode();
		}
		// A boolean adds the hash of the string "true" or "false", so it contributes even though
		// it cannot be null.
		hash += String.valueOf(this.cacheEnabled).hashCode();
		if (null != this.getOutputPath()) {
			hash += this.getOutputPath().hashCode();
		}
		if (null != this.getOutputSite()) {
			hash += this.getOutputSite().hashCode();
		}
		if (null != this.reverseCoordinateSRS) {
			hash += this.reverseCoordinateSRS.hashCode();
		}
		hash += String.valueOf(this.reverseLayerOrder).hashCode();
		return hash;
	}
}
