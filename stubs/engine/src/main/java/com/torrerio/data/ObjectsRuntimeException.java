package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the unchecked exception the engine raises.
 */
public class ObjectsRuntimeException extends RuntimeException {

	public ObjectsRuntimeException() {
	}
}
