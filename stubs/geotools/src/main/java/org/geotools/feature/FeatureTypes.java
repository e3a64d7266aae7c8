/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature;

import org.geotools.filter.IsLessThenOrEqualToImpl;
import org.geotools.filter.Values;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.filter.Filter;

public final class FeatureTypes {
	private FeatureTypes() {
	}

	/** The maximum length a type restricts its text to (a "length &lt;= n" restriction), or -1. */
	public static int getFieldLength(AttributeDescriptor descriptor) {
		for (Filter restriction : descriptor.getType().getRestrictions()) {
			if (restriction instanceof IsLessThenOrEqualToImpl) {
				Double length = Values.number(((IsLessThenOrEqualToImpl) restriction).getExpression2().evaluate(null));
				if (length != null) {
					return length.intValue();
				}
			}
		}
		return -1;
	}
}
