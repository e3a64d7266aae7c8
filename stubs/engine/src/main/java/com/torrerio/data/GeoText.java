package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoTextNative.
 */
public class GeoText extends Geometry {

	public GeoText() {
	}

	protected static GeoText createInstance(long arg0) {
		GeoText instance = new GeoText();
		instance.setHandle(arg0, false);
		return instance;
	}

	public void addPart(TextPart arg0) {
		GeoTextNative.jni_AddPart(getHandle(), arg0);
	}

	public int getPartCount() {
		return GeoTextNative.jni_GetPartCount(getHandle());
	}

	public TextPart getPart(int arg0) {
		return GeoTextNative.jni_GetPart(getHandle(), arg0);
	}

	public TextStyle getTextStyle() {
		return GeoTextNative.jni_GetTextStyle(getHandle());
	}

	public String getText() {
		return GeoTextNative.jni_GetText(getHandle());
	}

	public void setTextStyle(Object value) {
		GeoTextNative.jni_SetTextStyle(getHandle(), value);
	}
}
