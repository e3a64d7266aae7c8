package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through InternalResourceNative.
 */
public class InternalResource extends com.torrerio.data.InternalHandleDisposable {

	public InternalResource() {
	}

	public static String loadString(String arg0, String arg1, String arg2) {
		return InternalResourceNative.jni_LoadString(arg0, arg1, arg2);
	}
}
