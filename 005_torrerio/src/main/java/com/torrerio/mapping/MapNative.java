/*
 * Declares the static native bindings that the mapping code calls for a map. All but three methods
 * take a long handle that identifies the native map; jni_New takes none and returns a long of that
 * kind. The Java side keeps no state between calls. Many members come in Get/Set or Is/Set pairs.
 * A result with several numbers comes back through an array that the caller creates and the native
 * side fills, while the matching setter takes the parts as separate arguments. Other native
 * objects, such as regions, styles, layers and datasets, also pass across as long handles rather
 * than Java objects.
 */
package com.torrerio.mapping;

import com.torrerio.data.CoordSysTransRunnable;

/**
 * The class has package-private access, so only classes in com.torrerio.mapping can reach these
 * bindings. Because every method is static, the handle argument is the only thing that ties a call
 * to one map.
 */
class MapNative {
	public native static String jni_GetName(long handle);

	public native static boolean jni_IsClipRegionEnabled(long handle);

	public native static void jni_SetClipRegionEnabled(long handle, boolean value);

	/**
	 * The clip region goes out as a long and comes back in as a geoRegionHandle, so region objects
	 * cross this boundary only as handles, never as Java geometry.
	 */
	public native static long jni_GetClipRegion(long handle);

	public native static void jni_SetClipRegion(long handle,
			long geoRegionHandle);

	public native static String jni_GetDescription(long handle);

	public native static void jni_SetDescription(long handle, String value);

	public native static double jni_GetAngle(long handle);

	public native static void jni_SetAngle(long handle, double value);

	public native static void jni_SetBackgroundStyle(long handle, long value);

	/**
	 * Returns nothing itself. The caller must allocate bounds first and read the result from it
	 * after the call, as for the view, locked and custom bounds getters below.
	 */
	public native static void jni_GetBounds(long handle, double[] bounds);

	public native static void jni_GetViewBounds(long handle, double[] bounds);

	/**
	 * The rectangle is passed as left, bottom, right, top in that order. The locked and custom
	 * bounds setters use the same order, so a caller holding a rectangle must unpack it to match.
	 */
	public native static void jni_SetViewBounds(long handle, double left,
			double bottom, double right, double top);
	
	public native static boolean jni_GetIsViewBoundsLocked(long handle);
	
	public native static void jni_SetIsViewBoundsLocked(long handle, boolean value);
	
	public native static void jni_GetLockedViewBounds(long handle, double[] bounds);
	
	public native static void jni_SetLockedViewBounds(long handle, double left,
			double bottom, double right, double top);

	public native static void jni_SetImageSize(long handle, int width,
			int height);

	/**
	 * The centre is read through a caller-supplied double array but set with two separate values,
	 * x then y.
	 */
	public native static void jni_GetCenter(long handle, double[] center);

	public native static void jni_SetCenter(long handle, double x, double y);

	public native static int jni_GetColorMode(long handle);

	public native static void jni_SetColorMode(long handle, int value);

	public native static boolean jni_GetIsSmoothingMode(long handle);

	public native static void jni_SetIsSmoothingMode(long handle, boolean value);

	public native static boolean jni_GetIsTextFixedAngle(long handle);

	public native static void jni_SetIsTextFixedAngle(long handle, boolean value);
	
	public native static boolean jni_GetIsFixedTextOrientation(long handle);

	public native static void jni_SetIsFixedTextOrientation(long handle, boolean value);
	
	public native static boolean jni_GetAllowTextOverlap(long handle);
	
	public native static void jni_SetAllowTextOverlap(long handle, boolean value);

	public native static boolean jni_GetIsMarkerFixedAngle(long handle);

	public native static void jni_SetIsMarkerFixedAngle(long handle,
			boolean value);

	public native static boolean jni_GetIsModified(long handle);

	public native static void jni_SetIsModified(long handle, boolean value);

	public native static boolean jni_GetIsPaintBackground(long handle);

	public native static void jni_SetIsPaintBackground(long handle,
			boolean value);

	public native static boolean jni_GetIsDynamicProjection(long handle);

	public native static void jni_SetIsDynamicProjection(long handle,
			boolean value);

