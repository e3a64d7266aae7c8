package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through FieldInfoNative.
 */
public class FieldInfo extends InternalHandleDisposable {

	public FieldInfo() {
	}

	public FieldInfo(String arg0, FieldType arg1) {
		m_name = arg0;
		m_type = arg1;
	}

	private String m_caption;

	private String m_defaultValue;

	private int m_maxLength;

	private String m_name;

	private boolean m_required;

	private boolean m_systemField;

	private FieldType m_type;

	private boolean m_zeroLengthAllowed;

	public String getCaption() {
		return m_caption;
	}

	public String getDefaultValue() {
		return m_defaultValue;
	}

	public int getMaxLength() {
		return m_maxLength;
	}

	public String getName() {
		return m_name;
	}

	public FieldType getType() {
		return m_type;
	}

	public boolean isRequired() {
		return m_required;
	}

	public boolean isSystemField() {
		return m_systemField;
	}

	public boolean isZeroLengthAllowed() {
		return m_zeroLengthAllowed;
	}

	public void setCaption(String value) {
		m_caption = value;
	}

	public void setDefaultValue(String value) {
		m_defaultValue = value;
	}

	public void setMaxLength(int value) {
		m_maxLength = value;
	}

	public void setName(String value) {
		m_name = value;
	}

	public void setRequired(boolean value) {
		m_required = value;
	}

	public void setType(FieldType value) {
		m_type = value;
	}

	public void setZeroLengthAllowed(boolean value) {
		m_zeroLengthAllowed = value;
	}
}
