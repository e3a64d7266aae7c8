/*
 * Checked exception thrown when the education edition cannot obtain or apply its online license,
 * as EduLicenseManager does; its constructors mirror Exception's.
 */
package com.torrerio.services.licenses;

/**
 * @Description:教育版获取许可异常
 */
public class EduLicenseException extends Exception {
    private static final long serialVersionUID = -6988636431217811776L;

    public EduLicenseException() {

    }

    public EduLicenseException(String message) {
        super(message);
    }

    public EduLicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    public EduLicenseException(Throwable cause) {
        super(cause);
    }
}
