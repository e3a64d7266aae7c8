/*
 * Represents one user's membership in a group: role, nickname, description, and the times of
 * joining and of the last role change. Equality and hashing cover every field except nickname. The
 * two time fields can be read raw or as Date objects. The class implements Serializable so
 * instances can go through Java serialization.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GroupMember implements Serializable {

    /**
     * Fixed version for Java serialization; changing it makes previously serialized members fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;
    public Integer id;
    public Integer groupId;
    public GroupRole groupRole;
    public String userName;
    public String nickname;
    /**
     * Held as milliseconds since the epoch; a null value makes the matching Date getter return
     * null.
     */
    public Long joinTime;
    public Long roleUpdateTime;
    public String memberDescription;

    public String getMemberDescription() {
        return memberDescription;
    }

    public void setMemberDescription(String memberDescription) {
        this.memberDescription = memberDescription;
    }

    /**
     * Appends the same seven fields equals compares and leaves nickname out of both, so the
     * equals/hashCode contract holds.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(10424765, 10424799);
        builder.append(this.id);
        builder.append(this.groupId);
        builder.append(this.groupRole);
        builder.append(this.userName);
        builder.append(this.joinTime);
        builder.append(this.roleUpdateTime);
        builder.append(this.memberDescription);
        return builder.toHashCode();
    }

    /**
     * After the null, identity and type checks, compares the fields null-safely one by one. For
     * example, two members identical except for nickname compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GroupMember)) {
            return false;
        }
        GroupMember other = (GroupMember) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.id, other.id);
        builder.append(this.groupId, other.groupId);
        builder.append(this.groupRole, other.groupRole);
        builder.append(this.userName, other.userName);
        builder.append(this.joinTime, other.joinTime);
        builder.append(this.roleUpdateTime, other.roleUpdateTime);
        builder.append(this.memberDescription, other.memberDescription);
        return builder.isEquals();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public GroupRole getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(GroupRole groupRole) {
        this.groupRole = groupRole;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getJoinTime() {
        return joinTime;
    }

    /**
     * Builds a fresh Date from joinTime on each call, or returns null when joinTime is null.
     */
    public Date getCreateDate() {
        Date time = null;
        if (null != joinTime) {
            time = new Date(joinTime);
        }
        return time;
    }

    public void setJoinTime(Long joinTime) {
        this.joinTime = joinTime;
    }

    public Long getRoleUpdateTime() {
        return roleUpdateTime;
    }

    /**
     * Builds a Date from roleUpdateTime the same way, returning null while no role change time is
     * set.
     */
    public Date getUpdateDate() {
        Date time = null;
        if (null != roleUpdateTime) {
            time = new Date(roleUpdateTime);
        }
        return time;
    }

    public void setRoleUpdateTime(Long roleUpdateTime) {
        this.roleUpdateTime = roleUpdateTime;
    }
}
