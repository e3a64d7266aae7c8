package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through ExponentNative.
 */
public class Exponent extends com.torrerio.data.InternalHandleDisposable {

	public Exponent() {
	}

	public static Exponent parse(Class<Exponent> arg0, String arg1) {
		return ExponentNative.jni_Parse(arg0, arg1);
	}
}
