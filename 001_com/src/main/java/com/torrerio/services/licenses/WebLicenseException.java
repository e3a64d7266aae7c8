/*
 * Checked exception for web license failures; its four constructors forward the message and cause
 * to Exception.
 */
package com.torrerio.services.licenses;

public class WebLicenseException extends Exception {
    private static final long serialVersionUID = 5768884195197281009L;

    public WebLicenseException() {

    }

    public WebLicenseException(String message) {
        super(message);
    }

    public WebLicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebLicenseException(Throwable cause) {
        super(cause);
    }


}
