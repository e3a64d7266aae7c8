package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through SplitterNative.
 */
public class Splitter extends com.torrerio.data.InternalHandleDisposable {

	public Splitter() {
	}

	public Splitter(Scene arg0, String arg1) {
		setHandle(SplitterNative.jni_New(arg0, arg1), true);
	}
}
