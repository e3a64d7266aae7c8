package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through WorkspaceConnectionInfoNative.
 */
public class WorkspaceConnectionInfo extends com.torrerio.data.InternalHandleDisposable {

	public WorkspaceConnectionInfo(String arg0) {
		m_server = arg0;
	}

	public WorkspaceConnectionInfo() {
	}

	protected static com.torrerio.data.WorkspaceConnectionInfo createInstance(long arg0) {
		WorkspaceConnectionInfo instance = new WorkspaceConnectionInfo();
		instance.setHandle(arg0, false);
		return instance;
	}

	private String m_database;

	private String m_driver;

	private String m_name;

	private String m_password;

	private String m_server;

	private com.torrerio.data.WorkspaceType m_type;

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

	public com.torrerio.data.WorkspaceType getType() {
		return m_type;
	}

	public String getUser() {
		return m_user;
	}

	public Object getVersion() {
		return WorkspaceConnectionInfoNative.jni_GetVersion(getHandle());
	}

	public void setDatabase(String arg0) {
		m_database = arg0;
	}

	public void setDriver(String arg0) {
		m_driver = arg0;
	}

	public void setName(String arg0) {
		m_name = arg0;
	}

	public void setPassword(String arg0) {
		m_password = arg0;
	}

	public void setServer(String arg0) {
		m_server = arg0;
	}

	public void setType(com.torrerio.data.WorkspaceType arg0) {
		m_type = arg0;
	}

	public void setType(Object arg0) {
		m_type = (com.torrerio.data.WorkspaceType) arg0;
	}

	public void setUser(String arg0) {
		m_user = arg0;
	}

	public void setVersion(Object arg0) {
		WorkspaceConnectionInfoNative.jni_SetVersion(getHandle(), arg0);
	}
}
