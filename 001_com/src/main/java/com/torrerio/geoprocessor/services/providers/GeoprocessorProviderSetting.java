/*
 * Serializable holder for the gp address and the database URL, user and password, with equals and
 * hashCode computed over those four fields. Unlike GeoprocessorConfig, its fields start as empty
 * strings rather than null, and it has no enable flag and no gp credentials.
 */
package com.torrerio.geoprocessor.services.providers;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class GeoprocessorProviderSetting implements Serializable {
	private static final long serialVersionUID = 1L;
	private String gpip = "";
	private String dbURL = "";
	private String dbUser = "";
	private String dbPassword = "";

	public void setDbURL(String dbURL) {
		this.dbURL = dbURL;
	}

	public String getDbUser() {
		return dbUser;
	}

	/**
	 * Returns the same field as getGpip.
	 */
	public String getIp() {
		return gpip;
	}

	public String getGpip() {
		return gpip;
	}

	public void setGpip(String gpip) {
		this.gpip = gpip;
	}

	public String getDbURL() {
		return dbURL;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		// The check uses instanceof, so a subclass instance can compare equal. Because hashCode is
		// final, both sides still hash the same way.
		if (!(obj instanceof GeoprocessorProviderSetting)) {
			return false;
		}
		GeoprocessorProviderSetting setting = (GeoprocessorProviderSetting) obj;
		return new EqualsBuilder().append(this.gpip, setting.gpip).append(this.dbURL, setting.dbURL).append
				(this.dbUser, setting.dbUser).append(this.dbPassword, setting.dbPassword).isEquals();
	}

	@Override
	public final int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(101, 103);
		builder.append(this.gpip);
		builder.append(this.dbURL);
		builder.append(this.dbUser);
		builder.append(this.dbPassword);
		return builder.toHashCode();
	}
}
