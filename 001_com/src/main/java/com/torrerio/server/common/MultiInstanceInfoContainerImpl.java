/*
 * Keeps the set of instance names, taken from the firstPart of each InstanceName, and answers
 * whether a given name is among them. Both methods synchronize on the instance, so a lookup waits
 * until a replacement set is fully built.
 */
package com.torrerio.server.common;

import com.google.common.collect.Sets;
import com.torrerio.server.api.MultiInstanceInfoContainer;
import com.torrerio.server.commontypes.InstanceName;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MultiInstanceInfoContainerImpl implements MultiInstanceInfoContainer {
	
	private Set<String> instanceNames = Sets.newHashSet();
	
	@Override
	public synchronized void setMultiInstanceNames(Set<InstanceName> instances) {
		// A new set replaces the old one, so names from an earlier call are dropped. Null or empty
		// firstPart values are skipped, and duplicates collapse into one entry.
		instanceNames = Sets.newHashSet();
		Iterator<InstanceName> it = instances.iterator();
		while (it.hasNext()) {
			InstanceName instanceName = it.next();
			String name = instanceName.firstPart;
			if (StringUtils.isEmpty(name)) {
				continue;
			}
			instanceNames.add(name);
		}
		
	}
	
	@Override
	public synchronized boolean supportMultiInstance(String name) {
		// Null or empty input returns false without scanning the set.
		if (StringUtils.isEmpty(name)) {
			return false;
		}
		Iterator<String> nameIt = instanceNames.iterator();
		while (nameIt.hasNext()) {
			String nameStr = nameIt.next();
			if (name.equals(nameStr)) {
				return true;
			}
		}
		return false;
		
	}
	
}
