/*
 * Declares the Java entry points into a native library for one label theme object, and keeps no
 * Java-side state. The native object lives behind a long handle, and every method except jni_New
 * and jni_MakeUniqueDefault2 takes that handle first. Each call reads or writes one setting, or
 * edits the theme's range list or unique-value list by index. Other long parameters and results,
 * such as styles, color tables and label matrices, are also plain long handles. This class loads
 * no library, so calling a method before the native library is loaded throws UnsatisfiedLinkError.
 */
package com.torrerio.mapping;

/**
 * Package-private, so only classes in com.torrerio.mapping can reach these bindings; any public
 * wrapper has to live in the same package.
 */
class ThemeLabelNative {

	/**
	 * The private constructor and all-static members mean the class is never instantiated and
	 * works only as a namespace for the natives.
	 */
	private ThemeLabelNative() {
	}

	/**
	 * Returns a fresh handle as a raw long. The garbage collector does not track what it refers
	 * to, and jni_Delete is the only release call declared here.
	 */
	public native static long jni_New();
	/**
	 * Java does nothing to stop this handle from being passed again after the call, so callers
	 * must drop it here.
	 */
	public native static void jni_Delete(long handle);
	/**
	 * Returns a second, separate long, which the caller has to track in addition to the source
	 * handle.
	 */
	public native static long jni_Clone(long handle);

	/**
	 * Returns an int count. The index-taking range methods below, such as jni_GetCaptionAt, take
	 * an int index into the same handle.
	 */
	public native static int jni_GetCount(long handle);

	/**
	 * The style crosses the boundary as a long handle, not as a Java object; jni_SetBackStyle
	 * takes one back the same way.
	 */
	public native static long jni_GetBackStyle(long handle);
	public native static void jni_SetBackStyle(long handle, long value);
	public native static int jni_GetBackShape(long handle);
	public native static void jni_SetBackShape(long handle, int value);
	public native static int jni_GetMaxLabelLength(long handle);
	public native static void jni_SetMaxLabelLength(long handle, int value);
	public native static int jni_GetOverLengthMode(long handle);
	public native static void jni_SetOverLengthMode(long handle, int value);
	public native static boolean jni_GetIsFlowEnabled(long handle);
	public native static void jni_SetIsFlowEnabled(long handle, boolean value);
	public native static boolean jni_GetIsSmallGeometryLabeled(long handle);
	public native static int jni_GetAlongLineDirection(long handle);
	public native static void jni_SetAlongLineDirection(long handle, int value);
	public native static int jni_GetAlongLineCulture(long handle);
	public native static void jni_SetAlongLineCulture(long handle, int value);
	public native static void jni_SetSmallGeometryLabeled(long handle, boolean value);
	public native static boolean jni_GetIsAlongLine(long handle);
	public native static void jni_SetIsAlongLine(long handle, boolean value);
	public native static boolean jni_GetIsAngleFixed(long handle);
	public native static void jni_SetIsAngleFixed(long handle, boolean value);
	public native static boolean jni_GetIsOverlapAvoid(long handle);
	public native static void jni_SetIsOverlapAvoid(long handle, boolean value);
	public native static boolean jni_GetIsLabelRepeated(long handle);
	public native static void jni_SetIsLabelRepeated(long handle, boolean value);
	public native static boolean jni_GetRepeatIntervalFixed(long handle);
	public native static void jni_SetRepeatIntervalFixed(long handle, boolean value);
	public native static double jni_GetLabelRepeatInterval(long handle);
	public native static void jni_SetLabelRepeatInterval(long handle, double value);
	/**
	 * The theme-wide X and Y offsets are Strings, while the per-item offsets further down, such as
	 * jni_GetOffsetXAt, are doubles. The two kinds cannot be swapped without converting.
	 */
	public native static String jni_GetOffsetX(long handle);
	public native static void jni_SetOffsetX(long handle, String value);
	public native static String jni_GetOffsetY(long handle);
	public native static void jni_SetOffsetY(long handle, String value);

