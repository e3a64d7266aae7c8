package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * FieldValuesDisplayFilterNative.
 */
public class FieldValuesDisplayFilter extends com.torrerio.data.InternalHandleDisposable {

	public FieldValuesDisplayFilter() {
	}

	public FieldValuesDisplayFilter(long arg0) {
		setHandle(FieldValuesDisplayFilterNative.jni_New(arg0), true);
	}

	protected void clearHandle() {
		setHandle(0);
	}

	public FieldValuesDisplayMode getDisplayMode() {
		return FieldValuesDisplayFilterNative.jni_GetDisplayMode(getHandle());
	}

	public String getFieldName() {
		return FieldValuesDisplayFilterNative.jni_GetFieldName(getHandle());
	}

	public long[] getValues() {
		return FieldValuesDisplayFilterNative.jni_GetValues(getHandle());
	}

	public void setDisplayMode(FieldValuesDisplayMode value) {
		FieldValuesDisplayFilterNative.jni_SetDisplayMode(getHandle(), value);
	}

	public void setFieldName(String value) {
		FieldValuesDisplayFilterNative.jni_SetFieldName(getHandle(), value);
	}

	public void setValues(Object value) {
		FieldValuesDisplayFilterNative.jni_SetValues(getHandle(), value);
	}
}
