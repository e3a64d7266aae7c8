package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through CodeInfoNative.
 */
public class CodeInfo extends InternalHandleDisposable {

	public CodeInfo() {
	}

	public CodeInfo(long arg0) {
		setHandle(CodeInfoNative.jni_New(arg0), true);
	}

	public java.util.Date getDateTime() {
		return CodeInfoNative.jni_GetDateTime(getHandle());
	}

	public String getString() {
		return CodeInfoNative.jni_GetString(getHandle());
	}

	public FieldType getValueType() {
		return CodeInfoNative.jni_GetValueType(getHandle());
	}
}
