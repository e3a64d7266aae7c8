package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DomainNative {
	private DomainNative() {
	}

	public static native int jni_GetType(long handle);

	public static native boolean jni_Check(long handle, Object arg0);

	public static native Domain jni_CreateInstance(long handle, DomainType arg0);

	public static native String jni_GetDescription(long handle);

	public static native String jni_GetName(long handle);

	public static native FieldType jni_GetValueType(long handle);
}
