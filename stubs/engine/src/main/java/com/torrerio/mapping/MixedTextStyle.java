package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through MixedTextStyleNative.
 */
public class MixedTextStyle extends com.torrerio.data.InternalHandleDisposable {

	public MixedTextStyle() {
	}

	public MixedTextStyle(ThemeLabel arg0) {
		setHandle(MixedTextStyleNative.jni_New(arg0), true);
	}

	protected void clearHandle() {
		setHandle(0);
	}

	public com.torrerio.data.TextStyle getDefaultStyle() {
		return MixedTextStyleNative.jni_GetDefaultStyle(getHandle());
	}

	public String getSeparator() {
		return MixedTextStyleNative.jni_GetSeparator(getHandle());
	}

	public int[] getSplitIndexes() {
		return MixedTextStyleNative.jni_GetSplitIndexes(getHandle());
	}

	public com.torrerio.data.TextStyle[] getStyles() {
		return MixedTextStyleNative.jni_GetStyles(getHandle());
	}

	public boolean isSeparatorEnabled() {
		return MixedTextStyleNative.jni_IsSeparatorEnabled(getHandle());
	}

	public void setDefaultStyle(Object value) {
		MixedTextStyleNative.jni_SetDefaultStyle(getHandle(), value);
	}

	public void setSeparatorEnabled(Object value) {
		MixedTextStyleNative.jni_SetSeparatorEnabled(getHandle(), value);
	}

	public void setSeparator(Object value) {
		MixedTextStyleNative.jni_SetSeparator(getHandle(), value);
	}

	public void setSplitIndexes(Object value) {
		MixedTextStyleNative.jni_SetSplitIndexes(getHandle(), value);
	}

	public void setStyles(Object value) {
		MixedTextStyleNative.jni_SetStyles(getHandle(), value);
	}
}
