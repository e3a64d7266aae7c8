/*
 * Extends the base service setting with a list of member service summaries, each a type and a
 * service name. That list is added to equality and hashing.
 */
package com.torrerio.services.rest.management;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ServiceSetSetting extends ServiceSettingBase {
    public List<ServiceSummary> services;
    
    @Override
	public final boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		// Base fields are compared first. The subclass check after that rejects other
		// ServiceSettingBase kinds before the cast.
		if(!super.equals(obj)) {
			return false;
		}
		if(!(obj instanceof ServiceSetSetting)) {
			return false;
		}
		ServiceSetSetting setting = (ServiceSetSetting) obj;
		return new EqualsBuilder()
				.append(this.services, setting.services)
				.isEquals();
	}

    @Override
    public final int hashCode() {
        return new HashCodeBuilder(11, 19)
                .append(super.hashCode())
                .append(services)
                .toHashCode();
    }


    public static class ServiceSummary {
        public String type;
        public String serviceName;
    }
}
