package com.torrerio.services.components.spi;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Base of the settings of the data providers: the largest number of features a query returns
 * (0 or less: the provider's own default).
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
        if (!(obj instanceof DataProviderSetting)) {
            return false;
        }
        return new EqualsBuilder().append(maxFeatures, ((DataProviderSetting) obj).maxFeatures).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1261, 1263).append(maxFeatures).toHashCode();
    }
}
