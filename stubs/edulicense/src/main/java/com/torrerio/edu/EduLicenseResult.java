package com.torrerio.edu;

/**
 * Stand-in for the maker's education licence SDK, which no registry serves: the answer of the
 * education licence centre (its message, description, validity date and licence text).
 */
public class EduLicenseResult {
    private final String message;

    private final String des;

    private final String validity;

    private final String data;

    public EduLicenseResult(String message, String des, String validity, String data) {
        this.message = message;
        this.des = des;
        this.validity = validity;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public String getDes() {
        return des;
    }

    public String getValidity() {
        return validity;
    }

    public String getData() {
        return data;
    }
}
