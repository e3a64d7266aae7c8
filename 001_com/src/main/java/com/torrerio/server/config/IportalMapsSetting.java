/*
 * Wraps one flag, whether batch-adding maps is shown, with a null-tolerant copy constructor and
 * value-based equals and hashCode.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalMapsSetting {
    public boolean showBatchAddMaps;

    public IportalMapsSetting() {
    }

    /**
     * A null source leaves the flag at false.
     */
    public IportalMapsSetting(IportalMapsSetting other) {
        if (other != null) {
            this.showBatchAddMaps = other.showBatchAddMaps;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof IportalMapsSetting)) {
            return false;
        }
        IportalMapsSetting temp = (IportalMapsSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.showBatchAddMaps, temp.showBatchAddMaps);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(2014112405, 2014112407);
        // HashCodeBuilder folds true as 0 and false as 1, so the two states always hash
        // differently.
        builder.append(showBatchAddMaps);
        return builder.toHashCode();
    }
}
