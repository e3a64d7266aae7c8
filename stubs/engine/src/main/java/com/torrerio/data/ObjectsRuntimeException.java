package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * ObjectsRuntimeExceptionNative.
 */
public class ObjectsRuntimeException extends InternalHandleDisposable {

	public ObjectsRuntimeException() {
	}
}
