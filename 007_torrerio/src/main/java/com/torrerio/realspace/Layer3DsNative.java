/*
 * Declares the static JNI entry points for a native 3D layer collection. Each one takes the
 * collection's native handle first and passes names, indexes, layer type codes, paths, passwords
 * or other native handles straight through to native code.
 */
package com.torrerio.realspace;

/**
 * 三维图层集合的本地方法声明
 *
 */
class Layer3DsNative {

	/**
	 * The private constructor stops the class from being instantiated outside itself; every member
	 * is static.
	 */
	private Layer3DsNative() {

	}
	public static native int jni_GetCount(long handle);
	public static native long jni_GetItem(long handle, String name);
	public static native long jni_GetItemByIndex(long handle, int index);
	/**
	 * jni_Add has four overloads: by layer type and datasource handle, by an existing layer handle
	 * with no result, and two XML forms, the second of which adds a param string and a second
	 * name.
	 */
	public static native long jni_Add(long handle, int sceneLayerType, String layerName, boolean isImage, boolean isCache, long datasourceHandle);
	public static native long jni_AddDD(long handle, String dynamicDatasourceHandle, boolean idServer3D, String name, String OSGBPath, String type, String attributedb, String resindexdb, String resourcedb);
	public static native long jni_Insert(long handle, int index, String layerName, int layerType, boolean isCache);
	public static native long jni_Insert2(long handle, int index, String title, int layerType, String path);
	public static native void jni_SetDatasource(long handle, long datasourceHandle);
	/**
	 * jni_Remove has two overloads, one matching by layer name and one by native layer handle;
	 * both report success as a boolean.
	 */
	public static native boolean jni_Remove(long handle, String name);
	public static native void jni_Clear(long handle);
	public static native int jni_IndexOf(long handle, String name);
	public static native boolean jni_Contains(long handle, String name);
	/**
	 * The move operations take layer indexes and report success as a boolean; jni_MoveTo takes
	 * both a source and a target index.
	 */
	public static native boolean jni_MoveToTop(long handle, int index);
	public static native boolean jni_MoveToBottom(long handle, int index);
	public static native boolean jni_MoveUp(long handle, int index);
	public static native boolean jni_MoveDown(long handle, int index);
	public static native boolean jni_MoveTo(long handle, int fromIndex, int toIndex);
	public static native long jni_AddTheme(long handle, String name, long themeHandle, long datasetHandle, int layerType, boolean visible);
	public static native long jni_InsertTheme(long handle, String name, long themeHandle, int index, boolean visible);	
	public static native boolean jni_CheckDataNameAndType(long handle, String path, int layerType, String name);
	public static native long jni_AddWithPassword(long handle, int layerType, boolean idCache, String password, String name, long datasourceHandle);	
	public static native long jni_AddIserver(long handle, String name, int layerType, String path);
	public static native long jni_AddTianditu(long handle, String name, String path, String tokenpath, double height, int layerType, boolean isCache);
	public static native void jni_TreeAddLayer(long handle, int index, long layerHandle);
	public static native boolean jni_Remove(long handle, long layerHandle);
	public static native void jni_InsertBefore(long handle, int index, long layerHandle);
	public static native void jni_Add(long handle, long layerHandle);
	public static native long jni_Add(long handle, String name, int layerType, String xml, String layer, boolean filter);
	public static native long jni_Add(long handle, String name, int layerType, String xml, String layer, String param, boolean filter, String name2);
}
