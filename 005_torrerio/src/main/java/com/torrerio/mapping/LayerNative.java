/*
 * Declares the static JNI entry points that Java layer wrappers use to read and write layer
 * properties held by the native library. Every method takes a long native handle as its first
 * argument, except jni_NewSelfEventHandle, which takes a Layer object and returns a handle. Most
 * properties come as a getter and setter pair over the same Java type. Native objects such as
 * datasets, themes, styles and clip regions cross the boundary as long handles, and some results
 * come back in arrays that the caller passes in. The class has no fields, so it keeps no state on
 * the Java side.
 */
package com.torrerio.mapping;

class LayerNative {
	/**
	 * The constructor is private and is the only one, so the class cannot be instantiated and
	 * serves only as a holder for static natives.
	 */
	private LayerNative(){}
	
	/// <summary>
	/// 设置/获取几何对象的线状符号上的线符号是否完整显示
	/// </summary>
	public native static boolean jni_IsCompleteLineSymbolDisplayed(long handle);
	
	/**
	 * Setter paired with the getter above; it writes the flag and returns nothing, so callers that
	 * need the stored value must read it back.
	 */
	public native static void jni_SetCompleteLineSymbolDisplayed(long handle, boolean value);
	
	/// <summary>
	/// 设置/获取本图层是否支持裁剪区域 true表示支持裁剪区域
	/// </summary>
	public native static boolean jni_IsClipRegionEnabled(long handle);
	
	/**
	 * Writes the switch that jni_IsClipRegionEnabled reads; the clip region itself is set
	 * separately through jni_SetClipRegion.
	 */
	public native static void jni_SetClipRegionEnabled(long handle, boolean value);
	
	/// <summary>
	/// 获取图层名称
	/// </summary>
	public native static String jni_GetName(long handle);
	
	/// <summary>
	/// 获取/设置图层的标题
	/// </summary>
	public native static String jni_GetCaption(long handle);
	
	/**
	 * Writes the caption that jni_GetCaption reads; the name has only a getter here, but the
	 * caption can be changed from Java.
	 */
	public native static void jni_SetCaption(long handle, String value);

	/// <summary>
	/// 获取/设置图层的描述信息
	/// </summary>
	public native static String jni_GetDescription(long handle);

	/**
	 * Writes the description string that jni_GetDescription reads.
	 */
	public native static void jni_SetDescription(long handle, String value);

	/// <summary>
	/// 获取父图层（组合图层）
	/// </summary>
	public native static long jni_GetParentLayer(long handle);

	/// <summary>
	/// 获取子图层（原组合图层）
	/// </summary>
	public native static long jni_GetChildLayer(long handle);
	
	/// <summary>
	/// 获取/设置图层的数据集
	/// </summary>
	public native static long jni_GetDataset(long handle);

	/**
	 * Takes the native handle of the dataset to bind and, unlike most setters here, returns a long
	 * instead of void.
	 */
	public native static long jni_SetDataset(long handle, long nDatasetHandle);

	/// <summary>
	/// 获取图层可编辑性锁定标志
	/// </summary>
	public native static boolean jni_GetIsEditableLock(long handle);

	/**
	 * Writes the lock flag that jni_GetIsEditableLock reads, through its own entry point apart
	 * from jni_SetIsEditable.
	 */
	public native static void jni_SetIsEditableLock(long handle, boolean value);

	/// <summary>
	/// 获取/设置是否使用超链接字段中的文字作为超链接的超文本文字
	/// </summary>
	public native static boolean jni_GetIsHyperlinkEnabled(long handle);

	/**
	 * Writes the flag that jni_GetIsHyperlinkEnabled reads; the field it relates to is set with
	 * jni_SetHyperlinkField.
	 */
	public native static void jni_SetIsHyperlinkEnabled(long handle, boolean value);

	/// <summary>
	/// 获取/设置标识超链接文字的字段名
	/// </summary>
	public native static String jni_GetHyperlinkField(long handle);

	/**
	 * Takes the field name as a Java string, the same form that jni_GetHyperlinkField returns.
	 */
	public native static void jni_SetHyperlinkField(long handle, String value);

