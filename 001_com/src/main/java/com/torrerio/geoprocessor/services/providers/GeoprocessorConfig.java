/*
 * Serializable value object holding geoprocessing settings: an enable flag, the gp address and
 * credentials, and the database URL and credentials. The copy constructor copies every field.
 * equals and hashCode both cover all seven instance fields, so two configs match only when each
 * field matches. Strings are compared by value with null allowed, because the commons-lang
 * builders handle nulls.
 */
package com.torrerio.geoprocessor.services.providers;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 地理处理相关配置类。
 */
public class GeoprocessorConfig implements Serializable {
	private static final long serialVersionUID = 4221485887611221876L;
	/**
	 * Geoprocessing stays disabled unless setGpEnabled(true) is called, and a new config has every
	 * string field null.
	 */
	private boolean gpEnabled = false;
	private String gpip;
	private String dbURL;
	private String dbUser;
	private String dbPassword;
	private String gpUser;
	private String gpPassword;

	/**
	 * 默认构造函数
	 */
	public GeoprocessorConfig() {
	}

	/**
	 * 拷贝构造函数
	 */
	public GeoprocessorConfig(GeoprocessorConfig config) {
		// Copies the enabled flag, the gp address, the database fields and the gp credentials.
		this.gpEnabled = config.gpEnabled;
		this.gpip = config.gpip;
		this.dbURL = config.dbURL;
		this.dbUser = config.dbUser;
		this.dbPassword = config.dbPassword;
		this.gpUser = config.gpUser;
		this.gpPassword = config.gpPassword;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getGpip() {
		return gpip;
	}

	public void setGpip(String gpip) {
		this.gpip = gpip;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getGpUser() {
		return gpUser;
	}

	public void setGpUser(String gpUser) {
		this.gpUser = gpUser;
	}

	public String getGpPassword() {
		return gpPassword;
	}

	public void setGpPassword(String gpPassword) {
		this.gpPassword = gpPassword;
	}

	public boolean isGpEnabled() {
		return gpEnabled;
	}

	public void setGpEnabled(boolean gpEnabled) {
		this.gpEnabled = gpEnabled;
	}

	/**
	 * 获取数据库地址。
	 */
	public String getDbURL() {
		return dbURL;
	}

	/**
	 * 设置数据库地址。
	 */
	public void setDbURL(String dbURL) {
		this.dbURL = dbURL;
	}

	@Override
	public int hashCode() {
		// 101 and 103 are the builder's initial value and multiplier, and commons-lang requires
		// both to be odd. Fields are appended in the same order as in equals.
		HashCodeBuilder appendThis = new HashCodeBuilder(101, 103).append(gpEnabled).append(gpip).append(dbURL).append
				(dbUser).append(dbPassword).append(gpUser).append(gpPassword);
		return appendThis.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// An exact class match is required, so a subclass instance never equals a plain
		// GeoprocessorConfig.
		if (getClass() != obj.getClass()) {
			return false;
		}
		GeoprocessorConfig other = (GeoprocessorConfig) obj;
		// Each append folds one field pair into the result, and once a pair differs the later
		// appends leave the result false.
		EqualsBuilder eb = new EqualsBuilder();
		eb.append(this.gpEnabled, other.gpEnabled);
		eb.append(this.gpip, other.gpip);
		eb.append(this.dbURL, other.dbURL);
		eb.append(this.dbUser, other.dbUser);
		eb.append(this.dbPassword, other.dbPassword);
		eb.append(this.gpUser, other.gpUser);
		eb.append(this.gpPassword, other.gpPassword);
		return eb.isEquals();
	}
}
