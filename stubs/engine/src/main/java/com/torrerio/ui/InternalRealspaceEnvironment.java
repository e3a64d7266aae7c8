package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * InternalRealspaceEnvironmentNative.
 */
public class InternalRealspaceEnvironment extends com.torrerio.data.InternalHandleDisposable {

	public InternalRealspaceEnvironment() {
	}

	public static void LoadWrapJ() {
		InternalRealspaceEnvironmentNative.jni_LoadWrapJ();
	}
}
