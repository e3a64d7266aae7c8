package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through FieldInfoNative.
 */
public class FieldInfo extends com.torrerio.data.InternalHandleDisposable {

	public FieldInfo() {
	}

	public FieldInfo(String arg0, com.torrerio.data.FieldType arg1) {
		m_name = arg0;
		m_type = arg1;
	}

	private String m_caption;

	private String m_defaultValue;

	private int m_maxLength;

	private String m_name;

	private boolean m_required;

	private boolean m_systemField;

	private com.torrerio.data.FieldType m_type;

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

	public com.torrerio.data.FieldType getType() {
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

	public void setCaption(String arg0) {
		m_caption = arg0;
	}

	public void setDefaultValue(String arg0) {
		m_defaultValue = arg0;
	}

	public void setMaxLength(int arg0) {
		m_maxLength = arg0;
	}

	public void setName(String arg0) {
		m_name = arg0;
	}

	public void setRequired(boolean arg0) {
		m_required = arg0;
	}

	public void setType(com.torrerio.data.FieldType arg0) {
		m_type = arg0;
	}

	public void setZeroLengthAllowed(boolean arg0) {
		m_zeroLengthAllowed = arg0;
	}
}
