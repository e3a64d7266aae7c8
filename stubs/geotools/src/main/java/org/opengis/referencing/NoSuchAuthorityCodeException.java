/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI interfaces, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.referencing;

public class NoSuchAuthorityCodeException extends FactoryException {
	private static final long serialVersionUID = 1L;
	private final String authority;
	private final String code;

	public NoSuchAuthorityCodeException(String message, String authority, String code) {
		super(message);
		this.authority = authority;
		this.code = code;
	}

	public String getAuthority() {
		return authority;
	}

	public String getAuthorityCode() {
		return code;
	}
}
