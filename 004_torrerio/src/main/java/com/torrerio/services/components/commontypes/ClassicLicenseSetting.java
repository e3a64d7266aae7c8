/*
 * License settings for the classic mode: a list of enabled module names and the master server
 * address, with the license mode set to DefaultLicense. Every constructor chains down to the
 * no-argument one, so that mode is set whichever constructor is used. Each constructor clones a
 * non-null module array. equals and hashCode look only at the two fields declared here.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 经典版本许可设置类
 * 
 * 
 */
public class ClassicLicenseSetting extends LicenseSetting {
	private static final long serialVersionUID = -225520828752227954L;

	/**
	 * classic模式模块开关设置
	 */
	public String[] enabledmodules;

	/**
	 * master server 的地址
	 */
	public String masterServerAddress;

	/**
	 * 构造函数
	 */
	public ClassicLicenseSetting() {
		super();
		// Assigned after super(), so it replaces any mode the base constructor set.
		licenseMode = LicenseMode.DefaultLicense;
	}

	/**
	 * 构造函数
	 * 
	 * @param enabledmodules
	 */
	public ClassicLicenseSetting(String[] enabledmodules) {
		this();
		if (enabledmodules != null) {
			// Cloning means later changes to the caller's array do not change this setting; the
			// strings themselves are shared.
			this.enabledmodules = enabledmodules.clone();
		} else {
			this.enabledmodules = null;
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param enabledmodules
	 * @param masterServerAddress
	 */
	public ClassicLicenseSetting(String[] enabledmodules, String masterServerAddress) {
		this(enabledmodules);
		this.masterServerAddress = masterServerAddress;
	}

	/**
	 * 拷贝构造函数
	 * 
	 * @param rhs
	 */
	public ClassicLicenseSetting(ClassicLicenseSetting rhs) {
		// Goes through the constructor chain, so the copy gets its own module array; a null rhs
		// throws NullPointerException here.
		this(rhs.enabledmodules, rhs.masterServerAddress);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Requires an exact class match. licenseMode and other inherited fields are not compared.
		// EqualsBuilder compares the module arrays element by element, so the same names in the
		// same order are equal.
		if (obj.getClass() != getClass()) {
			return false;
		}
		ClassicLicenseSetting rhs = (ClassicLicenseSetting) obj;
		return new EqualsBuilder().append(this.enabledmodules, rhs.enabledmodules)
				.append(this.masterServerAddress, rhs.masterServerAddress).isEquals();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The array is hashed by its contents, which matches the element-wise comparison in
		// equals.
		return new HashCodeBuilder(6121331, 6121333).append(enabledmodules).append(masterServerAddress).toHashCode();
	}
}
