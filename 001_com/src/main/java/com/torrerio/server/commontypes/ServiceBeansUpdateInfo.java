/*
 * Carries the outcome of a service bean update: instance names, the names deleted per kind, and
 * per-kind lists of named changes, each tagged with how it changed. equals and hashCode cover all
 * ten array fields, so two instances match only when every array matches element by element in the
 * same order.
 */
package com.torrerio.server.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ServiceBeansUpdateInfo {
	public String[] instanceNames;
	public String[] deleteInstances;
	public String[] deleteInterfaces;
	public String[] deleteComponents;

	public String[] deleteProviders;
	public String[] deleteProviderSets;
	
	public ModifyInfo[] interfaceInfo;
	public ModifyInfo[] componentInfo;
	public ModifyInfo[] providerInfo;
	public ModifyInfo[] providerSetInfo;

	
	public static enum ModifyType {
		/** 无变化 */
		NO, 
		/** 有变化 */
		YES,
		/** 只有依赖变化 */
		Depend
	}

	/**
	 * Pairs one changed item's name with its kind of change.
	 */
	public static class ModifyInfo{
		public ModifyType type;
		public String name;
	}
	
	
	
	@Override
	public boolean equals(Object obj) {
		
		// Also returns false for null, since instanceof fails on null.
		if(!(obj instanceof ServiceBeansUpdateInfo)){
			return false;
		}
		
		ServiceBeansUpdateInfo that=(ServiceBeansUpdateInfo) obj;
		EqualsBuilder builder = new EqualsBuilder();
		// Arrays are compared null-safe and element by element; two null arrays count as equal,
		// but a null and an empty array do not.
		builder.append(this.instanceNames, that.instanceNames);
		builder.append(this.deleteInstances, that.deleteInstances);
		builder.append(this.deleteInterfaces, that.deleteInterfaces);
		builder.append(this.deleteComponents, that.deleteComponents);
		builder.append(this.deleteProviders, that.deleteProviders);
		builder.append(this.deleteProviderSets, that.deleteProviderSets);

		builder.append(this.interfaceInfo, that.interfaceInfo);
		builder.append(this.componentInfo, that.componentInfo);
		builder.append(this.providerInfo, that.providerInfo);
		
		builder.append(this.providerSetInfo, that.providerSetInfo);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(111, 113);

		// Appends the arrays element-wise in the same field order as equals.
		builder.append(this.instanceNames);
		builder.append(this.deleteInstances);
		builder.append(this.deleteInterfaces);
		builder.append(this.deleteComponents);
		builder.append(this.deleteProviders);
		builder.append(this.deleteProviderSets);
		
		builder.append(this.interfaceInfo);
		builder.append(this.componentInfo);
		builder.append(this.providerInfo);
		
		builder.append(this.providerSetInfo);
		
		return builder.hashCode();
	}

	
}
