/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI interfaces, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.parameter;

public class ParameterNotFoundException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;
	private final String parameterName;

	public ParameterNotFoundException(String message, String parameterName) {
		super(message);
		this.parameterName = parameterName;
	}

	public String getParameterName() {
		return parameterName;
	}
}