	public native static double jni_GetMaxVisibleTextSize(long handle);

	public native static void jni_SetMaxVisibleTextSize(long handle, double value);

	public native static double jni_GetMinVisibleTextSize(long handle);

	public native static void jni_SetMinVisibleTextSize(long handle, double value);

	public native static double jni_GetScale(long handle);

	/**
	 * Unlike most setters in this class, this one returns a boolean, which the calling code can
	 * check after asking for a new scale.
	 */
	public native static boolean jni_SetScale(long handle, double value);

	public native static void jni_SetWorkspace(long handle, long value);

	/**
	 * Opening and saving both take a single String named json, so any options travel as one
	 * serialized text rather than as separate arguments.
	 */
	public native static boolean jni_Open(long handle, String json);

	public native static void jni_Close(long handle);

	public native static boolean jni_SaveAs(long handle, String json);

	/**
	 * The hit result comes back as a handle written into the caller's long array, not as a return
	 * value. The caller must therefore pass an array with room for it and read it afterwards.
	 */
	public native static void jni_HitTest(long handle, double x, double y,
			double tolerance, long[] resultHandle);

	/**
	 * The output methods differ in what they take: this one takes a dpi, the JPG variant takes a
	 * quality, and the WEBP, PNG and PDF variants add transparency or PDF-specific flags. A caller
	 * must pick the overload that matches the options it has.
	 */
	public native static boolean jni_OutputMapToFile(long handle,
			String fileName, int width, int height, int dpi);

	public native static boolean jni_OutputMapToJPG(long handle, String fileName, int width, int height,
			int quality);

	public native static void jni_Zoom(long handle, double ratio);

	public native static void jni_Pan(long handle, double offsetX,
			double offsetY);

    public native static void jni_PanOnZoom(long handle, double offsetX,
            double offsetY);

	public native static void jni_Refresh(long handle);
	
	public native static void jni_RefreshWithBasemap(long handle);

	public native static void jni_RefreshTrackingLayer(long handle);

	/**
	 * Overloaded: this form takes only the handle, while the next one also receives a width and
	 * height in whole pixels.
	 */
	public native static boolean jni_ViewEntire(long handle);
	
	public native static boolean jni_ViewEntire(long handle, int width, int height);

	public native static boolean jni_FromXML(long handle, String value,
			boolean isFile);

	public native static String jni_ToXML(long handle);

	/**
	 * The only constructor-like entry point. It takes no argument, and its long result is the kind
	 * of handle every per-map method here expects.
	 */
	public native static long jni_New();

	public native static void jni_Delete(long handle);

	public native static int jni_GetLayersCount(long handle);

	/**
	 * Fills two arrays in one call, layers with handles and names with strings.
	 * jni_GetLayersCount, declared just above, gives a count a caller can use to size both arrays.
	 */
	public native static void jni_GetLayers(long handle, long[] layers,
			String[] names);

	public native static long jni_GetLayersHandle(long handle);

	public native static long jni_GetTrackingLayer(long handle);

	public native static long jni_GetBackGroundStyle(long handle);

	public native static int jni_GetMaxVisibleVertex(long handle);

	public native static void jni_SetMaxVisibleVertex(long handle, int value);

	/**
	 * The pixel side of the conversion uses int and the map side uses double. A pixel result
	 * therefore holds whole numbers, while jni_PixelToMap writes fractional map coordinates into
	 * its double array.
	 */
	public native static void jni_MapToPixel(long handle, double mapX, double mapY,
			int[] pixel);
 
	public native static void jni_PixelToMap(long handle, int pixelX, int pixelY,
			double[] point);

	public native static long jni_GetPrjCoordSys(long handle);
	
	public native static void jni_SetPrjCoordSys(long handle, long prjCoordSysHandle);

	public native static int jni_GetCoordUnit(long handle);

	public native static void jni_SetCoordUnit(long handle, int value);

	public native static int jni_GetDistanceUnit(long handle);

	public native static void jni_SetDistanceUnit(long handle, int value);

	public native static void jni_Reset(long handle);
	
	public native static boolean jni_GetMapImage(long handle, long image);
	
