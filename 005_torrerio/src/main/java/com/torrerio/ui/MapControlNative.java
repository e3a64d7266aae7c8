/*
 * Declares the native entry points for a map control: each method is a static native call whose
 * first argument is the long handle that jni_New returns for a MapControl, so all state lives on
 * the native side and this class keeps none. Callers create the handle with jni_New, pass it to
 * the getters, setters, event and drawing calls, and release it with jni_Delete. Input events,
 * graphics, geometries and recordsets cross the boundary as long handles plus primitive fields,
 * and several calls return their results through arrays the caller supplies.
 */
package com.torrerio.ui;

class MapControlNative {

	/**
	 * Private and empty so the class cannot be instantiated; it only holds static native methods.
	 */
	private MapControlNative() {

	}

	//--------MapControl Property----------------------------
	public native static long jni_New(MapControl mapcontrol);

	/**
	 * Takes a handle from jni_New; this class keeps no record of which handles have been deleted,
	 * so tracking that is left to the caller.
	 */
	public native static void jni_Delete(long handle);

	public native static int jni_GetAction(long handle);

	public native static int jni_GetUserAction(long handle);

	public native static void jni_SetAction(long handle, int actionUnion, int userAction);

	public native static boolean jni_GetHasEditableLayer(long handle);
	/**
	 * Key and mouse calls pass a long event handle together with fields already unpacked into
	 * primitives, so the caller reads keycode, modifiers, location, coordinates, button and click
	 * count from the AWT event before calling.
	 */
	public native static void jni_keyPressed(long handle, long event, int keycode, int modifiers, int keyLocation);

	public native static void jni_mousePressed(long handle, long event, int x, int y, int button, int clickcount);

	public native static void jni_mouseReleased(long handle, long event, int x, int y, int button, int clickcount);

	public native static void jni_mouseMoved(long handle, long event, int x, int y, int modifiers);

	public native static void jni_mouseWheel(long handle, long event, int x, int y, int scrollType, int wheelRotation);

	/**
	 * jni_OnSize, jni_OnTimer and the drawing calls receive the graphics as a long handle rather
	 * than as a Java Graphics object.
	 */
	public native static void jni_OnSize(long handle, long graphics);
	public native static void jni_OnTimer(long handle, long graphics, int timerID);
	
	public native static boolean jni_EnsureVisibleGeo(long handle, long geometry, double factor);

	public native static boolean jni_EnsureVisibleRecordset(long handle, long recordset, double factor);

	/**
	 * Returns void, so the pixel position comes back in the int array the caller allocates;
	 * jni_PixelToMap below works the same way with a double array.
	 */
	public native static void jni_MapToPixel(long handle, double MapX, double MapY, int[] result);

	public native static void jni_PixelToMap(long handle, int PixelX, int PixelY, double[] outMapPoint);

	public native static boolean jni_GetMarginPanEnable(long handle);

	public native static void jni_SetMarginPanEnable(long handle, boolean value);

	public native static double jni_GetMarginPanPercent(long handle);

	public native static void jni_SetMarginPanPercent(long handle, double value);

	public native static boolean jni_GetIsMapViewBoundsLocked(long handle);

	public native static void jni_SetIsMapViewBoundsLocked(long handle, boolean value);

	/**
	 * Fills the caller's array, while the setter below takes four separate doubles in left,
	 * bottom, right, top order.
	 */
	public native static void jni_GetLockedViewBounds(long handle, double[] result);

	public native static void jni_SetLockedViewBounds(long handle, double left, double bottom, double right, double top);

	public native static int jni_GetSelectMode(long handle);

	public native static void jni_SetSlectMode(long handle, int value);

	public native static long jni_GetTrackingStyle(long handle);

	public native static void jni_SetTrackingStyle(long handle, long value);
	
	public native static double jni_GetSelectionTolerance(long handle);

	public native static void jni_SetSelectionTolerance(long handle, double value);

	public native static boolean jni_GetRedoEnabled(long handle);
	public native static boolean jni_GetUndoEnabled(long handle);

	public native static boolean jni_Copy(long handle);
	public native static boolean jni_Cut(long handle);
	public native static boolean jni_Paste(long handle);

	/**
	 * Redo and Undo take a second long window handle besides the control handle, while Copy, Cut
	 * and Paste above take only the control handle.
	 */
	public native static boolean jni_Redo(long handle, long wnd);

	public native static boolean jni_Undo(long handle, long wnd);

	public native static boolean jni_OnDelete(long handle);

	public native static boolean jni_CanDelete(long handle);

	public native static long jni_GetMap(long handle);
	
	public native static int jni_GetMarginPanMode(long handle);
	
