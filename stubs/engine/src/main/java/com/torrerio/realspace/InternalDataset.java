package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.Dataset from this package.
 */
class InternalDataset extends com.torrerio.data.Dataset {
	private InternalDataset() {
	}

	public static boolean getIsVector(com.torrerio.data.Dataset dataset) {
		return com.torrerio.data.Dataset.getIsVector(dataset);
	}
}
