package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through TextStyleNative.
 */
public class TextStyle extends com.torrerio.data.InternalHandleDisposable {

	public TextStyle(long arg0) {
		setHandle(arg0, false);
	}

	public TextStyle() {
	}

	private com.torrerio.data.TextAlignment m_alignment;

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

	public static void changeHandle(com.torrerio.data.TextStyle arg0, long arg1) {
		TextStyleNative.jni_ChangeHandle(arg0, arg1);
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

	public static com.torrerio.data.TextStyle createInstance(long arg0) {
		return TextStyleNative.jni_CreateInstance(arg0);
	}

	public com.torrerio.data.TextAlignment getAlignment() {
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

	public Object getFontScale() {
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

	public Object getOpaqueRate() {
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

	public static void refreshHandle(com.torrerio.data.TextStyle arg0, long arg1) {
		TextStyleNative.jni_RefreshHandle(arg0, arg1);
	}

	public void setAlignment(com.torrerio.data.TextAlignment arg0) {
		m_alignment = arg0;
	}

	public void setBackColor(java.awt.Color arg0) {
		m_backColor = arg0;
	}

	public void setBackOpaque(boolean arg0) {
		m_backOpaque = arg0;
	}

	public void setBold(boolean arg0) {
		m_bold = arg0;
	}

	public void setFontHeight(double arg0) {
		m_fontHeight = arg0;
	}

	public void setFontName(String arg0) {
		m_fontName = arg0;
	}

	public void setFontWidth(double arg0) {
		m_fontWidth = arg0;
	}

	public void setForeColor(java.awt.Color arg0) {
		m_foreColor = arg0;
	}

	public void setItalic(boolean arg0) {
		m_italic = arg0;
	}

	public void setOutline(boolean arg0) {
		m_outline = arg0;
	}

	public void setRotation(double arg0) {
		m_rotation = arg0;
	}

	public void setShadow(boolean arg0) {
		m_shadow = arg0;
	}

	public void setSizeFixed(boolean arg0) {
		m_sizeFixed = arg0;
	}

	public void setStrikeout(boolean arg0) {
		m_strikeout = arg0;
	}

	public void setUnderline(boolean arg0) {
		m_underline = arg0;
	}

	public void setWeight(int arg0) {
		m_weight = arg0;
	}
}
