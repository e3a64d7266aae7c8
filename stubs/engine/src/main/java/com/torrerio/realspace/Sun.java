package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through SunNative.
 */
public class Sun extends com.torrerio.data.InternalHandleDisposable {

	public Sun() {
	}

	public Sun(Scene arg0) {
		setHandle(SunNative.jni_New(arg0), true);
	}
}
