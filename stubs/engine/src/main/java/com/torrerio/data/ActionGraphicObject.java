package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through ActionGraphicObjectNative.
 */
public class ActionGraphicObject extends InternalHandleDisposable {

	public int action;

	public long param1;

	public long param2;

	public long param3;

	public String param4;

	public ActionGraphicObject() {
	}
}
