/*
 * Wraps an Elasticsearch transport client to connect to a cluster, read index, type and field
 * mappings, and run id, attribute, bounding-box, polygon and geo-shape searches, then turn
 * aggregation responses into Feature lists. build returns a connected client, and it must be
 * installed with setTransportClient before any search, admin or bulk helper is used. Searches
 * start from getSearchRequestBuilderSetTypes, with the index as the datasource and the mapping
 * type as the dataset, then add a query, an attribute filter from SQLParserForEs and paging. When
 * aggregation parameters are given, the attribute filter moves into a filter aggregation named
 * "filter" that holds the requested aggregation, and getAggregationResults unwraps that same name
 * using the aggName filled in while building. Small factory interfaces at the bottom supply the
 * client, the admin client and the aggregation lookups so they can be replaced.
 */
package com.torrerio.services.providers.es;

import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Maps.newHashMap;
import static org.apache.commons.lang3.StringUtils.isEmpty;

import com.torrerio.services.components.commontypes.AggQueryBuilderParameter;
import com.torrerio.services.components.commontypes.AggregationParameter;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeoBoundingBoxQueryBuilderParameter;
import com.torrerio.services.components.commontypes.GeoHashGridAggParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.CoordinateConversionTool;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.admin.cluster.state.ClusterStateRequestBuilder;
import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsRequest;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsResponse;
import org.elasticsearch.action.admin.indices.get.GetIndexResponse;
import org.elasticsearch.action.bulk.BackoffPolicy;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteAction;
import org.elasticsearch.action.delete.DeleteRequestBuilder;
import org.elasticsearch.action.index.IndexAction;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateAction;
import org.elasticsearch.action.update.UpdateRequestBuilder;
import org.elasticsearch.client.AdminClient;
import org.elasticsearch.client.transport.NoNodeAvailableException;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.cluster.metadata.IndexMetaData;
import org.elasticsearch.cluster.metadata.MappingMetaData;
import org.elasticsearch.cluster.node.DiscoveryNode;
import org.elasticsearch.common.collect.ImmutableOpenMap;
import org.elasticsearch.common.geo.GeoPoint;
import org.elasticsearch.common.geo.ShapeRelation;
import org.elasticsearch.common.geo.builders.ShapeBuilder;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.common.unit.ByteSizeUnit;
import org.elasticsearch.common.unit.ByteSizeValue;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.GeoBoundingBoxQueryBuilder;
import org.elasticsearch.index.query.GeoPolygonQueryBuilder;
import org.elasticsearch.index.query.GeoShapeQueryBuilder;
import org.elasticsearch.index.query.IdsQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.filter.Filter;
import org.elasticsearch.search.aggregations.bucket.geogrid.GeoGridAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.geogrid.GeoHashGrid;
import org.elasticsearch.search.aggregations.metrics.NumericMetricsAggregation;
import org.elasticsearch.search.sort.SortOrder;
import org.elasticsearch.transport.client.PreBuiltTransportClient;
import org.restlet.data.Status;

public class ElasticsearchHelper {
	/**
	 * Key under which a mapping's source map holds its field definitions, used both at the top
	 * level and inside nested object fields.
	 */
	private static final String PROPERTIES = "properties";
	/**
	 * Every search, admin and bulk helper uses this client; it stays null until setTransportClient
	 * runs, because build returns its client without storing it.
	 */
	private TransportClient client;// 根据es的连接配置，生产的连接
	/**
	 * Turns a SQL-like attribute filter plus a field list into one QueryBuilder; callers treat a
	 * null result as no filter.
	 */
	private SQLParserForEs sqlParser; // 处理es 的查询语句

	// facade
	private TransportClientFactory transportClientFactory = (settings) -> new PreBuiltTransportClient(settings);
	/**
	 * Lookups that cast named aggregations out of a response; as fields they let the Feature
	 * conversions be fed other aggregation objects.
	 */
	private GeoHashGridFactory geoHashGridFactory = (aggregations, name) -> ((GeoHashGrid) aggregations.get(name));
	private AggFactory aggFactory = (aggregations, name) -> aggregations.get(name);
	private FilterFactory filterFactory = (aggregations, name) -> ((Filter) aggregations.get(name));
	/**
	 * Reads the client field at call time, not at construction, so a client set later is the one
	 * whose admin API is used.
	 */
	private AdminClientFactory adminClientFactory = () -> client.admin();

	public TransportClient getTransportClient() {
		return client;
	}

	public void setTransportClient(TransportClient transportClient) {
		this.client = transportClient;
	}

	public ElasticsearchHelper() {
		sqlParser = new SQLParserForEs();
	}

	protected void setSQLParserForEs(SQLParserForEs parser) {
		sqlParser = parser;
	}

	public void setTransportClientFactroy(TransportClientFactory factory) {
		this.transportClientFactory = factory;
	}

	protected void setAdminClientFactory(AdminClientFactory adminClientFactory) {
		this.adminClientFactory = adminClientFactory;
	}

	protected void setGeoHashGridFactory(GeoHashGridFactory geoHashGridFactory) {
		this.geoHashGridFactory = geoHashGridFactory;
	}

