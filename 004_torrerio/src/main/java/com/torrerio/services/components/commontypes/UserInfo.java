/*
 * Identifies a user by a single userID string, with equality and hashing based on that string
 * alone.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 用户信息
 *
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = -4992169991365380344L;
    /**
     * Message bundle used only to build the localized error text in the copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public String userID;

    /**
     * 构造函数。
     */
    public UserInfo() {
        // userID starts as an empty string rather than null.
        this.userID = "";
    }

    /**
     * 复制构造函数。<p>
     *
     * @param info 指定的用户信息对象。
     */
    public UserInfo(UserInfo info) {
        // A null source is rejected with an IllegalArgumentException whose message is built with
        // this class's name, instead of failing later on info.userID.
        if (info == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", UserInfo.class.getName()));
        }
        this.userID = info.userID;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserInfo)) {
            return false;
        }

        UserInfo otherObj = (UserInfo) obj;
        return new EqualsBuilder().append(this.userID, otherObj.userID).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(269, 271).append(this.userID).toHashCode();
    }
}
