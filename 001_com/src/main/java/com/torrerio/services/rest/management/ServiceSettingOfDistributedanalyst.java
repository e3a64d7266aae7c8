/*
 * Holds the settings of the distributed analysis service, adding a service type to the base
 * settings and defining equality and hashing over the inherited fields plus that type.
 */
package com.torrerio.services.rest.management;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 分布式分析服务的配置。
 * 
 */
public class ServiceSettingOfDistributedanalyst extends ServiceSettingBase {
    /**
     * 服务类型
     */
    public String type;

    @Override
    public final boolean equals( Object object ) {
        if ( object == null ) {
            return false;
        }
        // The base comparison runs first, so an object that differs in any inherited field is
        // rejected before the type is checked.
        boolean isEqual = super.equals( object );
        if ( isEqual == false ) {
            return false;
        }
        if ( !( object instanceof ServiceSettingOfDistributedanalyst ) ) {
            return false;
        }

        ServiceSettingOfDistributedanalyst other = (ServiceSettingOfDistributedanalyst) object;
        // EqualsBuilder compares the types null-safely, so two null types count as equal.
        return new EqualsBuilder().append( type, other.type ).isEquals();
    }

    @Override
    public final int hashCode() {
        // Folding the base hash in with the type keeps objects that are equal here hashing alike.
        return new HashCodeBuilder().append( super.hashCode() ).append( type ).toHashCode();
    }
}
