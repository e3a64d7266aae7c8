package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: engine work goes through S3mInfoNative.
 */
public class S3mInfo extends com.torrerio.data.InternalHandleDisposable {

	public S3mInfo() {
	}

	public void load(String arg0) {
		S3mInfoNative.jni_Load(getHandle(), arg0);
	}
}
