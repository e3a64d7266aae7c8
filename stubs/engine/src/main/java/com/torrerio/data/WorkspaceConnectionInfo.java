package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through WorkspaceConnectionInfoNative.
 */
public class WorkspaceConnectionInfo extends InternalHandleDisposable {

	public WorkspaceConnectionInfo(String arg0) {
		m_server = arg0;
	}

	public WorkspaceConnectionInfo() {
	}

	protected static WorkspaceConnectionInfo createInstance(long arg0) {
		WorkspaceConnectionInfo instance = new WorkspaceConnectionInfo();
		instance.setHandle(arg0, false);
		return instance;
	}

	private String m_database;

	private String m_driver;

	private String m_name;

	private String m_password;

	private String m_server;

	private WorkspaceType m_type;

	private String m_user;

	public String getDatabase() {
		return m_database;
	}

	public String getDriver() {
		return m_driver;
	}

	public String getName() {
		return m_name;
	}

	public String getPassword() {
		return m_password;
	}

	public String getServer() {
		return m_server;
	}

	public WorkspaceType getType() {
		return m_type;
	}

	public String getUser() {
		return m_user;
	}

	public Object getVersion() {
		return WorkspaceConnectionInfoNative.jni_GetVersion(getHandle());
	}

	public void setDatabase(String value) {
		m_database = value;
	}

	public void setDriver(String value) {
		m_driver = value;
	}

	public void setName(String value) {
		m_name = value;
	}

	public void setPassword(String value) {
		m_password = value;
	}

	public void setServer(String value) {
		m_server = value;
	}

	public void setType(WorkspaceType value) {
		m_type = value;
	}

	public void setType(Object value) {
		m_type = (WorkspaceType) value;
	}

	public void setUser(String value) {
		m_user = value;
	}

	public void setVersion(Object value) {
		WorkspaceConnectionInfoNative.jni_SetVersion(getHandle(), value);
	}
}
