package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through DatasourceConnectionInfoNative.
 */
public class DatasourceConnectionInfo extends com.torrerio.data.InternalHandleDisposable {

	public DatasourceConnectionInfo() {
	}

	public DatasourceConnectionInfo(long arg0) {
		setHandle(arg0, false);
	}

	private String m_alias;

	private boolean m_autoConnect;

	private String m_database;

	private String m_driver;

	private com.torrerio.data.EngineType m_engineType;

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

	public com.torrerio.data.EngineType getEngineType() {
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

	public void setAlias(String arg0) {
		m_alias = arg0;
	}

	public void setAutoConnect(boolean arg0) {
		m_autoConnect = arg0;
	}

	public void setDatabase(String arg0) {
		m_database = arg0;
	}

	public void setDriver(String arg0) {
		m_driver = arg0;
	}

	public void setEngineType(com.torrerio.data.EngineType arg0) {
		m_engineType = arg0;
	}

	public void setOpenLinkTable(boolean arg0) {
		m_openLinkTable = arg0;
	}

	public void setPassword(String arg0) {
		m_password = arg0;
	}

	public void setReadOnly(boolean arg0) {
		m_readOnly = arg0;
	}

	public void setServer(String arg0) {
		m_server = arg0;
	}

	public void setUser(String arg0) {
		m_user = arg0;
	}

	public Object toXML() {
		return DatasourceConnectionInfoNative.jni_ToXML(getHandle());
	}
}
