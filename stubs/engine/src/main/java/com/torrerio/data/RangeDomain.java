package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through RangeDomainNative.
 */
public class RangeDomain extends Domain {

	public RangeDomain() {
	}

	public int getRangeCount() {
		return RangeDomainNative.jni_GetRangeCount(getHandle());
	}

	public RangeInfo[] getRangeInfos() {
		return RangeDomainNative.jni_GetRangeInfos(getHandle());
	}
}
