/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing;

import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.util.GenericName;

public class NamedIdentifier implements ReferenceIdentifier, GenericName {
	private final String codeSpace;
	private final String code;

	public NamedIdentifier(String codeSpace, String code) {
		this.codeSpace = codeSpace;
		this.code = code;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getCodeSpace() {
		return codeSpace;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof NamedIdentifier)) {
			return false;
		}
		NamedIdentifier that = (NamedIdentifier) other;
		return java.util.Objects.equals(codeSpace, that.codeSpace) && java.util.Objects.equals(code, that.code);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(codeSpace, code);
	}

	@Override
	public String toString() {
		return codeSpace == null ? code : codeSpace + ":" + code;
	}
}
