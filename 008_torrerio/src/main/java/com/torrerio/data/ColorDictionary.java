/*
 * Map from double keys to java.awt.Color, held in a native dictionary reached through a handle.
 * Colours are stored as the ARGB int from getRGB and rebuilt with alpha, so transparency is kept
 * both ways. Keys and colours are read by position through jni_GetItem, so getKeys()[i] pairs with
 * getColors()[i] as long as the dictionary does not change between the two calls. The public
 * constructors own their handle, and the handle-taking ones do so only when given a true flag.
 * changeHandle swaps in another native object and marks it as not owned.
 */
package com.torrerio.data;

import java.awt.Color;

/**
 * <p>
 * ColorDictionary 用于描述颜色字典对象，其功能相当于 java.util.Map<Double,Color>。
 * </p>
 */

public class ColorDictionary extends InternalHandleDisposable {

	/**
	 * 构造一个空的颜色字典对象。
	 */

	public ColorDictionary() {
		setHandle(ColorDictNative.jni_New(), true);
	}

	/**
	 * 构造一个颜色字典对象，使其包含指定颜色字典对象的所有元素。
	 * 
	 * @param original
	 *            要被复制的颜色字典对象。
	 */

	public ColorDictionary(ColorDictionary original) {
		if (null == original) {
			// A null original gets a fixed message, while a disposed one gets a resource message
			// and a different exception type.
			throw new NullPointerException("ColorDict");
		}

		if (original.getHandle() == 0) {
			String sInfo = InternalResource.loadString("ColorDict", "GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(sInfo);
		}

		// The copy starts from a new empty native dictionary and inserts pair by pair through
		// setColor, instead of cloning natively.
		setHandle(ColorDictNative.jni_New(), true);

		// Keys and colours are read in two passes by index, so the pair at position i matches.
		int i = 0, itemCount = original.getCount();
		double[] keys = original.getKeys();
		Color[] values = original.getColors();

		for (; i < itemCount; i++) {
			setColor(keys[i], values[i]);
		}

		InternalHandleDisposable.makeSureNativeObjectLive(original);
	}

	ColorDictionary(long handle) {
		// Not owned, and unlike createInstance, a zero handle is accepted here.
		setHandle(handle, false);
	}

	ColorDictionary(long handle, boolean bDeletable) {
		setHandle(handle, bDeletable);
	}

	/**
	 * 获取颜色字典对象的键集合。
	 * 
	 * @return 键集合。
	 */

	public double[] getKeys() {

		// There is no handle check of its own; getCount throws first on a disposed dictionary. An
		// empty dictionary gives a zero-length array.
		int itemCount = getCount();
		double[] keys = new double[itemCount];

		// One-element arrays serve as out-parameters reused for every index. The colour output is
		// ignored here.
		double[] javaKey = new double[1];
		int[] javaColor = new int[1];
		for (int i = 0; i < itemCount; i++) {
			ColorDictNative.jni_GetItem(getHandle(), i, javaKey, javaColor);
			keys[i] = javaKey[0];
		}

		return keys;
	}

	/**
	 * 获取颜色字典对象的颜色值集合。
	 * 
	 * @return 颜色对象集合。
	 */

	public Color[] getColors() {
		int itemCount = getCount();
		Color[] cs = new Color[itemCount];

		double[] javaKey = new double[1];
		int[] javaColor = new int[1];
		for (int i = 0; i < itemCount; i++) {
			ColorDictNative.jni_GetItem(getHandle(), i, javaKey, javaColor);

			// The true flag keeps the high byte as alpha. For example, 0x80FF0000 becomes red with
			// alpha 128.
			cs[i] = new Color(javaColor[0], true);

		}
		return cs;
	}

	/**
	 * 获取与指定的键对应的元素。
	 * 
	 * @param key
	 *            具有要获取的元素的键。
	 * @return 与指定的键对应的元素。
	 */

	public Color getColor(double key) {

		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("getColor(double key)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(sInfo);
		}
		// A missing key throws IndexOutOfBoundsException instead of returning null.
		if (!ColorDictNative.jni_IsExist(getHandle(), key)) {
			String sInfo = InternalResource.loadString("key", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(sInfo);
		}

		int javaColor = ColorDictNative.jni_GetColor(getHandle(), key);
		return new Color(javaColor, true);

	}

	/**
	 * 设置与指定的键对应的元素，键不存在时先添加。
	 * 
	 * @param key
	 *            要设置的元素的键。
	 * @param color
	 *            与该键对应的颜色。
	 */

	public void setColor(double key, Color color) {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("setColor(int key, Color value)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(sInfo);
		}

		if (color == null) {
			String sInfo = InternalResource.loadString("value", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(sInfo);
		}
		Color value = color;

		// A new key is added and then set with the same ARGB value; an existing key gets only the
		// set.
		if (!ColorDictNative.jni_IsExist(getHandle(), key)) {
			ColorDictNative.jni_Add(getHandle(), key, value.getRGB());
		}

		ColorDictNative.jni_SetColor(getHandle(), key, value.getRGB());
	}

	/**
	 * 获取颜色字典对象的元素数。
	 * 
	 * @return 当前颜色字典对象的元素数。
	 */

	public int getCount() {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(sInfo);
		}
		return ColorDictNative.jni_GetCount(getHandle());
	}

	/**
	 * 移除与指定的键对应的元素。
	 * 
	 * @param key
	 *            要移除的元素的键。
	 */

	public void removeKey(double key) {

		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("remove(double dValue)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(sInfo);
		}

		// Removing a key that is not present throws rather than being ignored.
		if (!ColorDictNative.jni_IsExist(getHandle(), key)) {
			String sInfo = InternalResource.loadString("key", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(sInfo);
		}
		ColorDictNative.jni_Remove(getHandle(), key);
	}

	/**
	 * 移除颜色字典对象的所有元素。
	 */

	public void clear() {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(sInfo);
		}
		ColorDictNative.jni_Clear(getHandle());

	}

	/**
	 * 释放非托管资源。
	 */

	public void dispose() {
		// Disposing a non-owned dictionary throws; a repeated dispose on an owned one does
		// nothing.
		if (!super.getIsDisposable()) {
			String sInfo = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(sInfo);
		}
		if (super.getHandle() != 0) {
			ColorDictNative.jni_Delete(super.getHandle());
			setHandle(0);
		}
	}

	protected void clearHandle() {
		// Zeroes the handle without calling jni_Delete, so the native dictionary is not freed here
		// and every later accessor on this wrapper throws.
		setHandle(0);
	}

	/**
	 * Rejects zero, then wraps the handle as not owned.
	 */
	protected static ColorDictionary createInstance(long handle) {
		if (handle == 0) {
			String sInfo = InternalResource.loadString("handle", "Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(sInfo);
		}
		return new ColorDictionary(handle);
	}

	protected static void clearHandle(ColorDictionary clrDict) {
		clrDict.clearHandle();
	}

	protected static void changeHandle(ColorDictionary target, long handle) {
		target.changeHandle(handle);
	}

	private void changeHandle(long handle) {
		if (handle == 0) {
			String sInfo = InternalResource.loadString("handle", "Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(sInfo);
		}
		// The current native object, if any, is deleted first. The new handle is stored as not
		// owned, so a later dispose() throws UnsupportedOperationException.
		if (this.getHandle() != 0) {
			ColorDictNative.jni_Delete(this.getHandle());
		}
		this.setHandle(handle, false);
	}
}
