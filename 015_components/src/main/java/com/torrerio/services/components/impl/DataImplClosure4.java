/*
 * Runs a spatial query for DataImpl's cache transaction: the constructor hands the cache key and
 * cache names to the CacheTransaction base and keeps the query arguments, and doGetFeautre later
 * passes them to the DataImpl's delegate.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

import java.util.List;

/**
 * 按几何对象、spatialQueryMode和filter的查询
 */
class DataImplClosure4 extends
		com.torrerio.services.components.impl.DataImpl.CacheTransaction {
	final String filter;
	final String datasourceName;
	final String datasetName;
	final Geometry geometry;
	final SpatialQueryMode mode;
	final String[] fields;
	final DataImpl dataImpl;

	DataImplClosure4(DataImpl impl, DataImpl.CacheKey key, String[] cacheNames, String filter,
			String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode mode, String... fields) {
		// This is a qualified super call: CacheTransaction is an inner class of DataImpl, so impl
		// becomes its enclosing instance.
		impl.super(key, cacheNames);
		this.dataImpl = impl;
		this.filter = filter;
		this.datasourceName = datasourceName;
		this.datasetName = datasetName;
		this.geometry = geometry;
		this.mode = mode;
		this.fields = fields;
	}

	@Override
	protected List<Feature> doGetFeautre() throws DataException {
		// A null filter picks the delegate overload without a filter, while any non-null filter,
		// even an empty one, uses the filtered overload.
		if (filter == null) {
			return dataImpl.delegate.getFeature(datasourceName, datasetName, geometry,
					mode, fields);
		} else {
			return dataImpl.delegate.getFeature(datasourceName, datasetName, geometry,
					mode, filter, fields);
		}
	}
}
