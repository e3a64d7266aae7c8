package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through DatasetVectorInfoNative.
 */
public class DatasetVectorInfo extends com.torrerio.data.InternalHandleDisposable {

	public DatasetVectorInfo() {
	}

	public DatasetVectorInfo(String arg0, com.torrerio.data.DatasetType arg1) {
		m_name = arg0;
		m_type = arg1;
	}

	private com.torrerio.data.EncodeType m_encodeType;

	private String m_name;

	private com.torrerio.data.DatasetType m_type;

	public void setEncodeType(com.torrerio.data.EncodeType arg0) {
		m_encodeType = arg0;
	}

	public void setName(String arg0) {
		m_name = arg0;
	}

	public void setType(com.torrerio.data.DatasetType arg0) {
		m_type = arg0;
	}
}
