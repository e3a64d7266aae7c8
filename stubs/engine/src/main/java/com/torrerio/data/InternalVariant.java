package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through InternalVariantNative.
 */
public class InternalVariant extends InternalHandleDisposable {

	public InternalVariant() {
	}

	public InternalVariant(Object arg0) {
		setHandle(InternalVariantNative.jni_New(arg0), true);
	}

	public static boolean isSupportedInstance(Object arg0) {
		return InternalVariantNative.jni_IsSupportedInstance(arg0);
	}
}