	//--------MapControl方法----------------------------
	public native static boolean jni_OnDraw(long handle, long graphics);
	public native static void jni_Reset(long handle);
	public native static long jni_GetAssistantLineStyle(long handle);
	public native static void jni_SetAssistantLineStyle(long handle, long value);
	public native static long jni_GetAssistantRegionStyle(long handle);
	public native static void jni_SetAssistantRegionStyle(long handle, long value);
	public native static boolean jni_GetIsEditEnable(long handle);
	public native static void jni_SetIsEditEnable(long handle, boolean value);
	public native static boolean jni_GetIsCanRedo(long handle);
	public native static boolean jni_GetIsCanUndo(long handle);
	public native static boolean jni_GetIsCanCut(long handle);
	public native static boolean jni_GetIsCanCopy(long handle);
	public native static boolean jni_GetIsCanPaste(long handle);
	public native static int jni_GetActiveEditableLayer(long handle);
	public native static boolean jni_GetMultiLayerEditEnable(long handle);
	public native static void jni_SetMultiLayerEditEnable(long handle, boolean value);
	public native static void jni_SetRefreshAtTracked(long handle, boolean value);
	public native static boolean jni_RefreshAtTracked(long handle);
	public native static void jni_SetRefreshInInvalidArea(long handle, boolean value);
	public native static boolean jni_RefreshInInvalidArea(long handle);
	public native static int jni_GetSnappedElementCount(long handle);
	/**
	 * The getter asks about the single edit handle type given by value and answers with a boolean;
	 * jni_SetEditHandleType takes the same type code and the boolean for it, and the next two
	 * calls switch all types at once.
	 */
	public native static boolean jni_GetEditHandleType(long handle, int value);
	public native static void jni_SetEditHandleType(long handle, int value, boolean result);
	public native static void jni_EnableAllEditHandleType(long handle);
	public native static void jni_DisableAllEditHandleType(long handle);
	public native static int jni_GetEditHandleState(long handle);
	public native static void jni_SetSnapSetting(long handle, long value);
	public native static long jni_GetSnapSetting(long handle);
	public native static void jni_SetVectorlizationSetting(long handle, long VectorizationSetting);
	public native static long jni_GetVectorlizationSetting(long handle);
	/**
	 * Takes five arrays and returns nothing, so each result comes back through arrays the caller
	 * has allocated; jni_GetSnappedElementCount is the count query declared above.
	 */
	public native static void jni_GetSnappedElements(long handle, String[] Names, int[] UGCLayerTypes, int[] Ias,double[] xis, double[] yis);
	public native static int jni_GetCursorShape(long handle);
	public native static int[] jni_getEditableLayer(long handle);
	
	public native static int jni_getSelectionPixelTolerance(long handle);
	public native static void jni_setSelectionPixelTolerance(long handle, int value);
	public native static long jni_GetMaxEditGeometriesCount(long handle);
	public native static void jni_SetMaxEditGeometriesCount(long handle, long value);
	public native static long jni_getTrackGeometry(long handle);
	public native static long jni_getTrackingGeometry(long handle);
	public native static void jni_AddText(long handle, long text, long textstyle);
	public native static boolean jni_DoGeometryCreate(long handle, long geo);
	/**
	 * Returns a Java array of long handles rather than filling one passed in.
	 */
	public native static long[] jni_GetEditGeometries(long handle);
	public native static void jni_ClearEditToolPack(long handle);
	public native static long jni_GetEditHistory(long handle);
	public native static void jni_MapSetRefreshFlag(long handle, boolean value);
	
	public native static void jni_SetEditEnvironment(long handle);
	/**
	 * Takes its bounds as top, left, right, bottom, an order unlike jni_SetLockedViewBounds, so
	 * argument order must be checked at each call.
	 */
	public native static void jni_RefreshEx(long handle, long graphics, double top, double left, double right, double bottom);
	
	public native static boolean jni_GetZoomRefreshFlag(long handle);
	public native static void jni_SetZoomRefreshFlag(long handle, boolean value);
	
	public native static boolean jni_IsDelayRequest(long handle);
	public native static void jni_SetDelayRequest(long handle, boolean value);
	public native static void jni_RequestTile(long handle);
	public native static long jni_GetActiveEditableLayerHandle(long handle);
	public native static void jni_SetActiveEditableLayer(long handle, long layerHandle);
	/**
	 * Sets the action together with geometry, style and another native handle, plus a Java string
	 * name, in one call.
	 */
	public native static void jni_SetActionGraphicObject(long handle, int action, long geometry, long style,long topoGraphicHandle, String name);
	
	public native static int jni_GetInvertSelectMode(long handle);
	public native static void jni_SetInvertSlectMode(long handle, int value);

	public native static void jni_SetDefaultEditGeoStyle(long handle,long style);
	public native static long jni_GetDefaultEditGeoStyle(long handle);
	
	public native static void jni_SetTrackingZoomAndSelectStyle(long handle, long value);
	public native static long jni_GetTrackingZoomAndSelectStyle(long handle);

}
