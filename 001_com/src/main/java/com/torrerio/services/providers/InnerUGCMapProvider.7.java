package com.torrerio.services.providers;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.QueryParameter;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.JoinType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.providers.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;
import com.torrerio.services.providers.util.UGCGeoToolsCommontypesConversion;
import com.torrerio.services.util.LogUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.Join;
import org.geotools.data.Query;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.filter.spatial.DefaultCRSFilterVisitor;
import org.geotools.filter.spatial.ReprojectingFilterVisitor;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.filter.text.ecql.ECQLCompiler;
import org.geotools.filter.visitor.SpatialFilterVisitor;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.FeatureType;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.sort.SortBy;
import org.opengis.filter.sort.SortOrder;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.slf4j.cal10n.LocLogger;

/**
 * Queries features either from a GeoTools DataStore or from the datasets behind map layers.
 */
class InnerUGCMapProvider implements Disposable {
	private static final double ZERO_TOLERANCE = 1e-09;
	private static final int DYNAMIC_CURSOR_THRESHOLD = 50000;
	private static final String NAME_SEPARATOR = "___";
	private static final String MAP_NAME_KEY = "mapName";
	private static final String GIF_FORMAT = "GIF";
	static final LocLogger logger = LogUtil
			.getLocLogger(InnerUGCMapProvider.class, InnerUGCMapProvider.resourceManager);
	private String currentMapName;
	private FilterFactory2 filterFactory = CommonFactoryFinder.getFilterFactory2();

	/**
	 * Queries one feature type of the store and adds its records to queryResult. With
	 * returnAllOfLayer it also pages by queryParameters, rewriting its startRecord and
	 * expectCount.
	 */
	protected QueryResult getQueryResult(
			DataStore store,
			com.torrerio.services.components.commontypes.QueryParameter queryParameter, Geometry geometry,
			SpatialQueryMode queryMode, PrjCoordSys clipPrjCoordSys, int startRecord, Rectangle2D clipBounds,
			QueryOption option, int ugoRecordCount, int totalRecord, boolean returnAllOfLayer,
			QueryParameterSet queryParameters, String layerName, QueryResult queryResult) throws IOException, MismatchedDimensionException, FactoryException {
		String typeName = queryParameter.name;
		SimpleFeatureSource featureSource = store.getFeatureSource(typeName);

		Query query = buildQuery(featureSource, typeName, queryParameter, clipBounds, geometry, queryMode, option);
		List<AttributeDescriptor> descriptors = ((SimpleFeatureType) featureSource.getSchema()).getAttributeDescriptors();
		String[] returnFieldName = new String[descriptors.size()];
		for (int j = 0; j < descriptors.size(); j++) {
			returnFieldName[j] = descriptors.get(j).getName().toString();
		}
		Recordset recordset = new Recordset();
		recordset.fields = returnFieldName;
		recordset.fieldCaptions = returnFieldName;
		// FIELD returns only the schema's field names, in one recordset without features.
		// totalCount and currentCount keep the values queryResult arrived with.
		if(option.equals(QueryOption.FIELD)){
			queryResult.recordsets = new Recordset[1];
			queryResult.recordsets[0] = recordset;
			return queryResult;
		}
		List<Feature> features = queryFeatures(featureSource, query, clipPrjCoordSys, startRecord).features;
		List<Recordset> recordsetArray = new ArrayList<Recordset>();
		ugoRecordCount = features.size();
		if (ugoRecordCount == 0) {
			logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_GETRECORDSET_UGORECORDCOUNT_ZERO, layerName);
		}

