package com.torrerio.services.providers;

/**
 * 获取 <code>MapProvider</code> 时授权异常。如果获取 <code>MapProvider</code>
 * 过程时不存在有效的授权（license），将抛出此异常。
 */
public class InvalidLicenseException extends RuntimeException {

    /**
     * Kept fixed so that serialized instances still deserialize after the class changes.
     */
    private static final long serialVersionUID = 5435223545853795302L;

    /**
     * 默认构造函数。
     */
    public InvalidLicenseException() {
    }

    /**
     * 构造函数。
     *
     * @param message 用于描述错误的字符串。
     * @param cause   原始异常。
     */
    public InvalidLicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 构造函数。
     *
     * @param message 用于描述错误的字符串。
     */
    public InvalidLicenseException(String message) {
        super(message);
    }

    /**
     * 构造函数。
     *
     * @param cause 原始异常。
     */
    public InvalidLicenseException(Throwable cause) {
        super(cause);
    }

}
