/*
 * Adds a service type string to the base service setting and compares it after the base fields.
 */
package com.torrerio.services.rest.management;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ServiceSettingFromCluster extends ServiceSettingBase {
    // 服务的类型
    public String type;
    
	@Override
	public final boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		if(!super.equals(obj)) {
			return false;
		}
		if(!(obj instanceof ServiceSettingFromCluster)) {
			return false;
		}
		ServiceSettingFromCluster setting = (ServiceSettingFromCluster) obj;
		return new EqualsBuilder()
				.append(this.type, setting.type)
				.isEquals();
	}

    @Override
    public final int hashCode() {
        // Starting from 11, the base hash s gives 11*19 + s = 209 + s. The type hash t then gives
        // (209 + s)*19 + t, and a null type adds 0.
        return new HashCodeBuilder(11, 19)
                .append(super.hashCode())
                .append(this.type)
                .toHashCode();
    }
}
