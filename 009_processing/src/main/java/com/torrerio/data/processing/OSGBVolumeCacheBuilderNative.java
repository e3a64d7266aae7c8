/*
 * Declares the static native entry points that OSGBVolumeCacheBuilder uses: create and delete a
 * builder, make its event handle, set the dataset, OSGB file and volume name, and run either build
 * variant.
 */
package com.torrerio.data.processing;

public class OSGBVolumeCacheBuilderNative {
	public static native void jni_Delete(long lHandle);

	public static native long jni_New();

	public static native long jni_NewSelfEventHandle(OSGBVolumeCacheBuilder osgbBuider);

	public static native boolean jni_Build(long lHandle, long lEventHandle);

	public static native String jni_GetOSGBFile(long lHandle);

	public static native void jni_SetOSGBFile(long lHandle, String value);

	public static native void jni_SetDataset(long lHandle, long lDataset);

	public static native String jni_GetVolName(long lHandle);

	public static native void jni_SetVolName(long lHandle, String value);
	
	public static native boolean jni_BuildWithTextureRemapping(long lHandle);
}
