/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.factory;

import java.util.HashMap;

/** Settings handed to factories, keyed by {@link Key}. */
public class Hints extends HashMap<Object, Object> {
	private static final long serialVersionUID = 1L;

	/** In a feature's user data: the store keeps the feature's own id instead of making one. */
	public static final Key USE_PROVIDED_FID = new Key("USE_PROVIDED_FID");

	public static final class Key {
		private final String name;

		public Key(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
