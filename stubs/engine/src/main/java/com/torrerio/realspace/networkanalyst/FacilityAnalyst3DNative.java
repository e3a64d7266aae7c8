package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FacilityAnalyst3DNative {
	private FacilityAnalyst3DNative() {
	}

	public static native FacilityAnalystCheckResult3D jni_Check(long handle);

	public static native FacilityAnalystResult3D jni_FindCriticalFacilitiesUpFromEdge(long handle, int[] arg0, int arg1, boolean arg2);

	public static native FacilityAnalystResult3D jni_FindCriticalFacilitiesUpFromNode(long handle, int[] arg0, int arg1, boolean arg2);

	public static native FacilityAnalystResult3D jni_FindSinkFromEdge(long handle, int arg0, String arg1, boolean arg2);

	public static native FacilityAnalystResult3D jni_FindSinkFromNode(long handle, int arg0, String arg1, boolean arg2);

	public static native FacilityAnalystResult3D jni_FindSourceFromEdge(long handle, int arg0, String arg1, boolean arg2);

	public static native FacilityAnalystResult3D jni_FindSourceFromNode(long handle, int arg0, String arg1, boolean arg2);

	public static native FacilityAnalystSetting3D jni_GetAnalystSetting(long handle);

	public static native boolean jni_Load(long handle);

	public static native void jni_SetAnalystSetting(long handle, FacilityAnalystSetting3D value);

	public static native FacilityAnalystResult3D jni_TraceDownFromEdge(long handle, int arg0, String arg1, boolean arg2);

	public static native FacilityAnalystResult3D jni_TraceDownFromNode(long handle, int arg0, String arg1, boolean arg2);

	public static native FacilityAnalystResult3D jni_TraceUpFromEdge(long handle, int arg0, String arg1, boolean arg2);

	public static native FacilityAnalystResult3D jni_TraceUpFromNode(long handle, int arg0, String arg1, boolean arg2);
}
