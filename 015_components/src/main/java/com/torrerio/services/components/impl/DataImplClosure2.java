package com.torrerio.services.components.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

/**
 * 按范围和filter的查询
 */
class DataImplClosure2 extends
		com.torrerio.services.components.impl.DataImpl.CacheTransaction {
	final String filter;
	final String datasourceName;
	final String datasetName;
	final Rectangle2D bounds;
	final String[] fields;
	final DataImpl dataImpl;

	/**
	 * fields is varargs: passing none gives an empty array, not null.
	 */
	DataImplClosure2(DataImpl impl, DataImpl.CacheKey key, String[] cacheNames, String filter,
			String datasourceName, String datasetName, Rectangle2D bounds, String... fields) {
		// The enclosing DataImpl instance is supplied here because CacheTransaction is an inner
		// class.
		impl.super(key, cacheNames);
		this.dataImpl = impl;
		this.filter = filter;
		this.datasourceName = datasourceName;
		this.datasetName = datasetName;
		// bounds and fields are held by reference, not copied.
		this.bounds = bounds;
		this.fields = fields;
	}

	@Override
	protected List<Feature> doGetFeautre() throws DataException {
		// A null filter selects the overload without a filter argument.
		if (filter == null) {
			return dataImpl.delegate.getFeature(datasourceName, datasetName, bounds, fields);
		} else {
			return dataImpl.delegate.getFeature(datasourceName, datasetName, bounds, filter, fields);
		}
	}
}
