package com.torrerio.services.components.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;

import java.util.List;

/**
 * 按几何对象缓冲区和filter的查询
 */
class DataImplClosure3 extends
		com.torrerio.services.components.impl.DataImpl.CacheTransaction {
	final String filter;
	final String datasourceName;
	final String datasetName;
	final Geometry geometry;
	final double bufferDistance;
	final String[] fields;
	final DataImpl dataImpl;

	/**
	 * fields is varargs: passing none gives an empty array, not null.
	 */
	DataImplClosure3(DataImpl impl, DataImpl.CacheKey key, String[] cacheNames, String filter,
			String datasourceName, String datasetName, Geometry geometry, double bufferDistance, String... fields) {
		// The enclosing DataImpl instance is supplied here because CacheTransaction is an inner
		// class.
		impl.super(key, cacheNames);
		this.dataImpl = impl;
		this.filter = filter;
		this.datasourceName = datasourceName;
		this.datasetName = datasetName;
		this.geometry = geometry;
		// bufferDistance is not range-checked here, so zero or negative values reach the delegate
		// unchanged.
		this.bufferDistance = bufferDistance;
		this.fields = fields;
	}

	@Override
	protected List<Feature> doGetFeautre() throws DataException {
		// A null filter selects the overload without a filter argument.
		if (filter == null) {
			return dataImpl.delegate.getFeature(datasourceName, datasetName, geometry, bufferDistance, fields);
		} else {
			return dataImpl.delegate.getFeature(datasourceName, datasetName, geometry, bufferDistance, filter, fields);
		}
	}
}