	public native static boolean jni_GetIsOverlapDisplayed(long handle);

	public native static void jni_SetIsOverlapDisplayed(long handle, boolean value);

	public native static boolean jni_GetIsFullLabel(long handle);

	public native static void jni_SetIsFullLabel(long handle, boolean value);

	public native static boolean jni_OutputMapToWEBP(long handle, String fileName, int width, int height, boolean isBackTransparent);

	public native static long jni_GetGrid(long handle);

	public native static boolean jni_GetIsMarginVisible(long handle);
	
	public native static void jni_SetIsMarginVisible(long handle, boolean visible);

	public native static boolean jni_OutputMapToPDF(long handle, String fileName,
			int width, int height, int dpi, int layerLevel, boolean pdfa);
	
	public native static boolean jni_EnsureVisibleGeo(long handle, long geoHandle,
			double scale);

	public native static boolean jni_EnsureVisibleRecordset(long handle,
			long recordsetHandle, double scale);
	
	public native static boolean jni_EnsureVisibleLayer(long handle,
			long layerHandle, double scale);

	public native static long jni_GetResouces(long handle);

	public native static long jni_SetResources(long handle,
			long ressourcesHandle);

	public native static boolean jni_OutputMapToEMF(long handle,
			String fileName, int width, int height);

	/**
	 * Overloaded with a version that adds a clearBackground flag. Both take the target bitmap as a
	 * long handle and report the outcome as a boolean.
	 */
	public native static boolean jni_OutputMapToBitmap(long handle, long bitmap);

	public native static boolean jni_OutputMapToBitmap(long handle, long bitmap,
			boolean clearBackground);

	public native static void jni_DeleteSelfEventHandle(long handle);

	public native static boolean jni_IsGridVisible(long handle);

	public native static void jni_SetGridVisible(long handle, boolean value);

	public native static boolean jni_IsGridSnapable(long handle);

	public native static void jni_SetGridSnapable(long handle, boolean value);

	public native static double jni_GetGridHorizontalSpacing(long handle);

	public native static void jni_SetGridHorizontalSpacing(long handle,
			double value);

	public native static double jni_GetGridVerticalSpacing(long handle);

	public native static void jni_SetGridVerticalSpacing(long handle,
			double value);

	public native static boolean jni_IsGridSizeFixed(long handle);

	public native static void jni_SetGridSizeFixed(long handle, boolean value);

	public native static long jni_GetGridSolidStyle(long handle);

	public native static void jni_SetGridSolidStyle(long handle, long value);

	public native static long jni_GetGridDashStyle(long handle);

	public native static void jni_SetGridDashStyle(long handle,
			long value);

	public native static int jni_GetGridType(long handle);

	public native static void jni_SetGridType(long handle, int value);


	/**
	 * One of two methods here that receive the Java Map object itself rather than only its handle,
	 * which gives the native side a reference to that object. It returns a long to the caller.
	 */
	public native static long jni_RegisteAllEvents(long handle,
			Map map);

	public native static void jni_GetCustomBounds(long handle, double[] bounds);

	public native static void jni_SetCustomBounds(long handle, double left,
			double bottom, double right, double top);

	public native static boolean jni_IsCustomBoundsEnabled(long handle);

	public native static void jni_SetCustomBoundsEnabled(long handle, boolean value);

	public native static boolean jni_OutputMapToGIF(long handle, String fileName, int width,
            int height, int dpi, boolean isShowResultSymbol);

	public native static boolean jni_IsOrthographView(long handle);

	public native static void jni_SetOrthographView(long handle, boolean value);

	public native static long jni_GetScreenLayer(long handle);

	/**
	 * The four logical-coordinate conversions pair up: map-to-logical and logical-to-map write
	 * doubles, logical-to-pixel writes ints, and pixel-to-logical takes int pixel inputs. The
	 * C-style array declarations are the same type as double[] and int[].
	 */
	public native static void jni_MapToLogical(long handle, double x, double y, double pvLogicalPoint[]);

    public native static void jni_LogicalToMap(long handle, double x, double y, double pvLogicalPoint[]);

