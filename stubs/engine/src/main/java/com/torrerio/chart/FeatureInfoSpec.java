package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: engine work goes through FeatureInfoSpecNative.
 */
public class FeatureInfoSpec extends com.torrerio.data.InternalHandleDisposable {

	public FeatureInfoSpec() {
	}

	public String getAcronym() {
		return FeatureInfoSpecNative.jni_GetAcronym(getHandle());
	}

	public AttributeSpec[] getAttributeFields() {
		return FeatureInfoSpecNative.jni_GetAttributeFields(getHandle());
	}

	public int getCode() {
		return FeatureInfoSpecNative.jni_GetCode(getHandle());
	}

	public String getLocalName() {
		return FeatureInfoSpecNative.jni_GetLocalName(getHandle());
	}

	public String getName() {
		return FeatureInfoSpecNative.jni_GetName(getHandle());
	}

	public String getPrimitive() {
		return FeatureInfoSpecNative.jni_GetPrimitive(getHandle());
	}
}
