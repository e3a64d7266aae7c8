package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: one attribute change for dynamic segmentation: the
 * ID of the object changed, the tabular dataset and field it is changed in, and the new value.
 */
public class DynamicSegActModifyAttr {
	private int m_IDObjModified;
	private DatasetVector m_tabularDataset;
	private String m_fieldNameModified;
	private Object m_newFieldValue;

	public DynamicSegActModifyAttr(int IDObjModified, DatasetVector tabularDataset, String fieldNameModified,
			Object newFieldValue) {
		m_IDObjModified = IDObjModified;
		m_tabularDataset = tabularDataset;
		m_fieldNameModified = fieldNameModified;
		m_newFieldValue = newFieldValue;
	}

	public int getIDObjModified() {
		return m_IDObjModified;
	}

	public DatasetVector getTabularDataset() {
		return m_tabularDataset;
	}

	public String getFieldNameModified() {
		return m_fieldNameModified;
	}

	public Object getNewFieldValue() {
		return m_newFieldValue;
	}
}
