package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through LabelCustomStyleNative.
 */
public class LabelCustomStyle extends com.torrerio.data.InternalHandleDisposable {

	public LabelCustomStyle() {
	}
}
