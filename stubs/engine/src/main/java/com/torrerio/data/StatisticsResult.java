package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through StatisticsResultNative.
 */
public class StatisticsResult extends InternalHandleDisposable {

	public StatisticsResult() {
	}

	public StatisticsResult(long arg0) {
		setHandle(StatisticsResultNative.jni_New(arg0), true);
	}

	public Object getMaxValue() {
		return StatisticsResultNative.jni_GetMaxValue(getHandle());
	}

	public Object getMinValue() {
		return StatisticsResultNative.jni_GetMinValue(getHandle());
	}
}
