package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through FieldDefineNative.
 */
public class FieldDefine extends InternalHandleDisposable {

	public FieldDefine() {
	}

	public void setFieldLength(int value) {
		FieldDefineNative.jni_SetFieldLength(getHandle(), value);
	}

	public void setFieldName(String value) {
		FieldDefineNative.jni_SetFieldName(getHandle(), value);
	}

	public void setFieldType(FieldType value) {
		FieldDefineNative.jni_SetFieldType(getHandle(), value);
	}
}