	/// <summary>
	/// 从图层中获取或设置专题图
	/// </summary>
	public native static long jni_GetTheme(long handle);
	
	/**
	 * Binds a theme by its native handle, the same long form that jni_GetTheme returns.
	 */
	public native static void jni_SetTheme(long handle, long nThemeHandle);

	/// <summary>
	/// 获取或设置栅格图层明亮度
	/// </summary>
	public native static int jni_GetRasterBrightness(long handle);

	/**
	 * Brightness travels as an int in both directions; this setter pairs with
	 * jni_GetRasterBrightness.
	 */
	public native static void jni_SetRasterBrightness(long handle, int value);

	/// <summary>
	/// 获取或设置栅格图层对比度
	/// </summary>
	public native static int jni_GetRasterContrast(long handle);

	/**
	 * Writes the contrast value that jni_GetRasterContrast reads, again as an int.
	 */
	public native static void jni_SetRasterContrast(long handle, int value);

	/// <summary>
	/// 获取或设置栅格图层不透明度
	/// </summary>
	public native static int jni_GetRasterOpaqueRate(long handle);

	/**
	 * Writes the raster opacity that jni_GetRasterOpaqueRate reads; jni_GetOpaqueRate and
	 * jni_SetOpaqueRate form a separate pair for the layer itself.
	 */
	public native static void jni_SetRasterOpaqueRate(long handle, int value);

	/// <summary>
	/// 获取或设置栅格图像背景是否透明
	/// </summary>
	public native static boolean jni_GetRasterIsBackTransparent(long handle);

	/**
	 * Pairs with jni_GetRasterIsBackTransparent even though the getter's name carries an extra Is.
	 */
	public native static void jni_SetRasterBackTransparent(long handle, boolean value);

	/// <summary>
	/// 获取或设置栅格透明色是否启动
	/// </summary>
	public native static boolean jni_GetRasterTransparentColorTransparent(long handle);

	/**
	 * Writes the flag that jni_GetRasterTransparentColorTransparent reads; the color it concerns
	 * is set with jni_SetRasterBackTransparentColor.
	 */
	public native static void jni_SetRasterTransparentColorTransparent(long handle, boolean value);

	/// <summary>
	/// 设置或获取栅格图像的透明色/背景色
	/// </summary>
	public native static int jni_GetRasterBackTransparentColor(long handle);
	
	/**
	 * Colors here are passed as a single int, as in the getter above, rather than as a Java color
	 * object.
	 */
	public native static void jni_SetRasterBackTransparentColor(long handle, int value);

	/// <summary>
	/// 获取图层对应的 Selection 对象
	/// </summary>
	public native static long jni_GetSelection(long handle);
	
	/// <summary>
	/// 为图层设置选择集
	/// </summary>
	public native static void jni_SetSelection(long handle, long nDatasetHandle, boolean recordset);

	/// <summary>
	/// 获取或设置图层是否可被选择
	/// </summary>
	public native static boolean jni_GetSelectable(long handle);

	/**
	 * Writes the selectable flag; jni_GetSelectable returns the same boolean.
	 */
	public native static void jni_SetSelectable(long handle, boolean value);

	/// <summary>
	/// 设置或获取图层是否支持捕捉
	/// </summary>
	public native static boolean jni_GetIsSnapable(long handle);

	/**
	 * Writes the snapping flag that jni_GetIsSnapable reads.
	 */
	public native static void jni_SetIsSnapable(long handle, boolean value);


	/// <summary>
	/// 获取或设置图层是否符号缩放
	/// </summary>
	public native static boolean jni_GetIsSymbolScalable(long handle);
	
	/**
	 * Writes the scaling switch; the reference scale is a separate double set by
	 * jni_SetSymbolScale.
	 */
	public native static void jni_SetIsSymbolScalable(long handle, boolean value);
	
	/// <summary>
	/// 获取或设置图层的符号缩放基准比例尺
	/// </summary>
	public native static double jni_GetSymbolScale(long handle);
	
	/**
	 * Writes the reference scale as a double, paired with jni_GetSymbolScale.
	 */
	public native static void jni_SetSymbolScale(long handle, double value);

