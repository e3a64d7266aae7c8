package com.torrerio.services.components.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

/**
 * 按 ID 数组的查询
 */
class DataImplClosure extends
		com.torrerio.services.components.impl.DataImpl.CacheTransaction {
	final String datasourceName;
	final String datasetName;
	/**
	 * The array is held by reference, not copied. Changing it before the query runs changes the
	 * query.
	 */
	final int[] ids;
	final String[] fields;
	final DataImpl dataImpl;

	DataImplClosure(DataImpl impl, DataImpl.CacheKey key, String[] cacheNames, String datasourceName,
			String datasetName, int[] ids, String[] fields) {
		// CacheTransaction is an inner class of DataImpl, so its enclosing instance has to be
		// given through impl.super.
		impl.super(key, cacheNames);
		this.dataImpl = impl;
		this.datasourceName = datasourceName;
		this.datasetName = datasetName;
		this.ids = ids;
		this.fields = fields;
	}

	@Override
	protected List<Feature> doGetFeautre() throws DataException {
		return dataImpl.delegate.getFeature(datasourceName, datasetName, ids, fields);
	}
}
