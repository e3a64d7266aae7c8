package com.torrerio.services.components.spi;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The setting every data provider's setting extends: the most features one query returns.
 */
public class DataProviderSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    public int maxFeatures;

    public int getMaxFeatures() {
        return maxFeatures;
    }

    public void setMaxFeatures(int maxFeatures) {
        this.maxFeatures = maxFeatures;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof lets subclasses match. A subclass that adds fields must override equals and
        // hashCode to compare them.
        if (!(obj instanceof DataProviderSetting)) {
            return false;
        }
        return new EqualsBuilder().append(maxFeatures, ((DataProviderSetting) obj).maxFeatures).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs two odd numbers. Only maxFeatures is hashed, matching equals.
        return new HashCodeBuilder(1301, 1303).append(maxFeatures).toHashCode();
    }
}