	/// <summary>
	/// 获取或设置图层对象是否在地图上是可见的
	/// </summary>
	public native static boolean jni_GetIsVisible(long handle);

	/**
	 * Writes the visibility flag; visibility at a given scale is checked separately with
	 * jni_IsVisibleScale.
	 */
	public native static void jni_SetIsVisible(long handle, boolean value);

	/// <summary>
	/// 获取或设置图层是否进行抗锯齿绘制
	/// </summary>
	public native static boolean jni_GetIsAntialias(long handle);

	/**
	 * Writes the antialias flag that jni_GetIsAntialias reads.
	 */
	public native static void jni_SetIsAntialias(long handle, boolean value);

	/// <summary>
	/// 获取或设置图层的最大可视比例尺
	/// </summary>
	public native static double jni_GetMaxVisibleScale(long handle);
	
	/**
	 * Writes the maximum visible scale as a double; the minimum is written by
	 * jni_SetMinVisibleScale below.
	 */
	public native static void jni_SetMaxVisibleScale(long handle, double value);

	/// <summary>
	/// 获取或设置图层的最小可视比例尺
	/// </summary>
	public native static double jni_GetMinVisibleScale(long handle);
	
	/**
	 * Writes the minimum visible scale, the counterpart of the maximum above.
	 */
	public native static void jni_SetMinVisibleScale(long handle, double value);

	/// <summary>
	/// 获取或设置图层的最小可视对象尺寸
	/// </summary>
	public native static double jni_GetMinVisibleGeometrySize(long handle);
	
	/**
	 * Writes the minimum visible object size as a double, which jni_GetMinVisibleGeometrySize
	 * reads back.
	 */
	public native static void jni_SetMinVisibleGeometrySize(long handle, double value);

	/// <summary>
	/// 获取隐藏的几何对象的个数和ID
	/// </summary>
	public native static int jni_GetInvisibleGeometryCount(long handle);
	
	/**
	 * Fills the caller's int array with the hidden object ids instead of returning a new array;
	 * jni_GetInvisibleGeometryCount gives the number of ids, which suits sizing the array before
	 * this call.
	 */
	public native static void jni_GetInvisibleGeometryID(long handle, int[] nGeometryID);
	
	//添加隐藏的几何对象的ID
	public native static boolean jni_AddInvisibleGeoID(long handle, int nGeometryID);
	
	//删除隐藏的几何对象的ID
	public native static boolean jni_RemoveInvisibleGeoID(long handle, int nGeometryID);
	
	//判断对象是否被隐藏
	public native static boolean jni_IsGeometryInvisible(long handle, int nGeometryID);
	
	//清除隐藏的几何对象的ID
	public native static void jni_ClearInvisibleGeoID(long handle);

	/// <summary>
	/// 设置填充的Marker的排序方式
	/// </summary>
	public native static void jni_SetFillMarkerOrderMode(long handle, int value);
	
	/**
	 * Reads back the marker order mode as an int, the form that jni_SetFillMarkerOrderMode takes.
	 */
	public native static int jni_GetFillMarkerOrderMode(long handle);


	/// <summary>
	/// 在当前图层中指定点处进行查询对象
	/// x:横坐标 y、纵坐标 tolerance、容限 resultLayers、结果图层
	/// </summary>
	public native static long jni_HitTest(long handle, double x, double y, double tolerance, long resultLayers);

	/// <summary>
	/// 判断当前比例尺下是否可视的
	/// scal: 比例尺 返回判断结果
	/// </summary>
	public native static boolean jni_IsVisibleScale(long handle, double scal);

	/// <summary>
	/// 获取或设置数据过滤条件
	/// </summary>
	public native static long jni_GetDisplayFilter(long handle);

	/**
	 * Sets the display filter by native handle, matching the long that jni_GetDisplayFilter
	 * returns.
	 */
	public native static void jni_SetDisplayFilter(long handle, long value);
	
	/// <summary>
	/// 获取或设置图层风格
	/// </summary>
	public native static long jni_GetStyle(long handle);
	
