package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through TextStyleNative.
 */
public class TextStyle extends InternalHandleDisposable {

	public TextStyle(long arg0) {
		setHandle(arg0, false);
	}

	public TextStyle() {
	}

	private TextAlignment m_alignment;

	private java.awt.Color m_backColor;

	private boolean m_backOpaque;

	private boolean m_bold;

	private double m_fontHeight;

	private String m_fontName;

	private double m_fontWidth;

	private java.awt.Color m_foreColor;

	private boolean m_italic;

	private boolean m_outline;

	private double m_rotation;

	private boolean m_shadow;

	private boolean m_sizeFixed;

	private boolean m_strikeout;

	private boolean m_underline;

	private int m_weight;

	public static void changeHandle(TextStyle instance, long handle) {
		TextStyleNative.jni_ChangeHandle(instance, handle);
	}

	public TextStyle clone() {
		TextStyle copy = new TextStyle();
		copy.m_alignment = m_alignment;
		copy.m_backColor = m_backColor;
		copy.m_backOpaque = m_backOpaque;
		copy.m_bold = m_bold;
		copy.m_fontHeight = m_fontHeight;
		copy.m_fontName = m_fontName;
		copy.m_fontWidth = m_fontWidth;
		copy.m_foreColor = m_foreColor;
		copy.m_italic = m_italic;
		copy.m_outline = m_outline;
		copy.m_rotation = m_rotation;
		copy.m_shadow = m_shadow;
		copy.m_sizeFixed = m_sizeFixed;
		copy.m_strikeout = m_strikeout;
		copy.m_underline = m_underline;
		copy.m_weight = m_weight;
		return copy;
	}

	public static TextStyle createInstance(long arg0) {
		return TextStyleNative.jni_CreateInstance(arg0);
	}

	public TextAlignment getAlignment() {
		return m_alignment;
	}

	public java.awt.Color getBackColor() {
		return m_backColor;
	}

	public boolean getBackOpaque() {
		return m_backOpaque;
	}

	public boolean getBold() {
		return m_bold;
	}

	public double getFontHeight() {
		return m_fontHeight;
	}

	public String getFontName() {
		return m_fontName;
	}

	public double getFontScale() {
		return TextStyleNative.jni_GetFontScale(getHandle());
	}

	public double getFontWidth() {
		return m_fontWidth;
	}

	public java.awt.Color getForeColor() {
		return m_foreColor;
	}

	public boolean getItalic() {
		return m_italic;
	}

	public int getOpaqueRate() {
		return TextStyleNative.jni_GetOpaqueRate(getHandle());
	}

	public boolean getOutline() {
		return m_outline;
	}

	public double getRotation() {
		return m_rotation;
	}

	public boolean getShadow() {
		return m_shadow;
	}

	public boolean getStrikeout() {
		return m_strikeout;
	}

	public boolean getUnderline() {
		return m_underline;
	}

	public int getWeight() {
		return m_weight;
	}

	public boolean isSizeFixed() {
		return m_sizeFixed;
	}

	public static void refreshHandle(TextStyle instance, long handle) {
		TextStyleNative.jni_RefreshHandle(instance, handle);
	}

	public void setAlignment(TextAlignment value) {
		m_alignment = value;
	}

	public void setBackColor(java.awt.Color value) {
		m_backColor = value;
	}

	public void setBackOpaque(boolean value) {
		m_backOpaque = value;
	}

	public void setBold(boolean value) {
		m_bold = value;
	}

	public void setFontHeight(double value) {
		m_fontHeight = value;
	}

	public void setFontName(String value) {
		m_fontName = value;
	}

	public void setFontWidth(double value) {
		m_fontWidth = value;
	}

	public void setForeColor(java.awt.Color value) {
		m_foreColor = value;
	}

	public void setItalic(boolean value) {
		m_italic = value;
	}

	public void setOutline(boolean value) {
		m_outline = value;
	}

	public void setRotation(double value) {
		m_rotation = value;
	}

	public void setShadow(boolean value) {
		m_shadow = value;
	}

	public void setSizeFixed(boolean value) {
		m_sizeFixed = value;
	}

	public void setStrikeout(boolean value) {
		m_strikeout = value;
	}

	public void setUnderline(boolean value) {
		m_underline = value;
	}

	public void setWeight(int value) {
		m_weight = value;
	}

	public void setFontScale(double value) {
		TextStyleNative.jni_SetFontScale(getHandle(), value);
	}

	public void setItalicAngle(double value) {
		TextStyleNative.jni_SetItalicAngle(getHandle(), value);
	}

	public void setOpaqueRate(int value) {
		TextStyleNative.jni_SetOpaqueRate(getHandle(), value);
	}
}
