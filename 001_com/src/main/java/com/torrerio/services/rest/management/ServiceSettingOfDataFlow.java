/*
 * Adds a type string and a data flow server setting to the base service setting, compared and
 * hashed after the base fields.
 */
package com.torrerio.services.rest.management;

import com.torrerio.services.dataflow.config.DataFlowServerSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ServiceSettingOfDataFlow extends ServiceSettingBase {
    public String type;
    public DataFlowServerSetting dataFlowServerSetting;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Base fields are compared first, and the subclass check then guards the cast. The data
        // flow server setting compares through its own equals.
        if (!super.equals(obj)) {
            return false;
        }

        if (!(obj instanceof ServiceSettingOfDataFlow)) {
            return false;
        }

        ServiceSettingOfDataFlow setting = (ServiceSettingOfDataFlow) obj;

        return new EqualsBuilder()
                .append(type, setting.type)
                .append(dataFlowServerSetting, setting.dataFlowServerSetting)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Follows the same 11 and 19 scheme as the sibling subclasses, so the base hash is the
        // first value mixed in.
        return new HashCodeBuilder(11, 19)
                .append(super.hashCode())
                .append(type)
                .append(dataFlowServerSetting)
                .toHashCode();
    }
}
