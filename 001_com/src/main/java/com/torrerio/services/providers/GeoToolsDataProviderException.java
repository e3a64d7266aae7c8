package com.torrerio.services.providers;

/**
 * Unchecked exception for failures of the GeoTools-based data provider. Callers do not have to
 * declare or catch it, and it carries a message, a cause, both, or neither.
 */
public class GeoToolsDataProviderException extends RuntimeException {

	/**
	 * default serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/** Constructs a new <code>GeoToolsDataProviderException</code> with <code>null</code> as its detail message. */
	public GeoToolsDataProviderException() {
		// With no arguments, both the message and the cause remain null.
		super();
	}

	/**
	 * Constructs a new <code>GeoToolsDataProviderException</code> with the specified detail message.
	 *
	 * @param message
	 *          the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
	 */
	public GeoToolsDataProviderException(String message) {
		super(message);
	}

	/**
	 * Constructs a new <code>GeoToolsDataProviderException</code> with the specified cause and a detail message of <code>(cause==null ? null : cause.toString())</code>
	 * (which typically contains the class and detail message of <code>cause</code>).
	 *
	 * @param cause
	 *          Throwable the cause (which is saved for later retrieval by the {@link #getCause()} method).
	 */
	public GeoToolsDataProviderException(Throwable cause) {
		// When only a cause is given, the message becomes the cause's toString, or null if the
		// cause is null.
		super(cause);
	}

	/**
	 * Constructs a new <code>GeoToolsDataProviderException</code> with the specified detail message and cause.
	 *
	 * @param message
	 *          the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
	 *
	 * @param cause
	 *          the cause (which is saved for later retrieval by the {@link #getCause()} method). A <tt>null</tt> value is permitted, and indicates that the cause is nonexistent or unknown.
	 */
	public GeoToolsDataProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