	/**
	 * 根据传递来的参数，连接es
	 *
	 * @param esConnectionInfo
	 * @return
	 */
	public TransportClient build(EsConnectionInfo esConnectionInfo) {
		// The cluster name is set only when one is given; otherwise empty settings leave it to the
		// client's default.
		Settings settings = Settings.EMPTY;
		if (StringUtils.isNotBlank(esConnectionInfo.clusterName)) {
			settings = Settings.builder().put("cluster.name", esConnectionInfo.clusterName).build();
		}

		TransportClient transportClient;
		// Any failure while constructing the client, errors included, is rethrown as
		// IllegalArgumentException carrying the cause.
		try {
			transportClient = transportClientFactory.getInstance(settings);
		} catch (Throwable e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		// Each address must be "host:port", e.g. "node1:9300" gives host "node1" and port 9300; a
		// missing port fails on s[1], a non-numeric one in Integer.valueOf, and an unresolvable
		// host becomes IllegalArgumentException.
		for (String server : esConnectionInfo.serverAdresses) {
			String[] s = server.split(":");

			InetAddress address = null;
			try {
				address = InetAddress.getByName(s[0]);
			} catch (UnknownHostException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}

			transportClient.addTransportAddress(new TransportAddress(address, Integer.valueOf(s[1])));
		}

		// Adding addresses does not prove reachability; the connected node list is checked so an
		// unreachable cluster fails here instead of on the first search, its client closed.
		List<DiscoveryNode> nodes = transportClient.connectedNodes();
		if (nodes == null || nodes.isEmpty()) {
			transportClient.close();
			throw new IllegalArgumentException("ES no Nodes are avaliable");
		}
		return transportClient;
	}

	/**
	 * 索引是否存在
	 *
	 * @param indexnames
	 * @return
	 */
	public boolean indexsExist(String indexnames) {
		// Accepts a comma-separated list, e.g. "a,b" asks about both names in one request and gets
		// a single boolean back.
		IndicesExistsRequest inExistsRequest = new IndicesExistsRequest();
		inExistsRequest.indices(indexnames.split(","));
		IndicesExistsResponse indicesExistsResponse = getAdminClient2().indices().exists(inExistsRequest).actionGet();
		return indicesExistsResponse.isExists();
	}

	/**
	 * 返回所用的 索引
	 *
	 * @return
	 */
	public String[] getIndexs() {
		// Returns the names of the indices reported by the admin client.
		GetIndexResponse indexResponse = getAdminClient2().indices().prepareGetIndex().get();
		return indexResponse.getIndices();
	}

	/**
	 * 给出索引，返回改索引中含有的type
	 *
	 * @param indexname
	 * @return
	 */
	public List<String> getTypes(String indexname) {
		// Type names are the keys of the index's mapping metadata, one per mapping type, in the
		// map's iteration order.
		ImmutableOpenMap<String, MappingMetaData> mappings = getIndexMetaData(indexname).getMappings();
		ArrayList<String> types = newArrayList();
		mappings.forEach((objectObjectCursor) -> {
			types.add(objectObjectCursor.key);
		});
		return types;
	}

	/**
	 * 给出索引和type,返回改type的filed
	 *
	 * @param indexname
	 * @param type
	 * @return
	 */
	public List<String> getFields(String indexname, String type) {
		Map<String, Object> fieldNameMap = getFieldNameMap(indexname, type);
		ArrayList<String> features = newArrayList(fieldNameMap.keySet());
		return features;
	}

	public Map<String, Object> getFieldNameMap(String indexname, String type) {
		// Only the named type's mapping is read; its "properties" map holds one entry per
		// top-level field.
		MappingMetaData mappingMetaData = getIndexMetaData(indexname).mapping(type);
		Map<String, Object> serchSource = ((Map<String, Object>) mappingMetaData.getSourceAsMap().get(PROPERTIES));

		Map<String, Object> fieldNmaeMap = newHashMap();
		// Keeps fields whose definition has a "type" key, mapping name to type string; object
		// fields that carry only nested "properties" are left out, and subfields are not descended
		// into here, unlike collectFieldInfos.
		serchSource.keySet().stream().forEach((key) -> {
			if (((Map) serchSource.get(key)).containsKey("type")) {
				fieldNmaeMap.put(key, ((Map) serchSource.get(key)).get("type"));
			}
		});
		return fieldNmaeMap;
	}

	private IndexMetaData getIndexMetaData(String indexName) {
		// Cluster state is requested for just this index, and the metadata is then looked up by
		// that exact name.
		ClusterStateRequestBuilder clusterRequestBuilder = getAdminClient2().cluster().prepareState();
		clusterRequestBuilder.setIndices(indexName);
		ClusterStateResponse stateResponse = clusterRequestBuilder.execute().actionGet();
		return stateResponse.getState().getMetaData().index(indexName);
	}

	public boolean containsType(String datasourceName, String datasetName) {

		SearchRequestBuilder typeSearchRequestBuilder = prepareSearch(datasourceName);
		applyDatasetType(typeSearchRequestBuilder, datasetName);
		SearchResponse datasetResponseInfo = executeSearch(typeSearchRequestBuilder);

		// Any document stored under the type counts; an index that maps the type but holds no
		// documents of it gives false.
		return datasetResponseInfo.getHits().getTotalHits() > 0;
	}

	private void applyDatasetType(SearchRequestBuilder searchRequestBuilder, String datasetName) {
		// The dataset name is used as the Elasticsearch mapping type inside the index.
		searchRequestBuilder.setTypes(new String[] { datasetName });
	}

	public long getRecordCount(String datasourceName, String datasetName) {

		SearchResponse response = null;
		try {
			SearchRequestBuilder typeSearchRequestBuilder = prepareSearch(datasourceName);
			applyDatasetType(typeSearchRequestBuilder, datasetName);

			response = executeSearch(typeSearchRequestBuilder);
		} catch (NoNodeAvailableException e) {
			throw new IllegalArgumentException("Failed to connection datasource" + datasourceName, e);
		}
		// With no query set this is the total number of documents of that type.
		return response.getHits().getTotalHits();
	}

	private SearchRequestBuilder prepareSearch(String datasourceName) {
		// The datasource name is used as the index name.
		return client.prepareSearch(new String[] { datasourceName });
	}

	private SearchResponse executeSearch(SearchRequestBuilder typeSearchRequestBuilder) {
		SearchResponse response;
		response = typeSearchRequestBuilder.get();
		return response;
	}

	/**
	 * 查询指定 索引,type下的 一条记录
	 *
	 * @param datasourceName
	 * @param datasetName
	 * @return
	 */
	public SearchResponse getOneHits(String datasourceName, String datasetName) {
		SearchRequestBuilder id = prepareSearch(datasourceName);
		applyDatasetType(id, datasetName);
		// match_all as a post filter leaves the hit set unchanged, while size 1 limits the
		// response to a single document.
		id.setPostFilter(QueryBuilders.matchAllQuery());
		id.setSize(1);
		return executeSearch(id);
	}

	/**
	 * 返回指定索引下的 索引信息
	 *
	 * @param index
	 * @return
	 */
	public EsIndexInfo getIndexInfo(String index) {
		// Builds one EsTypeInfo per mapping type, each with its flattened field list from
		// getFieldInfos.
		ImmutableOpenMap<String, MappingMetaData> mappings = getIndexMetaData(index).getMappings();

		EsIndexInfo esIndexInfo = new EsIndexInfo();
		esIndexInfo.name = index;
		List<EsTypeInfo> typeLists = newArrayList();
		mappings.forEach(objectObjectCursor -> {
			EsTypeInfo esTypeInfo = new EsTypeInfo();
			esTypeInfo.typeName = objectObjectCursor.key;
			esTypeInfo.fields = getFieldInfos(objectObjectCursor.value);
			typeLists.add(esTypeInfo);
		});

		esIndexInfo.typeInfos = typeLists.toArray(new EsTypeInfo[typeLists.size()]);
		return esIndexInfo;
	}

	private EsFieldInfo[] getFieldInfos(MappingMetaData objectObjectCursor) {
		Map<String, Object> serchSource = (Map<String, Object>) objectObjectCursor.getSourceAsMap().get("properties");
		List<EsFieldInfo> filedInfoList = newArrayList();
		// A null prefix marks the top level, so top-level fields keep their bare names.
		collectFieldInfos(serchSource, filedInfoList, null);
		return filedInfoList.toArray(new EsFieldInfo[filedInfoList.size()]);
	}

	/**
	 * Depth-first walk over a mapping's properties that appends every field carrying a type, with
	 * nested names joined by dots.
	 */
	private void collectFieldInfos(Map<String, Object> serchSource, List<EsFieldInfo> filedInfoList, String filedName) {
		serchSource.keySet().stream().forEach(key -> {
			Map esFieldMap = (Map) serchSource.get(key);

			String mapFieldName = key;
			if (!isEmpty(filedName)) { // 嵌套字段名加上父字段名作为前缀
				mapFieldName = filedName + "." + key;
			}

			// A field with a "type" becomes an entry; its type string is upper-cased to the
			// EsFieldType constant, e.g. "keyword" to KEYWORD, and a string with no matching
			// constant makes valueOf throw IllegalArgumentException.
			if (esFieldMap.containsKey("type")) {
				EsFieldInfo esFieldInfo = new EsFieldInfo();
				String esFieldType = (String) esFieldMap.get("type");
				esFieldInfo.name = mapFieldName;
				esFieldInfo.type = EsFieldType.valueOf(esFieldType.toUpperCase());
				filedInfoList.add(esFieldInfo);
			}
			// Object fields recurse with their dotted path as prefix, e.g. "address" holding
			// "city" yields "address.city"; a field with both a type and properties contributes
			// itself and then its children.
			if (esFieldMap.containsKey(PROPERTIES)) {
				collectFieldInfos((Map<String, Object>) esFieldMap.get(PROPERTIES), filedInfoList, mapFieldName);
			}
		});
	}

	private AdminClient getAdminClient2() {
		// Goes through the factory so the admin API can be replaced; see adminClientFactory.
		return adminClientFactory.getAdminClient();
	}

	public SearchResponse getSearchResponse(String indexName, QueryParameter queryParameter, int maxFeatures) {
		// Only index, type and paging are set and no query is added, so the first maxFeatures
		// documents of the type come back, or Elasticsearch's default page when maxFeatures is
		// below 1.
		SearchRequestBuilder searchRequestBuilder = getSearchRequestBuilderSetTypes(indexName, queryParameter.name);
		searchRequestBuilder = getSearchRequestBuilderSetSize(searchRequestBuilder, 0, maxFeatures);
		return searchRequestBuilder.get();
	}

	public SearchResponse getSearchResponseByIDs(String indexName, String datasetName, String[] ids, String[] fields,
			int startRecord, int recordCount, PrjCoordSys targetPrj, AggregationParameter aggregations) {
		// Null when ids is null or empty.
		IdsQueryBuilder idsQueryBuilder = buildIdsQuery(ids);
		SearchRequestBuilder searchRequestBuilder = getSearchRequestBuilderSetTypes(indexName, datasetName);
		// Without aggregations the id query selects the hits; with no ids no query is set and
		// every document of the type matches.
		if (aggregations == null) {
			searchRequestBuilder = getSearchRequestBuilderSetQuery(searchRequestBuilder, idsQueryBuilder);
		} else {
			AggregationBuilder aggBuilder = getAggregationBuilder(aggregations);
			// With aggregations the ids, or match_all when absent, scope only the "filter"
			// aggregation and not the returned hits; the fixed name "filter" is what the result
			// converters look for.
			QueryBuilder aggFilterQuery = idsQueryBuilder == null ? QueryBuilders.matchAllQuery() : idsQueryBuilder;
			AggregationBuilder filter = AggregationBuilders.filter("filter", aggFilterQuery).subAggregation(aggBuilder);
			searchRequestBuilder = getSearchRequestBuilderAddAggregation(searchRequestBuilder, filter);
		}
		searchRequestBuilder = getSearchRequestBuilderSetSize(searchRequestBuilder, startRecord, recordCount);
		return searchRequestBuilder.get();
	}

	private IdsQueryBuilder buildIdsQuery(String[] ids) {
		if (ArrayUtils.isEmpty(ids)) {
			return null;
		}
		IdsQueryBuilder idsQueryBuilder = QueryBuilders.idsQuery();
		idsQueryBuilder.addIds(ids);
		return idsQueryBuilder;
	}

	// attrQueryParam attributeFilter orderBY fields from to
	public SearchResponse getSearchResponseBySQL(String indexName, QueryParameter queryParameter, int maxFetures,
			List<String> fields, AggregationParameter aggParams) {

		// Called first for its side effect of filling in a default aggName on aggParams when one
		// is missing; the returned builder is not kept here.
		getAggregationBuilder(aggParams);
		// attributeFilter and fields become one QueryBuilder, or null when there is nothing to
		// filter on.
		QueryBuilder queryBuilder = sqlParser.buildQueryBuilders(queryParameter.attributeFilter, fields);
		SearchRequestBuilder searchRequestBuilder = getSearchRequestBuilderSetTypes(indexName, queryParameter.name);
		if (aggParams == null) {
			// As a post filter the attribute query narrows the hits after the search; a null query
			// leaves the request unfiltered.
			searchRequestBuilder = getSearchRequestBuilderSetPostFilter(searchRequestBuilder, queryBuilder);
		} else {
			AggregationBuilder aggBuilder = getAggregationBuilder(aggParams);
			// With aggregations the attribute query is applied through the "filter" aggregation,
			// so the requested aggregation runs only over the documents it matches.
			AggregationBuilder filter = AggregationBuilders.filter("filter", queryBuilder).subAggregation(aggBuilder);
			searchRequestBuilder = getSearchRequestBuilderAddAggregation(searchRequestBuilder, filter);
		}
		searchRequestBuilder = getSearchRequestBuilderSetSize(searchRequestBuilder, 0, maxFetures);
		// The sort is added last; paging and sort are independent settings on the same builder.
		applyQueryOrder(queryParameter, searchRequestBuilder);
		return searchRequestBuilder.get();
	}

	private SearchRequestBuilder applyQueryOrder(QueryParameter queryParameter, SearchRequestBuilder searchRequestBuilder) {
		if (queryParameter == null) {
			return searchRequestBuilder;
		}
		addSortOrder(queryParameter.orderBy, searchRequestBuilder);
		return searchRequestBuilder;
	}

	private void addSortOrder(String orderBy, SearchRequestBuilder searchRequestBuilder) {

		// orderBy is expected as "field direction", e.g. "name desc" adds a descending sort on
		// name.
		if (StringUtils.isBlank(orderBy)) {
			return;
		}
		String[] order = StringUtils.split(orderBy.trim(), " ");
		// A trimmed non-blank string splits into at least one token, so this returns unless there
		// are exactly two; "name" alone or "a b c" adds no sort.
		if (!ArrayUtils.isEmpty(order) && order.length != 2) {
			return;
		}
		if (!StringUtils.isNotBlank(order[0]) || !StringUtils.isNotBlank(order[1])) {
			return;
		}
		// The direction is compared case-insensitively; any word other than asc or desc, e.g.
		// "name up", throws.
		if (StringUtils.equalsIgnoreCase(order[1], "asc")) {
			searchRequestBuilder.addSort(order[0], SortOrder.ASC);
		} else if (StringUtils.equalsIgnoreCase(order[1], "desc")) {
			searchRequestBuilder.addSort(order[0], SortOrder.DESC);
		} else {
			throw new IllegalArgumentException("not support " + order[1] + " sort");
		}
	}

	public void close() {
		// Allows close before any client was built or set.
		if (client != null) {
			client.close();
		}
	}

	public AggregationBuilder getAggregationBuilder(AggregationParameter aggParams) {
		if (aggParams == null) {
			return null;
		}
		// Without a name one is derived from field and type, e.g. field "price" with type max
		// gives "price_max"; this changes aggParams itself, so the same object passed later to
		// getAggregationResults finds the aggregation under that name.
		if (StringUtils.isEmpty(aggParams.getAggName()) && aggParams.getAggType() != null) {
			aggParams.aggName(aggParams.getAggFieldName() + "_" + aggParams.getAggType().name());
		}
		GeoGridAggregationBuilder geoGridAggBuilder = null;
		// Types other than the five listed produce no builder.
		switch (aggParams.aggType) {
		case geohash_grid:
			// geohash_grid parameters must be a GeoHashGridAggParameter; precision sets the grid's
			// cell level.
			GeoHashGridAggParameter gridAgg = (GeoHashGridAggParameter) aggParams;
			geoGridAggBuilder = AggregationBuilders.geohashGrid(gridAgg.aggName).field(gridAgg.aggFieldName);
			geoGridAggBuilder = geoGridAggBuilder.precision(gridAgg.precision);
			if (((GeoHashGridAggParameter) aggParams).subAggs == null) {
				return geoGridAggBuilder;
			}
			// Each sub-aggregation is built recursively, so it too gets a default name when
			// unnamed, and the order of subAggs is kept.
			for (AggregationParameter subAgg : ((GeoHashGridAggParameter) aggParams).subAggs) {
				geoGridAggBuilder = geoGridAggBuilder.subAggregation(getAggregationBuilder(subAgg));
			}
			return geoGridAggBuilder;
		case max:
			return AggregationBuilders.max(aggParams.aggName).field(aggParams.aggFieldName);
		case min:
			return AggregationBuilders.min(aggParams.aggName).field(aggParams.aggFieldName);
		case avg:
			return AggregationBuilders.avg(aggParams.aggName).field(aggParams.aggFieldName);
		case sum:
			return AggregationBuilders.sum(aggParams.aggName).field(aggParams.aggFieldName);
		default:
			return null;
		}
	}

	private QueryBuilder buildAggQuery(AggQueryBuilderParameter queryTypeParam) {
		if (queryTypeParam == null) {
			return null;
		}
		// Only geo_bounding_box is handled: the parameter's name is the geo field and its bounds
		// give top, left, bottom and right; any other type gives null.
		switch (queryTypeParam.queryType) {
		case geo_bounding_box:
			GeoBoundingBoxQueryBuilderParameter boundQueryParams = (GeoBoundingBoxQueryBuilderParameter) queryTypeParam;
			double top = boundQueryParams.bounds.getTop();
			double left = boundQueryParams.bounds.getLeft();
			double bottom = boundQueryParams.bounds.getBottom();
			double right = boundQueryParams.bounds.getRight();
			return QueryBuilders.geoBoundingBoxQuery(queryTypeParam.name).setCorners(top, left, bottom, right);
		default:
			return null;
		}
	}

	public SearchRequestBuilder getSearchRequestBuilderSetTypes(String indexName, String datasetName) {
		// Every search in this class starts here, with index and type passed separately.
		SearchRequestBuilder searchRequestBuilder = prepareSearch(indexName);
		applyDatasetType(searchRequestBuilder, datasetName);
		return searchRequestBuilder;
	}

	public SearchRequestBuilder getSearchRequestBuilderSetQuery(SearchRequestBuilder searchRequestBuilder, QueryBuilder queryBuilder) {
		// The request setters return the builder untouched on null input, so callers can chain
		// them with optional parts.
		if (queryBuilder == null) {
			return searchRequestBuilder;
		}
		searchRequestBuilder.setQuery(queryBuilder);
		return searchRequestBuilder;
	}

	public SearchRequestBuilder getSearchRequestBuilderSetPostFilter(SearchRequestBuilder searchRequestBuilder,
			QueryBuilder queryBuilder) {
		if (queryBuilder == null) {
			return searchRequestBuilder;
		}
		searchRequestBuilder.setPostFilter(queryBuilder);
		return searchRequestBuilder;
	}

	public SearchRequestBuilder getSearchRequestBuilderAddAggregation(SearchRequestBuilder searchRequestBuilder,
			AggregationBuilder aggregationBuilder) {
		if (aggregationBuilder == null) {
			return searchRequestBuilder;
		}
		searchRequestBuilder.addAggregation(aggregationBuilder);
		return searchRequestBuilder;
	}

	public GeoShapeQueryBuilder getGeoShapeQueryBuilderByGeoShapeQuery(String geoFieldName, ShapeBuilder shapeBuilder) {
		// A missing field name or shape gives null, so spatialQuery then sets no geo query at all.
		if (StringUtils.isEmpty(geoFieldName) || shapeBuilder == null) {
			return null;
		}
		try {
			// The IOException comes from building the shape query and is rethrown unchecked.
			return QueryBuilders.geoShapeQuery(geoFieldName, shapeBuilder);
		} catch (IOException e) {
			throw new IllegalArgumentException("failed to spatial query", e);
		}
	}

	public GeoShapeQueryBuilder getGeoShapeQueryBuilderByRelation(GeoShapeQueryBuilder geoShapeQueryBuilder, ShapeRelation shapeRelation) {
		// A null relation leaves the query's default relation in place.
		if (geoShapeQueryBuilder == null || shapeRelation == null) {
			return geoShapeQueryBuilder;
		}
		return geoShapeQueryBuilder.relation(shapeRelation);
	}

	public SearchRequestBuilder getSearchRequestBuilderSetSize(SearchRequestBuilder searchRequestBuilder, int startRecord, int recordCount) {
		// A recordCount below 1 leaves from and size unset, so startRecord is ignored; otherwise
		// e.g. startRecord 20 with recordCount 10 returns hits 21 to 30.
		if (recordCount < 1) {
			return searchRequestBuilder;
		}
		searchRequestBuilder.setFrom(startRecord);
		searchRequestBuilder.setSize(recordCount);
		return searchRequestBuilder;
	}

	public SearchResponse spatialQuery(String indexName, String datasetName, String filedName, Geometry geometry,
			SpatialQueryMode spatialQueryMode, AggregationParameter aggregations, String attributeFilter, List<String> fields, int startRecord,
			int recordCount) {
		// Unknown or unsupported geometry types map to null, which drops the geo query; a null
		// spatialQueryMode fails in the switch of toShapeRelation before any request is built.
		ShapeBuilder shapeBuilder = toShapeBuilder(geometry);
		ShapeRelation shapeRelation = toShapeRelation(spatialQueryMode);

		SearchRequestBuilder searchRequestBuilder = getSearchRequestBuilderSetTypes(indexName, datasetName);
		GeoShapeQueryBuilder geoShapeQueryBuilder = getGeoShapeQueryBuilderByGeoShapeQuery(filedName, shapeBuilder);
		geoShapeQueryBuilder = getGeoShapeQueryBuilderByRelation(geoShapeQueryBuilder, shapeRelation);
		// The geo shape is the main query, so it selects the hits; the attribute filter below is
		// layered on as post filter or aggregation filter.
		searchRequestBuilder = getSearchRequestBuilderSetQuery(searchRequestBuilder, geoShapeQueryBuilder);

		QueryBuilder queryBuilder = sqlParser.buildQueryBuilders(attributeFilter, fields);
		// Same choice as in getSearchResponseBySQL: without aggregations the attribute query
		// filters the hits, with them it only scopes the "filter" aggregation.
		if (aggregations == null) {
			searchRequestBuilder = getSearchRequestBuilderSetPostFilter(searchRequestBuilder, queryBuilder);
		} else {
			AggregationBuilder aggBuilder = getAggregationBuilder(aggregations);
			AggregationBuilder filter = AggregationBuilders.filter("filter", queryBuilder).subAggregation(aggBuilder);
			searchRequestBuilder = getSearchRequestBuilderAddAggregation(searchRequestBuilder, filter);
		}
		searchRequestBuilder = getSearchRequestBuilderSetSize(searchRequestBuilder, startRecord, recordCount);
		return searchRequestBuilder.get();
	}

	public SearchResponse boundsQuery(String indexName, String datasetName, String filedName, Rectangle2D bounds,
			AggregationParameter aggregations, String attributeFilter, List<String> fields, int startRecord, int recordCount) {
		SearchRequestBuilder searchRequestBuilder = getSearchRequestBuilderSetTypes(indexName, datasetName);
		searchRequestBuilder = getSearchRequestBuilderSetSize(searchRequestBuilder, startRecord, recordCount);
		GeoBoundingBoxQueryBuilder geo = QueryBuilders.geoBoundingBoxQuery(filedName);
		// Rejects boxes lying wholly outside valid coordinates, e.g. a top of -95 is entirely
		// south of -90; boxes that only partly overlap are clamped below.
		if (bounds.getTop() < -90 || bounds.getBottom() > 90 || bounds.getLeft() > 180 || bounds.getRight() < -180) {
			// 判断是否完全超出合法范围
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "The entire bounds is out of range[(90,-180),(-90,180)]");
		}

		// Each edge is clamped to the valid range, e.g. top 95 with left -200 gives the corner
		// (90, -180); GeoPoint takes latitude first.
		GeoPoint geoPoint1 = newGeoPoint(bounds.getTop() > 90 ? 90 : bounds.getTop(), bounds.getLeft() < -180 ? -180 : bounds.getLeft());
		GeoPoint geoPoint2 = newGeoPoint(bounds.getBottom() < -90 ? -90 : bounds.getBottom(), bounds.getRight() > 180 ? 180 : bounds
				.getRight());
		try {
			// Corners that the query builder refuses are reported as illegal bounds.
			geo.setCorners(geoPoint1, geoPoint2);
		} catch (Exception e) {
			throw new IllegalArgumentException("illegal bounds", e);
		}

		QueryBuilder attrQueryBuilders = sqlParser.buildQueryBuilders(attributeFilter, fields);

		// The box and the attribute query are both required clauses of one bool query, so a
		// document must satisfy both.
		BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery().must(geo);
		if (attrQueryBuilders != null) {
			boolQueryBuilder.must(attrQueryBuilders);
		}

		// The combined bool query, box included, becomes either the post filter or the aggregation
		// filter; no main query is set, so with aggregations the hits are not narrowed by the box.
		if (aggregations == null) {
			searchRequestBuilder = getSearchRequestBuilderSetPostFilter(searchRequestBuilder, boolQueryBuilder);
		} else {
			AggregationBuilder aggBuilder = getAggregationBuilder(aggregations);
			AggregationBuilder filter = AggregationBuilders.filter("filter", boolQueryBuilder).subAggregation(aggBuilder);
			searchRequestBuilder = getSearchRequestBuilderAddAggregation(searchRequestBuilder, filter);
		}
		SearchResponse searchResponseInfo;
		try {
			// Any search failure is wrapped as IllegalArgumentException.
			searchResponseInfo = searchRequestBuilder.get();
		} catch (Exception e) {
			throw new IllegalArgumentException("failed search", e);
		}

		return searchResponseInfo;
	}