	public native static long jni_GetLeaderLineStyle(long handle);
	public native static void jni_SetLeaderLineStyle(long handle, long value);
	public native static boolean jni_GetIsLeaderLineDisplayed(long handle);
	public native static void jni_SetIsLeaderLineDisplayed(long handle, boolean value);
	/**
	 * Expressions pass as plain Strings with no checking on the Java side, so any syntax problem
	 * only shows up in native code.
	 */
	public native static String jni_GetRangeExpression(long handle);
	public native static void jni_SetRangeExpression(long handle, String value);
	public native static String jni_GetLabelExpression(long handle);
	public native static void jni_SetLabelExpression(long handle, String value);
	public native static boolean jni_GetIsDescending(long handle);
	public native static void jni_SetIsDescending(long handle, boolean value);
	public native static long jni_GetUniformStyle(long handle);
	public native static void jni_SetUniformStyle(long handle, long value);
	/**
	 * Both add methods take the same eight arguments: handle, caption, visibility, text style
	 * handle, X and Y offsets, angle and value. The boolean result is the only success signal.
	 */
	public native static boolean jni_AddToTail(long handle, String caption, boolean isVisible, long textStyle, double offsetX, double offsetY, double angle, double value);
	/**
	 * Same signature as jni_AddToTail, so mixing up the two calls compiles without complaint.
	 */
	public native static boolean jni_AddToHead(long handle, String caption, boolean isVisible, long textStyle, double offsetX, double offsetY, double angle, double value);
	/**
	 * Splits the item at index at splitValue. style and valueCaption go to one side and nextStyle
	 * and nextCaption to the other, so both style handles must be valid at the time of the call.
	 */
	public native static boolean jni_Split(long handle, int index, double splitValue, long style, String valueCaption, long nextStyle, String nextCaption);
	/**
	 * Merges count items starting at index into one, which takes textStyle and unionCaption. For
	 * example, index 2 with count 3 names items 2, 3 and 4.
	 */
	public native static boolean jni_Merge(long handle, int index, int count, long textStyle, String unionCaption);
	public native static void jni_ReverseStyle(long handle);
	public native static void jni_Clear(long handle);

	/**
	 * Returns a long handle. reverseColor is passed as an int, not a boolean, and colorTable is a
	 * handle, like the style parameters.
	 */
	public native static long jni_MakeDefault(long handle, String expression, long colorTable, int reverseColor, double start, int smoothMethod);

	/**
	 * The index-based get/set pairs all take an int index into the range list, so indices run from
	 * 0 up to one less than jni_GetCount.
	 */
	public native static String jni_GetCaptionAt(long handle, int index);
	public native static void jni_SetCaptionAt(long handle, int index, String caption);
	public native static long jni_GetStyleAt(long handle, int index);
	public native static void jni_SetStyleAt(long handle, int index, long style);
	public native static boolean jni_GetIsVisibleAt(long handle, int index);
	public native static void jni_SetIsVisibleAt(long handle, int index, boolean value);

	public native static int jni_GetValueCount(long handle);

	/**
	 * The caller creates and sizes the double array before the call. jni_GetValueCount is the count
	 * method declared for this list, so use it to choose the length.
	 */
	public native static void jni_GetValues(long handle, double[] values);
	public native static double jni_GetValueAt(long handle, int index);
	public native static void jni_SetValueAt(long handle, int index, double value);


	/**
	 * Writes style handles into a caller-allocated long array. No count method carries this exact
	 * name, so the caller has to choose the length with care.
	 */
	public native static void jni_GetStylesHandle(long handle, long[] styles);



	public native static void jni_Reset(long handle);
	public native static boolean jni_GetUniformMixedSytle(long handle);
	public native static void  jni_SetUniformMixedSytle(long handle,boolean value);
	public native static String  jni_GetSeparator(long handle);
	public native static void  jni_SetSeparator(long handle,String value);
	public native static boolean  jni_IsSeparatorEnabled(long handle);
	public native static void  jni_SetSeparatorEnabled(long handle,boolean value);
	/**
	 * Call this first and allocate new long[n] from its result before calling jni_GetStyles. For
	 * example, a result of 3 needs an array of length 3.
	 */
	public native static int  jni_GetStylesCount(long handle);
	public native static void jni_GetStyles(long handle, long[] styles);

	/**
	 * Sizes the int array for jni_GetStartIndexes in the same way that jni_GetStylesCount sizes
	 * the style array.
	 */
	public native static int jni_GetStartIndexesCount(long handle);
	public native static void jni_GetStartIndexes(long handle, int[] styles);
	public native static void jni_SetDefaultStyle(long handle, long value);
	public native static long jni_GetDefaultStyle(long handle);
	/**
	 * Takes an int array and a long array together in one call, so both sets of values are
	 * supplied at once rather than one by one.
	 */
	public native static void jni_SetStylesAndIndexes(long handle, int[] indexs,long[] styles);
	public native static void jni_SetThemeLabelType(long handle,int type);

	/**
	 * The setter also returns a long, so a caller who ignores the result loses whatever handle
	 * comes back.
	 */
	public native static long jni_SetThemeLabelLabelMatrix(long handle,long labelMatrix);
	public native static long jni_GetThemeLabelLabelMatrix(long handle);

