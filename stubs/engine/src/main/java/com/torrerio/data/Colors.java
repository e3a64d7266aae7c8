package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through ColorsNative.
 */
public class Colors extends InternalHandleDisposable {

	public Colors(Colors arg0) {
		setHandle(ColorsNative.jni_New(arg0), true);
	}

	public Colors(long arg0, boolean arg1) {
		setHandle(ColorsNative.jni_New(arg0, arg1), true);
	}

	public Colors(java.awt.Color[] arg0) {
		setHandle(ColorsNative.jni_New(arg0), true);
	}

	public Colors() {
	}

	protected static void changeHandle(Colors arg0, long arg1) {
		arg0.setHandle(arg1);
	}

	protected static Colors createInstance(Object arg0, boolean arg1) {
		return ColorsNative.jni_CreateInstance(arg0, arg1);
	}

	public void addRange(Object arg0) {
		ColorsNative.jni_AddRange(getHandle(), arg0);
	}

	public void add(Object arg0) {
		ColorsNative.jni_Add(getHandle(), arg0);
	}

	public void clear() {
		ColorsNative.jni_Clear(getHandle());
	}

	public static Colors createInstance(long arg0, boolean arg1) {
		return ColorsNative.jni_CreateInstance(arg0, arg1);
	}

	public int getCount() {
		return ColorsNative.jni_GetCount(getHandle());
	}

	public java.awt.Color get(int arg0) {
		return ColorsNative.jni_Get(getHandle(), arg0);
	}

	public static Colors makeGradient(int arg0, ColorGradientType arg1, boolean arg2) {
		return ColorsNative.jni_MakeGradient(arg0, arg1, arg2);
	}

	public static Colors makeRandom(int arg0) {
		return ColorsNative.jni_MakeRandom(arg0);
	}

	public Object toArray() {
		return ColorsNative.jni_ToArray(getHandle());
	}
}
