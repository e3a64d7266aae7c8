package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through DatasourceConnectionInfoNative.
 */
public class DatasourceConnectionInfo extends InternalHandleDisposable {

	public DatasourceConnectionInfo() {
	}

	public DatasourceConnectionInfo(long arg0) {
		setHandle(arg0, false);
	}

	private String m_alias;

	private boolean m_autoConnect;

	private String m_database;

	private String m_driver;

	private EngineType m_engineType;

	private boolean m_openLinkTable;

	private String m_password;

	private boolean m_readOnly;

	private String m_server;

	private String m_user;

	public void fromXML(Object arg0) {
		DatasourceConnectionInfoNative.jni_FromXML(getHandle(), arg0);
	}

	public String getAlias() {
		return m_alias;
	}

	public String getDatabase() {
		return m_database;
	}

	public String getDriver() {
		return m_driver;
	}

	public EngineType getEngineType() {
		return m_engineType;
	}

	public String getPassword() {
		return m_password;
	}

	public String getServer() {
		return m_server;
	}

	public String getUser() {
		return m_user;
	}

	public boolean isReadOnly() {
		return m_readOnly;
	}

	public void reset() {
		DatasourceConnectionInfoNative.jni_Reset(getHandle());
	}

	public void setAlias(String value) {
		m_alias = value;
	}

	public void setAutoConnect(boolean value) {
		m_autoConnect = value;
	}

	public void setDatabase(String value) {
		m_database = value;
	}

	public void setDriver(String value) {
		m_driver = value;
	}

	public void setEngineType(EngineType value) {
		m_engineType = value;
	}

	public void setOpenLinkTable(boolean value) {
		m_openLinkTable = value;
	}

	public void setPassword(String value) {
		m_password = value;
	}

	public void setReadOnly(boolean value) {
		m_readOnly = value;
	}

	public void setServer(String value) {
		m_server = value;
	}

	public void setUser(String value) {
		m_user = value;
	}

	public Object toXML() {
		return DatasourceConnectionInfoNative.jni_ToXML(getHandle());
	}
}
