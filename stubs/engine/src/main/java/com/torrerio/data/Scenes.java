package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through ScenesNative.
 */
public class Scenes extends InternalHandleDisposable {

	public Scenes() {
	}

	public int getCount() {
		return ScenesNative.jni_GetCount(getHandle());
	}

	public String getSceneXML(int arg0) {
		return ScenesNative.jni_GetSceneXML(getHandle(), arg0);
	}

	public String getSceneXML(String arg0) {
		return ScenesNative.jni_GetSceneXML(getHandle(), arg0);
	}

	public String get(int arg0) {
		return ScenesNative.jni_Get(getHandle(), arg0);
	}

	public int indexOf(String arg0) {
		return ScenesNative.jni_IndexOf(getHandle(), arg0);
	}
}
