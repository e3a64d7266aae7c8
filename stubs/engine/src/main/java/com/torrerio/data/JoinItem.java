package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through JoinItemNative.
 */
public class JoinItem extends com.torrerio.data.InternalHandleDisposable {

	public JoinItem() {
	}

	private String m_foreignTable;

	private String m_joinFilter;

	private com.torrerio.data.JoinType m_joinType;

	public String getForeignTable() {
		return m_foreignTable;
	}

	public String getJoinFilter() {
		return m_joinFilter;
	}

	public com.torrerio.data.JoinType getJoinType() {
		return m_joinType;
	}

	public void setForeignTable(String arg0) {
		m_foreignTable = arg0;
	}

	public void setJoinFilter(String arg0) {
		m_joinFilter = arg0;
	}

	public void setJoinType(com.torrerio.data.JoinType arg0) {
		m_joinType = arg0;
	}
}
