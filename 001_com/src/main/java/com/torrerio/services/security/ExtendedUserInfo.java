/*
 * Holds a user's groups, roles, extra properties and description. Equality and hashing cover all
 * four fields, so two instances with equal contents compare and hash alike.
 */
package com.torrerio.services.security;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ExtendedUserInfo {
    
    /**
     * 该用户所属的用户组
     * */
    public Set<String> groups = Collections.emptySet();
    
    /**
     * 该用户所属的用户角色
     * */
    public Set<String> roles = Collections.emptySet();
    
    /**
     * 该用户的额外属性
     * */
    public Map<String, Object> properties = Collections.emptyMap();
    
    /**
     * 该用户的描述信息
     * */
    public String description;
    
    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        
        if(!(obj instanceof ExtendedUserInfo)) {
            return false;
        }
        
        ExtendedUserInfo other = (ExtendedUserInfo) obj;
        
        EqualsBuilder builder = new EqualsBuilder();
        // Each collection is compared with its own equals, so set order does not matter and two
        // default empty sets are equal. A null field equals only null.
        builder.append(this.groups,     other.groups);
        builder.append(this.roles,      other.roles);
        builder.append(this.properties, other.properties);
        builder.append(this.description, other.description);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping equal objects equal in hash. A
        // field added to one method must be added to the other.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.groups);
        builder.append(this.roles);
        builder.append(this.properties);
        builder.append(this.description);
        return builder.toHashCode();
    }
}