	public native static String jni_GetNumericPrecision(long handle);
	public native static void  jni_SetNumericPrecision(long handle,String value);

	public native static int jni_GetMaxTextHeight(long handle);
	public native static void jni_SetMaxTextHeight(long handle,int value);

	public native static int jni_GetMinTextHeight(long handle);
	public native static void jni_SetMinTextHeight(long handle,int value);
	public native static int jni_GetMaxTextWidth(long handle);
	public native static void jni_SetMaxTextWidth(long handle,int value);
	public native static int jni_GetMinTextWidth(long handle);
	public native static void jni_SetMinTextWidth(long handle,int value);
	/**
	 * Fills a caller-made double array rather than returning values. The array needs room for the
	 * two values that jni_SetTextExtentInflation takes as inflationX and inflationY.
	 */
	public native static void jni_GetTextExtentInflation(long handle,double[] values);
	public native static void jni_SetTextExtentInflation(long handle,double inflationX,double inflationY);

	public native static boolean jni_IsRepeatedLableAvoided(long handle);
	public native static void jni_SetRepeatedLableAvoided(long handle,boolean value);

	public native static boolean jni_isOffsetFixed(long handle);
	public native static void jni_setOffsetFixed(long handle,boolean value);

	public native static boolean jni_IsAllDirectionOverlap(long handle);
	public native static void jni_SetAllDirectionOverlaped(long handle,boolean value);
	public native static double jni_GetAlongLineSpaceRatio(long handle);
	public native static void jni_SetAlongLineSpaceRatio(long handle,double value);
	public native static int jni_GetRangeMode(long handle);
	public native static double jni_GetCustomInterval(long handle);
	public native static boolean jni_GetIsTextExpression(long handle);
	public native static void jni_SetIsTextExpression(long handle, boolean value);
	public native static boolean jni_IsAutoAdjustRegionLabel(long handle);
	public native static void jni_SetAutoAdjustRegionLabel(long handle, boolean isAuto);

	public native static boolean jni_IsVertical(long handle);
	public native static void jni_SetVertical(long handle, boolean isAuto);

	public native static double jni_GetTextSpaceing(long handle);
	public native static void jni_SetTextSpaceing(long handle, double value);

	/**
	 * Per-item offsets are doubles addressed by index, unlike the String-valued theme-wide
	 * offsets.
	 */
	public native static double jni_GetOffsetXAt(long handle, int index);
	public native static void jni_SetOffsetXAt(long handle, int index, double value);
	
	public native static double jni_GetOffsetYAt(long handle, int index);
	public native static void jni_SetOffsetYAt(long handle, int index, double value);

	/**
	 * The separator is a single Java char, a UTF-16 code unit, so characters outside the Basic
	 * Multilingual Plane cannot be passed.
	 */
	public native static char jni_GetSplitSeparator(long handle);
	public native static void jni_SetSplitSeparator(long handle, char value);

	public native static void jni_SetOptimizeMutilineAlignment(long handle,boolean value);
	public native static boolean jni_GetOptimizeMutilineAlignment(long handle);



