package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.mapping.Map from this package.
 */
class InternalMap extends com.torrerio.mapping.Map {
	private InternalMap() {
	}

	public static com.torrerio.mapping.Map createInstance(long handle, String arg1) {
		return com.torrerio.mapping.Map.createInstance(handle, arg1);
	}
}
