/*
 * Rules for user self-registration: whether it is allowed, which role new users receive, and
 * whether the data-center role is added too. The copy constructor takes the three fields from
 * another instance, and equals and hashCode use the same three.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RegisterSetting {
    /**
     * Defaults to true, so registration stays open unless it is turned off.
     */
    public boolean allowRegister = true;

    /**
     * 注册用户的角色
     */
    public String defaultRole = "PORTAL_USER";

    /**
     * 角色为 PORTAL_USER 时是否同时给予 DATA_CENTER 角色
     */
    public boolean allowDataCenterRole;

    public RegisterSetting() {
    }

    public RegisterSetting(RegisterSetting other) {
        // A null source leaves the defaults true, "PORTAL_USER" and false in place instead of
        // throwing.
        if (other != null) {
            this.allowRegister = other.allowRegister;
            this.defaultRole = other.defaultRole;
            this.allowDataCenterRole = other.allowDataCenterRole;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof RegisterSetting)) {
            return false;
        }
        RegisterSetting that = (RegisterSetting) other;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.allowRegister, that.allowRegister);
        equalsBuilder.append(this.defaultRole, that.defaultRole);
        equalsBuilder.append(this.allowDataCenterRole, that.allowDataCenterRole);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder demands.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1405800025, 1406900027);
        hashCodeBuilder.append(this.allowRegister);
        hashCodeBuilder.append(this.defaultRole);
        hashCodeBuilder.append(this.allowDataCenterRole);
        return hashCodeBuilder.toHashCode();
    }
}
