/*
 * Wraps a native collection of terrain-modification objects, each stored under a string tag and
 * reachable by index. Every method first rejects a zero handle with IllegalStateException and then
 * forwards to ModifyTerrainSettingNative. Only add checks its arguments on the Java side; indexes
 * and tags given to the other methods reach native code unchecked.
 */
package com.torrerio.realspace;

/**
 * 动态修改地形数据，表示用于管理修改地形对象的集合。
 *
 */
public class ModifyTerrainSetting extends com.torrerio.data.InternalHandle {

	/**
	 * Stores the native handle through InternalHandle.setHandle; the getHandle() guards read it
	 * back in each method.
	 */
	protected ModifyTerrainSetting(long handle) {
		setHandle(handle);
	}

	/**
	 * 添加一个带指定标识的地形修改对象。
	 * @param modifyObject 修改地形的对象，其参数指定哪一个地形将被修改并包含修改后的地形结点数据集。
	 * @param tag 修改地形对象的标识。
	 * @return 被修改的地形对象所对应的地形在地形数据集中索引位置，其值可用于安全修改地形。<br/>当指定的修改地形对象标识已经存在时，不能添加地形对象，并返回-1。
	 */
	public int add(ModifyTerrainObject modifyObject, String tag) {
		// The handle is checked before the tag, so a disposed collection reports disposal even
		// when the tag is also invalid.
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("ModifyTerrainSetting", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		// A null or empty tag throws IllegalStateException before the native call, so the native
		// add never sees a missing tag.
		if (tag == null || tag.equals("")) {
			String message = InternalResource
					.loadString("tag", "Global_ArgumentNull", "realspace_resources");
			throw new IllegalStateException(message);
		}
		// The terrain object is reduced to its native handle with the static
		// InternalHandle.getHandle; the native result is returned as the index.
		return ModifyTerrainSettingNative.jni_Add(getHandle(), com.torrerio.data.InternalHandle.getHandle(modifyObject), tag);
	}

	/**
	 * 从地形修改设置对象中移除所有地形对象。
	 */
	public void clear() {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("ModifyTerrainSetting", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		ModifyTerrainSettingNative.jni_Clear(getHandle());
	}

	/**
	 * 根据指定索引，获取对应的用于修改地形的结点对象。
	 * @param index 索引值。
	 * @return 与指定索引对应的用于修改地形的结点对象。
	 */
	public ModifyTerrainObject get(int index) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("ModifyTerrainSetting", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		// The index is not range-checked here; whatever handle native code returns for it is
		// wrapped as it is.
		long handle = ModifyTerrainSettingNative.jni_Get(getHandle(), index);
		// Each call builds a new wrapper, so two calls with the same index give distinct Java
		// objects around the same native handle.
		return new ModifyTerrainObject(handle);
	}

	/**
	 * 获取指定索引值所在位置的地形修改对象的标识。
	 * @param index 地形修改对象的索引值。
	 * @return 与指定索引值所在位置的地形修改对象相对应的标识。
	 */
	public String getTag(int index) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("ModifyTerrainSetting", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		return ModifyTerrainSettingNative.jni_GetTag(getHandle(), index);
	}

	/**
	 * 获取指定修改地形对象标识对应的索引值。<br/>提示：通过本方法可以获取地形修改对象在地形修改对象集合中的索引值。
	 * @param tag 地形修改对象的标识。
	 * @return 地形修改对象在地形修改对象集合中的索引值。
	 */
	public int indexOf(String tag) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("ModifyTerrainSetting", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		// A null tag is passed through unchecked; unlike add, this method does not validate the
		// tag.
		return ModifyTerrainSettingNative.jni_IndexOf(getHandle(), tag);
	}

	/**
	 * 移除指定索引位置的地形修改对象。
	 * @param index 索引值。
	 * @return 如果成功移除了指定位置的地形修改对象，返回 true ;否则返回 false 。
	 */
	public boolean remove(int index) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("ModifyTerrainSetting", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		// Success or failure comes from the native side, which also decides what an index out of
		// range means.
		return ModifyTerrainSettingNative.jni_Remove(getHandle(), index);
	}

	/**
	 * 为指定索引位置的对象设置新的标识。
	 * @param index 索引值。
	 * @param tag 新的标识。
	 * @return 如果成功设置了地形修改对象的标识，返回 true ；否则返回 false 。
	 */
	public boolean setTag(int index, String tag) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("ModifyTerrainSetting", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		return ModifyTerrainSettingNative.jni_SetTag(getHandle(), index, tag);
	}
	
	/**
	 * 获取地形修改对象集合中用于修改地形的结点对象的个数。
	 * @return 地形修改对象集合中用于修改地形的结点对象的个数。
	 */
	public int getCount() {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("ModifyTerrainSetting", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		return ModifyTerrainSettingNative.jni_Count(getHandle());

	}
}
