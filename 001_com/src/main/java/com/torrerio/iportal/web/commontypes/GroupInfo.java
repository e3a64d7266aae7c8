/*
 * Bundles a group's basic info with one page of its members and one page of its shared resources.
 * It gives the bundle value equality over those three parts. Only the two pages have accessor
 * pairs; basicInfo is read and written as a public field.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.Page;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GroupInfo {
    public GroupBasicInfo basicInfo;
    public Page<GroupMember> groupMembers;
    public Page<GroupResourceEntity> groupResources;

    public Page<GroupMember> getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(Page<GroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public Page<GroupResourceEntity> getGroupResources() {
        return groupResources;
    }

    public void setGroupResources(Page<GroupResourceEntity> groupResources) {
        this.groupResources = groupResources;
    }

    /**
     * Hashes the same three fields that equals compares, so two equal bundles always get the same
     * hash. A null field adds a fixed contribution rather than failing.
     */
    @Override
    public int hashCode() {
        // HashCodeBuilder requires odd initial and multiplier values
        HashCodeBuilder builder = new HashCodeBuilder(10421535, 10424719);
        builder.append(this.basicInfo);
        builder.append(this.groupMembers);
        builder.append(this.groupResources);
        return builder.toHashCode();
    }

    /**
     * Rejects null, accepts the same instance, then requires a GroupInfo. It then compares
     * basicInfo, groupMembers and groupResources through each one's own equals. A subclass
     * instance passes the instanceof test.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GroupInfo)) {
            return false;
        }
        GroupInfo other = (GroupInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.basicInfo, other.basicInfo);
        builder.append(this.groupMembers, other.groupMembers);
        builder.append(this.groupResources, other.groupResources);

        return builder.isEquals();
    }
}
