/*
 * Exposes the properties of a cache layer built from a layer handle: connection info, the
 * available versions and their descriptions, the current version, and an effects switch with its
 * duration. Each method first checks that the inherited handle is nonzero and throws
 * IllegalStateException if it is not, then calls the matching LayerCacheNative function. Setters
 * validate their argument on the Java side before the native call. Strings must be non-null and
 * non-empty, and the effects time must not be negative.
 */
package com.torrerio.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * LayerCache 类描述了切片图层信息。
 * </p>
 */
public class LayerCache extends Layer {

	/**
	 * Passes the handle and its owning Layers and Map straight to Layer; no cache-specific state
	 * is kept in Java.
	 */
	protected LayerCache(long handle, Layers layers, Map map) {
		super(handle, layers, map);
	}

	/**
	 * <p>
	 * 获取局部切片图层的连接信息。
	 * </p>
	 * 
	 * @return 返回连接信息的字符串。
	 */
	public String getConnectionInfo() {
		if (getHandle() == 0) {

			String message = InternalResource.loadString("getConnectionInfo()", "Handle_ObjectHasBeenDisposed", "mapping_resources");

			throw new IllegalStateException(message);
		}
		return LayerCacheNative.jni_GetConnectionInfo(getHandle());
	}

	/**
	 * <p>
	 * 设置局部切片图层的连接信息。
	 * </p>
	 * 
	 * @param info
	 *            连接信息字符串。
	 */
	public void setConnectionInfo(String info) {
		if (getHandle() == 0) {

			String message = InternalResource.loadString("setConnectionInfo(String info)", "Handle_ObjectHasBeenDisposed", "mapping_resources");

			throw new IllegalStateException(message);
		}
		// An empty string is rejected just like null, and both use the Global_ArgumentNull
		// message.
		if (info == null || info.isEmpty()) {

			String message = InternalResource.loadString("info", "Global_ArgumentNull", "mapping_resources");

			throw new IllegalArgumentException(message);
		}

		LayerCacheNative.jni_SetConnectionInfo(getHandle(), info);
	}

	/**
	 * <p>
	 * 获取缓存的版本。
	 * </p>
	 * 
	 * @return 获取缓存的版本字符串列表。
	 */
	public List<String> getVersions() {
		if (getHandle() == 0) {

			String message = InternalResource.loadString("getVersions()", "Handle_ObjectHasBeenDisposed", "mapping_resources");

			throw new IllegalStateException(message);
		}

		// The native array is copied into a new ArrayList, so the caller may modify the returned
		// list freely; an empty array gives an empty list.
		List<String> list = new ArrayList<String>();
		String[] arr = LayerCacheNative.jni_GetVersions(getHandle());
		for(String str : arr){
			list.add(str);
		}
		
		return list;
	}
	
	/**
	 * <p>
	 * 获取缓存的描述信息。
	 * </p>
	 * 
	 * @return 获取缓存的描述信息字符串列表。
	 */
	public List<String> getDescriptions() {
		if (getHandle() == 0) {

			String message = InternalResource.loadString("getVersions()", "Handle_ObjectHasBeenDisposed", "mapping_resources");

			throw new IllegalStateException(message);
		}

		List<String> list = new ArrayList<String>();
		// Copied into a fresh list in the same way as getVersions.
		String[] arr = LayerCacheNative.jni_GetDescriptions(getHandle());
		for(String str : arr){
			list.add(str);
		}
		
		return list;
	}

	/**
	 * <p>
	 * 获取当前的版本。
	 * </p>
	 * 
	 * @return 当前版本
	 */
	public String getCurrentVersion() {
		if (getHandle() == 0) {

			String message = InternalResource.loadString("getCurrentVersion()", "Handle_ObjectHasBeenDisposed", "mapping_resources");

			throw new IllegalStateException(message);
		}

		return LayerCacheNative.jni_GetCurrentVersion(getHandle());
	}

	/**
	 * <p>
	 * 设置当前的版本。
	 * </p>
	 * 
	 * @param version
	 *            版本字符串。
	 */
	public void setCurrentVersion(String version) {
		if (getHandle() == 0) {

			String message = InternalResource.loadString("setCurrentVersion()", "Handle_ObjectHasBeenDisposed", "mapping_resources");

			throw new IllegalStateException(message);
		}

		// Null or empty version strings never reach the native setter.
		if (version == null || version.isEmpty()) {

			String message = InternalResource.loadString("version", "Global_ArgumentNull", "mapping_resources");

			throw new IllegalArgumentException(message);
		}

		LayerCacheNative.jni_SetCurrentVersion(getHandle(), version);
	}

	/**
	 * <p>
	 * 设置当前缓存图层是否开启特效。
	 * </p>
	 * 
	 * @param effectsEnable
	 *            true 开启特效，否则不开启。
	 */
	public void setEffectsEnable(boolean effectsEnable) {
		if (getHandle() == 0) {

			String message = InternalResource.loadString("setEffectsEnable()", "Handle_ObjectHasBeenDisposed", "mapping_resources");

			throw new IllegalStateException(message);
		}

		LayerCacheNative.jni_SetEffectsEnable(getHandle(), effectsEnable);
	}

	/**
	 * <p>
	 * 返回当前缓存图层是否开启特效。
	 * </p>
	 * 
	 * @return true 开启特效，否则不开启特效。
	 */
	public boolean isEffectsEnable() {
		if (getHandle() == 0) {

			String message = InternalResource.loadString("isEffectsEnable()", "Handle_ObjectHasBeenDisposed", "mapping_resources");

			throw new IllegalStateException(message);
		}

		// Read with jni_GetEffectsEnable, the counterpart of jni_SetEffectsEnable.
		return LayerCacheNative.jni_GetEffectsEnable(getHandle());
	}

	/**
	 * <p>
	 * 设置当前缓存图层的特效持续时间。
	 * </p>
	 * 
	 * @param time
	 *            特效持续时间，不能为负数。
	 */
	public void setEffectsTime(int time) {
		if (getHandle() == 0) {

			String message = InternalResource.loadString("setEffectsTime()", "Handle_ObjectHasBeenDisposed", "mapping_resources");

			throw new IllegalStateException(message);
		}
		// Zero is accepted and only negative durations throw: for example, -1 fails while 0 passes
		// through to jni_SetEffectsTime.
		if (time < 0) {

			String message = InternalResource.loadString("time", "GlobalArgument_OutOfBounds", "mapping_resources");

			throw new IllegalArgumentException(message);
		}
		LayerCacheNative.jni_SetEffectsTime(getHandle(), time);
	}

	/**
	 * <p>
	 * 返回当前缓存图层的特效持续时间。
	 * </p>
	 * 
	 * @return 特效持续时间
	 */
	public int getEffectsTime() {
		if (getHandle() == 0) {

			String message = InternalResource.loadString("getEffectsTime()", "Handle_ObjectHasBeenDisposed", "mapping_resources");

			throw new IllegalStateException(message);
		}
		return LayerCacheNative.jni_GetEffectsTime(getHandle());
	}

}
