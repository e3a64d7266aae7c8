/*
 * Checked exception behind an OGC exception report. It carries a message or cause, an optional
 * code, locator and format, and a flag saying whether it should be logged. Constructors without
 * the flag set it to true. Those taking a code and locator first chain to the message or
 * message-and-cause constructor, then store both values.
 */
package com.torrerio.services;

/**
 * 通用的OGC ExceptionReport异常类。
 * 如需要指定异常编号，请使用OGCParameterException。
 */
public class OGCException extends Exception {
    private static final long serialVersionUID = 1509718588993966839L;

    /**
     * Set once at construction and read through isExecuteLog(); no setter changes it.
     */
    private boolean isExecuteLog;

    /**
     * Null unless a constructor or setter supplies it; locator and format start null in the same
     * way.
     */
    private String code;
    private String locator;
    private String format;

    public OGCException(String message) {
        this(true, message);
    }

    public OGCException(boolean isExecuteLog, String message) {
        super(message);
        this.isExecuteLog = isExecuteLog;
    }


    public OGCException(Exception e) {
        this(true, e);
    }


    public OGCException(boolean isExecuteLog, Exception e) {
        super(e);
        this.isExecuteLog = isExecuteLog;
    }


    public OGCException(String message,
                        Throwable e) {
        this(true, message, e);
    }


    public OGCException(boolean isExecuteLog, String message,
                        Throwable e) {
        super(message, e);
        this.isExecuteLog = isExecuteLog;
    }

    /**
     * OGC异常构造方法
     *
     * @param isExecuteLog
     * @param message
     * @param code
     * @param locator
     */
    public OGCException(boolean isExecuteLog,
                        String message, String code, String locator) {
        // Chaining first sets the log flag and message, so only code and locator remain to assign
        // here.
        this(isExecuteLog, message);
        this.code = code;
        this.locator = locator;
    }

    /**
     * OGC异常构造方法
     *
     * @param isExecuteLog
     * @param message
     * @param code
     * @param locator
     * @param e
     */
    public OGCException(boolean isExecuteLog,
                        String message, String code, String locator, Throwable e) {
        // Same as the constructor above, but the cause is kept for the stack trace.
        this(isExecuteLog, message, e);
        this.code = code;
        this.locator = locator;
    }

    public boolean isExecuteLog() {
        return isExecuteLog;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }

    public String getCode() {
        return code;
    }

    public String getLocator() {
        return locator;
    }
    
	public String getFormat() {
		return this.format;
	}

	/**
	 * 异常所报格式，有效值由服务定义
	 * @param format
	 */
	public void setFormat(String format) {
		// No constructor of this class sets the format, so it stays null until this setter is
		// called.
		this.format = format;
	}
}
