/*
 * Runs a QueryParameter query on one datasource inside DataImpl's cache transaction, keeping the
 * arguments until doGetFeautre hands them to the delegate.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.util.List;

/**
 * QueryParameter 查询
 */
class DataImplClosure6 extends
		com.torrerio.services.components.impl.DataImpl.CacheTransaction {
	final int count;
	final String datasourceName;
	final QueryParameter queryParameter;
	final DataImpl dataImpl;

	DataImplClosure6(DataImpl impl, DataImpl.CacheKey key, String[] cacheNames, int count,
			String datasourceName, QueryParameter queryParameter) {
		impl.super(key, cacheNames);
		this.dataImpl = impl;
		this.count = count;
		this.datasourceName = datasourceName;
		this.queryParameter = queryParameter;
	}

	@Override
	protected List<Feature> doGetFeautre() throws DataException {
		// A count below 1 counts as absent and uses the two-argument call; for example, count 0
		// calls getFeature(datasourceName, queryParameter), while count 20 passes 20 as the third
		// argument.
		if (count < 1) {
			return dataImpl.delegate.getFeature(datasourceName, queryParameter);
		}
		return dataImpl.delegate.getFeature(datasourceName, queryParameter,
				count);
	}
}
