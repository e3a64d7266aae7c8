/*
 * Evaluates OGC filters for a WFS query against the data component. The requested types are
 * resolved through DescribeFeatureType and paired by index with the filters and with the
 * parenthesised property groups. A filter the data layer can handle as is becomes a single query.
 * Otherwise its And or Or node is split, both sides are evaluated recursively, and the result maps
 * are merged by feature ID. Results for all types are collected in one map keyed by ID, so the
 * returned list follows HashMap order, and a later feature with the same ID replaces an earlier
 * one.
 */
package com.torrerio.services.wfs.impl;

import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.ogc.filter.FeatureID;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterParser;
import com.torrerio.services.ogc.filter.FilterType;
import com.torrerio.services.ogc.filter.Or;
import com.torrerio.services.ogc.filter.Parameters;
import com.torrerio.services.protocols.wfs.FeatureType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 地物过滤器查询的执行者。
 * 
 */
class FilterExecutor implements Serializable {

    private static final long serialVersionUID = -3895008397480910481L;

    private Data data;

    private DescribeFeatureType describeFeatureType;

    LocLogger logger;

    /**
     * The logger uses a cal10n message conveyor for the JVM's default locale.
     */
    public FilterExecutor(Data data, DescribeFeatureType describeFeatureType) {
        this.data = data;
        this.describeFeatureType = describeFeatureType;
        MessageConveyor conv = new MessageConveyor(Locale.getDefault());
        LocLoggerFactory llf = new LocLoggerFactory(conv);
        this.logger = llf.getLocLogger(this.getClass());
    }

    /**
     * 执行查询
     */
    public List<Feature> execute(String typeNames, String propertyNames, List<Filter> filters)
            throws OGCException {
        List<Feature> features = null;
        features = new ArrayList<Feature>();
        Map<Integer, Feature> id2Feature;
        if (filters != null && filters.size() > 0 && typeNames != null) {
            id2Feature = executeFilter(typeNames, propertyNames, filters);
        } else {
            id2Feature = new HashMap<Integer, Feature>();
        }
        // executeFilter returns null when no feature types were resolved.
        if (id2Feature == null) {
            id2Feature = new HashMap<Integer, Feature>();
        }

        for (Map.Entry<Integer, Feature> entry : id2Feature.entrySet()) {
            features.add(entry.getValue());
        }
        return features;
    }

    /**
     * 执行查询
     */
    private Map<Integer, Feature> executeFilter(String typeNames, String propertyNames,
            List<Filter> filters) throws OGCException {
        List<FeatureType> featureTypes = getQueryFeatureType(typeNames);

        String[] pNs = null;
        if (propertyNames == null) {
            pNs = new String[] {};
        } else {
            propertyNames = propertyNames.trim().replaceAll("\\(", "");
            pNs = propertyNames.split("\\)");
        }

        Map<Integer, Feature> id2Feature = null;
        for (int i = 0; i < featureTypes.size(); i++) {
            Filter filter = null;
            Map<Integer, Feature> features = null;
            // Reflection and data errors raised while the queries are built or run are rethrown as
            // OGCException.
            try {
                Filter mergeFilter = i < filters.size() ? filters.get(i) : null; // 某个图层没有过滤条件，则不存在
                filter = i < filters.size() ? FilterTool.getAndOrFilter(mergeFilter) : null;
                features =
                        executeFilter(filter, featureTypes.get(i), i < pNs.length ? pNs[i] : null);
            } catch (InstantiationException e) {
                throw new OGCException(e);
            } catch (IllegalAccessException e) {
                throw new OGCException(e);
            } catch (DataException e) {
                throw new OGCException(e);
            }

            // The first type's map is reused as the accumulator, so a later type's feature with
            // the same ID overwrites an earlier one.
            if (id2Feature == null) {
                id2Feature = features;
            } else {
                id2Feature.putAll(features);
            }
        }
        return id2Feature;
    }

