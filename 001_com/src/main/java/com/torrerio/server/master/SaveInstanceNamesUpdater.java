/*
 * Holds the instance names from the latest settings update. As an invocation handler it returns
 * that set for any proxied method, whatever the method or arguments.
 */
package com.torrerio.server.master;

import com.google.common.collect.Sets;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.commontypes.InstancesSetting;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

public class SaveInstanceNamesUpdater implements InstancesSettingUpdater, InvocationHandler {

	private Set<String> instanceNames = Collections.emptySet();

	@Override
	public void update(InstancesSetting setting) {
		// The reference is swapped for a new unmodifiable set, so duplicates collapse and earlier
		// readers keep their old snapshot.
		instanceNames = Collections.unmodifiableSet(Sets.newHashSet(setting.instanceNames.toStringList()));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		return instanceNames;
	}
}
