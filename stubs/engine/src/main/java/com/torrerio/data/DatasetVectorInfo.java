package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through DatasetVectorInfoNative.
 */
public class DatasetVectorInfo extends InternalHandleDisposable {

	public DatasetVectorInfo() {
	}

	public DatasetVectorInfo(String arg0, DatasetType arg1) {
		m_name = arg0;
		m_type = arg1;
	}

	private EncodeType m_encodeType;

	private String m_name;

	private DatasetType m_type;

	public void setEncodeType(EncodeType value) {
		m_encodeType = value;
	}

	public void setName(String value) {
		m_name = value;
	}

	public void setType(DatasetType value) {
		m_type = value;
	}
}
