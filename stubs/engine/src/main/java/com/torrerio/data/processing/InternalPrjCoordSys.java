package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.PrjCoordSys from this package.
 */
class InternalPrjCoordSys extends com.torrerio.data.PrjCoordSys {
	private InternalPrjCoordSys() {
	}

	public static com.torrerio.data.PrjCoordSys createInstance(long arg0, boolean arg1) {
		return com.torrerio.data.PrjCoordSys.createInstance(arg0, arg1);
	}
}