	/**
	 * Sets the layer style by native handle, matching jni_GetStyle.
	 */
	public native static void jni_SetStyle(long handle, long value);

	/// <summary>
	/// 获取与图层相关联的数据集类型 DatasetType
	/// </summary>
	public native static int jni_GetDatasetType(long handle);

	/// <summary>
	/// 获取图层所在的数据源
	/// </summary>
	public native static long jni_GetDatasourceOfDataset(long handle);

	/// <summary>
	/// 获取或设置图层当前使用的颜色表
	/// </summary>
	public native static long jni_GetColorTable(long handle);
	
	/**
	 * Sets the color table by native handle; the color dictionary table below has its own pair.
	 */
	public native static void jni_SetColorTable(long handle, long value);

	/// <summary>
	/// 获取或设置图层当前使用的颜色词典表
	/// </summary>
	public native static long jni_GetColorDictTable(long handle);
	
	/**
	 * Sets the color dictionary table by native handle, paired with jni_GetColorDictTable.
	 */
	public native static void jni_SetColorDictTable(long handle, long value);

	/// <summary>
	/// 获取或设置格网特殊值颜色
	/// </summary>
	public native static int jni_GetGridSpecialValueColor(long handle);
	
	/**
	 * Writes the special value color as an int; the special value itself is written by
	 * jni_setGridSpecialValue.
	 */
	public native static void jni_SetGridSpecialValueColor(long handle, int value);

	/// <summary>
	/// 获取或设置格网特殊值
	/// </summary>
	public native static double jni_getGridSpecialValue(long handle);

	/**
	 * This pair starts with a lowercase get and set, so a case-sensitive search for jni_Get or
	 * jni_Set will not find it.
	 */
	public native static void jni_setGridSpecialValue(long handle, double value);

	/// <summary>
	/// 专题图转数据集
	/// </summary>
	public native static boolean jni_ThemeToDatasetVector(long handle, long value1, long value2);

	/// <summary>
	/// 将图层符号对象转换为Geometry对象，并返回这些Geometry对象的句柄数组
	/// </summary>
	public native static long[]  jni_ThemeSymbolsToGeometrys(long handle, long value1, long value2);

	/// <summary>
	/// 刷新图层
	/// </summary>
	public native static void jni_Reset(long handle);

	/// <summary>
	/// 获取或设置图层是否可编辑
	/// </summary>
	public native static boolean jni_GetIsEditable(long handle);
	
	/**
	 * Takes an int and a boolean, while jni_GetIsEditable returns a single boolean, so this is not
	 * a plain mirror of the getter.
	 */
	public native static void jni_SetIsEditable(long handle, int value, boolean status);

	/// <summary>
	/// 获取或设置图层的值表达式
	/// </summary>
	public native static String jni_GetValueExpressions(long handle);
	
	/**
	 * Writes the value expression string that jni_GetValueExpressions reads.
	 */
	public native static void jni_SetValueExpressions(long handle, String value);

	/// <summary>
	/// 获取或设置图层的裁剪区域
	/// </summary>
	public native static long jni_GetClipRegion(long handle);
	
	/**
	 * Sets the clip region by native handle; whether it is used is switched by
	 * jni_SetClipRegionEnabled.
	 */
	public native static void jni_SetClipRegion(long handle, long value);

	/// <summary>
	/// 获取或设置图层的不透明度
	/// </summary>
	public native static int jni_GetOpaqueRate(long handle);
	
	/**
	 * Writes the layer opacity as an int, separate from the raster and grid opacity setters.
	 */
	public native static void jni_SetOpaqueRate(long handle, int value);

	/// <summary>
	/// 获取或设置图层的 Representation 字段
	/// </summary>
	public native static String jni_GetRepresentationField(long handle);
	
	/**
	 * Writes the field name that jni_GetRepresentationField reads; use of the field is switched by
	 * jni_SetRepresentationEnabled.
	 */
	public native static void jni_SetRepresentationField(long handle, String value);

	/// <summary>
	/// 删除专题图中指定元素所设定的位置
	/// </summary>
	public native static boolean jni_RemoveThemeElementPosition(long handle, int type);
		
