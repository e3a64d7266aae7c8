/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.IdentifiedObject;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.util.GenericName;

/** An object named by a WKT element: its name, its AUTHORITY identifier and the WKT it formats to. */
public class AbstractIdentifiedObject implements IdentifiedObject {
	protected final Element element;
	private final Collection<GenericName> alias;

	protected AbstractIdentifiedObject(Element element) {
		this(element, Collections.<GenericName>emptySet());
	}

	protected AbstractIdentifiedObject(Element element, Collection<GenericName> alias) {
		this.element = element;
		this.alias = alias;
	}

	@Override
	public ReferenceIdentifier getName() {
		String name = element.name();
		return new NamedIdentifier(null, name == null ? "" : name);
	}

	@Override
	public Collection<GenericName> getAlias() {
		return alias;
	}

	@Override
	public Set<ReferenceIdentifier> getIdentifiers() {
		Element authority = element.child("AUTHORITY");
		if (authority == null || authority.args.size() < 2) {
			return Collections.emptySet();
		}
		Set<ReferenceIdentifier> identifiers = new LinkedHashSet<ReferenceIdentifier>();
		identifiers.add(new NamedIdentifier(String.valueOf(authority.args.get(0)), String.valueOf(authority.args.get(1)).trim()));
		return identifiers;
	}

	@Override
	public String toWKT() {
		return element.format();
	}

	@Override
	public String toString() {
		return toWKT();
	}
}
