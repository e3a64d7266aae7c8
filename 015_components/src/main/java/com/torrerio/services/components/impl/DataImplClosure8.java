package com.torrerio.services.components.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

/**
 * 按 ID 数组的分段查询
 */
class DataImplClosure8 extends
		com.torrerio.services.components.impl.DataImpl.CacheTransaction {
	final String datasourceName;
	final String datasetName;
	final int[] ids;
	final String[] fields;
	final int fromIndex;
	final int toIndex;
	final DataImpl dataImpl;

	DataImplClosure8(DataImpl impl, DataImpl.CacheKey key, String[] cacheNames, String datasourceName,
			String datasetName, int[] ids, String[] fields, int fromIndex, int toIndex) {
		// The enclosing DataImpl instance is supplied here because CacheTransaction is an inner
		// class.
		impl.super(key, cacheNames);
		this.dataImpl = impl;
		this.datasourceName = datasourceName;
		this.datasetName = datasetName;
		this.ids = ids;
		this.fields = fields;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
	}

	@Override
	protected List<Feature> doGetFeautre() throws DataException {
		// fromIndex and toIndex are passed on unchecked. Their bounds and inclusiveness are
		// decided by the delegate.
		return dataImpl.delegate.getFeature(datasourceName, datasetName, ids, fields, fromIndex, toIndex);
	}
}
