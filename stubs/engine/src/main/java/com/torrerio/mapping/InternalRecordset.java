package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.Recordset from this package.
 */
class InternalRecordset extends com.torrerio.data.Recordset {
	private InternalRecordset() {
	}

	public static com.torrerio.data.Recordset createInstance(long recordsetHandle, com.torrerio.data.DatasetVector datasetVector) {
		return com.torrerio.data.Recordset.createInstance(recordsetHandle, datasetVector);
	}
}
