/*
 * Extends the base service setting with a type, provider entries, provider names, a component
 * entry and cluster interface names, and adds copy. equals runs the base comparison first and then
 * checks these five fields. hashCode mixes the base hash into a builder seeded 11 with multiplier
 * 19, then hashes the same five.
 */
package com.torrerio.services.rest.management;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ServiceSetting extends ServiceSettingBase {
	public String type;
	public List<SPAndSPSetSetting> providers;
    public String providerNames;
    public SCAndSCSetSetting component;
	public String clusterInterfaceNames;

    /**
     * Builds a new instance field by field and shares the lists and the component object with the
     * source. alias, interfaceTypes and the dataflow, streaming and distributed-analyst flags are
     * not assigned and stay at their defaults.
     */
    public final ServiceSetting copy() {
        ServiceSetting result = new ServiceSetting();
        result.component = this.component;
        result.instances = this.instances;
        result.interfaceNames = this.interfaceNames;
        result.isSet = this.isSet;
        result.isClusterService = this.isClusterService;
        result.name = this.name;
        result.providerNames = this.providerNames;
        result.providers = this.providers;
        result.type = this.type;

		result.clusterInterfaceNames = this.clusterInterfaceNames;
        return result;
    }
    
    @Override
	public final boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		if(!super.equals(obj)) {
			return false;
		}
		if(!(obj instanceof ServiceSetting)) {
			return false;
		}
		ServiceSetting setting = (ServiceSetting) obj;
		return new EqualsBuilder()
				.append(this.type, setting.type)
				.append(this.providerNames, setting.providerNames)
                .append(this.providers, setting.providers)
                .append(this.component, setting.component)
				.append(this.clusterInterfaceNames,setting.clusterInterfaceNames)
				.isEquals();
	}

    @Override
    public final int hashCode() {
        return new HashCodeBuilder(11, 19)
                .append(super.hashCode())
                .append(this.component)
                .append(this.providers)
                .append(this.providerNames)
                .append(this.type)
				.append(this.clusterInterfaceNames)
                .toHashCode();
    }
}
