package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: engine work goes through AttributeSpecNative.
 */
public class AttributeSpec extends com.torrerio.data.InternalHandleDisposable {

	public AttributeSpec() {
	}

	public int getCode() {
		return AttributeSpecNative.jni_GetCode(getHandle());
	}

	public int getRequired() {
		return AttributeSpecNative.jni_GetRequired(getHandle());
	}
}