	public SearchResponse spatialQueryForGeoPoint(String indexName, String datasetName, String filedName, Geometry geometry,
			SpatialQueryMode spatialQueryMode, AggregationParameter aggregations, String attributeFilter, List<String> fields, int startRecord,
			int recordCount) {
		SearchRequestBuilder searchRequestBuilder = getSearchRequestBuilderSetTypes(indexName, datasetName);

		searchRequestBuilder = getSearchRequestBuilderSetSize(searchRequestBuilder, startRecord, recordCount);
		// 判断数据的正确性
		Point2D[] points = geometry.points;
		List<GeoPoint> geoPoints = newArrayList();
		// Every vertex must be a valid coordinate with x as longitude and y as latitude; one bad
		// vertex rejects the whole request, and GeoPoint receives (y, x).
		for (Point2D point2D : points) {
			if (!(-90 <= point2D.y && point2D.y <= 90 && -180 <= point2D.x && point2D.x <= 180)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "The entire bounds is out of range[(90,-180),(-90,180)]");
			}
			geoPoints.add(newGeoPoint(point2D.y, point2D.x));

		}
		// All points form a single polygon on filedName; the geometry's parts are not consulted.
		GeoPolygonQueryBuilder geoPolygonQueryBuilder = QueryBuilders.geoPolygonQuery(filedName, geoPoints);
		BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery().must(geoPolygonQueryBuilder);
		QueryBuilder attrQueryBuilders = sqlParser.buildQueryBuilders(attributeFilter, fields);
		if (attrQueryBuilders != null) {
			boolQueryBuilder.must(attrQueryBuilders);
		}

