/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature;

import java.util.Objects;

import org.opengis.feature.type.Name;

public class NameImpl implements Name {
	private final String namespaceURI;
	private final String localPart;

	public NameImpl(String localPart) {
		this(null, localPart);
	}

	public NameImpl(String namespaceURI, String localPart) {
		this.namespaceURI = namespaceURI;
		this.localPart = localPart;
	}

	@Override
	public String getLocalPart() {
		return localPart;
	}

	@Override
	public String getNamespaceURI() {
		return namespaceURI;
	}

	@Override
	public String getURI() {
		return namespaceURI == null ? localPart : namespaceURI + ":" + localPart;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Name && Objects.equals(namespaceURI, ((Name) other).getNamespaceURI())
				&& Objects.equals(localPart, ((Name) other).getLocalPart());
	}

	@Override
	public int hashCode() {
		return Objects.hash(namespaceURI, localPart);
	}

	@Override
	public String toString() {
		return getURI();
	}
}
