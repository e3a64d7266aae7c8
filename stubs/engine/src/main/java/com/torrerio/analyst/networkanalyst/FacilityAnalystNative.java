package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FacilityAnalystNative {
	private FacilityAnalystNative() {
	}

	public static native BurstAnalyseResult jni_BurstAnalyseFromEdge(long handle, int[] arg0, int arg1, boolean arg2);

	public static native BurstAnalyseResult jni_BurstAnalyseFromNode(long handle, int[] arg0, int arg1, boolean arg2);

	public static native int[] jni_FindConnectedEdgesFromEdges(long handle, int[] edgeIDs);

	public static native int[] jni_FindConnectedEdgesFromNodes(long handle, int[] nodeIDs);

	public static native FacilityAnalystResult jni_FindCriticalFacilitiesDownFromEdge(long handle, int[] arg0, int arg1, boolean arg2);

	public static native FacilityAnalystResult jni_FindCriticalFacilitiesDownFromNode(long handle, int[] arg0, int arg1, boolean arg2);

	public static native FacilityAnalystResult jni_FindCriticalFacilitiesUpFromEdge(long handle, int[] arg0, int arg1, boolean arg2);

	public static native FacilityAnalystResult jni_FindCriticalFacilitiesUpFromNode(long handle, int[] arg0, int arg1, boolean arg2);

	public static native int[] jni_FindUnconnectedEdgesFromEdges(long handle, int[] edgeIDs);

	public static native int[] jni_FindUnconnectedEdgesFromNodes(long handle, int[] nodeIDs);

	public static native boolean jni_Load(long handle);

	public static native void jni_SetAnalystSetting(long handle, FacilityAnalystSetting value);

	public static native FacilityAnalystResult jni_TraceDownFromEdge(long handle, int arg0, String arg1, boolean arg2);

	public static native FacilityAnalystResult jni_TraceDownFromNode(long handle, int arg0, String arg1, boolean arg2);

	public static native FacilityAnalystResult jni_TraceUpFromEdge(long handle, int arg0, String arg1, boolean arg2);

	public static native FacilityAnalystResult jni_TraceUpFromNode(long handle, int arg0, String arg1, boolean arg2);
}
