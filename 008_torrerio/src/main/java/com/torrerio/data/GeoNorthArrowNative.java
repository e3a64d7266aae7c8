/*
 * Declares the static JNI entry points behind GeoNorthArrow. Each one takes the native object's
 * handle as a long, and the creating calls return a new handle. The private constructor and
 * all-static members mean the class is never instantiated.
 */
package com.torrerio.data;

class GeoNorthArrowNative {
	// 构造函数
	private GeoNorthArrowNative() {
	}

	public native static long jni_New();

	public native static long jni_Clone(long handle);

	/**
	 * Edges come in left, bottom, right, top order. rotationAngle is 0 when called from the
	 * map-bound constructors.
	 */
	public native static long jni_New2(int styleType, double left, double bottom, double right, double top,
			double rotationAngle);

	public native static long jni_New3(String imageFileName, double left, double bottom, double right, double top,
			double rotationAngle);

	public native static int jni_GetStyleType(long handle);

	public native static void jni_SetStyleType(long handle, int northArrowStyleType);

	/**
	 * The Java wrapper keeps the binding map ID in its own field instead of calling this pair.
	 */
	public native static int jni_GetBindingGeoMapID(long handle);

	public native static void jni_SetBindingGeoMapID(long handle, int geoMapID);

	public native static double jni_GetRotation(long handle);

	public native static void jni_SetRotation(long handle, double dRotation);

	public native static double jni_GetWidth(long handle);

	public native static void jni_SetWidth(long handle, double dWidth);

	public native static double jni_GetHeight(long handle);

	public native static void jni_SetHeight(long handle, double dHeight);

	public native static String jni_GetImageFile(long handle);

	public native static void jni_SetImageFile(long handle, String imageFileName);

	public native static boolean jni_SetGeoReference(long handle, double left, double bottom,
			double right, double top);

	public native static void jni_Delete(long handle);
	
	/**
	 * handle2 is the handle of the style to apply; GeoNorthArrow passes a clone's handle.
	 */
	public native static void jni_SetStyle(long handle, long handle2);

	public native static long jni_GetStyle(long handle);
	
	public native static double jni_GetMeridianAngle(long handle);
	
	public native static void jni_SetMeridianAngle(long handle, double dMeridianAngle);
	
	public native static double jni_GetMagnetAngle(long handle);

	public native static void jni_SetMagnetAngle(long handle, double dMagnetAngle);
}
