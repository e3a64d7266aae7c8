package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through JoinItemNative.
 */
public class JoinItem extends InternalHandleDisposable {

	public JoinItem() {
	}

	private String m_foreignTable;

	private String m_joinFilter;

	private JoinType m_joinType;

	public String getForeignTable() {
		return m_foreignTable;
	}

	public String getJoinFilter() {
		return m_joinFilter;
	}

	public JoinType getJoinType() {
		return m_joinType;
	}

	public void setForeignTable(String value) {
		m_foreignTable = value;
	}

	public void setJoinFilter(String value) {
		m_joinFilter = value;
	}

	public void setJoinType(JoinType value) {
		m_joinType = value;
	}
}
