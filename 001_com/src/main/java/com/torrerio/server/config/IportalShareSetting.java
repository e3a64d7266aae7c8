/*
 * Carries one sharing flag, whether users may be listed, with null-tolerant copying and
 * value-based equality.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalShareSetting {
    public boolean allowListUsers;

    public IportalShareSetting() {
    }

    /**
     * A null source leaves the flag false.
     */
    public IportalShareSetting(IportalShareSetting other) {
        if (other != null) {
            this.allowListUsers = other.allowListUsers;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IportalShareSetting)) {
            return false;
        }
        IportalShareSetting temp = (IportalShareSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.allowListUsers, temp.allowListUsers);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Default HashCodeBuilder seeds are 17 and 37: true hashes to 17 * 37 = 629, false to 630.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(allowListUsers);
        return builder.toHashCode();
    }
}
