/*
 * Adds bindUsers and unBindUsers arrays to a certificate record. copy() is inherited and returns a
 * plain BCUserCert without these arrays.
 */
package com.torrerio.services.cert;

public class BCUserCertUpdate extends BCUserCert {
	public String[] bindUsers;
	public String[] unBindUsers;

	public String[] getBindUsers() {
		return bindUsers;
	}

	public void setBindUsers(String[] bindUsers) {
		this.bindUsers = bindUsers;
	}

	public String[] getUnBindUsers() {
		return unBindUsers;
	}

	public void setUnBindUsers(String[] unBindUsers) {
		this.unBindUsers = unBindUsers;
	}
}