    public native static void jni_LogicalToPixel(long handle, double x, double y, int pvPixelPoint[]);

    public native static void jni_PixelToLogical(long handle, int x, int y, double pvLogicalPoint[]);

    public native static boolean jni_OutputMapToPNG(long handle, String fileName, int width, int height,
                                                      int dpi, boolean transparent);

    public native static boolean jni_IsVisibleScalesEnabled(long handle);

    public native static void jni_SetVisibleScalesEnabled(long handle, boolean value);

    /**
     * Unlike the bounds getters, this returns a new double array from the native call instead of
     * filling one the caller supplies. The setter likewise hands over a whole array.
     */
    public native static double[] jni_GetVisibleScales(long handle);

    public native static void jni_SetVisibleScales(long handle, double[] value);

    public native static boolean jni_IsTextAntialias(long handle);

    public native static void jni_SetTextAntialias(long handle, boolean value);

    public native static boolean jni_IsLineAntialias(long handle);

    public native static void jni_SetLineAntialias(long handle, boolean value);

    public native static void jni_SetName(long handle, String value);

    public native static void jni_SetModified(long Handle, boolean value);

    public native static double jni_GetMinScale(long handle);

    public native static double jni_GetMaxScale(long handle);

    public native static void jni_SetMinScale(long handle, double scale);

    public native static void jni_SetMaxScale(long handle, double scale);

    public native static boolean jni_OutputTrackingLayerToPNG(long handle, String fileName, boolean transparent, int dpi, double[] bounds);

    public native static boolean jni_OutputScreenLayerToPNG(long handle, String fileName, boolean transparent);

    public native static boolean jni_OutputScreenLayerToPNG(long handle, String fileName, boolean transparent, int dpi, double[] bounds);

    public native static boolean jni_OutputMapToFile1(long handle, String fileName, int dpi, boolean transparent);
    
    public native static boolean jni_OutputMapToFile2(long handle, String fileName, int width, int height, double[] resultBounds, boolean transparent);
    
    /**
     * Takes a Java Map object as outputOption next to a dataset handle and a temporary dataset
     * name. Its dpi is a double, whereas the other output methods take an int dpi, and it returns
     * a long rather than a boolean.
     */
    public native static long jni_OutputMapToDatasetImage(long handle, Map outputOption, long datasetHandle, String dstTempDatasetName, double dpi, double[] bounds, int levelCount);
    
    public native static boolean jni_IsFillMarkerAngleFixed(long handle);

	public native static void jni_SetFillMarkerAngleFixed(long handle, boolean value);
	
	public native static boolean jni_IsSymbolFillIgnored(long handle);

	public native static void jni_SetSymbolFillIgnored(long handle, boolean value);
	
	 /**
	  * Same shape as jni_FromXML except that an int option replaces the boolean isFile flag.
	  */
	 public native static boolean jni_FromXML2(long handle, String value,
				int option);
	 
	 /**
	  * The int hashType decides which hash is asked for, and the result comes back as a String.
	  */
	 public native static String jni_GetHashCode(long handle, int hashType);

	 public native static boolean jni_IsDisableDynamicEffect(long handle);

     public native static void jni_SetDisableDynamicEffect(long handle, boolean value);

     public native static boolean jni_OutputTrackingLayerToPNG1(long handle, String fileName, boolean transparent, int width, int height);


     public native static long jni_GetChartSettingHandle(long handle);
     public native static boolean jni_isContainLayerChart(long handle);

     public native static long jni_GetOverlapDisplayedOptionsHandle(long handle);
     public native static void jni_SetOverlapDisplayedOptionsHandle(long handle, long mapOverlapDispHandle);

     public native static boolean jni_IsUseSystemDPI(long handle);
     public native static void jni_SetUseSystemDPI(long handle, boolean value);

	public native static double jni_GetMapDPI(long handle);
	public native static void jni_SetMapDPI(long handle, double value);

     public native static int jni_GetTransMethod(long handle);
     public native static void jni_SetTransMethod(long handle, int value);


    public native static long jni_GetTransParameter(long handle);
    public native static void jni_setTransParameter(long handle, long transParameterHandle);