	public native static String jni_GetExplodeXExpression(long handle);
	public native static void jni_SetExplodeXExpression(long handle, String value);
	public native static String jni_GetExplodeYExpression(long handle);
	public native static void jni_SetExplodeYExpression(long handle, String value);
	public native static String jni_GetLabelColorExpression(long handle);
	public native static void jni_SetLabelColorExpression(long handle, String value);
	public native static String jni_GetLabelFontTypeExpression(long handle);
	public native static void jni_SetLabelFontTypeExpression(long handle, String value);
	public native static String jni_GetLabelSizeExpression(long handle);
	public native static void jni_SetLabelSizeExpression(long handle, String value);
	public native static String jni_GetLabelAngleExpression(long handle);
	public native static void jni_SetLabelAngleExpression(long handle, String value);
	public native static boolean jni_IsOnTop(long handle);
	public native static void jni_SetOnTop(long handle, boolean isOnTop);
	// 唯一值相关
	public native static String jni_GetUniqueAt(long handle, int index);
	public native static void jni_SetUniqueAt(long handle, int index, String value);
	public native static double jni_GetUniqueOffsetXAt(long handle, int index);
	public native static void jni_SetUniqueOffsetXAt(long handle, int index, double value);
	public native static double jni_GetUniqueOffsetYAt(long handle, int index);
	public native static void jni_SetUniqueOffsetYAt(long handle, int index, double value);
	public native static long jni_GetUniqueStyleAt(long handle, int index);
	public native static void jni_SetUniqueStyleAt(long handle, int index, long value);
	/**
	 * Looks up a unique value by its String, not by index, so it can check for a value before
	 * jni_AddUnique or jni_InsertUnique is called.
	 */
	public native static boolean jni_UniqueIsExist(long handle, String unique);
	public native static boolean jni_GetUniqueIsVisible(long handle, int index);
	public native static void jni_SetUniqueIsVisible(long handle, int index, boolean isVisible);
	public native static String jni_GetUniqueCaptionAt(long handle, int index);
	public native static void jni_SetUniqueCaptionAt(long handle, int index, String caption);
	/**
	 * Gives the number of unique entries. Valid indices for the unique-value getters and setters
	 * run from 0 up to one less than this count.
	 */
	public native static int jni_GetUniqueValueCount(long handle);
	/**
	 * The default unique style, offsets and visibility are separate settings from the per-index
	 * unique entries.
	 */
	public native static long jni_GetDefaultUniqueStyle(long handle);
	public native static void jni_SetDefaultUniqueStyle(long handle, long value);
	public native static double jni_GetDefaultUniqueOffsetX(long handle);
	public native static void jni_SetDefaultUniqueOffsetX(long handle, double value);
	public native static double jni_GetDefaultUniqueOffsetY(long handle);
	public native static void jni_SetDefaultUniqueOffsetY(long handle, double value);
	public native static boolean jni_GetDefaultUniqueVisible(long handle);
	public native static void jni_SetDefaultUniqueVisible(long handle, boolean isDefaultUniqueVisible);
	/**
	 * Returns an int, while jni_InsertUnique returns a boolean, so the two results have to be read
	 * differently.
	 */
	public native static int jni_AddUnique(long handle, String unique, boolean isVisible, String caption, double offsetX, double offsetY, long textStyle);
	/**
	 * Inserts at an explicit index, unlike jni_AddUnique, and takes the same value, visibility,
	 * caption, offset and text-style arguments.
	 */
	public native static boolean jni_InsertUnique(long handle, int index, String unique, boolean isVisible, String caption, double offsetX, double offsetY, long textStyle);
	/**
	 * Removing by index changes the positions of the entries that follow, so indices saved earlier
	 * may no longer point to the same entry.
	 */
	public native static boolean jni_RemoveUnique(long handle, int index );
	public native static void jni_SetUniqueExpression(long handle, String expression);
	public native static String jni_GetUniqueExpression(long handle );
	/**
	 * startColor is passed as a long and colors as an int count; the result comes back as a long
	 * handle.
	 */
	public native static long jni_MakeUniqueDefault(long handle, String expression, long startColor, int colors);
	/**
	 * Unlike every other method except jni_New, this takes no handle. It works from the given
	 * String array of items and returns a long.
	 */
	public native static long jni_MakeUniqueDefault2(String[] items, String expression, long startColor, int colors);
	public native static void jni_ReverseUniqueStyle(long handle);
	public native static int jni_GetAlongLineWordAngleRange(long handle);
	public native static void jni_SetAlongLineWordAngleRange(long handle, int range);
	public native static boolean jni_IsAlongLineResampleSmooth(long handle);
	public native static void jni_SetAlongLineResampleSmooth(long handle, boolean enable);
	public native static double jni_GetAlongLineResampleTolerance(long handle);
	public native static void jni_SetAlongLineResampleTolerance(long handle, double tolerance);
	public native static int jni_GetAlongLineSmoothness(long handle);
	public native static void jni_SetAlongLineSmoothness(long handle, int smoothness);
	public native static int jni_GetAlongLineDrawingMode(long handle);
	public native static void jni_SetAlongLineDrawingMode(long handle, int drawingMode);
	public native static boolean jni_IsRarefyPoints(long handle);
	public native static void jni_SetRarefyPoints(long handle, boolean enable);
	/**
	 * The radius is a double and the threshold is an int; both pass straight to native code with
	 * no range check in Java.
	 */
	public native static double jni_GetRarefyPointsRadius(long handle);
	public native static void jni_SetRarefyPointsRadius(long handle, double radius);
	public native static int jni_GetRarefyThreshold(long handle);
	public native static void jni_SetRarefyThreshold(long handle, int threshold);
	/**
	 * The mode is a plain int, so any out-of-range value reaches native code unchecked.
	 */
	public native static int jni_GetOverlapeAvoidMode(long handle);
	public native static void jni_SetOverlapeAvoidMode(long handle, int mode);
	/**
	 * Both values pass unchanged to native code.
	 */
	public native static boolean jni_IsAlongLineSelfOverlap(long handle);
	public native static void jni_SetAlongLineSelfOverlap(long handle, boolean enable);

}
