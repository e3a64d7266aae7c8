/*
 * Base for thematic-map wrappers, each tied to a native object through a handle. Every public
 * accessor first rejects a zero handle with an IllegalStateException and then delegates to
 * ThemeNative, turning the native integer type and the parallel key/value arrays of memory data
 * into Java types. createInstance reads the native type behind a handle and wraps it in the
 * matching subclass as non-disposable, and it takes on the layer's lock when a layer is given.
 * clone copies a theme through each subclass's copy constructor. ThemeCustom's setters hold m_lock
 * around native writes.
 */
package com.torrerio.mapping;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * 专题图基类。
 * </p>
 * 
 */
public abstract class Theme extends com.torrerio.data.InternalHandleDisposable {
	/**
	 * Guards native writes in subclass setters. createInstance replaces it with the layer's lock,
	 * so a theme obtained from a layer serializes its writes with that layer.
	 */
	ReentrantLock m_lock = new ReentrantLock();
	/**
	 * Stays null unless createInstance was given a non-null layer.
	 */
	protected Layer m_layer = null;

	/**
	 * The body is empty, so this class adds no cleanup of its own when the handle is cleared.
	 */
	@Override
	protected void clearHandle() {

	}

	/**
	 * No handle is set here. Each subclass constructor must call setHandle before any accessor can
	 * pass the zero-handle guard.
	 */
	protected Theme() {

	}

	/**
	 * 返回当前对象对应的专题图类型。
	 * 
	 * @return 返回专题图类型。
	 * @see ThemeType
	 */
	public ThemeType getType() {
		// A zero handle means no native object is attached, so the guard throws before any native
		// call can receive it.
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getType()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		int val = ThemeNative.jni_GetType(getHandle());
		// parseUGCValue turns the native integer into a ThemeType. createInstance shows that it
		// can throw a RuntimeException for values it does not support.
		Object ret = InternalEnum.parseUGCValue(ThemeType.class, val);
		return (ThemeType) ret;
	}

	/**
	 * 返回内存数据，键为列名，值为对应的内存数据。
	 * 
	 * @return 返回内存数据；没有内存数据时返回 null。
	 */
	public Map<String, String> getMemoryData() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getMemoryData()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		// The count comes first so the two arrays can be sized. The native call then fills them in
		// parallel, pairing keys[i] with values[i].
		int size = ThemeNative.jni_GetMemoryDataCount(getHandle());
		// With a count of zero the method returns null, not an empty map.
		Map<String, String> retVal = null;
		if (size > 0) {
			String[] keys = new String[size];
			String[] values = new String[size];
			ThemeNative.jni_GetMemoryData(getHandle(), keys, values);
			retVal = new HashMap<String, String>();

			// If a key repeats in the arrays, the later value overwrites the earlier one.
			for (int i = 0; i < size; i++)
				retVal.put(keys[i], values[i]);
		}