	/// <summary>
	/// 获取当前专题图元素的位置
	/// </summary>
	public native static void jni_GetThemeElementPosition(long handle, int nIndex, double[] dX);

	/// <summary>
	/// 设置专题图中元素的位置
	/// </summary>
	public native static void jni_SetThemeElementPosition(long handle, int value1, double value2, double value3);

	/// <summary>
	/// 清空专题图中所有元素的所设定的位置
	/// </summary>
	public native static void jni_ClearThemeElementPositions(long handle);

	/// <summary>
	/// 在指定点处查询专题图中的 GeoText 对象
	/// </summary>
	public native static long[]  jni_GetGeoTextHitTest(long handle, double value1, double value2, double value3, long value4, String value5);

	/// <summary>
	/// 在指定点处查询专题图中的 GeoCompound 对象
	/// </summary>
	public native static long[]  jni_GetGeoCompoundHitTest(long handle, double value1, double value2, double value3, long value4, String value5);

	/// <summary>
	/// 注册专题图图元素绘制回调事件
	/// </summary>
	public native static void jni_RegisterElementDrawingCallBack(long handle, long value);

	/// <summary>
	/// 注销专题图图元素绘制回调事件
	/// </summary>
	public native static void jni_UnRegisterElementDrawingCallBack(long handle, long value);
	/// <summary>
	/// 创建自绘图层事件句柄
	/// </summary>
	/// <param name="layer">图层对象</param>
	/// <returns>事件句柄</returns>
	public native static long jni_NewSelfEventHandle(Layer layer);
	
	/**
	 * Takes a handle of the kind that jni_NewSelfEventHandle returns, the only method here that
	 * creates such handles.
	 */
	public native static void jni_DeleteSelfEventHandle(long handle);

	/// <summary>
	/// 设置是否启用 Representation
	/// </summary>
	public native static void jni_SetRepresentationEnabled(long handle,boolean value);
	
	/// <summary>
	/// 获取是否启用 Representation
	/// </summary>
	public native static boolean jni_IsRepresentationEnabled(long handle);

	/// <summary>
	/// 获取所有子层标记
	/// </summary>
	/// <param name="handle"></param>
	public native static String jni_getAllSubLayers(long handle);
	
    /// <summary>
	/// 获取可见子层标记
	/// </summary>
	/// <param name="handle"></param>
	public native static String jni_getVisibleSubLayers(long handle);

	/// <summary>
	/// 设置可见子层
	/// </summary>
	/// <param name="handle"></param>
	/// <param name="value"></param>
	public native static void jni_setVisibleSubLayers(long handle, String value);

	/**
	 * Returns the display band indexes as an int array, unlike the fill-in style of
	 * jni_GetInvisibleGeometryID.
	 */
	public native static int[] jni_GetDisplayBandIndexes(long handle);
	
	/**
	 * Writes the band indexes from an int array, the same shape the getter above returns.
	 */
	public native static void jni_SetDisplayBandIndexes(long handle, int[] value);

	/**
	 * Reads the display color space type as an int code, written back through
	 * jni_SetDispalayColorSpaceType.
	 */
	public native static int jni_GetDispalayColorSpaceType(long handle);
	
	public native static void jni_SetDispalayColorSpaceType(long handle, int value);

	/**
	 * Reads the image display mode as an int code, paired with jni_SetImageDisplayMode.
	 */
	public native static int jni_GetImageDisplayMode(long handle);
	
	public native static void jni_SetImageDisplayMode(long handle, int value);

	/**
	 * This brightness pair is separate from the raster brightness pair above; its setter is
	 * jni_setBrightness, spelled with a lowercase set.
	 */
	public native static int jni_GetBrightness(long handle);
	
	/**
	 * Its setter is jni_setContrast, also with a lowercase set.
	 */
	public native static int jni_GetContrast(long handle);
	
	/**
	 * Reads the grid opacity; its setter is jni_SetGridOpaqueRate below.
	 */
	public native static int jni_GridGetOpaqueRate(long handle);

	/**
	 * Reads the special value transparency flag, paired with jni_SetSpecialValueTransparent.
	 */
	public native static boolean jni_GetSpecialValueTransparent(long handle);

