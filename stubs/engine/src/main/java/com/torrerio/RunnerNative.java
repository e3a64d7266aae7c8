package com.torrerio;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RunnerNative {
	private RunnerNative() {
	}

	public static native void jni_Createinfofile(long arg0, String[] arg1);

	public static native String[] jni_Detach(long arg0, int arg1, String arg2, String arg3);

	public static native String[] jni_GetC2V(long arg0);

	public static native String[] jni_GetID(long arg0);

	public static native String jni_GetImplName(long arg0);

	public static native String[] jni_GetR2H(long arg0, String arg1);

	public static native void jni_LicenseStatus(long arg0, boolean arg1);

	public static native void jni_ProductStatus(long arg0, boolean arg1);

	public static native String jni_ReportTrailInfo(long arg0, String[] arg1, boolean arg2);

	public static native void jni_UpdateC2VFile(long arg0, String[] arg1, boolean arg2);

	public static native String[] jni_Update(long arg0, String arg1);
}