		// Only this branch fills recordsetArray. With returnAllOfLayer false the result carries
		// totalRecord but no recordsets.
		if (returnAllOfLayer) {
			// A startRecord beyond the fetched count is clamped to it, and no recordset is added
			// for this layer.
			if (queryParameters.startRecord > ugoRecordCount) {
				queryParameters.startRecord = ugoRecordCount;
			} else {
				// needMoreRecord is true when expectCount is non-zero and no larger than the
				// records left after startRecord, so this layer alone can fill the request. A
				// negative expectCount also makes it true. With 10 records and startRecord 2,
				// expectCount 5 gives true and expectCount 20 gives false.
				boolean needMoreRecord = (queryParameters.expectCount == 0 || queryParameters.expectCount > (ugoRecordCount - queryParameters.startRecord)) ? false : true;
				List<Feature> featureTemp = new ArrayList<>();
				List<Feature> resultTemp = new ArrayList<>();
				if (queryParameters.startRecord >= 0) {
					for (int i = queryParameters.startRecord; i < features.size(); i++) {
						featureTemp.add(features.get(i));
					}
				} else {
					featureTemp = features;
				}
				// expectCount is cut to the records left, and a negative value takes all of them.
				// With 3 left and expectCount 5, it becomes 3.
				if (featureTemp.size() < queryParameters.expectCount || queryParameters.expectCount < 0) {
					queryParameters.expectCount = featureTemp.size();
				}
				for (int i = 0; i < queryParameters.expectCount; i++) {
					resultTemp.add(featureTemp.get(i));
				}
				// totalRecord grows by every record after startRecord, not only by those returned.
				totalRecord += featureTemp.size();
				recordset.features = resultTemp.toArray(new Feature[resultTemp.size()]);
				recordset.datasetName = layerName;
				recordsetArray.add(recordset);
				if (needMoreRecord) {
					returnAllOfLayer = false;
				} else {
					if (ugoRecordCount > 0 && queryParameters.expectCount != 0) {
						// This changes the caller's QueryParameterSet. The records available in
						// this layer after startRecord are taken off expectCount, and startRecord
						// is reset to 0 below. A zero expectCount stays at zero.
						queryParameters.expectCount = queryParameters.expectCount - (ugoRecordCount - queryParameters.startRecord);
					}
					queryParameters.startRecord = 0;
				}
			}

		}
		queryResult.totalCount = totalRecord;
		int arraySize = recordsetArray.size();
		queryResult.recordsets = new Recordset[arraySize];
		for (int i = 0; i < arraySize; i++) {
			Object res = recordsetArray.get(i);
			if (res != null) {
				queryResult.recordsets[i] = (Recordset) res;
			}
			// currentCount sums the features of all recordsets, added to what queryResult already
			// held.
			if (queryResult.recordsets[i] != null && queryResult.recordsets[i].features != null) {
				queryResult.currentCount += queryResult.recordsets[i].features.length;
			}

		}
		return queryResult;
	}

	private Query buildQuery(SimpleFeatureSource featureSource, String typeName, com.torrerio.services.components.commontypes.QueryParameter queryParameter, Rectangle2D bounds, Geometry geometry, SpatialQueryMode queryMode, QueryOption ops) throws MismatchedDimensionException, FactoryException {

		List<Filter> filters = new ArrayList<Filter>();
		if (bounds != null) {
			// The envelope takes the x-range, then the y-range. It has no CRS, and neither it nor
			// the spatial filter goes through reprojectFilter, so bounds and geometry must already
			// be in the layer's coordinates.
			ReferencedEnvelope referencedEnvelope = new ReferencedEnvelope(
					bounds.getLeft(), bounds.getRight(),
					bounds.getBottom(), bounds.getTop(), null);
			filters.add(filterFactory.bbox(
					filterFactory.property(getGeometryName(featureSource)), referencedEnvelope));
		}
		if (geometry != null && queryMode != null) {
			filters.add(buildSpatialFilter(getGeometryName(featureSource), geometry, queryMode));
		}
		filters.addAll(parseFilters(queryParameter.attributeFilter, featureSource));
		List<SortBy> sortBys = parseSortBy(queryParameter.orderBy);
		List<Join> joins = buildJoins(queryParameter.joinItems);
		Filter idFilter = buildIdFilter(typeName, queryParameter.ids);
		if(idFilter != null){
			filters.add(idFilter);
		}
		// All collected filters must hold at once.
		Filter filter = filterFactory.and(filters);
		String[] propertyNames = selectFields(queryParameter.fields, featureSource, ops);
		Query query = new Query(typeName, filter, propertyNames);
		query.setSortBy(sortBys.toArray(new SortBy[sortBys.size()]));
		query.getJoins().addAll(joins);
		return query;
	}

	private Filter reprojectFilter(CoordinateReferenceSystem sourceCRS, FeatureType schema, Filter filter) {
		if (filter == null) {
			return null;
		}
		SpatialFilterVisitor spatialFilterVisitor = new SpatialFilterVisitor();
		filter.accept(spatialFilterVisitor, null);
		// Filters with no spatial part are returned unchanged, skipping both visitors.
		if (!spatialFilterVisitor.hasSpatialFilter()) {
			return filter;
		}
		// Geometries without a CRS are first given sourceCRS. ReprojectingFilterVisitor needs a
		// known source CRS, so this step must come before it.
		Filter defaultFilter = (Filter) filter.accept(new DefaultCRSFilterVisitor(filterFactory, sourceCRS), null);
		Filter reprojectedFilter = (Filter) defaultFilter.accept(new ReprojectingFilterVisitor(filterFactory, schema), null);
		return reprojectedFilter;
	}

	private Filter buildIdFilter(String typeName, int[] ids) {
		if (ArrayUtils.isEmpty(ids)) {
			return null;
		}
		return createFeatureIdFilter(typeName, toIdStrings(typeName, ids));
	}

	/**
	 * Chooses the properties to fetch. A null ops gives all attributes, and GEOMETRY gives only
	 * the geometry. ATTRIBUTE gives the requested or all fields without the geometry. Any other
	 * option gives the requested or all fields, with the geometry appended if absent.
	 */
	private String[] selectFields(String[] fieldNames, SimpleFeatureSource featureSource, QueryOption ops){
		if(ops == null){
			return getAttributeNames(featureSource);
		}
		if(ops.equals(QueryOption.GEOMETRY)){
			return new String[]{getGeometryName(featureSource)};
		}else if(ops.equals(QueryOption.ATTRIBUTE)){
			if(fieldNames == null){
				return (String[])ArrayUtils.removeElements(getAttributeNames(featureSource), new String[]{getGeometryName(featureSource)});
			}else{
				if(ArrayUtils.contains(fieldNames, getGeometryName(featureSource))){
					return (String[])ArrayUtils.removeElements(fieldNames, new String[]{getGeometryName(featureSource)});
				}else{
					return fieldNames;
				}
			}

		}else{
			if(fieldNames == null){
				return getAttributeNames(featureSource);
			}else{
				if(!ArrayUtils.contains(fieldNames, getGeometryName(featureSource))){
					return (String[])ArrayUtils.add(fieldNames, getGeometryName(featureSource));
				}else{
					return fieldNames;
				}
			}
		}
	}

	private Filter createFeatureIdFilter(String typeName, String[] ids) {
		if (ArrayUtils.isEmpty(ids)) {
			return null;
		}
		FeatureIdImpl[] featureIdImpls = new FeatureIdImpl[ids.length];
		for (int i = 0; i < ids.length; i++) {
			featureIdImpls[i] = new FeatureIdImpl(ids[i]);
		}
		return filterFactory.id(featureIdImpls);
	}

	private String[] toIdStrings(String typeName, int[] ids) {
		String[] idArray = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			if (StringUtils.isNotBlank(typeName)) {
				// Feature ids take the form typeName.id, so "roads" and 7 give "roads.7". With a
				// blank typeName only the number is used.
				idArray[i] = typeName + "." + ids[i];
			} else {
				idArray[i] = String.valueOf(ids[i]);
			}
		}
		return idArray;
	}

	/**
	 * Assumes the schema has a default geometry attribute.
	 */
	private String getGeometryName(SimpleFeatureSource featureSource) {
		return ((SimpleFeatureType) featureSource.getSchema()).getGeometryDescriptor().getLocalName();
	}

	private List<Join> buildJoins(JoinItem[] joinItems) {
		List<Join> joinList = new ArrayList<>();
		if (ArrayUtils.isEmpty(joinItems)) {
			return joinList;
		}
		for (JoinItem item : joinItems) {
			// The join filter is parsed without a feature source, so it is not reprojected.
			Join join = new Join(item.foreignTableName, parseFilter(item.joinFilter).get(0));
			// Only INNERJOIN maps to an inner join; every other join type becomes an outer join.
			join.setType(item.joinType.equals(JoinType.INNERJOIN) ? Join.Type.INNER : Join.Type.OUTER);
			joinList.add(join);
		}
		return joinList;
	}

	private List<SortBy> parseSortBy(String orderBy) {
		List<SortBy> sortByList = new ArrayList<>();
		if (StringUtils.isBlank(orderBy)) {
			return sortByList;
		}
		// Names are split on commas without trimming, and every key sorts ascending.
		String[] fieldNames = orderBy.split(",");
		for (String fieldName : fieldNames) {
			sortByList.add(filterFactory.sort(fieldName, SortOrder.ASCENDING));
		}
		return sortByList;
	}

	private List<Filter> parseFilter(String filter) {
		return parseFilters(filter, null);
	}

	private List<Filter> parseFilters(String filter, SimpleFeatureSource featureSource) {
		if (StringUtils.isBlank(filter)) {
			return new ArrayList<Filter>();
		}
		List<Filter> filterList = new ArrayList<Filter>();
		List<Filter> resultFilterList = new ArrayList<Filter>();
		try {
			ECQLCompiler compiler = new ECQLCompiler(filter, filterFactory);
			// compileFilterList accepts several ECQL filters separated by ';'. Callers of
			// parseFilters AND them all, while buildJoins uses only the first. On a CQLException
			// an empty list is returned.
			compiler.compileFilterList();
			filterList = compiler.getFilterList();
			for (Filter f : filterList) {
				// without a feature source there is no schema to reproject against
				if (featureSource != null) {
					f = reprojectFilter(((SimpleFeatureType) featureSource.getSchema()).getCoordinateReferenceSystem(), featureSource.getSchema(), f);
				}
				resultFilterList.add(f);
			}

		} catch (CQLException e) {
		}
		return resultFilterList;
	}

	private String[] getAttributeNames(SimpleFeatureSource featureSource) {
		if (featureSource == null) {
			return new String[0];
		}
		String[] names = new String[((SimpleFeatureType) featureSource.getSchema()).getAttributeCount()];
		List<AttributeDescriptor> descriptors = ((SimpleFeatureType) featureSource.getSchema()).getAttributeDescriptors();
		for (int i = 0; i < ((SimpleFeatureType) featureSource.getSchema()).getAttributeCount(); i++) {
			names[i] = descriptors.get(i).getLocalName();
		}
		return names;
	}

	private Filter buildSpatialFilter(String geometryFieldName, Geometry spatialQueryObject,
									  SpatialQueryMode spatialQueryMode) {
		switch (spatialQueryMode) {
			// Each mode names the query geometry's relation to the feature. CONTAIN selects
			// features lying within the query geometry, and WITHIN below selects features that
			// contain it.
			case CONTAIN:
				return filterFactory.within(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case DISJOINT:
				return filterFactory.disjoint(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case INTERSECT:
				return filterFactory.intersects(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case CROSS:
				return filterFactory.crosses(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case IDENTITY:
				// contains and within hold together only for topologically equal geometries.
				return filterFactory.and(filterFactory.contains(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject))), filterFactory.within(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject))));
			case OVERLAP:
				return filterFactory.overlaps(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case TOUCH:
				return filterFactory.touches(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case WITHIN:
				return filterFactory.contains(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			default:
				return null;
		}
	}

	private GetFeatureResult queryFeatures(SimpleFeatureSource featureSource, Query query, PrjCoordSys prjCoordSys, int startIndex) throws IOException {
		FeatureCollection featureCollection = (FeatureCollection) featureSource.getFeatures(query);
		List<Feature> featureList = new ArrayList<Feature>();
		GetFeatureResult getFeatureResult = new GetFeatureResult();
		// The start index is set on the query before the features are fetched, so the list begins
		// at startIndex. Negative values count as 0. totalCount is the size of this list, not the
		// number of matches.
		query.setStartIndex(startIndex <= 0 ? 0 : startIndex);
		featureList = UGCGeoToolsCommontypesConversion.getFeatures((FeatureCollection) featureSource.getFeatures(query), prjCoordSys);
		getFeatureResult.features = featureList;
		getFeatureResult.totalCount = featureList.size();
		return getFeatureResult;
	}

	/**
	 * 递归找到名称对应的图层
	 */
	private Layer findLayerByName(Layer layer, Layer layers, String name) {
		Layer l = layer;
		LayerGroup group = (LayerGroup) layers;
		for (int j = 0; j < group.getCount(); j++) {
			Layer subLayer = group.get(j);
			if (subLayer.getName().equals(name)) {
				l = subLayer;
				break;
			} else if (subLayer instanceof LayerGroup) {
				l = findLayerByName(l, subLayer, name);
			}
		}
		return l;
	}

	/**
	 * 从指定图层(仅限制于指定图层)根据指定的范围查询要素
	 *
	 * @return 返回跟查询相关参数相对应的结果数据
	 */
	private com.torrerio.data.Recordset queryByBoundsFromSingleLayer(Layer smLayer,
												   com.torrerio.data.Rectangle2D bounds, com.torrerio.data.PrjCoordSys prjCoordSys, boolean needTransfer, String attributeFilter, int[] ids, QueryParameterSet queryParameter) {
		com.torrerio.data.Recordset recordset = null;
		int[] copyIDs = null;
		// The ids are copied, so the caller's array is not passed on to QueryHelper.
		if (ids != null && ids.length > 0) {
			copyIDs = new int[ids.length];
			System.arraycopy(ids, 0, copyIDs, 0, ids.length);
		}
		if (smLayer != null) {
			GeometryType geometryType = queryParameter.networkType;
			Dataset dataset = smLayer.getDataset();
			if (dataset instanceof DatasetVector) {
				String filter = attributeFilter;
				if (copyIDs != null && copyIDs.length > 0) {
					// When ids are given, the filter becomes what QueryHelper.getIDsValues builds
					// from them and attributeFilter.
					filter = QueryHelper.getIDsValues(copyIDs, attributeFilter);
				}
				DatasetVector datasetVector = (DatasetVector) dataset;
				// 判断图层是否可以查询
				DatasetType type = datasetVector.getType();
				CursorType cursorType = getCursorType(queryParameter.startRecord);
				// Bounds are converted from prjCoordSys to the dataset's coordinate system only
				// when needTransfer is set.
				if (bounds != null && needTransfer) {
					bounds = CoordinateConversionToolUseUGO.convert(bounds,
							prjCoordSys, dataset.getPrjCoordSys());
				}
				// Datasets that are not two-dimensional, three-dimensional or network types leave
				// the recordset null.
				if (isTwoDimensionalType(type) || isThreeDimensionalType(type)) {
					recordset = datasetVector.query(bounds, filter, cursorType);
				} else if (DatasetType.NETWORK.equals(type)) {
					// For a network with POINT networkType the child dataset is queried instead.
					if (GeometryType.POINT.equals(geometryType)) { // 基于编号查询
						recordset = ((DatasetVector) datasetVector
								.getChildDataset())
								.query(bounds, filter, cursorType);
					} else { // 默认使用弧段查询
						recordset = datasetVector.query(bounds, filter,
								cursorType);
					}
				}
			} else if (dataset == null) {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYBOUNDSFROMSINGLELAYER_LAYERDATASET_NULL, smLayer.getName());
			} else {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYBOUNDSFROMSINGLELAYER_LAYERDATASET_NOTVECTOR, smLayer.getName());
			}
		} else {
			logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYBOUNDSFROMSINGLELAYER_SMLAYER_NULL);
		}
		return recordset;

	}

	/**
	 * 从单个图层根据指定参数查询要素
	 */
	private com.torrerio.data.Recordset querySingleLayer(Layer ugoLayer, String attributeFilter,
									   String ordeyBy, String groupBy, int[] ids, QueryParameterSet queryParameter) {
		int[] copyIDs = null;
		if (ids != null && ids.length > 0) {
			copyIDs = new int[ids.length];
			System.arraycopy(ids, 0, copyIDs, 0, ids.length);
		}

		com.torrerio.data.Recordset result = null;
		QueryParameter queryParam = null;
		if (ugoLayer == null) {
			logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYFROMSINGLELAYER_UGOLAYER_NULL);
		} else {
			Dataset dataset = ugoLayer.getDataset();
			if (dataset instanceof DatasetVector) {
				DatasetVector datasetVector = (DatasetVector) dataset;
				GeometryType geometryType = queryParameter.networkType;
				// As in queryByBoundsFromSingleLayer, POINT on a network queries the child
				// dataset.
				if (DatasetType.NETWORK.equals(datasetVector.getType()) && GeometryType.POINT.equals(geometryType)) {// 基于编号查询
					datasetVector = (DatasetVector) datasetVector.getChildDataset();
				}
				queryParam = new QueryParameter();
				queryParam.setCursorType(getCursorType(queryParameter.startRecord));
				String filter = attributeFilter;
				if (copyIDs != null && copyIDs.length > 0) {
					filter = QueryHelper.getIDsValues(copyIDs, attributeFilter);
				}

				queryParam.setAttributeFilter(filter);
				// 设置排序字段
				if (ordeyBy != null && ordeyBy.length() > 0) {
					// orderBy and groupBy are each passed as a single entry.
					String[] orderBy = new String[1];
					orderBy[0] = ordeyBy;
					queryParam.setOrderBy(orderBy);
				}
				// 设置分组字段
				if (groupBy != null && groupBy.length() > 0) {
					String[] group = new String[1];
					group[0] = groupBy;
					queryParam.setGroupBy(group);
				}
				queryParam.setHasGeometry(needsGeometry(queryParameter));
				com.torrerio.services.components.commontypes.QueryParameter parameter = findQueryParameter(ugoLayer.getName(), queryParameter.queryParams);
				// A layer with no QueryParameter of the same name returns null. queryParam is
				// disposed on this path as well as after the query.
				if(parameter == null){
					logger.debug("QueryParameter is not found,QueryParameter name may be wrong.");
					queryParam.dispose();
					return result;
				}
				QueryHelper.setJoinItemsToQueryParameter(parameter, queryParam);
				QueryHelper.setLinkItem(parameter, queryParam);
				QueryHelper.setReturnFieldNames(parameter.joinItems, parameter.fields, datasetVector, queryParam);
				result = datasetVector.query(queryParam);
				queryParam.dispose();
			} else if (dataset == null) {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYFROMSINGLELAYER_DATASETS_NULL, ugoLayer.getName());
			} else {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYFROMSINGLELAYER_LAYERDATASET_NOTVECTOR, ugoLayer.getName());
			}
		}
		return result;
	}

}
