package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: engine work goes through InternalEnvironmentNative.
 */
public class InternalEnvironment extends com.torrerio.data.InternalHandleDisposable {

	public InternalEnvironment() {
	}

	public static void LoadWrapJ() {
		InternalEnvironmentNative.jni_LoadWrapJ();
	}
}
