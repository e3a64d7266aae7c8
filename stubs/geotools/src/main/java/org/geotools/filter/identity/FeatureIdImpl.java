/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter.identity;

import org.opengis.filter.identity.FeatureId;

public class FeatureIdImpl implements FeatureId {
	private String id;

	public FeatureIdImpl(String id) {
		this.id = id;
	}

	@Override
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof FeatureId && java.util.Objects.equals(id, ((FeatureId) other).getID());
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return id;
	}
}
