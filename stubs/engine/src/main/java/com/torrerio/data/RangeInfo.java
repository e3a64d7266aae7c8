package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through RangeInfoNative.
 */
public class RangeInfo extends InternalHandleDisposable {

	public RangeInfo() {
	}

	public java.util.Date[] getDateTime() {
		return RangeInfoNative.jni_GetDateTime(getHandle());
	}

	public Object getMaxValue() {
		return RangeInfoNative.jni_GetMaxValue(getHandle());
	}

	public Object getMinValue() {
		return RangeInfoNative.jni_GetMinValue(getHandle());
	}

	public RangeType getType() {
		return RangeInfoNative.jni_GetType(getHandle());
	}

	public FieldType getValueType() {
		return RangeInfoNative.jni_GetValueType(getHandle());
	}
}