    /**
     * The array is copied into an ArrayList because Arrays.asList returns a fixed-size view.
     */
    private List<FeatureType> getQueryFeatureType(String typeNames) throws OGCException {
        FeatureType[] types = describeFeatureType.execute(typeNames);
        List<FeatureType> typeList = Arrays.asList(types);
        List<FeatureType> qualifiedFeatureTypes = new ArrayList<FeatureType>();
        qualifiedFeatureTypes.addAll(typeList);

        return qualifiedFeatureTypes;
    }

    /**
     * A directly queryable filter becomes queries whose features go into a fresh map. Otherwise
     * only sub-expressions 0 and 1 are evaluated, and they are merged according to this node's
     * filter type.
     */
    private Map<Integer, Feature> executeFilter(Filter filter, FeatureType type,
            String coordinateSystem) throws DataException, OGCException {
        Map<Integer, Feature> id2Feature = null;
        if (canQueryDirectly(filter)) {
            id2Feature = new HashMap<Integer, Feature>();
            Query[] queries = createQueries(filter, type, coordinateSystem, describeFeatureType);
            for (int i = 0; i < queries.length; i++) {
                Query query = queries[i];
                QueryTool queryTool = new QueryTool();
                List<Feature> features = queryTool.executeQuery(query, data);

                for (int j = 0; j < features.size(); j++) {
                    addFeature(id2Feature, query, features);
                }

            }
        } else {
            Map<Integer, Feature> leftMap =
                    executeFilter(filter.getSubExpression(0), type, coordinateSystem);
            Map<Integer, Feature> rightMap =
                    executeFilter(filter.getSubExpression(1), type, coordinateSystem);
            id2Feature = merge(filter.getFilterType(), leftMap, rightMap);
        }
        return id2Feature;
    }

    /**
     * Both branches reuse an input map rather than a copy. Or adds the right map's entries into
     * the left map. And takes the smaller map and, through its key set iterator, removes every ID
     * the larger map lacks. For example, left {1,2,3} and right {2,4} leave {2} in the right map.
     * Any other filter type gives null.
     */
    private Map<Integer, Feature> merge(FilterType filterType, Map<Integer, Feature> leftMap,
            Map<Integer, Feature> rightMap) {
        Map<Integer, Feature> id2Feature = null;

        if (FilterType.Or.equals(filterType)) {
            id2Feature = leftMap;
            id2Feature.putAll(rightMap);
        } else if (FilterType.And.equals(filterType)) {
            Set<Integer> ids = null;
            Set<Integer> total = null;
            if (leftMap.size() > rightMap.size()) {
                id2Feature = rightMap;
                ids = rightMap.keySet();
                total = leftMap.keySet();
            } else {
                id2Feature = leftMap;
                ids = leftMap.keySet();
                total = rightMap.keySet();
            }
            Iterator<Integer> iterator = ids.iterator();

            while (iterator.hasNext()) {
                Integer id = iterator.next();
                if (!total.contains(id)) {
                    iterator.remove();
                }
            }
        }

        return id2Feature;
    }

