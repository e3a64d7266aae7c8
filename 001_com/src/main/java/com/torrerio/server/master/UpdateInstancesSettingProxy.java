/*
 * An invocation handler that checks every call on the wrapped object for a change to the instances
 * setting. It snapshots the provider's setting before the call and runs the call on the proxied
 * object. Afterwards, even if the call threw, it pushes a clone of the current setting to the
 * updater when that setting no longer equals the snapshot.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.InstancesSettingProvider;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.commontypes.InstancesSetting;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UpdateInstancesSettingProxy implements InvocationHandler {
	private InstancesSettingProvider settingProvider;
	private Object proxiedObject;
	private InstancesSettingUpdater settingUpdater;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// The snapshot is taken before the call and compared with equals in the finally block.
		InstancesSetting oldSetting = this.settingProvider.getInstancesSetting().clone();
		try {
			return method.invoke(this.proxiedObject, args);
		} catch (InvocationTargetException e) {
			// Rethrows the target's own exception instead of the reflection wrapper.
			throw e.getCause();
		} finally {
			InstancesSetting newSetting = this.settingProvider.getInstancesSetting();
			if (!oldSetting.equals(newSetting)) {
				pushSetting(newSetting.clone());
			}
		}
	}

	private void pushSetting(InstancesSetting setting) {
		this.settingUpdater.update(setting);
	}

	public void setInstancesSettingProvider(InstancesSettingProvider settingProvider) {
		this.settingProvider = settingProvider;
	}

	public void setProxied(Object proxied) {
		this.proxiedObject = proxied;
	}

	public void setInstancesSettingUpdater(InstancesSettingUpdater settingUpdater) {
		this.settingUpdater = settingUpdater;
	}
}
