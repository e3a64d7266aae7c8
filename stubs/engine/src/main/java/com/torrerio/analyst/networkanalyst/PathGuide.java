package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through PathGuideNative.
 */
public class PathGuide extends com.torrerio.data.InternalHandleDisposable {

	public PathGuide() {
	}

	public int getCount() {
		return PathGuideNative.jni_GetCount(getHandle());
	}

	public PathGuideItem get(int arg0) {
		return PathGuideNative.jni_Get(getHandle(), arg0);
	}
}
