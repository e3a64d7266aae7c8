/*
 * Declares the static native calls for a unique-values theme, which is addressed by an opaque long
 * handle. Styles also cross this boundary as long handles rather than Java objects. Calls ending
 * in At act on one item by index; bound ThemeUniqueItem passes its list position for that index
 * after confirming the theme handle is nonzero. Offsets and marker expressions are exchanged as
 * strings.
 */
package com.torrerio.mapping;

/**
 * @exclude
 * 单值专题图的JNI层类
 * 与驱动层方法一一对应
 */
class ThemeUniqueNative {

	/**
	 * The private constructor prevents instances; every member is static.
	 */
	private ThemeUniqueNative() {

	}

	/**
	 * Returns the handle that every other call expects as its first argument. Only
	 * jni_MakeDefault2 also works without one.
	 */
	public static native long jni_New();

	public static native void jni_Delete(long themeHandle);

	public static native int jni_GetCount(long themeHandle);

	public static native String jni_GetUniqueExpression(long themeHandle);

	public static native void jni_SetUniqueExpression(long themeHandle,
			String value);

	public static native long jni_GetDefaultStyle(long themeHandle);

	public static native void jni_SetDefaultStyle(long themeHandle,
			long defaultStyleHandle);

	public static native int jni_Add(long themeHandle,
			String value, boolean isVisible, String caption, long styleHandle);

	public static native boolean jni_Insert(long themeHandle, int index,
			String value,boolean isVisible,String caption, long styleHandle);

	public static native boolean jni_Remove(long themeHandle, int index);

	public static native void jni_Clear(long themeHandle);

	/**
	 * Takes a count and a default style handle and returns a long handle.
	 */
	public static native long jni_MakeDefault(long themeHandle,
			String expression, long defaultStyleHandle, int count);

	/**
	 * Unlike jni_MakeDefault, it takes the values as a String array instead of a theme handle and
	 * an expression.
	 */
	public static native long jni_MakeDefault2(String[] fieldValues,
			String visibleCaption, long defaultStyleHandle, int count);

	public static native int jni_IndexOf(long themeHandle, String value);

	/**
	 * ThemeUniqueItem.setUnique calls this before jni_SetUniqueAt to reject duplicate values.
	 */
	public static native boolean jni_IsExist(long themeHandle, String value);

	public static native void jni_ReverseStyle(long themeHandle);

	public static native long jni_Clone(long themeHandle);

	public static native String jni_GetUniqueAt(long themeHandle,
			int index);

	public static native void jni_SetUniqueAt(long themeHandle,
			int index, String value);

	public static native String jni_GetCaptionAt(long themeHandle, int index);

	public static native void jni_SetCaptionAt(long themeHandle, int index,
			String caption);

	public static native boolean jni_GetIsVisible(long themeHandle, int index);

	public static native void jni_SetIsVisible(long themeHandle, int index,
			boolean isVisible);

	/**
	 * ThemeUniqueItem.getStyle treats a returned 0 as no style and then returns null.
	 */
	public static native long jni_GetStyleAt(long themeHandle, int index);

	/**
	 * Receives the handle of the clone made in ThemeUniqueItem.setStyle.
	 */
	public static native void jni_SetStyleAt(long themeHandle, int index,
			long styleHandle);

	/**
	 * 获取到引用的Handle数组
	 * 返回的数据在styleHandlersOut中
	 * @param themeHandle
	 * @param styleHandlersOut
	 */
	public static native void jni_GetStylesHandle(long themeHandle,
			long[] styleHandlersOut);

	public static native boolean jni_MakeFourColor(long themeHandle,
			String value);
	
	public static native void jni_Reset(long themeHandle);
	
	public static native void jni_SetIsDefaultStyleVisible(long themeUniqueHandle, boolean isDefaultStyleVisible);
	
	public static native boolean jni_GetIsDefaultStyleVisible(long themeUniqueHandle);
	
	/**
	 * Offsets are passed as strings rather than numbers.
	 */
	public static native String jni_GetOffsetX(long themeUniqueHandle);

	public static native void jni_SetOffsetX(long themeUniqueHandle, String offsetX);

	public static native String jni_GetOffsetY(long themeUniqueHandle);

	public static native void jni_SetOffsetY(long themeUniqueHandle, String offsetY);
	
	public static native boolean jni_GetOffsetFixed(long themeUniqueHandle);

	public static native void jni_SetOffsetFixed(long themeUniqueHandle, boolean offsetFixed);
	
	/**
	 * The marker size and angle expressions are plain strings, with a getter and setter for each.
	 */
	public static native String jni_GetCustomMarkerSizeExpression(long themeUniqueHandle);

	public static native void jni_SetCustomMarkerSizeExpression(long themeUniqueHandle, String value);

	public static native String jni_GetCustomMarkerAngleExpression(long themeUniqueHandle);

	public static native void jni_SetCustomMarkerAngleExpression(long themeUniqueHandle, String value);
}
