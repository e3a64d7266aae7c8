/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI filter model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.filter;

/** A test on a feature (or any object whose properties its expressions read). */
public interface Filter {
	Filter INCLUDE = new IncludeFilter();
	Filter EXCLUDE = new ExcludeFilter();

	boolean evaluate(Object object);

	/**
	 * Every filter reaches one visit method here; GeoAPI's visitor has one per kind.
	 */
	default Object accept(FilterVisitor visitor, Object extraData) {
		return visitor.visit(this, extraData);
	}

	final class IncludeFilter implements Filter {
		@Override
		public boolean evaluate(Object object) {
			return true;
		}

		@Override
		public String toString() {
			return "INCLUDE";
		}
	}

	final class ExcludeFilter implements Filter {
		@Override
		public boolean evaluate(Object object) {
			return false;
		}

		@Override
		public String toString() {
			return "EXCLUDE";
		}
	}
}