		if (aggregations == null) {
			searchRequestBuilder = getSearchRequestBuilderSetPostFilter(searchRequestBuilder, boolQueryBuilder);
		} else {
			AggregationBuilder aggBuilder = getAggregationBuilder(aggregations);
			AggregationBuilder filter = AggregationBuilders.filter("filter", boolQueryBuilder).subAggregation(aggBuilder);
			searchRequestBuilder = getSearchRequestBuilderAddAggregation(searchRequestBuilder, filter);
		}

		SearchResponse searchResponseInfo;

		try {
			searchResponseInfo = searchRequestBuilder.get();
		} catch (Exception e) {
			throw new IllegalArgumentException("failed search", e);
		}

		return searchResponseInfo;
	}

	private GeoPoint newGeoPoint(double j, double y) {
		// Arguments go in as latitude, then longitude, the order GeoPoint expects.
		return new GeoPoint(j, y);
	}

	public List<Feature> getAggregationResults(SearchResponse searchResponse, AggregationParameter aggregations, PrjCoordSys targetPrj) {
		// Null means no aggregation was requested, so there are no aggregation features.
		if (aggregations == null) {
			return null;
		}
		List<Feature> features = null;
		// The four metric types each yield one feature, geohash_grid one per cell; the name looked
		// up is the aggName set while building the request.
		switch (aggregations.aggType) {
		case geohash_grid:
			features = toGeoHashGridFeatures(searchResponse, aggregations.aggName, targetPrj);
			break;
		case max:
			features = toMetricFeatures(searchResponse, aggregations.aggName);
			break;
		case min:
			features = toMetricFeatures(searchResponse, aggregations.aggName);
			break;
		case avg:
			features = toMetricFeatures(searchResponse, aggregations.aggName);
			break;
		case sum:
			features = toMetricFeatures(searchResponse, aggregations.aggName);
			break;
		}
		return features;
	}

	private List<Feature> toGeoHashGridFeatures(SearchResponse searchResponse, String aggName, PrjCoordSys targetPrj) {
		List<Feature> featureList = newArrayList();
		Aggregations aggregations = searchResponse.getAggregations();

		// When the request wrapped the aggregation in the filter aggregation, "filter" is the
		// response's only top-level key and its key set prints as "[filter]"; unwrapping it lets
		// the grid be found by name either way.
		if ("[filter]".equals(aggregations.getAsMap().keySet().toString())) {
			Filter filter = filterFactory.getFilter(aggregations, "filter");
			aggregations = filter.getAggregations();
		}

		GeoHashGrid geoHashGrid = geoHashGridFactory.getGeoHashGrid(aggregations, aggName);

		List<? extends GeoHashGrid.Bucket> buckets = geoHashGrid.getBuckets();
		for (GeoHashGrid.Bucket bucket : buckets) {
			Feature feature = new Feature();
			// One slot per sub-aggregation plus one for the document count, e.g. a bucket with a
			// single max sub-aggregation gets two fields.
			String[] names = new String[bucket.getAggregations().asList().size() + 1];
			String[] values = new String[bucket.getAggregations().asList().size() + 1];

			// The bucket key is read as a GeoPoint; Point2D takes x as longitude and y as
			// latitude.
			GeoPoint geoPoint = (GeoPoint) bucket.getKey();
			double lat = geoPoint.getLat();
			double lon = geoPoint.getLon();
			Point2D point2D = new Point2D(lon, lat);

			if (targetPrj != null) {
				// The point is reprojected from EPSG 4326 into the target's EPSG code; without
				// targetPrj it stays in longitude and latitude.
				point2D = CoordinateConversionTool.convertPointByEpsg(4326, targetPrj.epsgCode, point2D);
			}

			Geometry geometry = new Geometry();
			geometry.type = GeometryType.POINT;
			geometry.points = new Point2D[] { point2D };
			// One part holding the one point.
			geometry.parts = new int[] { 1 };

			int i = 0;
			Iterator<Aggregation> iterator = bucket.getAggregations().iterator();
			while (iterator.hasNext()) {
				Aggregation aggregation = iterator.next();
				// Only single-value metrics are copied, as name and formatted value, in the order
				// the bucket returns them.
				if (aggregation instanceof NumericMetricsAggregation.SingleValue) {
					names[i] = aggregation.getName();
					values[i] = ((NumericMetricsAggregation.SingleValue) aggregation).getValueAsString();
					i++;
				}
			}
			// The last filled slot holds the bucket's document count under the grid's own name,
			// e.g. a sub-aggregation "price_max" gives names [price_max, grid name] and values
			// [its value, count].
			names[i] = geoHashGrid.getName();
			values[i] = Long.toString(bucket.getDocCount());

			feature.geometry = geometry;
			feature.fieldNames = names;
			feature.fieldValues = values;
			// Aggregation features carry this fixed id rather than a record id.
			feature.stringID = "ESAggregationResult";
			featureList.add(feature);
		}
		return featureList;
	}

	private List<Feature> toMetricFeatures(SearchResponse searchResponse, String aggName) {
		List<Feature> featureList = newArrayList();
		Aggregations aggregations = searchResponse.getAggregations();

		Feature feature = new Feature();
		if ("[filter]".equals(aggregations.getAsMap().keySet().toString())) {
			Filter filter = filterFactory.getFilter(aggregations, "filter");
			aggregations = filter.getAggregations();
		}
		// The aggregation is cast to a single-value metric; its formatted value and name become a
		// one-field feature with no geometry.
		Aggregation aggregation = aggFactory.getAggregation(aggregations, aggName);
		feature.fieldValues = new String[] { ((NumericMetricsAggregation.SingleValue) aggregation).getValueAsString() };
		feature.fieldNames = new String[] { aggregation.getName() };
		feature.stringID = "ESAggregationResult";
		featureList.add(feature);
		return featureList;
	}

	private ShapeBuilder toShapeBuilder(Geometry geometry) {
		// A null or UNKNOWN type, or any type other than point, line or region, gives null.
		if (geometry.type == null) {
			return null;
		}
		if (geometry.type.equals(GeometryType.UNKNOWN)) {
			return null;
		} else if (geometry.type.equals(GeometryType.POINT)) {
			// Points become a multipoint when parts is set and there is more than one point; lines
			// and regions switch to their multi forms when there is more than one part.
			if (geometry.parts != null && geometry.points.length > 1) {
				return ShapeBuilderConverter.toMultiPointBuilder(geometry);
			}
			return ShapeBuilderConverter.toPointBuilder(geometry);
		} else if (geometry.type.equals(GeometryType.LINE)) {

			if (geometry.parts.length > 1) {
				return ShapeBuilderConverter.toMultiLineStringBuilder(geometry);
			} else {
				return ShapeBuilderConverter.toLineStringBuilder(geometry);
			}
		} else if (geometry.type.equals(GeometryType.REGION)) {
			if (geometry.parts.length > 1) {
				return ShapeBuilderConverter.toMultiPolygonBuilder(geometry);
			}
			return ShapeBuilderConverter.toPolygonBuilder(geometry);
		} else {
			return null;
		}
	}

	private ShapeRelation toShapeRelation(SpatialQueryMode spatialQueryMode) {
		// Maps the query modes onto geo shape relations one to one; any other mode throws.
		switch (spatialQueryMode) {
		case CONTAIN:
			return ShapeRelation.CONTAINS;
		case WITHIN:
			return ShapeRelation.WITHIN;
		case DISJOINT:
			return ShapeRelation.DISJOINT;
		case INTERSECT:
			return ShapeRelation.INTERSECTS;
		default:
			throw new IllegalArgumentException(spatialQueryMode + " is unsupported type");
		}
	}

	public IndexRequestBuilder getIndexRequestBuilder() {
		// These request builders are bound to the current client, so the client must be set first.
		return new IndexRequestBuilder(client, IndexAction.INSTANCE);
	}

	public BulkRequestBuilder getBulkRequestBuilder() {
		return client.prepareBulk();
	}

	/**
	 * 批量创建
	 *
	 * @return
	 */
	public BulkProcessor getBulkProcessor() {
		// Builds a new processor on each call; it sends a bulk when 10000 actions queue up, 5 MB
		// accumulate or 5 seconds pass, whichever comes first, lets one bulk run while the next
		// fills, and retries rejected bulks up to 3 times with exponential backoff starting at 100
		// ms; the listener callbacks have empty bodies.
		return BulkProcessor
				.builder(client, // es client
						new BulkProcessor.Listener() {
							@Override
							public void beforeBulk(long executionId, BulkRequest request) {
								// 每次创建/更新/删除执行前的回掉
							}

							@Override
							public void afterBulk(long executionId, BulkRequest request, BulkResponse response) {
								// 执行完成后的回掉
							}

							@Override
							public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
								// 执行出错的回掉
							}
						}).setBulkActions(10000) // 批量进行操作的记录数量
				.setBulkSize(new ByteSizeValue(5, ByteSizeUnit.MB)) // 根据大小批量进行操作
				.setFlushInterval(TimeValue.timeValueSeconds(5)) // 根据时间批量进行操作
				.setConcurrentRequests(1) // Set the number of concurrent requests
				.setBackoffPolicy(BackoffPolicy.exponentialBackoff(TimeValue.timeValueMillis(100), 3)).build();
	}

	public DeleteRequestBuilder buildDeleteRequestBuilder() {
		return new DeleteRequestBuilder(client, DeleteAction.INSTANCE);
	}

	public UpdateRequestBuilder getUpdateRequestBuilder() {
		return new UpdateRequestBuilder(client, UpdateAction.INSTANCE);
	}

	public XContentBuilder getXContentBuilder() throws IOException {
		// A fresh JSON builder on each call, for building document sources.
		return XContentFactory.jsonBuilder();
	}

	// facades
	public static interface TransportClientFactory {
		/**
		 * A single abstract method, so a lambda fits, as in the default field.
		 */
		TransportClient getInstance(Settings settings);
	}

	/**
	 * Package-private lookups with lambda defaults; only the grid and admin factories have setters
	 * here.
	 */
	static interface GeoHashGridFactory {
		GeoHashGrid getGeoHashGrid(Aggregations aggregations, final String name);
	}

	static interface AdminClientFactory {
		AdminClient getAdminClient();
	}

	static interface AggFactory {
		Aggregation getAggregation(Aggregations aggregations, final String name);
	}

	static interface FilterFactory {
		Filter getFilter(Aggregations aggregations, final String name);
	}

}
