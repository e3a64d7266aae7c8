/*
 * Mutable result of startup environment checks. Error flags start false and hardware licence mode
 * starts true; stepParam and computerName start empty, while the other strings and the licence
 * info start null.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.util.LicenseInfo;

public class EnvironmentCheckResult {
	public boolean isUGODllError = false;
	public boolean isLicenseError = false;
	public boolean isUGOVersionError = false;
	public boolean isJDKVersionError = false;
	public String systemUGOVersion;
	public String iserverUGOVersion;
	public String javaExpectedVersion;
	public String javaActualVersion;
	public LicenseInfo iserverLicenseInfo;
	public boolean isAdminExist = false;
	public String stepParam = "";
	public boolean isExpress = false;
	public boolean isPortal = false;
	public String licErrorMsg;
	public boolean isAix = false;
	public String computerName = "";
	public boolean isSupportHardwareLicMode = true;
}
