/*
 * Represents one grant: which user, role, group or portal group receives which permission.
 * Equality is built from an identity shortcut, a superclass check and a field comparison. hashCode
 * uses the same four fields that equals compares, and aliasName takes part in neither.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class IportalAuthorizeEntity {
    public Integer entityId;
    public EntityType entityType;
    public String entityName;
    public String aliasName;
    public PermissionType permissionType;

    public Integer getEntityId() {
        return entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public PermissionType getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(PermissionType permissionType) {
        this.permissionType = permissionType;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * Hashes permissionType, entityType, entityName and entityId, the same fields equalsFields
     * compares, so equal grants always hash alike.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1287, 1289);
        builder.append(this.permissionType);
        builder.append(this.entityType);
        builder.append(this.entityName);
        builder.append(this.entityId);

        return builder.toHashCode();
    }

    /**
     * Returns true for the same instance. Otherwise both the superclass check and the field
     * comparison must pass.
     */
    @Override
    public boolean equals(Object obj) {
        return ((obj == this) || (equalsSuper(obj) && equalsFields(obj)));
    }

    /**
     * The direct superclass is Object, so the first test is always true and Object's identity
     * equals is never reached.
     */
    private boolean equalsSuper(Object obj) {
        return ((IportalAuthorizeEntity.class.getSuperclass().equals(Object.class)) || super.equals(obj));
    }

    /**
     * instanceof is false for null, so null and non-matching types return false here. A match then
     * needs equal permission, entity type, name and id, each compared null-safely.
     */
    private boolean equalsFields(Object obj) {
        IportalAuthorizeEntity other = null;
        if (obj instanceof IportalAuthorizeEntity) {
            other = (IportalAuthorizeEntity) obj;
        } else {
            return false;
        }
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.permissionType, other.permissionType);
        builder.append(this.entityType, other.entityType);
        builder.append(this.entityName, other.entityName);
        builder.append(this.entityId, other.entityId);
        return builder.isEquals();
    }

    /**
     * 表示权限者的实体类型枚举
     */
    public enum EntityType {

    USER, ROLE, GROUP, IPORTALGROUP

    }

    /**
     * 被授权的权限枚举
     */
    public enum PermissionType {

    READ, /**
     * 读写权限
     */
    READWRITE, /**
     * 删除权限
     */
    DELETE

    }

}
