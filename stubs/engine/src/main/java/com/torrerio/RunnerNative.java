package com.torrerio;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RunnerNative {
	private RunnerNative() {
	}

	public static native void jni_Createinfofile(long handle, String[] arg0);

	public static native String[] jni_Detach(long handle, int arg0, String arg1, String arg2);

	public static native String[] jni_GetC2V(long handle);

	public static native String[] jni_GetID(long handle);

	public static native String jni_GetImplName(long handle);

	public static native String[] jni_GetR2H(long handle, String arg0);

	public static native void jni_LicenseStatus(long handle, boolean arg0);

	public static native void jni_ProductStatus(long handle, boolean arg0);

	public static native String jni_ReportTrailInfo(long handle, String[] arg0, boolean arg1);

	public static native void jni_UpdateC2VFile(long handle, String[] arg0, boolean arg1);

	public static native String[] jni_Update(long handle, String arg0);
}
