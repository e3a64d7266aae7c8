/*
 * Checked exception for cloud license failures; its four constructors pass the message and cause
 * straight to Exception.
 */
package com.torrerio.services.licenses;

public class CloudLicenseException extends Exception {

    private static final long serialVersionUID = -3666216709047546126L;

    public CloudLicenseException(){

    }

    public CloudLicenseException(String message){
        super(message);
    }

    public CloudLicenseException(String message,Throwable cause){
        super(message,cause);
    }

    public CloudLicenseException(Throwable cause){
        super(cause);
    }
}
