package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Registration is allowed by default.
 */
public class RegisterSetting {
    public boolean allowRegister = true;

    public RegisterSetting() {
    }

    /**
     * A null source leaves allowRegister at its default of true.
     */
    public RegisterSetting(RegisterSetting other) {
        if (other != null) {
            this.allowRegister = other.allowRegister;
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
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1405800025, 1406900027);
        hashCodeBuilder.append(this.allowRegister);
        return hashCodeBuilder.toHashCode();
    }
}
