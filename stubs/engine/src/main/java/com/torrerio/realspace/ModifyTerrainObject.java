package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through ModifyTerrainObjectNative.
 */
public class ModifyTerrainObject extends com.torrerio.data.InternalHandleDisposable {

	public ModifyTerrainObject() {
	}

	public ModifyTerrainObject(long arg0) {
		setHandle(ModifyTerrainObjectNative.jni_New(arg0), true);
	}
}
