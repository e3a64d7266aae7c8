/*
 * Runs attribute, spatial and ID queries and edits against the layers of one GeoTools DataStore
 * and turns the results into the service's common feature types. Most query overloads only fill
 * defaults (start 0, count -1) and end in getFeature, which keeps only the layer name before any
 * '@', builds one AND-ed filter in buildQuery and pages through getQueryResult. Attribute filters
 * arrive as ECQL text split on ';', and comparison and logic filters are rebuilt by convertFilter
 * against the layer's attribute names. Edits use the same name rule and feature IDs of the form
 * "layer.id", mostly inside transactions. The filterFactory and dataStore fields are shared by
 * every method, and dispose releases the store.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.BoundsWithPrjCoordSys;
import com.torrerio.services.components.commontypes.CodeDomainInfo;
import com.torrerio.services.components.commontypes.CodeInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.JoinType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.RangeDomainInfo;
import com.torrerio.services.components.commontypes.RangeInfo;
import com.torrerio.services.components.commontypes.RangeType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.providers.resource.GeoToolsDataProviderResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Join;
import org.geotools.data.Query;
import org.geotools.data.Transaction;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.Hints;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureTypes;
import org.geotools.feature.GeometryAttributeImpl;
import org.geotools.filter.AndImpl;
import org.geotools.filter.AttributeExpressionImpl;
import org.geotools.filter.BinaryComparisonAbstract;
import org.geotools.filter.IsEqualsToImpl;
import org.geotools.filter.IsGreaterThanImpl;
import org.geotools.filter.IsGreaterThanOrEqualToImpl;
import org.geotools.filter.IsLessThenImpl;
import org.geotools.filter.IsLessThenOrEqualToImpl;
import org.geotools.filter.IsNotEqualToImpl;
import org.geotools.filter.LikeFilterImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.LogicFilterImpl;
import org.geotools.filter.MultiCompareFilterImpl;
import org.geotools.filter.NotImpl;
import org.geotools.filter.OrImpl;
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.filter.text.ecql.ECQL;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.Id;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.sort.SortBy;
import org.opengis.filter.sort.SortOrder;
import org.opengis.filter.spatial.BBOX;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 基于Geotools 的数据集查询工具类，通过对应的方法，对数据进行查询
 */
public final class GeoToolsQueryHelper {

    /**
     * Resolves localized messages from GeoToolsDataProviderResource; parseFilters uses it to build
     * the error text when a filter string cannot be parsed.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            GeoToolsDataProviderResource.class);
    protected static final LocLogger locLogger = LogUtil.getLocLogger(GeoToolsQueryHelper.class,
                                                                      resourceManager);
    /**
     * One FilterFactory2 is shared by every method that builds BBOX, spatial, logical, ID or sort
     * objects, so all parts of a query come from the same factory.
     */
    private FilterFactory2 filterFactory = CommonFactoryFinder.getFilterFactory2();
    /**
     * Every lookup, query and edit goes through this store; setDataStore can swap it, and calls
     * made after dispose reach a store that has already been released.
     */
    private DataStore dataStore;

