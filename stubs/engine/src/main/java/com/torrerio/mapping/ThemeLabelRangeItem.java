package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through ThemeLabelRangeItemNative.
 */
public class ThemeLabelRangeItem extends com.torrerio.data.InternalHandleDisposable {

	public ThemeLabelRangeItem() {
	}

	public ThemeLabelRangeItem(ThemeLabelRangeItem arg0) {
		setHandle(ThemeLabelRangeItemNative.jni_New(arg0), true);
	}

	public ThemeLabelRangeItem(ThemeLabelRangeItems arg0) {
		setHandle(ThemeLabelRangeItemNative.jni_New(arg0), true);
	}

	protected void clearHandle() {
		setHandle(0);
	}

	public String getCaption() {
		return ThemeLabelRangeItemNative.jni_GetCaption(getHandle());
	}

	public double getEnd() {
		return ThemeLabelRangeItemNative.jni_GetEnd(getHandle());
	}

	public double getOffsetX() {
		return ThemeLabelRangeItemNative.jni_GetOffsetX(getHandle());
	}

	public double getOffsetY() {
		return ThemeLabelRangeItemNative.jni_GetOffsetY(getHandle());
	}

	public Double getStart() {
		return ThemeLabelRangeItemNative.jni_GetStart(getHandle());
	}

	public com.torrerio.data.InternalHandle getStyle() {
		return ThemeLabelRangeItemNative.jni_GetStyle(getHandle());
	}

	public boolean isVisible() {
		return ThemeLabelRangeItemNative.jni_IsVisible(getHandle());
	}

	public void refreshStyle(long arg0) {
		ThemeLabelRangeItemNative.jni_RefreshStyle(getHandle(), arg0);
	}

	public void setCaption(String value) {
		ThemeLabelRangeItemNative.jni_SetCaption(getHandle(), value);
	}

	public void setEnd(double value) {
		ThemeLabelRangeItemNative.jni_SetEnd(getHandle(), value);
	}

	public void setEnd(Double value) {
		ThemeLabelRangeItemNative.jni_SetEnd(getHandle(), value);
	}

	public void setStart(double value) {
		ThemeLabelRangeItemNative.jni_SetStart(getHandle(), value);
	}

	public void setStyle(Object value) {
		ThemeLabelRangeItemNative.jni_SetStyle(getHandle(), value);
	}
}
