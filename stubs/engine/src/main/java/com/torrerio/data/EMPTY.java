package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through EMPTYNative.
 */
public class EMPTY extends InternalHandleDisposable {

	public EMPTY() {
	}
}
