package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * InternalRealspaceResourceNative.
 */
public class InternalRealspaceResource extends com.torrerio.data.InternalHandleDisposable {

	public InternalRealspaceResource() {
	}

	public static String loadString(String arg0, String arg1, String arg2) {
		return InternalRealspaceResourceNative.jni_LoadString(arg0, arg1, arg2);
	}
}
