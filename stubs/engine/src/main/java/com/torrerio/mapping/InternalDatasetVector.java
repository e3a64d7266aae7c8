package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.DatasetVector from this package.
 */
class InternalDatasetVector extends com.torrerio.data.DatasetVector {
	private InternalDatasetVector() {
	}

	public static com.torrerio.data.DatasetVector createInstanc(long arg0, com.torrerio.data.Datasource datasource) {
		return com.torrerio.data.DatasetVector.createInstanc(arg0, datasource);
	}
}
