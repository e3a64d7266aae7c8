/*
 * Unchecked exception for WMTS failures that can also carry a WMTS exception code and a locator
 * string. The three- and four-argument constructors set both values. The other constructors leave
 * them null until the final setters are called.
 */
package com.torrerio.services.wmts;

public class WMTSServiceException extends RuntimeException
{
    public WMTSServiceException(String message)
    {
        super(message);
    }
	
    public WMTSServiceException(Throwable cause)
    {
        super(cause);
    }

    public WMTSServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
	private static final long serialVersionUID = 1509718588993966839L;
	private WMTSExceptionCodeValue exceptionCode;
	private String locator;

    public WMTSServiceException(String message, WMTSExceptionCodeValue exceptionCodeValue ,String locator)
    {
    	// Chaining to the one-argument constructor lets RuntimeException store the message before
    	// the code and locator are assigned.
    	this(message);
        this.exceptionCode = exceptionCodeValue;
        this.locator = locator;
    }
    
    public WMTSServiceException(String message, WMTSExceptionCodeValue exceptionCodeValue ,String locator,Throwable cause)
    {
    	// The cause is kept alongside the message, so the original stack trace stays reachable
    	// through getCause.
    	this(message,cause);
        this.exceptionCode = exceptionCodeValue;
        this.locator = locator;
    }
    public final void setExceptionCode(WMTSExceptionCodeValue exceptionCode) {
        this.exceptionCode = exceptionCode;
    }
     
    public final void setLocator(String locator) {
        this.locator = locator;
    }
    
    public final WMTSExceptionCodeValue getExceptionCode() {
        return exceptionCode;
    }
    
    public final String getLocator() {
        return locator;
    }
}