	public native static void jni_setBrightness(long handle, int value);
	
	public native static void jni_setContrast(long handle, int value);
	
	public native static void jni_SetGridOpaqueRate(long handle, int value);

	public native static void jni_SetSpecialValueTransparent(long handle, boolean value);

	/**
	 * Reads the transparent color tolerance as an int, paired with
	 * jni_SetTransparentColorTolerance.
	 */
	public native static int jni_GetTransparentColorTolerance(long handle);
	
	public native static void jni_SetTransparentColorTolerance(long handle, int value);

	/**
	 * Reads the crossroad flag that jni_SetCrossroadOptimized writes.
	 */
	public native static boolean jni_IsCrossroadOptimized(long handle);

	public native static void jni_SetCrossroadOptimized(long handle, boolean value);

	/**
	 * Read-only from Java, since no matching setter is declared.
	 */
	public native static boolean jni_IsChartLayer(long handle);

	/**
	 * Writes the bounds into the caller's double array instead of returning an object, so the
	 * caller must allocate the array.
	 */
	public native static void jni_GetBounds(long handle, double[] Bounds);

	/**
	 * Reads the stretch type as an int code; the stretch factors that follow are kept as separate
	 * double and boolean pairs.
	 */
	public native static int jni_GetImageStretchType(long handle);
	
	public native static void jni_SetImageStretchType(long handle, int value);
	
	/**
	 * Reads the standard deviation factor as a double, paired with the setter below.
	 */
	public native static double jni_GetStandardDeviationStretchFactor(long handle);
	
	public native static void jni_SetStandardDeviationStretchFactor(long handle, double value);
	
	/**
	 * From here, several pairs declare the setter before the getter, the reverse of the order
	 * above.
	 */
	public native static void jni_SetGaussianStretchRatioFactor(long handle, double value);

	public native static double jni_GetGaussianStretchRatioFactor(long handle);
	
	public native static void jni_SetGaussianStretchIsMidFactor(long handle, boolean value);
	
	public native static boolean jni_GetGaussianStretchIsMidFactor(long handle);
	
	/**
	 * The percent clip settings split into an overall maximum and minimum percent, plus a maximum
	 * and minimum value for each of the red, green and blue bands, each with its own setter and
	 * getter.
	 */
	public native static void jni_SetPercentClipStretchMaxPercent(long handle, double value);

	public native static double jni_GetPercentClipStretchMaxPercent(long handle);
	
	public native static void jni_SetPercentClipStretchMinPercent(long handle, double value);
	
	public native static double jni_GetPercentClipStretchMinPercent(long handle);
	
	public native static void jni_SetPercentClipRedBandMaxValue(long handle, double value);

	public native static double jni_GetPercentClipRedBandMaxValue(long handle);
	
	public native static void jni_SetPercentClipRedBandMinValue(long handle, double value);
	
	public native static double jni_GetPercentClipRedBandMinValue(long handle);
	
	public native static void jni_SetPercentClipGreenBandMaxValue(long handle, double value);
	
	public native static double jni_GetPercentClipGreenBandMaxValue(long handle);
	
	public native static void jni_SetPercentClipGreenBandMinValue(long handle, double value);
	
	public native static double jni_GetPercentClipGreenBandMinValue(long handle);
	
	public native static void jni_SetPercentClipBlueBandMaxValue(long handle, double value);
	
	public native static double jni_GetPercentClipBlueBandMaxValue(long handle);
	
	public native static void jni_SetPercentClipBlueBandMinValue(long handle, double value);
	
	public native static double jni_GetPercentClipBlueBandMinValue(long handle);

	/**
	 * Writes the standard histogram size; the count getter below takes a size argument.
	 */
	public native static void jni_SetStandardHistSize(long handle, int value);
	
	public native static int jni_GetStandardHistSize(long handle);

	/**
	 * Takes an index and an int array of counts, while the getter below takes a size and returns
	 * an array.
	 */
	public native static void jni_SetStandardHistCount(long handle, int nIndex, int[] count);
	
