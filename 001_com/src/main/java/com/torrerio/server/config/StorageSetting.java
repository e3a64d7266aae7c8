/*
 * Pairs a storage id with tile source information, copying that information on construction and
 * comparing both fields for equality and hashing.
 */
package com.torrerio.server.config;

import com.torrerio.services.tilesource.TileSourceInfo;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class StorageSetting {

	public String id;
	public TileSourceInfo tileSourceInfo;
	
	public StorageSetting() {
	}
	
	public StorageSetting(String id, TileSourceInfo tileSourceInfo) {
		this.id = id;
		// The stored value is the result of copy() rather than the passed reference; a null tile
		// source stays null.
		if (tileSourceInfo != null) {
			this.tileSourceInfo = tileSourceInfo.copy();
		}
	}
	
	/**
	 * 拷贝构造函数
	 * @param other
	 */
	public StorageSetting(StorageSetting other) {
		// The source must not be null: reading other.id throws a NullPointerException first.
		this.id = other.id;
		if (other.tileSourceInfo != null) {
			this.tileSourceInfo = other.tileSourceInfo.copy();
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof StorageSetting))
			return false;
		StorageSetting s = (StorageSetting) obj;
		// tileSourceInfo is compared through its own equals, so two settings match only if that
		// type's equality says so.
		return new EqualsBuilder()
			.append(this.id, s.id)
			.append(this.tileSourceInfo, s.tileSourceInfo)
			.isEquals();
	}
	
	@Override
	public int hashCode() {
		return new HashCodeBuilder(1614553,1614555)
			.append(this.id)
			.append(this.tileSourceInfo)
			.toHashCode();
	}	
}
