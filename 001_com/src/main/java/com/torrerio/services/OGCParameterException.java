/*
 * Parameter error whose message constructors always turn logging off and record a code and format,
 * leaving the locator null. Only the cause-wrapping constructor lets the caller choose logging.
 */
package com.torrerio.services;

/**
 * 参数异常
 */
public class OGCParameterException extends OGCException {
	private static final long serialVersionUID = -5973818969461382646L;

	/**
	 * Code and format stay null here unless set afterwards.
	 */
	public OGCParameterException(boolean isExecuteLog, Exception e) {
        super(isExecuteLog, e);    
    }

    // 不需要记录日志
    public OGCParameterException(String message, String code, String format) {
        super(false, message);
        setCode(code);
        setFormat(format);
    }

    // 不需要记录日志
    public OGCParameterException(String message, Throwable e, String code,
                                 String format) {
        super(false, message, e);
        setCode(code);
        setFormat(format);
    }
}
