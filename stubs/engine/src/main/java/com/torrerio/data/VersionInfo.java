package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through VersionInfoNative.
 */
public class VersionInfo extends InternalHandleDisposable {

	public VersionInfo() {
	}

	public VersionInfo(int arg0, String arg1, String arg2, int arg3, java.util.Date arg4) {
		setHandle(VersionInfoNative.jni_New(arg0, arg1, arg2, arg3, arg4), true);
	}

	public int getID() {
		return VersionInfoNative.jni_GetID(getHandle());
	}

	public String getName() {
		return VersionInfoNative.jni_GetName(getHandle());
	}

	public void reset(int arg0, String arg1, String arg2, int arg3, java.util.Date arg4) {
		VersionInfoNative.jni_Reset(getHandle(), arg0, arg1, arg2, arg3, arg4);
	}
}
