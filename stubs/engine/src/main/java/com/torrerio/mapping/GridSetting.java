package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through GridSettingNative.
 */
public class GridSetting extends com.torrerio.data.InternalHandleDisposable {

	public GridSetting() {
	}

	public GridSetting(com.torrerio.mapping.Map arg0) {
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

	public void setDashStyle(Object arg0) {
		GridSettingNative.jni_SetDashStyle(getHandle(), arg0);
	}

	public void setHorizontalSpacing(Object arg0) {
		GridSettingNative.jni_SetHorizontalSpacing(getHandle(), arg0);
	}

	public void setSizeFixed(Object arg0) {
		GridSettingNative.jni_SetSizeFixed(getHandle(), arg0);
	}

	public void setSnapable(Object arg0) {
		GridSettingNative.jni_SetSnapable(getHandle(), arg0);
	}

	public void setSolidStyle(Object arg0) {
		GridSettingNative.jni_SetSolidStyle(getHandle(), arg0);
	}

	public void setType(Object arg0) {
		GridSettingNative.jni_SetType(getHandle(), arg0);
	}

	public void setVerticalSpacing(Object arg0) {
		GridSettingNative.jni_SetVerticalSpacing(getHandle(), arg0);
	}

	public void setVisible(Object arg0) {
		GridSettingNative.jni_SetVisible(getHandle(), arg0);
	}
}
