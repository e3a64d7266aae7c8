package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DividePolygonParameterImpNative {
	private DividePolygonParameterImpNative() {
	}

	public static native void jni_Delete(long arg0);

	public static native long jni_New();

	public static native void jni_SetDivideType(long arg0, int arg1);

	public static native void jni_setAngle(long arg0, Object arg1);

	public static native void jni_setDivideArea(long arg0, Object arg1);

	public static native void jni_setDivideParts(long arg0, Object arg1);

	public static native void jni_setMergeRemainder(long arg0, Object arg1);

	public static native void jni_setOrientation(long arg0, int arg1);

	public static native void jni_setRemainderArea(long arg0, Object arg1);

	public static native void jni_setUnitArea(long arg0, int arg1);
}