    /**
     * Passes a Java CoordSysTransRunnable object to the native side instead of a handle.
     */
    public native static void jni_setTransRunnable(long handle, CoordSysTransRunnable coordSysTransRunnable);


    public native static boolean jni_IsCompatibleFontHeight(long handle);
    public native static void jni_SetCompatibleFontHeight(long handle, boolean compatibleFontHeight);

    public native static boolean jni_IsDisableAutoAvoidEffect(long handle);
    public native static void jni_SetDisableAutoAvoidEffect(long handle, boolean value);

    public native static void jni_SetGraphicsAlphaEnable(long mapHandle, boolean enable);
    public native static boolean jni_IsGraphicsAlphaEnable(long mapHandle);

    public native static long jni_GetDynamicLayers(long handle);

    public native static long jni_GetBookMarks(long handle);

    public native static boolean jni_IsInflateBounds(long handle);
    public native static void jni_SetInflateBounds(long handle, boolean value);

    public native static boolean jni_IsTileZoomInCacheEnable(long mapHandle);
    public native static void jni_SetTileZoomInCacheEnable(long mapHandle, boolean value);

    public native static int jni_GetTileRefreshIntervals(long mapHandle);
    public native static void jni_SetTileRefreshIntervals(long mapHandle, int value);

	public native static void jni_SetTempCacheFileEnable(long mapHandle, boolean enable);
    public native static boolean jni_IsTempCacheFileEnable(long mapHandle);




    //时态API
    public native static long jni_GetTimeStep(long handle);
    /**
     * In the temporal group, the time step and time window cross as long handles, the start and
     * end times as strings, and the current player tick as an int.
     */
    public native static void jni_SetTimeStep(long handle, long timeStepHandle);
    public native static long jni_GetTimeWindow(long handle);
    public native static void jni_SetTimeWindow(long handle, long timeWindowHandle);
    public native static int jni_GetCurrentPlayerTick(long handle);
    public native static void jni_SetCurrentPlayerTick(long handle, int value);
    public native static String jni_GetStartTime(long handle);
    public native static void jni_SetStartTime(long handle, String value);
    public native static String jni_GetEndTime(long handle);
    public native static void jni_SetEndTime(long handle, String value);
    public native static boolean jni_IsTimeEnable(long handle);
    public native static void jni_SetTimeEnable(long handle, boolean value);
    public native static String jni_GetDefaultMapStartTime(long handle);
    public native static String jni_GetDefaultMapEndTime(long handle);
    public native static long jni_GetMinTimeStep(long handle);
    //时间文本挂件
    public native static String jni_GetTimeFormat(long handle);
    public native static void jni_SetTimeFormat(long handle, String value);
    /**
     * The time text position is exchanged as an int, while its text style crosses as a long
     * handle.
     */
    public native static int jni_GetTimeTextPosition(long handle);
    public native static void jni_SetTimeTextPosition(long handle, int value);  
    public native static boolean jni_IsShowTime(long handle);
    public native static void jni_SetIsShowTime(long handle, boolean value);  
    public native static long jni_GetTimeTextStyle(long handle);
    public native static void jni_SetTimeTextStyle(long handle, long value);

    
    public native static boolean jni_IsDebugMode(long handle);
    public native static void jni_SetDebugMode(long handle, boolean value);
    public native static boolean jni_IsMapThreadDrawingEnabled(long handle);
    public native static void jni_SetMapThreadDrawingEnabled(long handle, boolean value);
    
    /**
     * These two take no handle, so the setting they read and write cannot be tied to any one map.
     * jni_GetLastProfilingResult, in contrast, is fetched per map through a handle.
     */
    public native static boolean jni_IsMapProfileingEnable();
    public native static void jni_SetMapProfileingEnable(boolean value);
    public native static String jni_GetLastProfilingResult(long handle);
    
	/**
	 * Uses the parameter name mapHandle but takes the same long handle as the methods that call it
	 * handle.
	 */
	public native static void jni_SetCanRefreshTrackingLayer(long mapHandle,boolean value);
	public native static boolean jni_IsCanRefreshTrackingLayer(long mapHandle);

}
