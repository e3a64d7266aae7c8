/*
 * The counterpart of the general grant entity for data items. It keeps the same grantee types and
 * equality scheme but replaces the permission with download or delete rights.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 用户中心数据管理的授权实体类
 *
 */
public class IportalDataAuthorizeEntity {
	public Integer entityId;
	public IportalAuthorizeEntity.EntityType entityType;
	public String entityName;
	public String aliasName;
	public DataPermissionType dataPermissionType;
	
	/**
	 * 被授权的权限枚举
	 */
	public static enum DataPermissionType {
		DOWNLOAD,DELETE;
	}

	/**
	 * Uses the same seed and multiplier as IportalAuthorizeEntity and hashes the four fields
	 * equals compares; aliasName is in neither.
	 */
	@Override
	public int hashCode() {
		
		HashCodeBuilder builder = new HashCodeBuilder(1287, 1289);
		builder.append(this.dataPermissionType);
		builder.append(this.entityType);
		builder.append(this.entityName);
		builder.append(this.entityId);

		return builder.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		return ((obj == this) || (equalsSuper(obj) && equalsFields(obj)));
	}

	/**
	 * Always true because the superclass is Object, so equality rests entirely on equalsFields.
	 * equalsFields rejects null, other types and IportalAuthorizeEntity instances.
	 */
	private boolean equalsSuper(Object obj) {
		return ((IportalDataAuthorizeEntity.class.getSuperclass().equals(Object.class)) || super.equals(obj));
	}

	private boolean equalsFields(Object obj) {
		IportalDataAuthorizeEntity other = null;
		if (obj instanceof IportalDataAuthorizeEntity) {
			other = (IportalDataAuthorizeEntity) obj;
		} else {
			return false;
		}
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.dataPermissionType, other.dataPermissionType);
		builder.append(this.entityType, other.entityType);
		builder.append(this.entityName, other.entityName);
		builder.append(this.entityId, other.entityId);
		return builder.isEquals();
	}
	
}
