/*
 * Declares the JNI entry points that GeoModel3D calls; native objects go in and out as long
 * handles, and GeoModel3D treats a returned 0 as no object.
 */
package com.torrerio.data;

class GeoModel3DNative {
	/**
	 * Private constructor with static members only, so the class is never instantiated.
	 */
	private GeoModel3DNative() {
	}
	
	public static native long jni_New();

	public static native long jni_New(long model);
	
	/**
	 * This overload also takes a LOD index and a skeleton index, which GeoModel3D reads from
	 * SkeletonID.
	 */
	public static native long jni_New(long model,int lodIndex,int skeletonIndex);

	/**
	 * Frees the native object; GeoModel3D calls it only from dispose() and then clears its handle.
	 */
	public static native void jni_Delete(long geoModel3D);

	public static native long jni_Clone(long geoModel3D);

	public static native long jni_Clone(long geoModel3D,int lodIndex,int skeletonIndex);

	public static native long jni_GetModel(long geoModel3D);

	public static native void jni_SetModel(long geoModel3D, long model);

	public static native double jni_GetVolume(long geoModel3D);

	public static native boolean jni_IsLonLat(long geoModel3D);

	public static native void jni_SetIsLonLat(long geoModel3D, boolean isLonLat);

	public static native String jni_GetFilePath(long geoModel3D);

	public static native void jni_SetFilePath(long geoModel3D, String file);

	public static native double jni_GetArea(long geoModel3D);

	public static native double jni_GetMinZ(long geoModel3D);

	public static native double jni_GetMaxZ(long geoModel3D);
	
	/**
	 * GeoModel3D substitutes an empty region when this returns 0.
	 */
	public static native long jni_ConvertToRegion(long geoModel3D);
	
	public static native long jni_GetNodeAnimation(long geoModel3D);
	
	public static native void jni_SetMatrix(long handle,double x,double y,double z,long matrix);
}
