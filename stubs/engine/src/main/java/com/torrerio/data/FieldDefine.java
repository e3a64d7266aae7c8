package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through FieldDefineNative.
 */
public class FieldDefine extends com.torrerio.data.InternalHandleDisposable {

	public FieldDefine() {
	}

	public void setFieldLength(int arg0) {
		FieldDefineNative.jni_SetFieldLength(getHandle(), arg0);
	}

	public void setFieldName(String arg0) {
		FieldDefineNative.jni_SetFieldName(getHandle(), arg0);
	}

	public void setFieldType(com.torrerio.data.FieldType arg0) {
		FieldDefineNative.jni_SetFieldType(getHandle(), arg0);
	}
}
