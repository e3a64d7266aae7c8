package com.torrerio.blockchain.fabricsdk;

/**
 * Stand-in for the maker's blockchain SDK, which no registry serves: writes a user's network
 * configuration file from an admin's, with the user's enrolled certificate and key, with only the
 * members services.cert calls. It follows an enrolment (UserEnroll), which needs a Fabric network
 * this machine does not have, so newRun reports that no network is configured.
 */
public class CreateYamlFromTemplate {
	private String strAdminConfigPath;
	private String strDesConfigPath;
	private String strPemPath;
	private String strPrivateKeyPath;
	private String peer;
	private String orderer;
	private String channel;
	private String chaincode;
	private String enrollId;
	private String enrollSecret;

	public void setStrAdminConfigPath(String strAdminConfigPath) {
		this.strAdminConfigPath = strAdminConfigPath;
	}

	public void setStrDesConfigPath(String strDesConfigPath) {
		this.strDesConfigPath = strDesConfigPath;
	}

	public void setStrPemPath(String strPemPath) {
		this.strPemPath = strPemPath;
	}

	public void setStrPrivateKeyPath(String strPrivateKeyPath) {
		this.strPrivateKeyPath = strPrivateKeyPath;
	}

	public void setPeer(String peer) {
		this.peer = peer;
	}

	public void setOrderer(String orderer) {
		this.orderer = orderer;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setChaincode(String chaincode) {
		this.chaincode = chaincode;
	}

	public void setEnrollId(String enrollId) {
		this.enrollId = enrollId;
	}

	public void setEnrollSecret(String enrollSecret) {
		this.enrollSecret = enrollSecret;
	}

	public void newRun() {
		throw new IllegalStateException("No Fabric network is configured: no enrolled certificate of " + enrollId
				+ " to write into " + strDesConfigPath);
	}
}
