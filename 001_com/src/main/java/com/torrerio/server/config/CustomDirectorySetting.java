/*
 * Holds one string flag saying whether a custom folder name is allowed when a map package service
 * is created from the home page. The copy constructor, equals and hashCode all work on that single
 * field.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 自定义文件夹名字设置配置信息
 * 
 */
public class CustomDirectorySetting {

	/**
	 * 首页新建地图包服务时，是否允许自定义文件夹名字
	 */
	public String allowCustomDirectory;

	/**
	 * 默认构造函数
	 */
	public CustomDirectorySetting() {
	}

	/**
	 * 拷贝构造函数
	 * 
	 * @param other
	 *            需要拷贝的对象
	 */
	public CustomDirectorySetting(CustomDirectorySetting other) {
		// A null source leaves the field null instead of throwing.
		if (other != null) {
			this.allowCustomDirectory = other.allowCustomDirectory;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances whose field is null on both sides compare equal.
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof CustomDirectorySetting)) {
			return false;
		}
		CustomDirectorySetting other = (CustomDirectorySetting) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.allowCustomDirectory, other.allowCustomDirectory);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(2014112405,
				2014112407);
		builder.append(this.allowCustomDirectory);
		return builder.toHashCode();
	}

}
