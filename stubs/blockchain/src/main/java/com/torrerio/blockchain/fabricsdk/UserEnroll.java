package com.torrerio.blockchain.fabricsdk;

/**
 * Stand-in for the maker's blockchain SDK, which no registry serves: enrols a user with the
 * certificate authority named in an admin's network configuration file and writes the user's
 * certificate and key to a folder, with only the members services.cert calls. This machine has no
 * Fabric network, so run reports that no network is configured.
 */
public class UserEnroll {
	private String strAdminConfigPath;
	private String strUserName;
	private String strUserPwd;
	private String strResultPath;

	public void setStrAdminConfigPath(String strAdminConfigPath) {
		this.strAdminConfigPath = strAdminConfigPath;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public void setStrUserPwd(String strUserPwd) {
		this.strUserPwd = strUserPwd;
	}

	public void setStrResultPath(String strResultPath) {
		this.strResultPath = strResultPath;
	}

	public void run() {
		throw new IllegalStateException("No Fabric network is configured: " + strUserName
				+ " cannot be enrolled with the certificate authority of " + strAdminConfigPath);
	}
}