	/**
	 * Returns the counts as an int array for the given size.
	 */
	public native static int[] jni_GetStandardHistCount(long handle, int nSize);
	
	/**
	 * Writes the external info string that jni_GetExternalInfo reads.
	 */
	public native static void jni_SetExternalInfo(long handle, String value);
	
	public native static String jni_GetExternalInfo(long handle);

	/**
	 * Takes the handle of another layer and returns a boolean, unlike the void setters around it.
	 */
	public native static boolean jni_SetDisplayControledLayer(long handle,long layerHandle);
	
	/**
	 * Returns the controlled layer as a native handle, the same long form the setter takes.
	 */
	public native static long jni_GetDisplayControledLayer(long handle);
	
	/**
	 * Reads the interpolation mode as an int code, paired with jni_SetImageInterpolationMode.
	 */
	public native static int jni_GetImageInterpolationMode(long handle);
	
	public native static void jni_SetImageInterpolationMode(long handle, int value);
	
	/**
	 * Writes the flag that jni_GetDisableIDsArrayDefinded reads; the id array itself is set with
	 * jni_SetDisableIDsArray.
	 */
	public native static void jni_SetDisableIDsArrayDefinded(long handle, boolean value);
	
	public native static boolean jni_GetDisableIDsArrayDefinded(long handle);
	
	/**
	 * Takes the ids as a long array, while the hidden geometry ids above use int.
	 */
	public native static void jni_SetDisableIDsArray(long handle, long[] value);
	
	public native static long[] jni_GetDisableIDsArray(long handle);
	
	public native static String jni_GetDisableFieldName(long handle);
	
	/**
	 * Returns a boolean, unlike most setters here, which return void.
	 */
	public native static boolean jni_SetDisableFieldName(long handle, String value);
	
	/**
	 * The no-data and background settings below each come as a double value, an int color, and
	 * transparent and replace flags, each with a setter and getter.
	 */
	public native static void jni_SetImageNoDataColor(long handle, int value);
	
	public native static int jni_GetImageNoDataColor(long handle);

	public native static void jni_SetImageNoDataValue(long handle, double value);
	
	public native static double jni_GetImageNoDataValue(long handle);

	public native static void jni_SetImageNoDataTransparent(long handle, boolean value);
	
	public native static boolean jni_GetImageNoDataTransparent(long handle);

	public native static void jni_SetImageBackground(long handle, double value);

	public native static double jni_GetImageBackground(long handle);

	public native static void jni_SetImageBackgroundColor(long handle, int value);
	
	public native static int jni_GetImageBackgroundColor(long handle);

	public native static void jni_SetImageBackgroundTransparent(long handle, boolean value);
	
	public native static boolean jni_GetImageBackgroundTransparent(long handle);

	public native static void jni_SetImageBackgroundReplace(long handle, boolean value);
	
	public native static boolean jni_GetImageBackgroundReplace(long handle);

	public native static void jni_SetImageNoDataReplace(long handle, boolean value);
	
	public native static boolean jni_GetImageNoDataReplace(long handle);

	/**
	 * Reads the layer subtype as an int code; no setter is declared for it.
	 */
	public native static int jni_GetSubType(long handle);
	
	/**
	 * Gives the number of extension entries, which suits sizing the key and item arrays passed to
	 * jni_GetExtensionUserInfo.
	 */
	public native static int jni_GetExtensionUserInfoCount(long handle);

	/**
	 * Fills the caller's key and item string arrays instead of returning a map.
	 */
	public native static void jni_GetExtensionUserInfo(long handle, String[] keys, String[] items);
	
	/**
	 * Writes the entries from two string arrays, keys and items, in the same shape the getter
	 * fills.
	 */
	public native static void jni_SetExtensionUserInfo(long handle, String[] keys, String[] items);
	
	 /// <summary>
	/// 将 XML 格式的字符串转换成 Layer 对象。
	/// </summary>
	public native static boolean jni_FromXML(long handle, String value);

	/// <summary>
	/// 将 Layer 对象转换为 XML 格式的字符串
	/// </summary>
	public native static String jni_ToXML(long handle);
	