		return retVal;

	}

	/**
	 * 设置内存数据集
	 * 
	 * @param value
	 *            传入值。
	 */
	public void setMemoryData(Map<String, String> value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setMemoryData(java.util.Map<?, ?> map)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		if (value == null) {
			// A null map is forwarded as two null arrays rather than as empty arrays.
			ThemeNative.jni_SetMemoryData(getHandle(), null, null);
		} else {
			// The keys are taken as a snapshot and each value is looked up by its key. For
			// example, {"A":"1","B":"2"} becomes keys [A,B] and values [1,2], in the map's
			// iteration order.
			Object[] tempKeys = value.keySet().toArray();
			int length = tempKeys.length;
			String[] keys = new String[length];
			String[] values = new String[length];
			for (int i = 0; i < length; i++) {
				keys[i] = (String) tempKeys[i];
				values[i] = value.get(keys[i]);
			}
			ThemeNative.jni_SetMemoryData(getHandle(), keys, values);
		}
	}

	/**
	 * 读取专题图的 XML 配置信息。
	 * 
	 * @param xml
	 *            表示专题图信息的XML。
	 * @return 配置成功返回 true，否则返回 false。
	 */
	public boolean fromXML(String xml) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("fromXML(String xml)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		boolean result = false;
		// Null, empty or whitespace-only XML returns false without reaching native code.
		if (xml != null && xml.trim().length() != 0) {
			result = ThemeNative.jni_FromXML(getHandle(), xml, 0);
		}
		return result;
	}

	/**
	 * 获取专题图的 XML 描述。
	 * 
	 * @return 返回 XML 描述。
	 */
	public String toXML() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("toXML()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeNative.jni_ToXML(getHandle(), 0);
	}

	@Override
	public abstract String toString();

	/**
	 * 由句柄创建相应的专题图对象。
	 * 
	 * @param handle
	 *            专题图对象的句柄。
	 * @param layer
	 *            传入专题图关联的图层对象，主要用于专题图对象关联到指定图层的情况。
	 * @return 返回创建的专题图对象；句柄为 0 或专题图类型不支持时返回 null。
	 */
	final static Theme createInstance(long handle, Layer layer) {
		// A zero handle yields null without any native call.
		if (handle == 0) {
			return null;
		}
		int val = ThemeNative.jni_GetType(handle);
		ThemeType themeType = null;
		try {
			themeType = ((ThemeType) InternalEnum.parseUGCValue(ThemeType.class, val));
		} catch (RuntimeException ex) {
			System.out.println("暂不支持的专题图类型");
			return null;
		}
		
		Theme returnValue = null;
		// Every branch passes false as the disposable flag. In ThemeCustom, for example, this
		// makes dispose throw, so the returned wrapper cannot delete the native object. A type
		// that no branch matches leaves the result null.
		if (themeType.equals(ThemeType.UNIQUE)) {
			returnValue = new ThemeUnique(handle, false);
		} else if (themeType.equals(ThemeType.LABEL)) {
			returnValue = new ThemeLabel(handle, false);
		} else if (themeType.equals(ThemeType.RANGE)) {
			returnValue = new ThemeRange(handle, false);
		} else if (themeType.equals(ThemeType.GRIDRANGE)) {
			returnValue = new ThemeGridRange(handle, false);
		} else if (themeType.equals(ThemeType.GRIDUNIQUE)) {
			returnValue = new ThemeGridUnique(handle, false);
		}else if(themeType.equals(ThemeType.DOTDENSITY)) {
			returnValue = new ThemeDotDensity(handle, false);
		}else if(themeType.equals(ThemeType.GRADUATEDSYMBOL)) {
			returnValue = new ThemeGraduatedSymbol(handle, false);
		}else if(themeType.equals(ThemeType.GRAPH)){
			returnValue=new ThemeGraph(handle,false);
		}else if(themeType.equals(ThemeType.CUSTOM)){
			returnValue=new ThemeCustom(handle,false);
		}

		// Sharing the layer's lock makes this theme's setters contend with the layer's own users
		// of that lock.
		if (returnValue != null && layer != null) {
			returnValue.m_layer = layer;
			returnValue.m_lock = layer.m_lock;
		}
		return returnValue;
	}

	/**
	 * 拷贝指定的专题图。
	 * 
	 * @param theme
	 *            要拷贝的专题图。
	 * @return 返回拷贝的专题图Theme对象；类型不支持时返回 null。
	 */
	final static Theme clone(Theme theme) {
		Theme returnValue = null;
		// getType throws IllegalStateException if the source is disposed, and a null theme fails
		// here before any copying starts.
		ThemeType type = theme.getType();

		if (type.equals(ThemeType.LABEL)) {
			returnValue = new ThemeLabel((ThemeLabel) theme);
		} else if (type.equals(ThemeType.UNIQUE)) {
			returnValue = new ThemeUnique((ThemeUnique) theme);
		} else if (type.equals(ThemeType.RANGE)) {
			returnValue = new ThemeRange((ThemeRange) theme);
		} else if (type.equals(ThemeType.GRIDRANGE)) {
			returnValue = new ThemeGridRange((ThemeGridRange) theme);
		} else if (type.equals(ThemeType.GRIDUNIQUE)) {
			returnValue = new ThemeGridUnique((ThemeGridUnique) theme);
		} else if (type.equals(ThemeType.DOTDENSITY)) {
			returnValue = new ThemeDotDensity((ThemeDotDensity) theme);
		}else if(type.equals(ThemeType.GRADUATEDSYMBOL)) {
			returnValue = new ThemeGraduatedSymbol((ThemeGraduatedSymbol) theme);
		}else if(type.equals(ThemeType.GRAPH)){
			returnValue=new ThemeGraph((ThemeGraph) theme);
		}else if(type.equals(ThemeType.CUSTOM)){
			returnValue=new ThemeCustom((ThemeCustom) theme);
		}

		// The source theme is passed here only after the copy, so it stays referenced through the
		// whole copy step.
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(theme);

		return returnValue;
	}

}
