package com.torrerio.services.components.commontypes;

/**
 * Settings of the education licence: the education licence centre's address (https) and, as in
 * the classic licence, the modules to enable and the master server's address.
 */
public class EduLicenseSetting extends LicenseSetting {

    private static final long serialVersionUID = 1L;

    public String url;

    public String[] enabledmodules;

    public String masterServerAddress;

    public EduLicenseSetting() {
        super();
        // Every instance, copies included, reports the education licence mode.
        licenseMode = LicenseMode.EduLicense;
    }

    public EduLicenseSetting(EduLicenseSetting rhs) {
        // this() sets the mode; the three fields of this class are then copied, and enabledmodules
        // gets its own array.
        this();
        this.url = rhs.url;
        this.enabledmodules = rhs.enabledmodules == null ? null : rhs.enabledmodules.clone();
        this.masterServerAddress = rhs.masterServerAddress;
    }
}