    public GeoToolsQueryHelper(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * The null check lets a helper that was built without a store, or cleared with
     * setDataStore(null), still be disposed without error.
     */
    public void dispose() {
        if (dataStore != null) {
            dataStore.dispose();
        }
    }

    /**
     * 根据图层、范围和属性过滤返回数据集
     * 
     * @param datasetName
     * @param queryBounds
     * @param boundsPrjCoordSys
     * @param filter
     * @param fields
     * @param resultPrjCoordSys
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeatureByBounds(String datasetName, Rectangle2D queryBounds,
            PrjCoordSys boundsPrjCoordSys, String filter, String[] fields,
            PrjCoordSys resultPrjCoordSys) throws IOException, MismatchedDimensionException,
            FactoryException {
        // Start 0 and count -1 make the next overload derive endRecord -1; getQueryResult reads
        // both non-positive values as no limit, so every matching feature is returned.
        return getFeatureByBounds(datasetName, queryBounds, boundsPrjCoordSys, filter, fields,
                resultPrjCoordSys, 0, -1);
    }

    /**
     * 根据图层、范围和属性过滤返回数据集
     * 
     * @param datasetName
     * @param queryBounds
     * @param boundsPrjCoordSys
     * @param filter
     * @param fields
     * @param resultPrjCoordSys
     * @param startRecord
     * @param expectCount
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeatureByBounds(String datasetName, Rectangle2D queryBounds,
            PrjCoordSys boundsPrjCoordSys, String filter, String[] fields,
            PrjCoordSys resultPrjCoordSys, int startRecord, int expectCount) throws IOException,
            MismatchedDimensionException, FactoryException {
        // endRecord is derived as startRecord + expectCount, so start 20 with count 10 asks for
        // the window from 20 to 30.
        return getFeatureByBounds(datasetName, queryBounds, boundsPrjCoordSys, filter, fields,
                resultPrjCoordSys, startRecord, startRecord + expectCount, expectCount);
    }

    /**
     * 根据图层、范围和属性过滤返回数据集
     * 
     * @param datasetName
     * @param queryBounds
     * @param boundsPrjCoordSys
     * @param filter
     * @param fields
     * @param resultPrjCoordSys
     * @param startRecord
     * @param endRecord
     * @param expectCount
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeatureByBounds(String datasetName, Rectangle2D queryBounds,
            PrjCoordSys boundsPrjCoordSys, String filter, String[] fields,
            PrjCoordSys resultPrjCoordSys, int startRecord, int endRecord, int expectCount)
            throws IOException, MismatchedDimensionException, FactoryException {
        // The bounds are paired with their coordinate system so buildQuery can decide whether to
        // build a referenced envelope; no geometry or spatial mode is given, so only the BBOX and
        // the attribute filter restrict the result, and both attributes and geometry are returned.
        return getFeature(createQueryParameter(datasetName, filter, fields, null),
                new BoundsWithPrjCoordSys(queryBounds, boundsPrjCoordSys), null, null,
                QueryOption.ATTRIBUTEANDGEOMETRY, resultPrjCoordSys, startRecord, endRecord,
                expectCount);
    }

    /**
     * 根据图层和对象id查询图层对象
     * 
     * @param datasetName
     * @param ids
     * @param fields
     * @param targetPrjCoordSys
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeatureByIDs(String datasetName, int[] ids, String[] fields,
            PrjCoordSys targetPrjCoordSys) throws IOException, MismatchedDimensionException,
            FactoryException {
        // Uses the same defaults as the other overloads, start 0 and count -1, which means every
        // feature with a listed ID.
        return getFeatureByIDs(datasetName, ids, fields, targetPrjCoordSys, 0, -1);
    }

    /**
     * 根据图层和对象id查询图层对象
     * 
     * @param datasetName
     * @param ids
     * @param fields
     * @param targetPrjCoordSys
     * @param startRecord
     * @param expectCount
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeatureByIDs(String datasetName, int[] ids, String[] fields,
            PrjCoordSys targetPrjCoordSys, int startRecord, int expectCount) throws IOException,
            MismatchedDimensionException, FactoryException {
        return getFeatureByIDs(datasetName, ids, fields, targetPrjCoordSys, startRecord,
                startRecord + expectCount, expectCount);
    }

    public GetFeatureResult getFeatureByIDs(String datasetName, int[] ids, String[] fields,
            PrjCoordSys targetPrjCoordSys, int startRecord, int endRecord, int expectCount)
            throws IOException, MismatchedDimensionException, FactoryException {
        // The int ids go into the QueryParameter with no attribute filter; buildQuery later
        // prefixes each with the layer name, so id 7 on layer "roads" is matched as feature ID
        // "roads.7".
        return getFeature(createQueryParameter(datasetName, null, fields, ids), null, null, null,
                QueryOption.ATTRIBUTEANDGEOMETRY, targetPrjCoordSys, startRecord, endRecord,
                expectCount);
    }

    /**
     * 根据图层、几何对象和搜索半径查询对象集合
     * 
     * @param datasetName
     * @param geometry
     * @param distance
     * @param filter
     * @param fields
     * @param targetPrjCoordSys
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeatureByDistance(String datasetName, Geometry geometry,
            double distance, String filter, String[] fields, PrjCoordSys targetPrjCoordSys)
            throws IOException, MismatchedDimensionException, FactoryException {
        // The spatial relation defaults to INTERSECT, so any feature that meets the buffered area
        // matches.
        return getFeatureByDistance(datasetName, geometry, distance, filter, fields,
                targetPrjCoordSys, SpatialQueryMode.INTERSECT);
    }

    /**
     * 根据图层、几何对象和搜索半径查询对象集合
     * 
     * @param datasetName
     * @param geometry
     * @param distance
     * @param filter
     * @param fields
     * @param targetPrjCoordSys
     * @param spatialQueryMode
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeatureByDistance(String datasetName, Geometry geometry,
            double distance, String filter, String[] fields, PrjCoordSys targetPrjCoordSys,
            SpatialQueryMode spatialQueryMode) throws IOException, MismatchedDimensionException,
            FactoryException {
        return getFeatureByDistance(datasetName, geometry, distance, filter, fields,
                targetPrjCoordSys, spatialQueryMode, 0, -1);
    }

    /**
     * 根据图层、几何对象和搜索半径查询对象集合
     * 
     * @param datasetName
     * @param geometry
     * @param distance
     * @param filter
     * @param fields
     * @param targetPrjCoordSys
     * @param spatialQueryMode
     * @param startRecord
     * @param expectCount
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeatureByDistance(String datasetName, Geometry geometry,
            double distance, String filter, String[] fields, PrjCoordSys targetPrjCoordSys,
            SpatialQueryMode spatialQueryMode, int startRecord, int expectCount) throws IOException,
            MismatchedDimensionException, FactoryException {
        return getFeatureByDistance(datasetName, geometry, distance, filter, fields,
                targetPrjCoordSys, spatialQueryMode, startRecord, startRecord + expectCount,
                expectCount);
    }

    public GetFeatureResult getFeatureByDistance(String datasetName, Geometry geometry,
            double distance, String filter, String[] fields, PrjCoordSys targetPrjCoordSys,
            SpatialQueryMode spatialQueryMode, int startRecord, int endRecord, int expectCount)
            throws IOException, MismatchedDimensionException, FactoryException {
        // The search radius becomes an area: the geometry is converted to JTS, buffered by
        // distance in its own coordinate units and converted back, so a point with distance 100
        // becomes a polygon close to a circle of radius 100.
        org.locationtech.jts.geom.Geometry jtsGeometryQuery = GeoPackageGeometryConversion.getJtsGeometry(geometry);
        jtsGeometryQuery = jtsGeometryQuery.buffer(distance);
        geometry = GeoPackageGeometryConversion.getGeometry(jtsGeometryQuery);
        // From here on the query runs exactly like getFeatureByGeometry, with the buffer as the
        // test geometry and the given spatial mode.
        return getFeature(createQueryParameter(datasetName, filter, fields, null), null, geometry,
                spatialQueryMode, QueryOption.ATTRIBUTEANDGEOMETRY, targetPrjCoordSys,
                startRecord, endRecord, expectCount);
    }

    /**
     * 根据几何对象返回对应的数据集
     * 
     * @param datasetName
     * @param geometry
     * @param spatialQueryMode
     * @param filter
     * @param fields
     * @param resultPrjCoordSys
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeatureByGeometry(String datasetName, Geometry geometry,
            SpatialQueryMode spatialQueryMode, String filter, String[] fields,
            PrjCoordSys resultPrjCoordSys) throws IOException, MismatchedDimensionException,
            FactoryException {
        // Defaults to start 0 and count -1, the unlimited window.
        return getFeatureByGeometry(datasetName, geometry, spatialQueryMode, filter, fields,
                resultPrjCoordSys, 0, -1);

    }

    /**
     * 根据几何对象返回对应的数据集
     * 
     * @param datasetName
     * @param geometry
     * @param spatialQueryMode
     * @param filter
     * @param fields
     * @param resultPrjCoordSys
     * @param startRecord
     * @param expectCount
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeatureByGeometry(String datasetName, Geometry geometry,
            SpatialQueryMode spatialQueryMode, String filter, String[] fields,
            PrjCoordSys resultPrjCoordSys, int startRecord, int expectCount) throws IOException,
            MismatchedDimensionException, FactoryException {
        return getFeatureByGeometry(datasetName, geometry, spatialQueryMode, filter, fields,
                resultPrjCoordSys, startRecord, startRecord + expectCount, expectCount);
    }

    public GetFeatureResult getFeatureByGeometry(String datasetName, Geometry geometry,
            SpatialQueryMode spatialQueryMode, String filter, String[] fields,
            PrjCoordSys resultPrjCoordSys, int startRecord, int endRecord, int expectCount)
            throws IOException, MismatchedDimensionException, FactoryException {
        // buildQuery adds a spatial filter only when both geometry and mode are non-null, so a
        // null mode leaves only the attribute filter in force.
        return getFeature(createQueryParameter(datasetName, filter, fields, null), null, geometry,
                spatialQueryMode, QueryOption.ATTRIBUTEANDGEOMETRY, resultPrjCoordSys, startRecord,
                endRecord, expectCount);

    }

    /**
     * 根据QueryParameter(图层名、属性过滤、返回字段、查询ID)查询feature
     * 
     * @param queryParameter
     * @param maxFeatures
     * @param targetPrj
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeature(QueryParameter queryParameter, int maxFeatures,
            PrjCoordSys targetPrj) throws IOException, MismatchedDimensionException,
            FactoryException {
        // maxFeatures becomes expectCount with start 0, so the derived window runs from 0 to
        // maxFeatures.
        return getFeature(queryParameter, targetPrj, 0, maxFeatures);
    }

    /**
     * 根据QueryParameter(图层名、属性过滤、返回字段、查询ID)查询feature
     * 
     * @param queryParameter
     * @param targetPrj
     * @param startRecord
     * @param expectCount
     * @return
     * @throws IOException
     * @throws MismatchedDimensionException
     * @throws FactoryException
     */
    public GetFeatureResult getFeature(QueryParameter queryParameter, PrjCoordSys targetPrj,
            int startRecord, int expectCount) throws IOException, MismatchedDimensionException,
            FactoryException {
        // No bounds, geometry or mode are passed, so only the attribute filter and the ids in the
        // QueryParameter restrict the result.
        return getFeature(queryParameter, null, null, null, QueryOption.ATTRIBUTEANDGEOMETRY,
                targetPrj, startRecord, startRecord + expectCount, expectCount);
    }

    /**
     * 根据QueryParameter(图层名、属性过滤、返回字段、查询ID)查询feature
     * 
     * @param queryParameter
     * @param targetPrj
     * @param startRecord
     * @param endRecord
     * @param expectCount
     * @return
     * @throws IOException
     * @throws MismatchedDimensionException
     * @throws FactoryException
     */
    public GetFeatureResult getFeature(QueryParameter queryParameter, PrjCoordSys targetPrj,
            int startRecord, int endRecord, int expectCount) throws IOException,
            MismatchedDimensionException, FactoryException {
        // Lets the caller give endRecord directly instead of deriving it from start plus count.
        return getFeature(queryParameter, null, null, null, QueryOption.ATTRIBUTEANDGEOMETRY,
                targetPrj, startRecord, endRecord, expectCount);
    }

    /**
     * 构建查询后交给处理器处理
     * 
     * @param handler
     *            处理器
     * @param bounds
     *            空间查询范围及其坐标系
     * @param queryParameter
     *            查询参数
     * @param queryOption
     *            要素内容（属性/几何对象）
     * @param startRecord
     *            索引开始位置
     * @param expectCount
     *            返回最大记录数
     * @param targetPrj
     *            返回数据坐标系
     * @param <T>
     *            返回对象类型
     * @return
     * @throws IOException
     * @throws MismatchedDimensionException
     * @throws FactoryException
     */
    public <T> T handlerQueryResult(GeoToolsQueryHandler<T> handler, BoundsWithPrjCoordSys bounds,
            QueryParameter queryParameter, QueryOption queryOption, int startRecord,
            int expectCount, PrjCoordSys targetPrj) throws IOException,
            MismatchedDimensionException, FactoryException {
        // The layer name is used exactly as given, without the '@' stripping that getFeature
        // applies, and buildQuery gets no geometry or spatial mode.
        String layerName = queryParameter.name;
        // The source returned for the name must be a SimpleFeatureStore; for any other source type
        // the cast throws ClassCastException.
        SimpleFeatureStore simpleFeatureStore = (SimpleFeatureStore) dataStore.getFeatureSource(layerName);
        Query query = buildQuery(simpleFeatureStore, layerName, queryParameter, bounds, null, null,
                queryOption);
        // Paging is written into the query itself, and only for positive values; zero or negative
        // start and count leave the query unpaged, unlike getQueryResult, which counts first and
        // then pages.
        if (startRecord > 0) {
            query.setStartIndex(startRecord);
        }
        if (expectCount > 0) {
            query.setMaxFeatures(expectCount);
        }
        // The handler gets the store, the finished query and the target projection, and decides
        // alone how the features are read and converted.
        return handler.handle(simpleFeatureStore, query, targetPrj);
    }

    /**
     * 进行数据查询,返回数据查询服务相关的对象
     * 
     * @param queryParameter
     * @param bounds
     * @param geometry
     * @param spatialQueryMode
     * @param queryOption
     * @param targetPrj
     * @param startRecord
     * @param expectCount
     * @return
     * @throws IOException
     * @throws FactoryException
     * @throws MismatchedDimensionException
     */
    public GetFeatureResult getFeature(QueryParameter queryParameter, BoundsWithPrjCoordSys bounds,
            Geometry geometry, SpatialQueryMode spatialQueryMode, QueryOption queryOption,
            PrjCoordSys targetPrj, int startRecord, int expectCount) throws IOException,
            MismatchedDimensionException, FactoryException {
        // endRecord is derived as start plus count, so start 0 with count 50 gives the window 0 to
        // 50.
        return getFeature(queryParameter, bounds, geometry, spatialQueryMode, queryOption,
                targetPrj, startRecord, startRecord + expectCount, expectCount);
    }

    public GetFeatureResult getFeature(QueryParameter queryParameter, BoundsWithPrjCoordSys bounds,
            Geometry geometry, SpatialQueryMode spatialQueryMode, QueryOption queryOption,
            PrjCoordSys targetPrj, int startRecord, int endRecord, int expectCount)
            throws IOException, MismatchedDimensionException, FactoryException {
        String name = queryParameter.name;
        // Only the text before the first '@' names the layer, so "roads@x" reads type "roads"; a
        // name without '@' is used unchanged.
        if (name.indexOf('@') != -1) {
            name = name.split("@")[0];
        }
        // The stripped name is used both to fetch the store and, inside buildQuery, as the prefix
        // of the ID filter.
        SimpleFeatureStore simpleFeatureSource = (SimpleFeatureStore) dataStore.getFeatureSource(name);
        Query query = buildQuery(simpleFeatureSource, name, queryParameter, bounds, geometry,
                spatialQueryMode, queryOption);
        return getQueryResult(simpleFeatureSource, query, targetPrj, startRecord, endRecord,
                expectCount);
    }

    /**
     * Collects each condition in one list and ANDs them, so a feature must pass the BBOX, the
     * spatial relation, every attribute filter and the ID filter that are present; the property
     * list comes from resolveFields and the sort and join lists from the QueryParameter.
     */
    private Query buildQuery(SimpleFeatureStore simpleFeatureSource, String layerName,
            QueryParameter queryParameter, BoundsWithPrjCoordSys bounds, Geometry geometry,
            SpatialQueryMode spatialQueryMode, QueryOption queryOption)
            throws MismatchedDimensionException, FactoryException {
        Query query;
        List<Filter> filters = new ArrayList<>();
        if (bounds != null) {
            ReferencedEnvelope e;
            // A known coordinate system that is not user-defined lets
            // GeoToolsCommontypesConversion build a referenced envelope; a missing or user-defined
            // system gives a plain envelope with no reference system, so its coordinates are used
            // as they are.
            if (bounds.prjCoordSys != null && !bounds.prjCoordSys.type
                .equals(PrjCoordSysType.PCS_USER_DEFINED)) {
                e = GeoToolsCommontypesConversion.getReferencedEnvelope(bounds, bounds.prjCoordSys);
            } else {
                // ReferencedEnvelope takes x1, x2, y1, y2 in that order, which is why left and
                // right come before bottom and top.
                e = new ReferencedEnvelope(bounds.getLeft(), bounds.getRight(), bounds.getBottom(),
                        bounds.getTop(), null);
            }
            // The BBOX always tests the schema's default geometry attribute; on a layer without
            // one there is no geometry descriptor, and getGeometryFieldName throws a
            // NullPointerException.
            PropertyName prop = filterFactory.property(getGeometryFieldName(simpleFeatureSource));
            BBOX bbox = filterFactory.bbox(prop, e);
            filters.add(bbox);
        }
        // Both geometry and mode are required; if either one is missing, no spatial condition is
        // added.
        if (geometry != null && spatialQueryMode != null) {
            String name = getGeometryFieldName(simpleFeatureSource);
            Filter spatialFilter = buildSpatialFilter(name, geometry, spatialQueryMode);
            filters.add(spatialFilter);
        }
        // Each ';'-separated ECQL item becomes its own filter; a blank attribute filter adds
        // nothing.
        List<Filter> atrFilters = parseFilters(queryParameter.attributeFilter, simpleFeatureSource);
        filters.addAll(atrFilters);
        List<SortBy> listSort = buildSortBys(queryParameter.orderBy);
        List<Join> listJoin = buildJoins(queryParameter.joinItems);

        // 按要素ID过滤
        Filter idFilter = buildIdFilter(layerName, queryParameter.ids);
        // buildIdFilter returns null for a null or empty ids array, so the ID condition is added
        // only when IDs were given.
        if (idFilter != null) {
            filters.add(idFilter);
        }
        And a = filterFactory.and(filters);
        // Which properties are read depends on queryOption and fields, as worked through in
        // resolveFields.
        query = new Query(layerName, a, resolveFields(queryParameter.fields, simpleFeatureSource,
                queryOption));
        // An empty sort list becomes an empty SortBy array.
        query.setSortBy(listSort.toArray(new SortBy[listSort.size()]));
        // Joins are appended to the list the Query already holds rather than replacing it.
        query.getJoins().addAll(listJoin);
        return query;
    }

    /**
     * 获取当前图层字段元信息集合
     * 
     * @param datasetName
     * @return
     * @throws IOException
     */
    public List<FieldInfo> getFieldInfos(String datasetName) throws IOException {
        return getFieldInfos(datasetName, null);
    }

    /**
     * 获取当前图层字段元信息集合
     * 
     * @param datasetName
     * @param attributeFields
     * @return
     * @throws IOException
     */
    public List<FieldInfo> getFieldInfos(String datasetName, String[] attributeFields)
            throws IOException {
        // Builds one FieldInfo per schema attribute, in schema order, and can be limited to the
        // names in attributeFields.
        List<FieldInfo> fieldInfos = new ArrayList<>();
        SimpleFeatureType type = dataStore.getFeatureSource(datasetName).getSchema();
        List<AttributeDescriptor> attributeDescriptors = type.getAttributeDescriptors();
        for (AttributeDescriptor descriptor : attributeDescriptors) {
            // A null or empty attributeFields keeps every attribute; otherwise unlisted names are
            // skipped, and the order still follows the schema, not attributeFields.
            if (ArrayUtils.isNotEmpty(attributeFields) && !ArrayUtils.contains(attributeFields, descriptor.getLocalName())) {
                continue;
            }
            FieldInfo info = new FieldInfo();
            info.caption = descriptor.getLocalName();
            info.defaultValue = JsonConverter.toJson(descriptor.getDefaultValue());

            // An attribute is required when the schema demands at least one occurrence: minOccurs
            // 1 gives true and minOccurs 0 gives false.
            info.isRequired = descriptor.getMinOccurs() > 0;
            info.isSystemField = false;
            // The nillable flag of the descriptor is reported as isZeroLengthAllowed.
            info.isZeroLengthAllowed = descriptor.isNillable();
            info.name = descriptor.getLocalName();
            info.type = GeoToolsCommontypesConversion.getFieldType(descriptor.getType().getBinding());
            // The binding class is mapped to a FieldType; an attribute whose class has no mapping
            // is left out of the list entirely.
            if (info.type == null) {
                continue;
            }
            if (info.type.equals(FieldType.TEXT)) {
                // Text fields report their declared length; a length of zero or less, as when no
                // length restriction is set, falls back to 255.
                info.maxLength = FeatureTypes.getFieldLength(descriptor) <= 0 ? 255 : FeatureTypes
                    .getFieldLength(descriptor);
            }
            fieldInfos.add(info);
        }
        return fieldInfos;
    }

    /**
     * 获取当前图层字段约束列表
     * 
     * @param datasetName
     * @return
     * @throws IOException
     */
    public List<DomainInfo> getDomainInfos(String datasetName) throws IOException {
        List<DomainInfo> domainInfos = new ArrayList<>();
        // Reuses getFieldInfos for every attribute, so attributes whose binding has no FieldType
        // are already gone.
        List<FieldInfo> fieldInfos = getFieldInfos(datasetName, null);
        GeometryDescriptor geometryDescriptor = dataStore.getFeatureSource(datasetName)
            .getSchema().getGeometryDescriptor();
        for (FieldInfo fieldInfo : fieldInfos) {
            // The geometry attribute is matched by name and skipped, since only value fields get a
            // domain.
            if (geometryDescriptor != null && geometryDescriptor.getLocalName()
                .equals(fieldInfo.name)) {
                continue;
            }
            DomainInfo info = buildDomainInfo(fieldInfo);
            // buildDomainInfo returns null for types other than boolean, numeric and char, and
            // those fields add no entry.
            if (info != null) {
                domainInfos.add(info);
            }
        }
        return domainInfos;
    }

    /**
     * Adds the collection through the given store under Transaction.AUTO_COMMIT and returns the
     * feature IDs that the store's addFeatures reports for them.
     */
    public List<FeatureId> addFeatures(SimpleFeatureStore featureStore,
            SimpleFeatureCollection collection) throws IOException {
        List<FeatureId> featureIdList;
        Transaction transaction = Transaction.AUTO_COMMIT;
        featureStore.setTransaction(transaction);
        try {
            featureIdList = featureStore.addFeatures(collection);
            transaction.commit();
        } catch (Throwable e) {
            transaction.rollback();
            throw e;
        } finally {
            transaction.close();
        }
        return featureIdList;
    }

    public List<FeatureId> addFeatures(String datasetName, List<SimpleFeature> features)
            throws IOException {
        // Same rule as getFeature: only the text before the first '@' names the layer.
        if (datasetName.indexOf('@') != -1) {
            datasetName = datasetName.split("@")[0];
        }
        SimpleFeatureStore simpleFeatureSource = (SimpleFeatureStore) dataStore.getFeatureSource(datasetName);
        // AUTO_COMMIT is set here, and the two-argument overload sets it again before adding.
        simpleFeatureSource.setTransaction(Transaction.AUTO_COMMIT);
        // The list is wrapped in a DefaultFeatureCollection because the store's addFeatures takes
        // a collection, not a list.
        DefaultFeatureCollection collection = new DefaultFeatureCollection();
        collection.addAll(features);
        return addFeatures(simpleFeatureSource, collection);
    }

    /**
     * Each int id becomes "name.id", so 12 on "roads" gives "roads.12"; ids must not be null, and
     * an empty array yields no IDs, which the String[] overload reads as removing every feature.
     */
    public void removeFeatures(String datasetName, int[] ids) throws Exception {
        if (datasetName.indexOf('@') != -1) {
            datasetName = datasetName.split("@")[0];
        }
        String[] strIds = buildFeatureIds(datasetName, ids);
        removeFeatures(datasetName, strIds);
    }

    /**
     * Only the attribute filter of parameters selects what is deleted; the parsed filters are
     * ANDed and removed in one "remove" transaction, which is rolled back and rethrown if removal
     * or commit throws.
     */
    public void removeFeatures(QueryParameter parameters) throws IOException, CQLException {
        String datasetName = parameters.name;
        if (datasetName.indexOf('@') != -1) {
            datasetName = datasetName.split("@")[0];
        }
        SimpleFeatureStore simplefeatureStore = (SimpleFeatureStore) dataStore.getFeatureSource(datasetName);
        Transaction transaction = new DefaultTransaction("remove");
        simplefeatureStore.setTransaction(transaction);
        List<Filter> filters = new ArrayList<>();
        List<Filter> atrFilters = parseFilters(parameters.attributeFilter, simplefeatureStore);
        filters.addAll(atrFilters);
        And a = filterFactory.and(filters);
        try {
            simplefeatureStore.removeFeatures(a);
            transaction.commit();
        } catch (Exception e) {
            transaction.rollback();
            throw e;
        }
    }

    /**
     * Applies each feature's attribute changes inside one "modify" transaction and commits once
     * after the loop, so all updates are committed together or, on an IOException, all are rolled
     * back.
     */
    public void updateFeatures(String datasetName, List<Feature> iserverFeatures)
            throws IOException {
        if (datasetName.indexOf('@') != -1) {
            datasetName = datasetName.split("@")[0];
        }
        SimpleFeatureStore featureStore = (SimpleFeatureStore) dataStore.getFeatureSource(datasetName);
        Transaction transaction = new DefaultTransaction("modify");
        featureStore.setTransaction(transaction);
        try {
            for (Feature iserverFeature : iserverFeatures) {
                // The target feature is found by its full ID: stringID when present, otherwise the
                // numeric ID, prefixed with the stripped dataset name.
                String idText = buildFeatureId(datasetName, iserverFeature);
                Set<FeatureId> ids = Collections.singleton(filterFactory.featureId(idText));
                Id id = filterFactory.id(ids);
                // Only the listed fieldNames change, paired by index with fieldValues; the
                // feature's geometry is not passed here.
                featureStore.modifyFeatures(iserverFeature.fieldNames, iserverFeature.fieldValues, id);
            }
            transaction.commit();
        } catch (IOException e) {
            transaction.rollback();
            throw e;
        } finally {
            transaction.close();
        }
    }

    /**
     * HBase中更新数据，以追加方式写入（无Transaction事务），并使用要素自带的ID
     * 
     * @param datasetName
     * @param iserverFeatures
     * @throws IOException
     */
    public void updateFeaturesForHBase(String datasetName, List<Feature> iserverFeatures)
            throws IOException {
        // The layer name is used as given here, without '@' stripping.
        SimpleFeatureType sfType = dataStore.getFeatureSource(datasetName).getSchema();
        // An append writer under AUTO_COMMIT: each next() hands out a new blank feature, and
        // try-with-resources closes the writer even when a write fails.
        try (FeatureWriter<SimpleFeatureType, SimpleFeature> featureWriter = dataStore
            .getFeatureWriterAppend(sfType.getTypeName(), Transaction.AUTO_COMMIT)) {
            for (Feature iserverFeature : iserverFeatures) {
                SimpleFeature feature1 = featureWriter.next();
                String[] names = iserverFeature.fieldNames;
                String[] values = iserverFeature.fieldValues;
                // The names drive the loop, so fieldValues must be at least as long as fieldNames
                // or the index goes out of bounds.
                for (int i = 0; i < names.length; i++) {
                    feature1.setAttribute(names[i], values[i]);
                }
                org.locationtech.jts.geom.Geometry jtsGeo = GeoPackageGeometryConversion
                    .getJtsGeometry(iserverFeature.geometry);
                // When the geometry converts to null, no default geometry is set on the new
                // feature.
                if (jtsGeo != null) {
                    GeometryAttribute defaultGeometry = new GeometryAttributeImpl(jtsGeo, sfType
                        .getGeometryDescriptor(), null);
                    feature1.setDefaultGeometryProperty(defaultGeometry);
                }
                // The new feature's ID is overwritten with stringID, and the USE_PROVIDED_FID hint
                // asks the store to keep that ID on write instead of making its own; the cast
                // needs the identifier to be a FeatureIdImpl.
                FeatureId featureId = feature1.getIdentifier();
                ((FeatureIdImpl) featureId).setID(iserverFeature.stringID);
                feature1.getUserData().put(Hints.USE_PROVIDED_FID, Boolean.TRUE);
                featureWriter.write();
            }
        }
    }

    /**
     * The empty array flows through removeFeatures(String, int[]) to an empty String[] and then to
     * Filter.INCLUDE, so every feature of the layer is deleted.
     */
    public void clearFeatures(String datasetName) throws Exception {
        removeFeatures(datasetName, new int[0]);
    }

    /**
     * Dataset "roads" with stringID "abc" gives "roads.abc"; with an empty stringID and ID 7 it
     * gives "roads.7"; a blank dataset name leaves the bare ID.
     */
    private String buildFeatureId(String datasetName, Feature iserverFeature) {
        String featureId;
        if (StringUtils.isEmpty(iserverFeature.stringID)) {
            featureId = String.valueOf(iserverFeature.getID());
        } else {
            featureId = iserverFeature.stringID;
        }
        if (StringUtils.isNotBlank(datasetName)) {
            featureId = datasetName + "." + featureId;
        }
        return featureId;
    }

    /**
     * Mode names describe how the query geometry relates to the stored one, so the operands are
     * reversed for containment: CONTAIN asks that the stored geometry lie within the query
     * geometry, and WITHIN asks that the stored geometry contain it. Any other mode gives null.
     */
    private Filter buildSpatialFilter(String fieldName, Geometry geometry,
            SpatialQueryMode spatialQueryMode) {
        Filter spatialFilter = null;
        switch (spatialQueryMode) {
        case CONTAIN:
            // In every case the common geometry is converted to JTS and wrapped as a literal,
            // while the stored geometry is read through the property name.
            spatialFilter = filterFactory.within(filterFactory.property(fieldName), filterFactory
                .literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)));
            break;
        case DISJOINT:
            spatialFilter = filterFactory.disjoint(filterFactory.property(fieldName), filterFactory
                .literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)));
            break;
        case INTERSECT:
            spatialFilter = filterFactory.intersects(filterFactory.property(fieldName),
                    filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)));
            break;
        case CROSS:
            spatialFilter = filterFactory.crosses(filterFactory.property(fieldName), filterFactory
                .literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)));
            break;
        // Contains and within both hold only when the two geometries are topologically equal,
        // which is what IDENTITY tests.
        case IDENTITY:
            Filter f1 = filterFactory.contains(filterFactory.property(fieldName), filterFactory
                .literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)));
            Filter f2 = filterFactory.within(filterFactory.property(fieldName), filterFactory
                .literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)));
            spatialFilter = filterFactory.and(f1, f2);
            break;
        case OVERLAP:
            spatialFilter = filterFactory.overlaps(filterFactory.property(fieldName), filterFactory
                .literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)));
            break;
        case TOUCH:
            spatialFilter = filterFactory.touches(filterFactory.property(fieldName), filterFactory
                .literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)));
            break;
        case WITHIN:
            spatialFilter = filterFactory.contains(filterFactory.property(fieldName), filterFactory
                .literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)));
            break;
        default:
            spatialFilter = null;
            break;
        }
        return spatialFilter;
    }

    /**
     * Each comma-separated item is used verbatim, without trimming, as a property name and always
     * sorts ascending; "NAME,POP" gives two ascending sorts with NAME first.
     */
    private List<SortBy> buildSortBys(String orderBy) {
        List<SortBy> listSortBy = new ArrayList<>();
        // 为空返回空集合
        if (StringUtils.isBlank(orderBy)) {
            return listSortBy;
        }
        String[] orderByItems = orderBy.split(",");
        for (String orderByItem : orderByItems) {
            listSortBy.add(filterFactory.sort(orderByItem, SortOrder.ASCENDING));
        }
        return listSortBy;
    }

    /**
     * Each JoinItem becomes a GeoTools Join on its foreign table using only the first filter
     * parsed from joinFilter, so that string must parse to at least one filter; INNERJOIN maps to
     * INNER and every other join type to OUTER.
     */
    private List<Join> buildJoins(JoinItem[] joinItems) {
        List<Join> listJoins = new ArrayList<>();
        if (ArrayUtils.isEmpty(joinItems)) {
            return listJoins;
        }
        for (JoinItem item : joinItems) {
            Join join = new Join(item.foreignTableName, parseFilterNoStore(item.joinFilter).get(0));
            join.setType(item.joinType.equals(JoinType.INNERJOIN) ? Join.Type.INNER : Join.Type.OUTER);
            listJoins.add(join);
        }
        return listJoins;
    }

    /**
     * With no store there are no attribute names, so copyComparison turns the left operand of each
     * comparison into a literal.
     */
    private List<Filter> parseFilterNoStore(String filterString) {
        return parseFilters(filterString, (SimpleFeatureStore) null);
    }

    /**
     * 获取属性过滤串对应的过滤器对象
     * 
     * @param filterString
     * @param simpleFeatureStore
     * @return
     */
    private List<Filter> parseFilters(String filterString, SimpleFeatureStore simpleFeatureStore) {
        // Blank input gives an empty list, which callers add to their AND as no condition.
        if (StringUtils.isBlank(filterString)) {
            return new ArrayList<>();
        }
        List<Filter> filters = new ArrayList<>();
        try {
            // The text is split on every ';', so a single item cannot hold a ';' of its own, not
            // even inside quotes.
            String[] filterItems = filterString.split(";");
            for (String filterItem : filterItems) {
                Filter filter = ECQL.toFilter(filterItem);
                // 对特殊的过滤字符进行处理
                if (filter instanceof LogicFilterImpl || filter instanceof LikeFilterImpl
                        || filter instanceof MultiCompareFilterImpl) {
                    // Logic, LIKE and comparison filters are rebuilt by convertFilter against the
                    // store's attribute names; other filter kinds are kept as parsed.
                    filter = convertFilter(filter, simpleFeatureStore);
                }
                filters.add(filter);
            }
        } catch (CQLException e) {
            // Any unparsable item fails the whole string with HTTP 404 (CLIENT_ERROR_NOT_FOUND),
            // and the message carries the full filter string, not just the failing item.
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(
                    GeoToolsDataProviderResource.QUERY_CONDITION_ERROR.name(), filterString));
        }
        return filters;
    }

    /**
     * Rebuilds each child of a logical filter in order through convertFilter, so nested And, Or
     * and Not trees are converted level by level.
     */
    private List<Filter> convertChildFilters(Filter parentFilter,
            SimpleFeatureStore simpleFeatureStore) throws CQLException {
        List<Filter> filters = new ArrayList<>();
        Iterator<Filter> iterator = ((LogicFilterImpl) parentFilter).getFilterIterator();
        while (iterator.hasNext()) {
            Filter childFilter = iterator.next();
            childFilter = convertFilter(childFilter, simpleFeatureStore);
            filters.add(childFilter);
        }
        return filters;
    }

    // 对过滤器表达式进行复制
    private void copyComparison(BinaryComparisonAbstract oldFilter,
            BinaryComparisonAbstract newFilter, SimpleFeatureStore simpleFeatureStore) {
        // Attribute names come from the layer schema; with a null store the list is empty.
        String[] attributes = getAttributeNames(simpleFeatureStore);
        List<String> attrs = Arrays.asList(attributes);
        Expression exp1 = null;
        Expression exp2 = null;
        // The left operand keeps a property reference only when its text matches a layer attribute
        // name exactly, otherwise it becomes a literal of that text; the right operand always
        // becomes a literal, so "POP > 1000" on a layer with POP compares property POP with
        // literal "1000".
        if (attrs.contains(oldFilter.getExpression1().toString())) {
            exp1 = new AttributeExpressionImpl(oldFilter.getExpression1().toString());
        } else {
            exp1 = new LiteralExpressionImpl(oldFilter.getExpression1().toString());
        }
        exp2 = new LiteralExpressionImpl(oldFilter.getExpression2().toString());
        newFilter.setExpression1(exp1);
        newFilter.setExpression2(exp2);
    }

    // 对过滤器属性进行转换
    private Filter convertFilter(Filter filter, SimpleFeatureStore simpleFeatureStore)
            throws CQLException {
        Filter resultFilter = null;
        if (filter instanceof NotImpl) {
            // The template text only fixes the filter type; setChildren then replaces its whole
            // content.
            resultFilter = ECQL.toFilter("temp not like 'test'");
            NotImpl notFilter = (NotImpl) resultFilter;
            notFilter.setChildren(convertChildFilters(filter, simpleFeatureStore));
            resultFilter = notFilter;
        } else if (filter instanceof OrImpl) {
            resultFilter = ECQL.toFilter("temp > test  or temp = test");
            OrImpl orFilter = (OrImpl) resultFilter;
            orFilter.setChildren(convertChildFilters(filter, simpleFeatureStore));
            resultFilter = orFilter;
        }
        // This is a separate if, not an else-if; a Not or Or input matches none of its branches,
        // so the result built above is kept.
        if (filter instanceof AndImpl) {
            resultFilter = ECQL.toFilter("temp > test  and temp = test");
            AndImpl andFilter = (AndImpl) resultFilter;
            andFilter.setChildren(convertChildFilters(filter, simpleFeatureStore));
            resultFilter = andFilter;
        } else if (filter instanceof IsGreaterThanImpl) {
            resultFilter = ECQL.toFilter("temp > test");
            copyComparison((IsGreaterThanImpl) filter, (IsGreaterThanImpl) resultFilter,
                    simpleFeatureStore);
        } else if (filter instanceof IsLessThenImpl) {
            resultFilter = ECQL.toFilter("temp < test");
            copyComparison((IsLessThenImpl) filter, (IsLessThenImpl) resultFilter,
                    simpleFeatureStore);
        } else if (filter instanceof LikeFilterImpl) {
            // For LIKE, the template's pattern is replaced with the original pattern and its
            // property name with the text of the original expression.
            resultFilter = ECQL.toFilter("temp like 'test'");
            ((LikeFilterImpl) resultFilter).setLiteral(((LikeFilterImpl) filter).getLiteral());
            ((AttributeExpressionImpl) ((LikeFilterImpl) resultFilter).getExpression())
                .setPropertyName(((LikeFilterImpl) filter).getExpression().toString());
        } else if (filter instanceof IsEqualsToImpl) {
            resultFilter = ECQL.toFilter("temp = test");
            copyComparison((IsEqualsToImpl) filter, (IsEqualsToImpl) resultFilter,
                    simpleFeatureStore);
        } else if (filter instanceof IsNotEqualToImpl) {
            resultFilter = ECQL.toFilter("temp <> test");
            copyComparison((IsNotEqualToImpl) filter, (IsNotEqualToImpl) resultFilter,
                    simpleFeatureStore);
        } else if (filter instanceof IsLessThenOrEqualToImpl) {
            resultFilter = ECQL.toFilter("temp <= test");
            copyComparison((IsLessThenOrEqualToImpl) filter, (IsLessThenOrEqualToImpl) resultFilter,
                    simpleFeatureStore);
        } else if (filter instanceof IsGreaterThanOrEqualToImpl) {
            resultFilter = ECQL.toFilter("temp >= test");
            copyComparison((IsGreaterThanOrEqualToImpl) filter,
                    (IsGreaterThanOrEqualToImpl) resultFilter, simpleFeatureStore);
        }
        return resultFilter;
    }

    /**
     * Names come back in schema order, the geometry attribute included; a null store gives an
     * empty array.
     */
    private String[] getAttributeNames(SimpleFeatureStore simpleFeatureSource) {
        if (simpleFeatureSource == null) {
            return new String[] {};
        }
        String[] attributes = new String[simpleFeatureSource.getSchema().getAttributeCount()];
        List<AttributeDescriptor> attrDescriptors = simpleFeatureSource.getSchema()
            .getAttributeDescriptors();
        for (int i = 0; i < simpleFeatureSource.getSchema().getAttributeCount(); i++) {
            attributes[i] = attrDescriptors.get(i).getLocalName();
        }
        return attributes;
    }

    /**
     * With fields {"NAME"} and geometry attribute "geom": ATTRIBUTE gives {"NAME"}, GEOMETRY gives
     * {"geom"} and ATTRIBUTEANDGEOMETRY gives {"NAME","geom"}; with fields null they give all
     * non-geometry names, {"geom"} and all names.
     */
    private String[] resolveFields(String[] fields, SimpleFeatureStore simpleFeatureSource,
            QueryOption queryOption) {
        // A null option returns every attribute and ignores fields.
        if (queryOption == null) {
            return getAttributeNames(simpleFeatureSource);
        }
        if (queryOption.equals(QueryOption.GEOMETRY)) {
            return new String[] { getGeometryFieldName(simpleFeatureSource) };
        }
        if (queryOption.equals(QueryOption.ATTRIBUTE)) {
            if (fields == null) {
                return ArrayUtils.removeElements(
                        getAttributeNames(simpleFeatureSource),
                        new String[] { getGeometryFieldName(simpleFeatureSource) });
            }
            // Under ATTRIBUTE the geometry name is removed even when the caller asked for it.
            if (ArrayUtils.contains(fields, getGeometryFieldName(simpleFeatureSource))) {
                return ArrayUtils.removeElements(fields,
                        new String[] { getGeometryFieldName(simpleFeatureSource) });
            }
            return fields;
        }
        // Every other option, ATTRIBUTEANDGEOMETRY included, returns the requested fields with the
        // geometry name appended when absent, so an empty array becomes just the geometry name.
        if (fields == null) {
            return getAttributeNames(simpleFeatureSource);
        } else {
            if (!ArrayUtils.contains(fields, getGeometryFieldName(simpleFeatureSource))) {
                return ArrayUtils.add(fields, getGeometryFieldName(simpleFeatureSource));
            }
            return fields;
        }
    }

    /**
     * Requires a default geometry descriptor; the name returned is what bounds, spatial filters
     * and resolveFields all refer to.
     */
    private String getGeometryFieldName(SimpleFeatureStore simpleFeatureSource) {
        return simpleFeatureSource.getSchema().getGeometryDescriptor().getLocalName();
    }

    /**
     * Runs the query twice, first unpaged to learn the total count, then with a start index and a
     * maximum for the page. With 95 matches, start 90, end 100 and count 10: sRecord is 90,
     * eRecord 100, eCount stays 10, and the second fetch returns the last 5 features while
     * totalCount stays 95.
     */
    protected GetFeatureResult getQueryResult(SimpleFeatureStore featureSource, Query query,
            PrjCoordSys targetPrjCoordSys, int startRecord, int endRecord, int expectCount)
            throws IOException {
        FeatureCollection features = featureSource.getFeatures(query);
        // The total is taken from the full filtered result before any paging is set on the query.
        int totalCount = features.size();
        List<Feature> commonFeatures = new ArrayList<>();
        GetFeatureResult getFeatureResult = new GetFeatureResult();

        // Non-positive inputs mean no limit: start becomes 0, count Integer.MAX_VALUE and end the
        // total; with start 0, end -1 and count -1 on 95 matches, eCount is cut from MAX_VALUE to
        // 95 - 0 = 95.
        int sRecord = startRecord <= 0 ? 0 : startRecord;
        int eCount = expectCount <= 0 ? Integer.MAX_VALUE : expectCount;
        int eRecord = endRecord <= 0 ? totalCount : endRecord;
        // The page size is the smaller of the requested count and the end-minus-start window.
        if (eRecord - sRecord < eCount) {
            eCount = eRecord - sRecord;
        }

        // The start index is set on the Query passed in, so the caller's Query object is changed.
        query.setStartIndex(sRecord);

        // The paged second fetch runs only while the start lies inside the result. Otherwise an
        // empty collection is handed on.
        if (startRecord < totalCount) {
            query.setMaxFeatures(eCount);
            features = featureSource.getFeatures(query);
        } else {
            // Also taken when nothing matches, since a start of 0 is not below a total of 0.
            features = new DefaultFeatureCollection();
        }

        // Conversion projects into the target coordinate system and caps the output at eCount
        // features.
        commonFeatures = GeoToolsCommontypesConversion.getFeatures(features, targetPrjCoordSys, eCount);
        getFeatureResult.features = commonFeatures;
        // When the collection reports a size of zero or less, the number of converted features is
        // used as the total.
        getFeatureResult.totalCount = totalCount <= 0 ? commonFeatures.size() : totalCount;

        return getFeatureResult;
    }

    /**
     * Wraps the convenience arguments into a QueryParameter; fields and ids are cloned, so later
     * changes to the caller's arrays do not alter the query.
     */
    private QueryParameter createQueryParameter(String name, String attributeFilter,
            String[] fields, int[] ids) {
        QueryParameter parameter = new QueryParameter();
        parameter.attributeFilter = attributeFilter;
        parameter.name = name;
        if (fields != null) {
            parameter.fields = fields.clone();
        }
        if (ids != null) {
            parameter.ids = ids.clone();
        }
        return parameter;
    }

    /**
     * An INT16 field gets one closed range from -32768 to 32767, a BOOLEAN field gets the two
     * codes "0" and "1", and TEXT or any other type gets null.
     */
    private DomainInfo buildDomainInfo(FieldInfo fi) {
        DomainInfo info = null;
        switch (fi.type) {
        case BOOLEAN:
            info = new CodeDomainInfo(fi.name, fi.name, fi.name, FieldType.BOOLEAN);
            ((CodeDomainInfo) info).codeCount = 2;
            CodeInfo[] codeInfos = new CodeInfo[2];
            codeInfos[0] = new CodeInfo("0", FieldType.BOOLEAN);
            codeInfos[1] = new CodeInfo("1", FieldType.BOOLEAN);
            ((CodeDomainInfo) info).codeInfos = codeInfos;
            break;
        case DOUBLE:
        case BYTE:
        case INT16:
        case INT32:
        case INT64:
        case SINGLE:
        case CHAR:
            info = new RangeDomainInfo(fi.name, fi.name, fi.name, fi.type);
            ((RangeDomainInfo) info).rangeCount = 1;
            RangeInfo[] rangeInfos = new RangeInfo[1];
            String[] ranges = getValueRange(fi.type);
            rangeInfos[0] = new RangeInfo(ranges[0], ranges[1], RangeType.CLOSE_CLOSE, fi.type);
            ((RangeDomainInfo) info).rangeInfos = rangeInfos;
            break;
        default:
            break;
        }
        return info;
    }

    private String[] getValueRange(FieldType type) {
        String[] ranges = new String[2];
        switch (type) {
        case BYTE:
            ranges[0] = String.valueOf(Byte.MIN_VALUE);
            ranges[1] = String.valueOf(Byte.MAX_VALUE);
            break;
        case INT16:
            ranges[0] = String.valueOf(Short.MIN_VALUE);
            ranges[1] = String.valueOf(Short.MAX_VALUE);
            break;
        case INT32:
            ranges[0] = String.valueOf(Integer.MIN_VALUE);
            ranges[1] = String.valueOf(Integer.MAX_VALUE);
            break;
        case SINGLE:
            // -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float, not
            // the most negative; the same holds for DOUBLE below.
            ranges[0] = String.valueOf(-Float.MAX_VALUE);
            ranges[1] = String.valueOf(Float.MAX_VALUE);
            break;
        case DOUBLE:
            ranges[0] = String.valueOf(-Double.MAX_VALUE);
            ranges[1] = String.valueOf(Double.MAX_VALUE);
            break;
        case INT64:
            ranges[0] = String.valueOf(Long.MIN_VALUE);
            ranges[1] = String.valueOf(Long.MAX_VALUE);
            break;
        // The CHAR bounds are the characters themselves, code 0 and code 0xFFFF, not their numbers
        // written out.
        case CHAR:
            ranges[0] = String.valueOf(Character.MIN_VALUE);
            ranges[1] = String.valueOf(Character.MAX_VALUE);
            break;
        default:
            break;
        }
        return ranges;
    }

    public GetFeatureResult getFeatureBySIDs(String datasetName, String[] sIds, String[] fields,
            PrjCoordSys resultPrjCoordSys, int fromIndex, int toIndex, int maxFeatures)
            throws IOException, MismatchedDimensionException, FactoryException {

        // fromIndex and toIndex go on as startRecord and endRecord, and maxFeatures as
        // expectCount, so all three meet in getQueryResult.
        return getFeature(sIds, datasetName, QueryOption.ATTRIBUTEANDGEOMETRY, maxFeatures,
                resultPrjCoordSys, fromIndex, toIndex);
    }

    public GetFeatureResult getFeature(String[] sIds, String dataStoreName,
            QueryOption queryOption, int maxFeatures, PrjCoordSys resultPrjCoordSys,
            int startRecord) throws IOException, MismatchedDimensionException, FactoryException {
        // endRecord is derived as startRecord + maxFeatures, so start 10 with max 20 gives end 30.
        return getFeature(sIds, dataStoreName, queryOption, maxFeatures, resultPrjCoordSys,
                startRecord, startRecord + maxFeatures);
    }

    public GetFeatureResult getFeature(String[] sIds, String dataStoreName,
            QueryOption queryOption, int maxFeatures, PrjCoordSys resultPrjCoordSys,
            int startRecord, int endRecord) throws IOException, MismatchedDimensionException,
            FactoryException {
        if (dataStoreName.indexOf('@') != -1) {
            dataStoreName = dataStoreName.split("@")[0];
        }
        SimpleFeatureStore simpleFeatureStore = (SimpleFeatureStore) dataStore.getFeatureSource(dataStoreName);
        // The string IDs are used as given with no layer-name prefix added, so they must be full
        // feature IDs such as "roads.7".
        Filter filter = buildFeatureIdFilter(dataStoreName, sIds);
        Query query = new Query(dataStoreName, filter, resolveFields(null, simpleFeatureStore,
                queryOption));
        // The query is left unlimited here. getQueryResult then applies the start and end window
        // and maxFeatures.
        return getQueryResult(simpleFeatureStore, query, resultPrjCoordSys, startRecord, endRecord,
                maxFeatures);
    }

    /**
     * Null or empty sIds leave Filter.INCLUDE, which deletes every feature; otherwise only the
     * listed IDs go, all in one transaction that is rolled back on failure and closed in every
     * case.
     */
    public void removeFeatures(String datasetName, String[] sIds) throws Exception {
        if (datasetName.indexOf('@') != -1) {
            datasetName = datasetName.split("@")[0];
        }
        SimpleFeatureStore simplefeatureStore = (SimpleFeatureStore) dataStore.getFeatureSource(datasetName);
        Transaction transaction = new DefaultTransaction("remove");
        simplefeatureStore.setTransaction(transaction);
        Filter f = Filter.INCLUDE;
        if (sIds != null && sIds.length > 0) {
            List<Filter> filters = new ArrayList<>();
            Filter idFilter = buildFeatureIdFilter(datasetName, sIds);
            filters.add(idFilter);
            // The single ID filter is wrapped in an AND with one child, which matches the same
            // features.
            f = filterFactory.and(filters);
        }
        try {
            simplefeatureStore.removeFeatures(f);
            transaction.commit();
        } catch (Exception e) {
            transaction.rollback();
            throw e;
        } finally {
            transaction.close();
        }
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    /**
     * Replaces the store without disposing the current one, so releasing it stays with the caller.
     */
    public void setDataStore(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * Null or empty ids give null, which buildQuery reads as no ID condition; otherwise each id
     * gets the "typeName." prefix first.
     */
    private Filter buildIdFilter(String typeName, int[] ids) {
        if (ArrayUtils.isEmpty(ids)) {
            return null;
        }
        String[] strIds = buildFeatureIds(typeName, ids);
        return buildFeatureIdFilter(typeName, strIds);
    }

    /**
     * Each string becomes a FeatureIdImpl, and together they form one Id filter that matches a
     * feature whose ID equals any of them; null or empty input returns null.
     */
    private Filter buildFeatureIdFilter(String typeName, String[] sIds) {
        if (ArrayUtils.isEmpty(sIds)) {
            return null;
        }
        FeatureIdImpl[] impls = new FeatureIdImpl[sIds.length];
        for (int i = 0; i < sIds.length; i++) {
            impls[i] = new FeatureIdImpl(sIds[i]);
        }
        return this.filterFactory.id(impls);
    }

    /**
     * typeName "roads" with ids {3, 8} gives {"roads.3","roads.8"}, and a blank typeName gives
     * {"3","8"}; ids must not be null.
     */
    private String[] buildFeatureIds(String typeName, int[] ids) {
        String[] result = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (StringUtils.isNotBlank(typeName)) {
                result[i] = typeName + "." + ids[i];
            } else {
                result[i] = String.valueOf(ids[i]);
            }
        }
        return result;
    }

    /**
     * Callback for handlerQueryResult: it receives the store, the query with paging already
     * applied and the target projection, and returns whatever result type the caller needs.
     */
    public interface GeoToolsQueryHandler<T> {
        T handle(SimpleFeatureStore simpleFeatureSource, Query query, PrjCoordSys targetPrj)
                throws IOException;
    }
    
}
