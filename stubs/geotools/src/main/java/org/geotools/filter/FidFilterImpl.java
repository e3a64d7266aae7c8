/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import java.util.LinkedHashSet;
import java.util.Set;

import org.opengis.feature.Feature;
import org.opengis.filter.Id;
import org.opengis.filter.identity.FeatureId;

public class FidFilterImpl implements Id {
	private final Set<FeatureId> identifiers;

	public FidFilterImpl(Set<? extends FeatureId> identifiers) {
		this.identifiers = new LinkedHashSet<FeatureId>(identifiers);
	}

	@Override
	public Set<FeatureId> getIdentifiers() {
		return identifiers;
	}

	@Override
	public Set<Object> getIDs() {
		Set<Object> ids = new LinkedHashSet<Object>();
		for (FeatureId identifier : identifiers) {
			ids.add(identifier.getID());
		}
		return ids;
	}

	@Override
	public boolean evaluate(Object object) {
		return object instanceof Feature && ((Feature) object).getIdentifier() != null
				&& getIDs().contains(((Feature) object).getIdentifier().getID());
	}

	@Override
	public String toString() {
		return "[ " + getIDs() + " ]";
	}
}
