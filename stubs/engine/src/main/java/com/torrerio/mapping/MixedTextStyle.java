package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through MixedTextStyleNative.
 */
public class MixedTextStyle extends com.torrerio.data.InternalHandleDisposable {

	public MixedTextStyle() {
	}

	public MixedTextStyle(com.torrerio.mapping.ThemeLabel arg0) {
		setHandle(MixedTextStyleNative.jni_New(arg0), true);
	}

	protected void clearHandle() {
		setHandle(0);
	}

	public Object getDefaultStyle() {
		return MixedTextStyleNative.jni_GetDefaultStyle(getHandle());
	}

	public Object getSeparator() {
		return MixedTextStyleNative.jni_GetSeparator(getHandle());
	}

	public Object getSplitIndexes() {
		return MixedTextStyleNative.jni_GetSplitIndexes(getHandle());
	}

	public Object getStyles() {
		return MixedTextStyleNative.jni_GetStyles(getHandle());
	}

	public Object isSeparatorEnabled() {
		return MixedTextStyleNative.jni_IsSeparatorEnabled(getHandle());
	}

	public void setDefaultStyle(Object arg0) {
		MixedTextStyleNative.jni_SetDefaultStyle(getHandle(), arg0);
	}

	public void setSeparatorEnabled(Object arg0) {
		MixedTextStyleNative.jni_SetSeparatorEnabled(getHandle(), arg0);
	}

	public void setSeparator(Object arg0) {
		MixedTextStyleNative.jni_SetSeparator(getHandle(), arg0);
	}

	public void setSplitIndexes(Object arg0) {
		MixedTextStyleNative.jni_SetSplitIndexes(getHandle(), arg0);
	}

	public void setStyles(Object arg0) {
		MixedTextStyleNative.jni_SetStyles(getHandle(), arg0);
	}
}
