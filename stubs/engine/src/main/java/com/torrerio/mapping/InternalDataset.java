package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.Dataset from this package.
 */
class InternalDataset extends com.torrerio.data.Dataset {
	private InternalDataset() {
	}

	public static com.torrerio.data.DatasetImage createInstance(long arg0, com.torrerio.data.DatasetType arg1, com.torrerio.data.Datasource datasource) {
		return (com.torrerio.data.DatasetImage) com.torrerio.data.Dataset.createInstance(arg0, arg1, datasource);
	}

	public static boolean getIsVector(com.torrerio.data.Dataset dataset) {
		return com.torrerio.data.Dataset.getIsVector(dataset);
	}
}
