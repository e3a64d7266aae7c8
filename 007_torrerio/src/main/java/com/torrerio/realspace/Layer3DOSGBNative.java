/*
 * Declares static native methods that read and change a layer object held in native memory. Every
 * method takes that object's long handle as its first argument. The methods cover flatten regions,
 * excavation and LOD range scale, per-object visibility and colour, typed attribute field reads,
 * volume selection, modify regions, display adjustments such as brightness, gamma and polygon
 * offset, cull and wireframe modes, viewport indexes, and selection by file. The class has no
 * fields, so nothing is kept on the Java side between calls. The native library must be loaded
 * before any method is called, or the JVM throws UnsatisfiedLinkError.
 */
package com.torrerio.realspace;

public class Layer3DOSGBNative {

	/**
	 * The private constructor blocks instantiation; the class only groups static natives.
	 */
	private Layer3DOSGBNative() {

	}
	/**
	 * Reports how many flatten regions exist, as a count separate from the index-based
	 * flatten-region methods below.
	 */
	@SuppressWarnings("all")
	public native static int jni_GetFlattenRegionCount(long handle);

	@SuppressWarnings("all")
	public native static boolean jni_GetExcavation(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetExcavation(long handle, boolean value);

	@SuppressWarnings("all")
	public native static double jni_GetLODRangeScale(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetLODRangeScale(long handle, double value);

	/**
	 * Takes a whole array of object IDs with one flag, so showing or hiding a batch needs one
	 * native call.
	 */
	public native static void jni_SetObjectsVisible(long nativeHandle, int[] array, boolean value);
	/**
	 * region is a raw native handle rather than a Java object, so callers pass the handle taken
	 * from their own wrapper; name is the same kind of string that jni_IndexOfFlattenRegion
	 * searches by.
	 */
	@SuppressWarnings("all")
	public native static int jni_AddFlattenRegion(long handle, long region, String name);

	@SuppressWarnings("all")
	public native static int jni_IndexOfFlattenRegion(long handle, String name);

	/**
	 * Removal is by position, while lookup can go by name through jni_IndexOfFlattenRegion first.
	 */
	@SuppressWarnings("all")
	public native static boolean jni_RemoveFlattenRegion(long handle, int index);

	@SuppressWarnings("all")
	public native static boolean jni_SetFlattenRegionTag(long handle, int index, String name);

	@SuppressWarnings("all")
	public native static long jni_GetFlattenRegion(long handle, int index);

	@SuppressWarnings("all")
	public native static void jni_ClearFlattenRegions(long handle);

	/**
	 * The colour is a packed int, not a java.awt.Color; one value is applied to the whole ID
	 * array.
	 */
	@SuppressWarnings("all")
	public native static void jni_SetObjectsColor(long nativeHandle, int[] array, int color);
	/**
	 * IDs and colours come from two separate calls, each returning its own int array.
	 */
	@SuppressWarnings("all")
	public native static int[] jni_GetObjectsColorIDs(long handle);

	@SuppressWarnings("all")
	public native static int[] jni_GetObjectsColor(long handle);

	@SuppressWarnings("all")
	public native static void jni_RemoveObjectsColor(long nativeHandle, int[] array);
	@SuppressWarnings("all")
	public native static void jni_ClearObjectsColor(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetSelectionFiltrateByTransparency(long handle, double transparency);

	@SuppressWarnings("all")
	public native static double jni_GetSelectionFiltrateByTransparency(long handle);

	/**
	 * Returns a native handle rather than a Java object, so the caller must wrap it.
	 */
	@SuppressWarnings("all")
	public native static long jni_GetFieldInfos(long nativeHandle);

	/**
	 * Each typed field getter returns its value directly and also receives a boolean array that
	 * native code can write a null flag into, since a primitive return cannot carry null.
	 */
	@SuppressWarnings("all")
	public native static int jni_GetFieldValueIntByIndex(long nativeHandle, int index, boolean[] isNull);

	@SuppressWarnings("all")
	public native static short jni_GetFieldValueShortByIndex(long nativeHandle, int index, boolean[] isNull);

	@SuppressWarnings("all")
	public native static boolean jni_GetFieldValueBooleanByIndex(long nativeHandle, int index, boolean[] isNull);

	/**
	 * Char fields come back as a String, not a Java char.
	 */
	@SuppressWarnings("all")
	public native static String jni_GetFieldValueCharByIndex(long nativeHandle, int index, boolean[] isNull);

	/**
	 * Date fields also come back as a String rather than a date type.
	 */
	@SuppressWarnings("all")
	public native static String jni_GetFieldValueDateByIndex(long nativeHandle, int index, boolean[] isNull);

	@SuppressWarnings("all")
	public native static double jni_GetFieldValueDoubleByIndex(long nativeHandle, int index, boolean[] isNull);

	@SuppressWarnings("all")
	public native static float jni_GetFieldValueFloatByIndex(long nativeHandle, int index, boolean[] isNull);

	@SuppressWarnings("all")
	public native static byte jni_GetFieldValueByteByIndex(long nativeHandle, int index, boolean[] isNull);

	/**
	 * Long binary fields are the one typed getter that returns a byte array.
	 */
	@SuppressWarnings("all")
	public native static byte[] jni_GetFieldValueLongBinaryByIndex(long nativeHandle, int index, boolean[] isNull);

	@SuppressWarnings("all")
	public native static String jni_GetFieldValueTextByIndex(long nativeHandle, int index, boolean[] isNull);

	@SuppressWarnings("all")
	public native static String[] jni_GetVolNames(long handle);

	/**
	 * The visible volume can be read or set either by name or by index through the paired methods
	 * that follow.
	 */
	@SuppressWarnings("all")
	public native static String jni_GetVisibleVolName(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetVisibleVolName(long handle, String name);

	@SuppressWarnings("all")
	public native static int jni_GetVisibleVolIndex(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetVisibleVolIndex(long handle, int index);

	@SuppressWarnings("all")
	public native static int jni_GetDataType(long handle);

	/**
	 * paths is an array of native handles, and its length is passed separately as count.
	 */
	@SuppressWarnings("all")
	public native static void jni_SetModifyRegions(long handle, long[] paths, int count);

	@SuppressWarnings("all")
	public native static void jni_ClearModifyRegions(long handle);

	@SuppressWarnings("all")
	public native static String jni_GetHistory(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetHistory(long handle, String history);

	@SuppressWarnings("all")
	public native static boolean jni_GetTransparentSorting(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetTransparentSorting(long handle, boolean value);

	@SuppressWarnings("all")
	public native static int jni_GetWireFrameMode(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetWireFrameMode(long handle, int modelType);

	@SuppressWarnings("all")
	public native static float jni_GetBrightness(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetBrightness(long handle, float value);

	@SuppressWarnings("all")
	public native static float jni_GetConstrast(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetConstrast(long handle, float value);

	@SuppressWarnings("all")
	public native static float jni_GetHue(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetHue(long handle, float value);

	@SuppressWarnings("all")
	public native static float jni_GetSaturation(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetSaturation(long handle, float value);

	@SuppressWarnings("all")
	public native static float jni_GetGamma(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetGamma(long handle, float value);

	@SuppressWarnings("all")
	public native static float jni_GetConstantPolygonOffset(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetConstantPolygonOffset(long handle, float value);

	@SuppressWarnings("all")
	public native static float jni_GetSlopeScalePolygonOffset(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetSlopeScalePolygonOffset(long handle, float value);

	/**
	 * Returns a raw native handle, like the other long-returning getters here.
	 */
	@SuppressWarnings("all")
	public native static long jni_GetSeoStyle3D(long handle);

	@SuppressWarnings("all")
	public native static int jni_GetCullMode(long handle);

	@SuppressWarnings("all")
	public native static void jni_SetCullMode(long handle, int cullMode);

	/**
	 * Unlike the other setters, this one takes an int array of indexes along with a type code.
	 */
	public native static void jni_SetOperationViewportIndex(long handle, int type, int[] index);

	public native static int jni_GetOperationViewportIndexCount(long handle);

	/**
	 * Returns nothing; the results come back through the caller-supplied type and index arrays.
	 */
	public native static void jni_GetOperationViewportIndex(long handle, int[] type, Object[] index);
	
	public native static String jni_GetFlattenRegionTag(long handle, int index);
	
	public native static boolean jni_GetSelectByFile(long handle);
	
	public native static void jni_SetSelectByFile(long handle, boolean value);
	
	/**
	 * Returns the selected file information as a string array.
	 */
	public native static String[] jni_GetSelectedFileInfos(long handle);
}
