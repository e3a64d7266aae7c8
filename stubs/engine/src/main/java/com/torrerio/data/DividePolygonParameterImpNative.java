package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DividePolygonParameterImpNative {
	private DividePolygonParameterImpNative() {
	}

	public static native void jni_Delete(long handle);

	public static native long jni_New();

	public static native void jni_SetDivideType(long handle, int arg0);

	public static native void jni_setAngle(long handle, Object angle);

	public static native void jni_setDivideArea(long handle, Object divideArea);

	public static native void jni_setDivideParts(long handle, Object divideParts);

	public static native void jni_setMergeRemainder(long handle, Object mergeRemainder);

	public static native void jni_setOrientation(long handle, int arg0);

	public static native void jni_setRemainderArea(long handle, Object remainderArea);

	public static native void jni_setUnitArea(long handle, int arg0);
}
