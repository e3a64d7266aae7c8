package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through TextStyleNative.
 */
public class TextStyle extends com.torrerio.data.InternalHandleDisposable {

	public TextStyle(long arg0) {
		setHandle(arg0, false);
	}

	public TextStyle() {
	}

	private com.torrerio.data.TextAlignment m_alignment;

	private java.awt.Color m_backColor;

	private String m_fontName;

	private java.awt.Color m_foreColor;

	private boolean m_sizeFixed;

	public static void changeHandle(com.torrerio.data.TextStyle arg0, long arg1) {
		TextStyleNative.jni_ChangeHandle(arg0, arg1);
	}

	public TextStyle clone() {
		TextStyle copy = new TextStyle();
		copy.m_alignment = m_alignment;
		copy.m_backColor = m_backColor;
		copy.m_fontName = m_fontName;
		copy.m_foreColor = m_foreColor;
		copy.m_sizeFixed = m_sizeFixed;
		return copy;
	}

	public static com.torrerio.data.TextStyle createInstance(long arg0) {
		return TextStyleNative.jni_CreateInstance(arg0);
	}

	public com.torrerio.data.TextAlignment getAlignment() {
		return m_alignment;
	}

	public java.awt.Color getBackColor() {
		return m_backColor;
	}

	public Object getBackOpaque() {
		return TextStyleNative.jni_GetBackOpaque(getHandle());
	}

	public Object getBold() {
		return TextStyleNative.jni_GetBold(getHandle());
	}

	public Object getFontHeight() {
		return TextStyleNative.jni_GetFontHeight(getHandle());
	}

	public String getFontName() {
		return m_fontName;
	}

	public Object getFontScale() {
		return TextStyleNative.jni_GetFontScale(getHandle());
	}

	public Object getFontWidth() {
		return TextStyleNative.jni_GetFontWidth(getHandle());
	}

	public java.awt.Color getForeColor() {
		return m_foreColor;
	}

	public Object getItalic() {
		return TextStyleNative.jni_GetItalic(getHandle());
	}

	public Object getOpaqueRate() {
		return TextStyleNative.jni_GetOpaqueRate(getHandle());
	}

	public Object getOutline() {
		return TextStyleNative.jni_GetOutline(getHandle());
	}

	public Object getRotation() {
		return TextStyleNative.jni_GetRotation(getHandle());
	}

	public Object getShadow() {
		return TextStyleNative.jni_GetShadow(getHandle());
	}

	public Object getStrikeout() {
		return TextStyleNative.jni_GetStrikeout(getHandle());
	}

	public Object getUnderline() {
		return TextStyleNative.jni_GetUnderline(getHandle());
	}

	public Object getWeight() {
		return TextStyleNative.jni_GetWeight(getHandle());
	}

	public boolean isSizeFixed() {
		return m_sizeFixed;
	}

	public static void refreshHandle(com.torrerio.data.TextStyle arg0, long arg1) {
		TextStyleNative.jni_RefreshHandle(arg0, arg1);
	}

	public void setAlignment(com.torrerio.data.TextAlignment arg0) {
		m_alignment = arg0;
	}

	public void setBackColor(java.awt.Color arg0) {
		m_backColor = arg0;
	}

	public void setFontName(String arg0) {
		m_fontName = arg0;
	}

	public void setForeColor(java.awt.Color arg0) {
		m_foreColor = arg0;
	}

	public void setSizeFixed(boolean arg0) {
		m_sizeFixed = arg0;
	}
}
