/*
 * Runs attribute and spatial queries on the feature tables of one GeoTools JDBC data store and
 * returns the results as service Feature objects. Each convenience method packs its arguments into
 * a QueryParameter and passes it to the seven-argument getFeature. There, bounds, a spatial
 * relation, ECQL attribute text and feature ids are AND-ed into one filter, and sort keys, joins,
 * selected fields and a feature limit are set on one Query. The results are converted by
 * GeoToolsCommontypesConversion. The helper keeps the store it was constructed with, and dispose
 * releases that store.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.BoundsWithPrjCoordSys;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.JoinType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.rest.util.JsonConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.Join;
import org.geotools.data.Query;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureTypes;
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.filter.text.ecql.ECQL;
import org.geotools.jdbc.JDBCDataStore;
import org.geotools.jdbc.JDBCFeatureStore;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.sort.SortBy;
import org.opengis.filter.sort.SortOrder;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;

public final class GeoPackageQueryHelper {

    /**
     * Every query uses this store; it is set once in the constructor and released by dispose.
     */
    JDBCDataStore        dataStore;
    /**
     * Builds every filter, sort key and id filter made in this class.
     */
    private FilterFactory2 filterFactory = CommonFactoryFinder.getFilterFactory2();


    public GeoPackageQueryHelper(JDBCDataStore dataStore){
        this.dataStore = dataStore;
    }

    public void dispose(){
        if(dataStore!= null){
            dataStore.dispose();
        }
    }


    /**
     * 根据空间范围进行查询
     */
    public List<Feature> getFeatureByBounds(String layerName, Rectangle2D bounds, PrjCoordSys prjCoordSys, String attributeFilter,  String[] fields)
            throws IOException, MismatchedDimensionException, FactoryException {
        QueryParameter parameter = toQueryParameter(layerName, attributeFilter, fields, null);
        // A limit of -1 means no feature limit, since getFeature only sets one for values of 0 or
        // more.
        return getFeature(parameter, new BoundsWithPrjCoordSys(bounds, prjCoordSys), null, null, QueryOption.ATTRIBUTEANDGEOMETRY, -1, null);
    }

    /**
     * 根据要素编号查询要素
     */
    public List<Feature> getFeatureByIDs(String layerName, int[] ids, String[] fields)
            throws IOException, MismatchedDimensionException, FactoryException {
        QueryParameter parameter = toQueryParameter(layerName, null, fields, ids);
        // The ids become an id filter; no attribute filter is applied.
        return getFeature(parameter, null, null, null, QueryOption.ATTRIBUTEANDGEOMETRY, -1, null);
    }

    /**
     * 距离查询
     */
    public List<Feature> getFeatureByDistance(String layerName, Geometry geometry, double distance, String attributeFilter, String[] fields)
            throws IOException, MismatchedDimensionException, FactoryException {
        // The buffer is in the geometry's own coordinate units; e.g. a point with distance 100
        // gives a polygon approximating a circle of radius 100, and features intersecting that
        // polygon are returned.
        org.locationtech.jts.geom.Geometry jtsGeometry = GeoPackageGeometryConversion.getJtsGeometry(geometry);
        Geometry bufferGeo = GeoPackageGeometryConversion.getGeometry(jtsGeometry.buffer(distance));
        QueryParameter parameter = toQueryParameter(layerName, attributeFilter, fields, null);
        return getFeature(parameter, null, bufferGeo, SpatialQueryMode.INTERSECT, QueryOption.ATTRIBUTEANDGEOMETRY, -1, null);
    }

    /**
     * 空间关系查询
     */
    public List<Feature> getFeatureByGeometry(String layerName, Geometry geometry, SpatialQueryMode queryMode, String attributeFilter, String[] fields)
            throws IOException, MismatchedDimensionException, FactoryException {
        QueryParameter parameter = toQueryParameter(layerName, attributeFilter, fields, null);
        return getFeature(parameter, null, geometry, queryMode, QueryOption.ATTRIBUTEANDGEOMETRY, -1, null);
    }

    /**
     * 查询要素
     */
    public List<Feature> getFeature(QueryParameter parameter, int maxFeatureCount) throws IOException, MismatchedDimensionException, FactoryException {
        // Unlike the other shortcuts, this one passes the caller's limit through; a negative value
        // means no limit.
        return getFeature(parameter, null, null, null, QueryOption.ATTRIBUTEANDGEOMETRY, maxFeatureCount, null);
    }


    /**
     * Only the filters whose inputs are present are collected, and all of them are AND-ed, so each
     * one narrows the result. queryOption chooses the returned columns, and prjCoordSys is handed
     * to the feature conversion.
     */
    public List<Feature> getFeature(QueryParameter parameter, BoundsWithPrjCoordSys bounds, Geometry geometry, SpatialQueryMode queryMode, QueryOption queryOption,
            int maxFeatureCount, PrjCoordSys prjCoordSys) throws IOException, MismatchedDimensionException, FactoryException {
        String typeName = parameter.name;
        // A layer name such as "roads@src" is cut to "roads"; only the text before the first '@'
        // names the table.
        if (typeName.indexOf('@') != -1) {
            typeName = typeName.split("@")[0];
        }
        JDBCFeatureStore featureStore = dataStore.getFeatureSource(typeName);
        List<Filter> filterList = new ArrayList<Filter>();

        // 空间范围查询
        if (bounds != null) {
            // The box is tested against the table's default geometry column, and the envelope is
            // built in the bounds' own coordinate system.
            filterList.add(filterFactory.bbox(filterFactory.property(getGeometryName(featureStore)),
                    GeoToolsCommontypesConversion.getReferencedEnvelope(bounds, bounds.prjCoordSys)));
        }

        // 空间关系查询
        if (null != geometry && null != queryMode) {
            // Both the geometry and the mode are needed; if either is null, no spatial filter is
            // added.
            filterList.add(spatialFilter(getGeometryName(featureStore), geometry, queryMode));
        }

        // 属性的过滤
        filterList.addAll(parseFilterList(parameter.attributeFilter));

        // 属性的排序
        List<SortBy> orderItems = buildSortBys(parameter.orderBy);

        // 构造属性表的关联
        List<Join> listJoins = buildJoins(parameter.joinItems);

        // Ids are AND-ed with the other filters, so they narrow the query rather than replace it.
        Filter idfilter = buildIdFilter(parameter.ids);
        if (idfilter != null) {
            filterList.add(idfilter);
        }

        // 构建 filter
        And filter = filterFactory.and(filterList);

        // 构建 Query
        Query query = new Query(typeName, filter, selectFields(parameter.fields, featureStore, queryOption));
        // With no orderBy text this sets an empty array, which means no sorting.
        query.setSortBy(orderItems.toArray(new SortBy[orderItems.size()]));
        query.getJoins().addAll(listJoins);
        // A limit of 0 is set as given; only negative values leave the query unlimited.
        if (maxFeatureCount >= 0) {
            query.setMaxFeatures(maxFeatureCount);
        }
        return queryFeatures(featureStore, query, prjCoordSys);
    }

    /**
     * 获取图层的属性域
     */
    public List<FieldInfo> getFieldInfos(String layerName) throws IOException {
        return getFieldInfos(layerName, null);
    }

    /**
     * A null or empty fields array keeps every attribute; otherwise only attributes whose names
     * appear in it are returned, in schema order.
     */
    public List<FieldInfo> getFieldInfos(String layerName, String[] fields) throws IOException {
        List<FieldInfo> listFieldInfos = new ArrayList<FieldInfo>();
        JDBCFeatureStore featureStore = dataStore.getFeatureSource(layerName);
        List<AttributeDescriptor> attributeDescriptors = featureStore.getSchema().getAttributeDescriptors();
        for (AttributeDescriptor descriptor : attributeDescriptors) {
            if ((ArrayUtils.isNotEmpty(fields) && !ArrayUtils.contains(fields, descriptor.getLocalName()))) {
                continue;
            }
            FieldInfo info = new FieldInfo();
            info.caption = descriptor.getLocalName();
            info.defaultValue = JsonConverter.toJson(descriptor.getDefaultValue());
            // An attribute counts as required when its schema demands at least one occurrence.
            info.isRequired = descriptor.getMinOccurs() > 0;
            info.isSystemField = false;
            // The attribute's nillable flag is what becomes isZeroLengthAllowed.
            info.isZeroLengthAllowed = descriptor.isNillable();
            info.name = descriptor.getLocalName();
            info.type = GeoToolsCommontypesConversion.getFieldType(descriptor.getType().getBinding());
            if (info.type.equals(FieldType.TEXT)) {
                // If the schema gives no positive length for a text field, 255 is used.
                info.maxLength = (FeatureTypes.getFieldLength(descriptor) > 0) ? FeatureTypes.getFieldLength(descriptor) : 255;
            }
            listFieldInfos.add(info);
        }
        return listFieldInfos;
    }

    /**
     * The query geometry is always the first operand and the stored geometry the second, so
     * CONTAIN keeps features lying inside the query geometry and WITHIN keeps features that
     * enclose it. IDENTITY needs both at once, which holds when the two are spatially equal. Any
     * other mode returns null.
     */
    private Filter spatialFilter(String geoAttributeName, Geometry geometry, SpatialQueryMode queryMode) {
        switch (queryMode) {
        case CONTAIN:
            return filterFactory.contains(filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)), filterFactory.property(geoAttributeName));
        case DISJOINT:
            return filterFactory.disjoint(filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)), filterFactory.property(geoAttributeName));
        case INTERSECT:
            return filterFactory.intersects(filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)), filterFactory.property(geoAttributeName));
        case CROSS:
            return filterFactory.crosses(filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)), filterFactory.property(geoAttributeName));
        case IDENTITY:// 恒等
            return filterFactory.and(filterFactory.contains(filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)), filterFactory.property(geoAttributeName)),
                    filterFactory.within(filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)), filterFactory.property(geoAttributeName)));
        case OVERLAP:
            return filterFactory.overlaps(filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)), filterFactory.property(geoAttributeName));
        case TOUCH:
            return filterFactory.touches(filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)), filterFactory.property(geoAttributeName));
        case WITHIN:
            return filterFactory.within(filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(geometry)), filterFactory.property(geoAttributeName));
        default:
            return null;
        }
    }

    /**
     * For example "name DESC, id" gives name descending and id ascending. A key with more than two
     * words is used whole as the field name, with ascending order.
     */
    private List<SortBy> buildSortBys(String sOrderBy) {
        List<SortBy> listOrderBy = new ArrayList<SortBy>();
        if (StringUtils.isBlank(sOrderBy)) {
            return listOrderBy;
        }
        String[] items = sOrderBy.split(",");
        for (String item : items) {
            // Each comma-separated key is trimmed and may end with ASC or DESC; the default is
            // ascending.
            String field = item.trim();
            SortOrder order = SortOrder.ASCENDING;
            String[] parts = field.split("\\s+");
            if (parts.length == 2 && "DESC".equalsIgnoreCase(parts[1])) {
                field = parts[0];
                order = SortOrder.DESCENDING;
            } else if (parts.length == 2 && "ASC".equalsIgnoreCase(parts[1])) {
                field = parts[0];
            }
            listOrderBy.add(filterFactory.sort(field, order));
        }
        return listOrderBy;
    }

    /**
     * INNERJOIN maps to an inner join; any other join type maps to an outer join.
     */
    private List<Join> buildJoins(JoinItem[] joinItems) {
        List<Join> listJoins = new ArrayList<Join>();
        if (ArrayUtils.isEmpty(joinItems)) {
            return listJoins;
        }

        for (JoinItem item : joinItems) {
            List<Filter> filters = parseFilterList(item.joinFilter);
            // Only the first filter parsed from the join text is used. A blank joinFilter gives
            // an empty list, and get(0) then throws.
            Join join = new Join(item.foreignTableName, filters.get(0));
            Join.Type type = item.joinType.equals(JoinType.INNERJOIN) ? Join.Type.INNER : Join.Type.OUTER;
            join.setType(type);
            listJoins.add(join);
        }

        return listJoins;
    }

    /**
     * Each int becomes a feature id whose text is its decimal form, e.g. 7 becomes "7"; null or
     * empty ids mean no id filter.
     */
    private Filter buildIdFilter(int[] ids) {
        if (ArrayUtils.isEmpty(ids)) {
            return null;
        }
        FeatureIdImpl[] featureIds = new FeatureIdImpl[ids.length];
        for (int i = 0; i < ids.length; i++) {
            featureIds[i] = new FeatureIdImpl(String.valueOf(ids[i]));
        }
        // The cast is an array upcast, so the id filter receives the same FeatureIdImpl objects.
        return filterFactory.id((FeatureId[]) featureIds);
    }

    /**
     * Null, empty or whitespace-only text gives an empty list, so no filter is added. Non-blank
     * text may hold several filters, which ECQL separates with semicolons.
     */
    private List<Filter> parseFilterList(String filterText) {
        if (StringUtils.isBlank(filterText)) {
            return new ArrayList<Filter>();
        }
        try {
            // A parse error fails the query instead of dropping the filter.
            return ECQL.toFilterList(filterText);
        } catch (CQLException e) {
            throw new IllegalArgumentException("Invalid filter: " + filterText, e);
        }
    }


    /**
     * Returns every attribute name in schema order, including the geometry column.
     */
    private String[] getAttributeNames(JDBCFeatureStore featureStore) {
        String[] attributes = new String[featureStore.getSchema().getAttributeCount()];
        List<AttributeDescriptor> attributeDescriptors = featureStore.getSchema().getAttributeDescriptors();
        for (int i = 0; i < featureStore.getSchema().getAttributeCount(); i++) {
            attributes[i] = attributeDescriptors.get(i).getLocalName();
        }
        return attributes;
    }

    /**
     * 挑出需要需要查询的字段
     */
    private String[] selectFields(String[] fields, JDBCFeatureStore featureStore, QueryOption queryOption) {
        // A null option returns every attribute. GEOMETRY ignores fields and returns only the
        // geometry column. ATTRIBUTE removes the geometry column. Any other option adds the
        // geometry column if it is missing. With fields ["name"] and a geometry column "geom",
        // ATTRIBUTE gives ["name"], GEOMETRY gives ["geom"] and ATTRIBUTEANDGEOMETRY gives
        // ["name", "geom"].
        if (queryOption == null) {
            return getAttributeNames(featureStore);
        }
        if (queryOption.equals(QueryOption.GEOMETRY)) {
            return new String[] { getGeometryName(featureStore) };
        } else if (queryOption.equals(QueryOption.ATTRIBUTE)) {
            if (fields == null) {// 如果fields 为空，则去掉几何字段
                return ArrayUtils.removeElements(getAttributeNames(featureStore), new String[] { getGeometryName(featureStore) });
            } else if (ArrayUtils.contains(fields, getGeometryName(featureStore))) { // 从查询条件列表中去除几何字段
                return ArrayUtils.removeElements(fields, new String[] { getGeometryName(featureStore) });
            } else {
                return fields;
            }
        } else {
            if (fields == null) {
                return getAttributeNames(featureStore);
            } else if (!ArrayUtils.contains(fields, getGeometryName(featureStore))) { // 查询条件中添加几何字段
                return ArrayUtils.add(fields, getGeometryName(featureStore));
            } else {
                return fields;
            }
        }
    }

    private String getGeometryName(JDBCFeatureStore featureStore) {
        // The table must have a default geometry column; without one, getGeometryDescriptor
        // returns null and this line throws NullPointerException.
        return featureStore.getSchema().getGeometryDescriptor().getLocalName();
    }


    private List<Feature> queryFeatures(JDBCFeatureStore featureStore, Query query, PrjCoordSys prjCoordSys) throws IOException {
        // The collection is built from the full query, including its filter, selected columns,
        // sort keys, joins and limit.
        FeatureCollection featureCollection = featureStore.getFeatures(query);
        return GeoToolsCommontypesConversion.getFeatures(featureCollection, prjCoordSys, 0);
    }


    /**
     * The arrays are cloned, so later changes to the caller's arrays do not reach the parameter;
     * null arrays stay null.
     */
    private QueryParameter toQueryParameter(String layerName, String attributeFilter, String[] fields, int[] ids) {
        QueryParameter parameter = new QueryParameter();
        parameter.attributeFilter = attributeFilter;
        parameter.name = layerName;
        if (fields != null) {
            parameter.fields = fields.clone();
        }
        if (ids != null) {
            parameter.ids = ids.clone();
        }
        return parameter;

    }
}
