/*
 * Wraps a GetFeatureParameters query in DataImpl's generic cache transaction, typed to
 * GetFeatureResult, and hands the whole parameter object to the delegate when doGetFeautre runs.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;

/**
 * GetFeatureParameters 查询
 */
class DataImplClosure5
		extends
		com.torrerio.services.components.impl.DataImpl.AbstractCacheTransaction<GetFeatureResult> {
	final GetFeatureParameters parameters;
	final DataImpl dataImpl;

	DataImplClosure5(DataImpl impl, DataImpl.CacheKey key, String[] cacheNames,
			GetFeatureParameters parameters) {
		// The qualified super call binds the inner base class to the given DataImpl.
		impl.super(key, cacheNames);
		this.dataImpl = impl;
		this.parameters = parameters;
	}

	@Override
	protected GetFeatureResult doGetFeautre() throws DataException {
		return dataImpl.delegate.getFeature(parameters);
	}
}
