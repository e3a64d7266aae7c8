package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through arg1Native.
 */
public class arg1 extends com.torrerio.data.InternalHandleDisposable {

	public arg1() {
	}
}
