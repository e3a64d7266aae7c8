package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through RangeInfoNative.
 */
public class RangeInfo extends InternalHandleDisposable {

	public RangeInfo() {
	}

	public Object getDateTime() {
		return RangeInfoNative.jni_GetDateTime(getHandle());
	}

	public Object getMaxValue() {
		return RangeInfoNative.jni_GetMaxValue(getHandle());
	}

	public Object getMinValue() {
		return RangeInfoNative.jni_GetMinValue(getHandle());
	}

	public Object getType() {
		return RangeInfoNative.jni_GetType(getHandle());
	}

	public Object getValueType() {
		return RangeInfoNative.jni_GetValueType(getHandle());
	}
}
