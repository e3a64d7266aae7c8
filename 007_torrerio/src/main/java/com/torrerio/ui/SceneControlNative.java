/*
 * Declares the static native entry points the scene control uses; jni_New creates a native control
 * for an AWT Component and returns a long handle, which most other methods take as their first
 * argument, and jni_Delete releases it.
 */
package com.torrerio.ui;

import java.awt.Component;

class SceneControlNative {
	/**
	 * The private constructor keeps the class from being instantiated; it only holds static
	 * natives.
	 */
	private SceneControlNative() {
	}

	public static native long jni_New(Component component);

	public static native void jni_Delete(long handle);

	public static native void jni_Reset(long handle, String strFullPath, String[] LayerNameArray);

	/**
	 * Render takes the Component first and the handle second, the reverse of the other calls.
	 */
	public static native void jni_Render(Component component, long longValue);

	public static native void jni_OnSize(long handle, int nType, int cx);

	public static native void jni_OnMouseWheelMoved(long handle, int zDelta, int cx, int cy);

	public static native void jni_OnLButtonUp(long handle, int nFlags, int cx, int cy);

	public static native void jni_OnRButtonUp(long handle, int nFlags, int cx, int cy);

	public static native void jni_OnLButtonDown(long handle, int nFlags, int cx, int cy);

	public static native void jni_OnRButtonDown(long handle, int nFlags, int cx, int cy);

	public static native void jni_OnMiddleMouseDown(long handle, int cx, int cy);

	public static native void jni_OnMiddleMouseUp(long handle, int cx, int cy);

	public static native void jni_OnMouseMove(long handle, int zDelta, int cx, int cy);

	public static native void jni_OnKeyDown(long handle, int keyCode, int cy);

	public static native void jni_OnKeyUp(long handle, int keyCode, int cy);

	public static native boolean jni_GetKeyboardNavigationEnabled(long handle);

	public static native void  jni_SetKeyboardNavigationEnabled(long handle, boolean bEnable);

	public static native boolean jni_GetMouseNavigationEnabled(long handle);

	public static native void jni_SetMouseNavigationEnabled(long handle, boolean bset);

	public static native boolean jni_GetIsStatusBarVisible(long handle);

	public static native void jni_SetIsStatusBarVisible(long handle, boolean bValue);

	public static native boolean jni_GetIsFPSVisible(long handle);

	public static native void jni_SetIsFPSVisible(long handle, boolean bValue);

	public static native long jni_GetScene(long handle, String strValue);

	/**
	 * Action and sub-action cross the boundary as plain ints, both when read and when set.
	 */
	public static native int jni_GetAction(long handle);

	public static native void jni_SetAction(long handle, int value);

	public static native long jni_GetNavigationControl(long handle);

	public static native void jni_SetNavigationControl(long handle, long pNavigation);

	/**
	 * Needs the scene handle as well as the control handle.
	 */
	public static native long jni_GetCameraState(long handle, long scene);

	public static native int jni_GetSubAction(long handle);

	public static native void jni_SetSubAction(long handle, int value);

	public static native void jni_GetFocus(long handle);

	public static native void jni_LostFocus(long handle);

	/**
	 * Sets the editable layer by native layer handle, while the matching getter returns a String
	 * rather than a handle.
	 */
	public static native void jni_SetActiveEditableLayer(long handle, long layer);

	public static native String jni_GetActiveEditableLayer(long handle);

	public static native void jni_OnLButtonDblClick(long handle, int cx, int cy);

	public static native void jni_OnRButtonDblClick(long handle, int cx, int cy);

	public static native double jni_GetPanDatumPlane(long handle);

	public static native void jni_SetPanDatumPlane(long handle, double datumPlane);
	
	/**
	 * Passes the action as an int and the layer, geometry and style as native handles, plus a
	 * String parent node ID.
	 */
	public static native void jni_SetActionGraphicObject3D(long handle,int action,long layer,long geometry,long style,String parentNodeID);
	
	/**
	 * Overload of jni_New that also takes an int region ID; both return the handle the other
	 * methods expect.
	 */
	public static native long jni_New(Component component, int regionID);
	
	public static native void jni_ReSetHWND(Component component);

	public static native boolean jni_IsDynamicSelection(long handle);

	public static native void jni_SetDynamicSelection(long handle, boolean bEnable);
	
	public static native boolean jni_IsStatusBarShowAltitude(long handle);

	public static native void jni_SetStatusBarShowAltitude(long handle, boolean show);
	
	/**
	 * The setter takes a snap mode int with a boolean flag, but the getter returns only the int.
	 */
	public static native void jni_SetSnapMode(long handle, int snapMode, boolean bFlag);

	public static native int jni_GetSnapMode(long handle) ;
}