    /**
     * Returns a one-element array: an ID query for a pure FeatureId filter, a SpatialQuery when
     * parsing the where clause recorded a spatial parameter, and a NormalQuery otherwise.
     */
    static Query[] createQueries(Filter filter, FeatureType type, String coordinateSystem,
            DescribeFeatureType describeFeatureType) throws OGCException {
        // The filter parser reads no property of the feature type; Parameters takes the
        // protocols.wfs.commontypes type, this stack's type is protocols.wfs's.
        Parameters parameters = new Parameters(null);
        if (isAllOrFeatureId(filter)) {
            return createIDQuery(filter, coordinateSystem, type, describeFeatureType);
        }

        String whereClasue = filter == null ? null : FilterParser.createWhereClause(filter,
                parameters);
        Map<Integer, Object[]> parametersMap = parameters.getParameters();

        QueryTool queryTool;
        List<Query> queryList = new ArrayList<Query>();
        if (parametersMap.size() != 0) {
            SpatialQuery query = new SpatialQuery();
            queryTool = new QueryTool();
            FeatureType featureType = type;
            String prefix = featureType.name.getPrefix();
            String localPart = featureType.name.getLocalPart();

            queryTool.setQuery(query, prefix, localPart, coordinateSystem, featureType,
                    describeFeatureType);
            query.attributeFilter = whereClasue;

            // Only the parameter stored under key 0 is used, with element 1 as the geometry and
            // element 0 as the spatial mode. canQueryDirectly sends an And or Or node here only
            // when it holds at most one spatial condition.
            query.geometry = (Geometry) parametersMap.get(0)[1];
            query.mode = (SpatialQueryMode) parametersMap.get(0)[0];
            queryList.add(query);
        } else {
            NormalQuery query = new NormalQuery();
            queryTool = new QueryTool();
            FeatureType featureType = type;
            String prefix = featureType.name.getPrefix();
            String localPart = featureType.name.getLocalPart();

            queryTool.setQuery(query, prefix, localPart, coordinateSystem, featureType,
                    describeFeatureType);
            query.attributeFilter = whereClasue;
            queryList.add(query);
        }
        Query[] queryArray = new Query[queryList.size()];
        queryList.toArray(queryArray);
        return queryArray;
    }

    /**
     * Each ID is narrowed from long to int by a cast, so a value outside the int range wraps
     * around.
     */
    private static Query[] createIDQuery(Filter filter, String prjCoordSys, FeatureType type,
            DescribeFeatureType describeFeatureType) throws OGCException {
        List<Long> ids = new ArrayList<Long>();
        getIds(filter, prjCoordSys, type, ids);

        IDQuery query = new IDQuery();
        QueryTool queryTool = new QueryTool();
        queryTool.setQuery(query, type.name.getPrefix(), type.name.getLocalPart(), prjCoordSys,
                type, describeFeatureType);
        try {
            query.ids = new int[ids.size()];
            for (int i = 0; i < query.ids.length; i++) {
                query.ids[i] = (int) ids.get(i).longValue();
            }
        } catch (NumberFormatException e) {
            throw new OGCException(e);
        }
        return new Query[] {query};
    }

    /**
     * Walks an Or tree and collects the trailing number of each FeatureID, ignoring other filter
     * kinds. A trailing run such as "7-" makes Long.parseLong throw NumberFormatException.
     */
    private static void getIds(Filter filter, String prjCoordSys, FeatureType type,
            List<Long> ids) throws OGCException {
        if (filter instanceof Or) {
            Or orFilter = (Or) filter;
            getIds(orFilter.getSubExpression(0), prjCoordSys, type, ids);
            getIds(orFilter.getSubExpression(1), prjCoordSys, type, ids);

        } else if (filter instanceof FeatureID) {
            FeatureID fid = (FeatureID) filter;
            String id = getLastDigits(fid.featureID);
            ids.add(Long.parseLong(id));
        }
    }

    /**
     * Scans backwards over digits and '-' characters: "road.15" gives "15", "a-5" gives "-5", and
     * an ID that ends in neither gives "-1".
     */
    private static String getLastDigits(String featureID) {
        int startDigit = -1;
        int length = featureID.length();
        for (int i = length; i > 0; i--) {
            if (Character.isDigit(featureID.charAt(i - 1)) || featureID.charAt(i - 1) == '-') {
                startDigit = i - 1;
            } else {
                break;
            }
        }
        if (startDigit == -1) {
            return "-1";
        } else {
            return featureID.substring(startDigit);
        }
    }

