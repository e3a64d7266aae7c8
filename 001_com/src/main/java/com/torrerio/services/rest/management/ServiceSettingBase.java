/*
 * Holds the fields common to service settings: name, alias, kind flags, interface names and types,
 * and the instance list. It defines equality and hashing over all ten of them. ServiceSetting,
 * ServiceSetSetting, ServiceSettingFromCluster and ServiceSettingOfDataFlow call super.equals and
 * mix in super.hashCode, so changing a field here changes equality for each of them.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.InstanceInfo;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ServiceSettingBase {
    public String name;
    public String alias;
    public boolean isSet;
    public boolean isClusterService;
	public boolean isDataflowService;
	public boolean isStreamingService;
	public boolean isDistributedanalystService;
    public String interfaceNames;
	public String interfaceTypes;

	public List<InstanceInfo> instances;
    
	@Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        // The instanceof test lets a subclass instance pass, and each of those subclasses adds its
        // own type check after calling this method.
        if(!(obj instanceof ServiceSettingBase)) {
            return false;
        }
        ServiceSettingBase setting = (ServiceSettingBase) obj;
        return new EqualsBuilder()
                .append(this.name, setting.name)
                .append(this.alias, setting.alias)
                .append(this.instances, setting.instances)
                .append(this.isSet, setting.isSet)
                .append(this.interfaceNames, setting.interfaceNames)
				.append(this.interfaceTypes, setting.interfaceTypes)
                .append(this.isClusterService, setting.isClusterService)
                .append(this.isDataflowService, setting.isDataflowService)
                .append(this.isStreamingService, setting.isStreamingService)
                .append(this.isDistributedanalystService, setting.isDistributedanalystService)
                .isEquals();
    }

    @Override
    public int hashCode() {
       // Seed 101 and multiplier 103 hash the same ten fields that equals compares. Each boolean
       // adds 0 when true and 1 when false.
       return new HashCodeBuilder(101, 103)
                .append(this.name)
                .append(this.alias)
                .append(this.instances)
                .append(this.isSet)
                .append(this.isClusterService)
               .append(this.interfaceNames)
               .append(this.interfaceTypes)
               .append(this.isDataflowService)
               .append(this.isStreamingService)
               .append(this.isDistributedanalystService)
               .toHashCode();
    }
}
