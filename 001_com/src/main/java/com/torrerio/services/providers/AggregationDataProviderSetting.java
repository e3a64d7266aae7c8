package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 聚合数据提供者的配置：聚合后的名称和描述。
 */
public class AggregationDataProviderSetting extends DataProviderSetting {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Uses instanceof, so a subclass instance can pass this check.
        if (!(obj instanceof AggregationDataProviderSetting)) {
            return false;
        }
        AggregationDataProviderSetting target = (AggregationDataProviderSetting) obj;
        // The superclass fields are compared first, so equal name and description are not enough
        // on their own.
        return new EqualsBuilder().appendSuper(super.equals(target)).append(name, target.name)
                .append(description, target.description).isEquals();
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, superclass hash included, to keep the equals/hashCode
        // contract.
        return new HashCodeBuilder(1333, 1335).appendSuper(super.hashCode()).append(name).append(description).toHashCode();
    }
}