    /**
     * A null filter and a pure FeatureId Or tree can be queried directly, while a FeatureId mixed
     * into other conditions forces a split. After those checks, any node other than And or Or is
     * direct. An Or is direct only when no spatial condition lies below it. An And is direct when
     * neither child has a spatial condition below it and the two children are not both spatial:
     * And(spatial, non-spatial) runs as one spatial query with a where clause, and And(spatial,
     * spatial) is split and intersected.
     */
    static boolean canQueryDirectly(Filter filter) {
        if (filter == null) {
            return true;
        }

        FilterType filterType = filter.getFilterType();

        if (isAllOrFeatureId(filter)) {
            return true;
        }

        if (hasFeatureIdChild(filter)) {
            return false;
        }

        if (FilterType.And.equals(filterType) || FilterType.Or.equals(filterType)) {
            if (FilterType.Or.equals(filterType)) { // 如果是或，应该所有都是非空间属性查询
                return isNonSpatial(filter);
            } else {
                if (isNonSpatial(filter)) {
                    return true;
                }

                Filter leftFilter = filter.getSubExpression(0);
                Filter rightFilter = filter.getSubExpression(1);

                if (isNonSpatial(leftFilter) && isNonSpatial(rightFilter)) {
                    if (FilterTool.FilterCategory.Spatial.equals(FilterTool.getFilterType(leftFilter))
                            && FilterTool.FilterCategory.Spatial.equals(FilterTool.getFilterType(rightFilter))) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }

        } else {
            return true;
        }
    }

    /**
     * True only for a FeatureId leaf or for an Or whose two sides are themselves all FeatureId;
     * any And makes the result false.
     */
    private static boolean isAllOrFeatureId(Filter filter) {
        if (filter == null) {
            return false;
        }

        FilterType filterType = filter.getFilterType();
        // 如果是FeatureID，说明不存在其它条件
        if (FilterType.FeatureId.equals(filterType)) {
            return true;
        } else if (filter instanceof Or) {
            Or orFilter = (Or) filter;
            return isAllOrFeatureId(orFilter.getSubExpression(0))
                    && isAllOrFeatureId(orFilter.getSubExpression(1));
        } else {
            return false;
        }
    }

    /**
     * Looks only below the given filter, not at the filter itself, and stops at the first
     * FeatureID it finds.
     */
    static boolean hasFeatureIdChild(Filter filter) {
        boolean yes = false;
        int count = filter.getSubExpressionCount();
        if (count == 0) {
            return yes;
        }

        int index = -1;
        while (++index < count && !yes) {
            Filter f = filter.getSubExpression(index);
            yes = containsFeatureId(f);
        }

        return yes;
    }

    /**
     * A leaf is tested with instanceof FeatureID, and an inner node counts only through its
     * children.
     */
    static boolean containsFeatureId(Filter filter) {
        boolean yes = false;
        int count = filter.getSubExpressionCount();
        if (count == 0) {
            yes = filter instanceof FeatureID;
            return yes;
        }

        int index = -1;
        while (++index < count && !yes) {
            Filter f = filter.getSubExpression(index);
            yes = containsFeatureId(f);
        }

        return yes;
    }

    /**
     * True when no descendant is in the spatial category. The filter itself is not tested, so a
     * spatial leaf, which has no children, returns true; canQueryDirectly relies on this when it
     * checks each child's own category separately.
     */
    static boolean isNonSpatial(Filter filter) {
        int count = filter.getSubExpressionCount();
        boolean isNS = true;
        for (int i = 0; i < count; i++) {
            Filter f = filter.getSubExpression(i);
            if (FilterTool.FilterCategory.Spatial.equals(FilterTool.getFilterType(f))) {
                isNS = false;
                break;
            } else if (!isNonSpatial(f)) {
                isNS = false;
                break;
            }
        }
        return isNS;
    }

    /**
     * With an OR logical operation, each feature is stored under getID(), replacing any earlier
     * feature with the same ID.
     */
    private boolean addFeature(Map<Integer, Feature> id2Feature, Query query,
            List<Feature> features) throws OGCException {
        if (features.size() == 0) {
            return false;
        }
        int size = features.size();
        for (int i = 0; i < size; i++) {
            Feature feature = features.get(i);
            if (LogicalOperation.OR.equals(query.logicalOperation)) {
                id2Feature.put(feature.getID(), feature);
            } else {
                if (id2Feature.get(feature.getID()) == null) {
                    id2Feature.remove(feature.getID());
                }
            }
        }
        return false;
    }
}