	/// <summary>
	/// 添加格网函数的信息
	/// </summary>
	public native static int jni_AddGridFunction(long handle, int value0, String[] value1, String[] value2);
	
	
	/// <summary>
	/// 删除栅格操作函数中的某一项地处的函数。
	/// </summary>
	/// <param name="value">当前函数操作集中某一项函数的索引。</param>
	public native static void jni_RemoveGridFunction(long handle, int value);
	
	
	/// <summary>
	/// 获取格网函数的类型
	/// </summary>
	public native static int jni_GetGridFunctionType(long handle, int value);
	
	/// <summary>
	/// 获取格网函数中的参数个数
	/// </summary>
	public native static int jni_GetGridFunctionArgsCount(long handle, int value);
	
	 /// <summary>
    /// 单个格网函数操作所设定的参数
    /// </summary>
    /// <param name="value0">函数索引</param>
    /// <param name="value1">参数名</param>
    /// <param name="value2">参数值</param>
	public native static void jni_GetGridFunctionArgs(long handle, int value0, String[] value1, String[] value2);
	
	
	/// <summary>
	/// 获取当前函数的操作个数
	/// </summary>
	
	public native static int jni_GetGridFunctonCount(long handle);

	/**
	 * Reads the time filter switch; the start and end fields, filter times and step follow as
	 * separate pairs.
	 */
	public native static boolean jni_IsTimeFilterEnable(long handle);
	
	public native static void jni_SetTimeFilterEnable(long handle, boolean value);
	
	public native static String jni_GetStartTimeField(long handle);
	
	public native static void jni_SetStartTimeField(long handle, String value);

	public native static String jni_GetEndTimeField(long handle);
	
	public native static void jni_SetEndTimeField(long handle, String value);

	/**
	 * Filter times cross the boundary as strings, not as date objects.
	 */
	public native static String jni_GetStartFilterTime(long handle);
	
	public native static void jni_SetStartFilterTime(long handle, String value);

	public native static String jni_GetEndFilterTime(long handle);
	
	public native static void jni_SetEndFilterTime(long handle, String value);

	/**
	 * Reads the time step as a long, paired with jni_SetTimeStep.
	 */
	public native static long jni_GetTimeStep(long handle);
	
	public native static void jni_SetTimeStep(long handle, long value);

	//图层卷帘
	public native static void jni_SetSwipeEnabled(long handle,boolean enabled);
	
	/**
	 * Reads the swipe flag that jni_SetSwipeEnabled writes.
	 */
	public native static boolean jni_IsSwipeEnabled(long handle);

	/**
	 * Deduplication comes as a switch, a double tolerance and an int threshold, each with a setter
	 * and getter.
	 */
	public native static void jni_SetDeduplicateEnabled(long handle, boolean value);
	
	public native static boolean jni_IsDeduplicateEnabled(long handle);

	public native static void jni_SetDeduplicateTolerance(long handle, double value);
	
	public native static double jni_GetDeduplicateTolerance(long handle);
	
	public native static void jni_SetDeduplicateThreshold(long handle, int value);
	
	public native static int jni_GetDeduplicateThreshold(long handle);
	
	/**
	 * Reads the overlap display flag; the overlap geometry settings below, a switch, a double
	 * threshold and an int pixel value, are separate.
	 */
	public native static boolean jni_GetIsOverlapDisplayed(long handle);
	
	public native static void jni_SetIsOverlapDisplayed(long handle, boolean value);
	
	public native static void jni_SetOverlapGeometryEnabled(long handle,boolean isEnabled);
	
	public native static boolean jni_IsOverlapGeometryEnabled(long handle);

	public native static void jni_SetOverlapGeometryThreshold(long handle,double value);

	public native static double jni_GetOverlapGeometryThreshold(long handle);

	public native static void jni_SetOverlapGeometryPixel(long handle,int value);

	public native static int jni_GetOverlapGeometryPixel(long handle);

	/**
	 * Writes the extension plugin name that jni_GetExtensionPluginName reads.
	 */
	public native static void jni_SetExtensionPluginName(long handle, String value);
	
	public native static String jni_GetExtensionPluginName(long handle);
}
