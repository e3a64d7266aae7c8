/*
 * Captures the current license as boolean flags when the object is constructed. Each edition flag
 * is set from LicenseChecker.isAllowed for its own LicenseType, and trialVersion is set when the
 * license mode equals TRIALVERSION. The checks are independent, so several flags can be true at
 * once, and a flag stays false when its type is not allowed. The values are set only in the
 * constructor and are not re-read if the license changes later.
 */
package com.torrerio.services.rest.management;

import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseMode;
import com.torrerio.services.providers.LicenseType;

public class LicenseTypesStruct {
	public boolean iServerStandard = false;
	public boolean iServerProfessional = false;
	public boolean iServerEnterprise = false;
	public boolean iServerNetwork = false;
	public boolean iServerSpatial = false;
	public boolean iServerSpace = false;
	public boolean iServerTrafficTransfer = false;
	public boolean trialVersion = false;
	
	public LicenseTypesStruct(){
		if (LicenseChecker.isAllowed(LicenseType.ENTERPRISE)) {
			iServerEnterprise = true;
		}
		if (LicenseChecker.isAllowed(LicenseType.NETWORK)) {
			iServerNetwork = true;
		}
		if (LicenseChecker.isAllowed(LicenseType.PROFESSIONAL)) {
			iServerProfessional = true;
		}
		if (LicenseChecker.isAllowed(LicenseType.SPACE)) {
			iServerSpace = true;
		}
		if (LicenseChecker.isAllowed(LicenseType.SPATIAL)) {
			iServerSpatial = true;
		}
		if (LicenseChecker.isAllowed(LicenseType.TRAFFIC_TRANSFER)) {
			iServerTrafficTransfer = true;
		}
		if (LicenseChecker.isAllowed(LicenseType.STANDARD)) {
			iServerStandard = true;
		}
		if(LicenseChecker.getLicenseMode().equals(LicenseMode.TRIALVERSION)){
			trialVersion = true;
		}
	}
}
