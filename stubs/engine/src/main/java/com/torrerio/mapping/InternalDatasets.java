package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.Datasets from this package.
 */
class InternalDatasets extends com.torrerio.data.Datasets {
	private InternalDatasets() {
	}

	public static void add(com.torrerio.data.Datasets datasets, com.torrerio.data.DatasetImage arg1) {
		com.torrerio.data.Datasets.add(datasets, arg1);
	}

	public static void add(com.torrerio.data.Datasets datasets, com.torrerio.data.DatasetVector arg1) {
		com.torrerio.data.Datasets.add(datasets, arg1);
	}
}
