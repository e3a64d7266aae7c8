package com.torrerio;

/**
 * Stand-in for the native engine's Java API: a licence backend that License combines (the licence
 * file service and the hardware key service).
 */
public interface LicenseService {
	int connect(int featureID);

	int verify();

	void disconnect();

	void dispose();

	boolean isCloudLicense();

	LicenseFeatureInfo getFeatureInfo();

	String getUser();

	String getCompany();

	String getErrorMessage(int code);

	String getLicenseConnectServer();

	void setLicenseConnectServer(String value);

	LicenseConnectMode getLicenseConnectMode();

	void setLicenseConnectMode(LicenseConnectMode value);
}
