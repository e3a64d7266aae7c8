/*
 * Declares the native functions behind a 3D map cache builder. Most take the long handle returned
 * by jni_New as their first argument until jni_Delete releases it. Settings such as cache name,
 * output folder, bounds, levels, image type and size, storage, compression, password, clip region
 * and thread count are read and set one call each, and the two Build calls return an int.
 * Enum-like settings cross the boundary as plain ints.
 */
package com.torrerio.data.processing;

class MapCache3DBuilderNative {
	/**
	 * The private constructor keeps this class to static calls only.
	 */
	private MapCache3DBuilderNative() {
	}
	
	public static native long jni_New();
	public static native void jni_Delete(long nativeHandle);
	public static native String jni_GetCacheName(long nativeHandle);
	public static native void jni_SetCacheName(long nativeHandle, String strName);	
	public static native String jni_GetOutputFolder(long nativeHandle);
	public static native void jni_SetOutputFolder(long nativeHandle, String strName);
	public static native boolean jni_IsTransparent(long nativeHandle);
	public static native void jni_SetTransparentc(long nativeHandle, boolean bIsTransparent);
	public static native void jni_SetFillMargin(long nativeHandle, boolean bFillMargin);
	public static native boolean jni_IsFillMargin(long nativeHandle);	
	/**
	 * The getter fills a double array supplied by the caller instead of returning one; the setter
	 * takes left, top, right and bottom as separate values.
	 */
	public static native void jni_GetBounds(long nativeHandle, double[] arrBounds);
	public static native void jni_SetBounds(long nativeHandle, double left, double top, double right, double bottom);	
	public static native int  jni_GetImageType(long nativeHandle);
	public static native void jni_SetImageType(long nativeHandle, int value);
	public static native boolean jni_ToConfigFile(long nativeHandle, String strName);
	public static native boolean jni_FromConfigFile(long nativeHandle, String strName);
	public static native int  jni_GetImageSize(long nativeHandle);
	public static native void jni_SetIamgeSize(long nativeHandle, int value);
	public static native void jni_SetMap(long nativeHandle, long mapHandle);	
	public static native int  jni_GetBeginLevel(long nativeHandle);
	public static native void jni_SetBeginLevel(long nativeHandle, int value);
	public static native int  jni_GetEndlevel(long nativeHandle);
	public static native void jni_SetEndlevel(long nativeHandle, int value);
	public static native int jni_Build(long nativeHandle, long selfhandle);
	public static native int jni_BuildWithoutConfig(long nativeHandle, long selfhandle);
	public static native String jni_GetPassword(long nativeHandle);
	public static native void jni_SetPassword(long nativeHandle, String strValue);
	/**
	 * This takes the Java builder object itself and returns a long that jni_DeleteSelfEventHandle
	 * later receives.
	 */
	public static native long jni_NewSelfEventHandle(MapCache3DBuilder cache);
	public static native void jni_DeleteSelfEventHandle(long selfEventHandle );
	public static native boolean jni_ComputeLevel(long nativeHandle);
	/**
	 * This is overloaded: one form takes only the builder handle, and the other adds an int
	 * number.
	 */
	public static native String jni_ComputeImageFileName(long nativeHandle);
	public static native String jni_ComputeImageFileName(long nativeHandle,int number);
	public static native int  jni_GetStorageType(long nativeHandle);
	public static native void jni_SetStorageType(long nativeHandle,int value);
	public static native int  jni_GetImageCompress(long nativeHandle);
	public static native void jni_SetImageCompress(long nativeHandle, int value);
	/**
	 * The clip region crosses the boundary as a long handle in both directions, not as a Java
	 * object.
	 */
	public static native void jni_SetClipRegion(long nativeHandle,long regionHandle);
	public static native long jni_GetClipRegion(long nativeHandle);
	/**
	 * Unlike jni_GetBounds, this also takes a path and fills the supplied array for it.
	 */
	public static native void jni_GetImageBounds(long nativeHandle,String path,double[] arrBounds);
	public static native int jni_GetProcessThreadsCount(long nativeHandle);
	public static native void jni_SetProcessThreadsCount(long nativeHandle,int threadCount);
}
