package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through GridSettingNative.
 */
public class GridSetting extends com.torrerio.data.InternalHandleDisposable {

	public GridSetting() {
	}

	public GridSetting(Map arg0) {
		setHandle(GridSettingNative.jni_New(arg0), true);
	}

	public Object getDashStyle() {
		return GridSettingNative.jni_GetDashStyle(getHandle());
	}

	public Object getHorizontalSpacing() {
		return GridSettingNative.jni_GetHorizontalSpacing(getHandle());
	}

	public Object getSolidStyle() {
		return GridSettingNative.jni_GetSolidStyle(getHandle());
	}

	public Object getType() {
		return GridSettingNative.jni_GetType(getHandle());
	}

	public Object getVerticalSpacing() {
		return GridSettingNative.jni_GetVerticalSpacing(getHandle());
	}

	public Object isSizeFixed() {
		return GridSettingNative.jni_IsSizeFixed(getHandle());
	}

	public Object isSnapable() {
		return GridSettingNative.jni_IsSnapable(getHandle());
	}

	public Object isVisible() {
		return GridSettingNative.jni_IsVisible(getHandle());
	}

	public void setDashStyle(Object value) {
		GridSettingNative.jni_SetDashStyle(getHandle(), value);
	}

	public void setHorizontalSpacing(Object value) {
		GridSettingNative.jni_SetHorizontalSpacing(getHandle(), value);
	}

	public void setSizeFixed(Object value) {
		GridSettingNative.jni_SetSizeFixed(getHandle(), value);
	}

	public void setSnapable(Object value) {
		GridSettingNative.jni_SetSnapable(getHandle(), value);
	}

	public void setSolidStyle(Object value) {
		GridSettingNative.jni_SetSolidStyle(getHandle(), value);
	}

	public void setType(Object value) {
		GridSettingNative.jni_SetType(getHandle(), value);
	}

	public void setVerticalSpacing(Object value) {
		GridSettingNative.jni_SetVerticalSpacing(getHandle(), value);
	}

	public void setVisible(Object value) {
		GridSettingNative.jni_SetVisible(getHandle(), value);
	}
}
