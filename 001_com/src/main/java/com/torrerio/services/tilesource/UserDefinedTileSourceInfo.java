/*
 * Identifies a user-defined tile source by a storage id, with the type fixed to UserDefined.
 * Equality requires the parent's equals to pass and then the type and storage id to match; hashing
 * combines the parent's hash with the storage id.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 自定义缓存的瓦片数据源相关信息（用户提供获取原图和缓存等数据的接口）
 */
public class UserDefinedTileSourceInfo extends TileSourceInfo {

	private static final long serialVersionUID = 8048666507492918856L;

	public String storageID;
	public UserDefinedTileSourceInfo() {
	}

	/**
	 * Copies type and storage id from another info; a null source throws IllegalArgumentException.
	 */
	public UserDefinedTileSourceInfo(UserDefinedTileSourceInfo anotherInfo) {
		if (anotherInfo == null) {
			throw new IllegalArgumentException();
		}
		// Goes through the guarded setType, which accepts only UserDefined.
		this.setType(anotherInfo.getType());
		this.storageID = anotherInfo.storageID;
	}
	
	@Override
	public TileSourceType getType() {
		return TileSourceType.UserDefined;
	}
	
	@Override
	public void setType(TileSourceType type) {
		if(!TileSourceType.UserDefined.equals(type)){
			throw new IllegalArgumentException();
		}
		super.setType(type);
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || (this.preEqual(obj) && this.equalTo(obj));
	}
	
	@Override
	public int hashCode() {
		// Default seeds; the parent's hash is mixed in first, then storageID.
		HashCodeBuilder hcb = new HashCodeBuilder();
		hcb.appendSuper(super.hashCode());
		hcb.append(this.storageID);
		return hcb.toHashCode();
	}

	private boolean preEqual(Object obj) {
		// The superclass is TileSourceInfo, not Object, so this always defers to its equals.
		return UserDefinedTileSourceInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		UserDefinedTileSourceInfo fellow = null;
		if (obj instanceof UserDefinedTileSourceInfo) {
			fellow = (UserDefinedTileSourceInfo) obj;
		} else {
			return false;
		}
		EqualsBuilder eb = new EqualsBuilder();
		eb.append(this.getType(), fellow.getType());
		eb.append(this.storageID, fellow.storageID);
		return eb.isEquals();
	}
}
