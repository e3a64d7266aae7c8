/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI interfaces, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.referencing;

import java.util.Collection;
import java.util.Set;

import org.opengis.util.GenericName;

public interface IdentifiedObject {
	ReferenceIdentifier getName();

	Collection<GenericName> getAlias();

	Set<ReferenceIdentifier> getIdentifiers();

	String toWKT() throws UnsupportedOperationException;
}
