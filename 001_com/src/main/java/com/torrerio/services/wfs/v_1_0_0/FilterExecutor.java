/*
 * Runs WFS filter expressions against a data source and returns the matching features. The type
 * name is resolved into feature types through DescribeFeatureType, and each type is paired by
 * position with a filter and a property list. A filter tree that one query can express becomes an
 * ID, spatial or attribute query run through QueryTool. Otherwise its two sub-expressions run
 * separately and their results are joined by feature ID: a union for Or, an intersection for And.
 * canExecute and its helpers decide where a tree must be split.
 */
package com.torrerio.services.wfs.v_1_0_0;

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
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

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
 * @brief过滤器执行器，负责执行过滤器的查询
 */
public class FilterExecutor implements Serializable {

    private static final long serialVersionUID = -3895008397480910481L;

    /**
     * Data source every query is run against.
     */
    private Data data;

    /**
     * Resolves type names into feature types and is also passed on to query building.
     */
    private DescribeFeatureType describeFeatureType;

    LocLogger logger;

    /**
     * @param data                     数据
     */
    public FilterExecutor(Data data, DescribeFeatureType describeFeatureTypeImpl) {
        this.data = data;
        this.describeFeatureType = describeFeatureTypeImpl;

        // Log messages are localized with the JVM default locale as of construction.
        MessageConveyor mc = new MessageConveyor(Locale.getDefault());
        logger = new LocLoggerFactory(mc).getLocLogger(this.getClass());
    }

    /**
     * 过滤器执行方法
     *
     * @param typeName         图层名称
     * @param propertyName     DescribeFeatureType 请求的返回的 XML 文档中列出了所有的属性和相应的图层。
     */
    public List<Feature> execute(String typeName, String propertyName, List<Filter> filters) throws OGCException {
        Map<Integer, Feature> featureMap = null;
        List<Feature> features = new ArrayList<Feature>();

        // 通过过滤器得到feature
        if (filters != null && filters.size() > 0 && typeName != null) {
            featureMap = this.executeFilter(typeName, propertyName, filters);
        } else { // 过滤器为空
            featureMap = new HashMap<Integer, Feature>();
        }

        // executeFilter returns null when the type name resolves to no feature types.
        if (featureMap == null) {
            featureMap = new HashMap<Integer, Feature>();
        }
        Set<Map.Entry<Integer, Feature>> set = featureMap.entrySet();
        // The list follows the map's iteration order, not the order in which queries ran.
        for (Map.Entry<Integer, Feature> entry : set) {
            features.add(entry.getValue());
        }

        return features;
    }

    private Map<Integer, Feature> executeFilter(String typeName, String propertyName, List<Filter> filters)
            throws OGCException {

        Map<Integer, Feature> result = null;
        List<FeatureType> featureTypes = this.getQueryFeatureType(typeName);
        // Property lists come wrapped in parentheses, one group per type: "(a,b)(c)" becomes
        // "a,b)c)" and splits into "a,b" and "c"; split drops trailing empty pieces.
        String[] propertyNames = (propertyName == null) ? new String[0] : propertyName.trim().replaceAll("\\(", "")
                .split("\\)");
        for (int i = 0; i < featureTypes.size(); i++) {
            Map<Integer, Feature> executedResult = null;
            try {
                // Types beyond the filter or property count get null for that argument; canExecute
                // accepts a null filter, and getQuery then builds no where clause.
                executedResult = this.executeFilter(
                        i < filters.size() ? FilterTool.getAndOrFilter(filters.get(i)) : null, featureTypes.get(i),
                        i < propertyNames.length ? propertyNames[i] : null);
            } catch (InstantiationException e) {
                throw new OGCException(e);
            } catch (IllegalAccessException e) {
                throw new OGCException(e);
            } catch (DataException e) {
                throw new OGCException(e);
            }
            // The first type's map becomes the accumulator, so a feature ID found again for a
            // later type replaces the earlier entry.
            if (result == null) {
                result = executedResult;
            } else {
                result.putAll(executedResult);
            }
        }
        return result;
    }

    private List<FeatureType> getQueryFeatureType(String typeName) throws OGCException {
        FeatureType[] features = this.describeFeatureType.execute(typeName);
        List<FeatureType> queryFeatureType = new ArrayList<FeatureType>();
        queryFeatureType.addAll(Arrays.asList(features));
        return queryFeatureType;
    }

    /**
     * Runs an executable filter as queries. Otherwise it takes sub-expressions 0 and 1, evaluates
     * each recursively on the same type and merges the two maps according to the filter's type.
     */
    private Map<Integer, Feature> executeFilter(Filter filter, FeatureType type, String propertyName)
            throws DataException, OGCException {
        Map<Integer, Feature> results = null;
        if (canExecute(filter)) {
            results = new HashMap<Integer, Feature>();
            Query[] queryes = getQuery(filter, type, propertyName, describeFeatureType);
            for (int i = 0; i < queryes.length; i++) {
                Query query = queryes[i];
                List<Feature> resultFeatures = new QueryTool().executeQuery(query, data);
                for (int j = 0; j < resultFeatures.size(); j++) {
                    addFeature(results, query, resultFeatures);
                }
            }
        } else {
            // 分别执行两个子表达式，再按And/Or合并结果
            Map<Integer, Feature> f1 = executeFilter(filter.getSubExpression(0), type, propertyName);
            Map<Integer, Feature> f2 = executeFilter(filter.getSubExpression(1), type, propertyName);
            results = merge(filter.getFilterType(), f1, f2);
        }

        return results;
    }

    /**
     * Or adds result2 into result1 and returns result1. And deletes from the smaller map every key
     * missing from the larger and returns the smaller, so work scales with the smaller size. Any
     * other type returns null. Both inputs may be modified.
     */
    private Map<Integer, Feature> merge(FilterType filterType, Map<Integer, Feature> result1,
            Map<Integer, Feature> result2) {
        Map<Integer, Feature> results = null;
        if (FilterType.Or.equals(filterType)) {
            results = result1;
            results.putAll(result2);
        } else if (FilterType.And.equals(filterType)) {
            // 取两个结果集的交集，在较小的结果集上删除
            Map<Integer, Feature> resultMin = null;
            Map<Integer, Feature> resultMax = null;
            // Example: {1,2,3} against {2,3,4,5,6} iterates the three-entry map, deletes 1 and
            // returns {2,3} with the smaller map's values.
            if (result1.size() > result2.size()) {
                resultMin = result2;
                resultMax = result1;
            } else {
                resultMin = result1;
                resultMax = result2;
            }

            Iterator<Integer> it = resultMin.keySet().iterator();
            Set<Integer> keySet = resultMax.keySet();
            while (it.hasNext()) {
                Integer key = it.next();

                if (!keySet.contains(key)) {
                    it.remove();
                }
            }
            results = resultMin;
        }

        return results;

    }

    /**
     * @brief 根据filter表达式和查询图层的信息，生成查询(NormalQuery、SpatialQuery、IDQuery)。
     */
    public static Query[] getQuery(Filter filter, FeatureType featureType, String propertyName, DescribeFeatureType describeFeatureType)
            throws OGCException {
        // Every branch returns exactly one query. An IDQuery is built when the filter is only
        // FeatureIDs joined by Or; otherwise FilterParser turns the filter into a where clause and
        // records any spatial condition in parameters.
        Parameters parameters = new Parameters(featureType);
        if (isAllOrFeatureId(filter)) {// IDQuery
            return createIDQuery(filter, propertyName, featureType, describeFeatureType);
        }

        String attributeFilter = null;
        if (filter != null) {
            attributeFilter = FilterParser.createWhereClause(filter, parameters);// 解析filter表达式
        }

        Map<?, ?> filterParameters = parameters.getParameters();// 空间查询的相关参数(查询模式和查询的Geometry)
        List<Query> querys = new ArrayList<Query>();
        if (filterParameters.size() != 0) {// SpatialQuery
            SpatialQuery query = new SpatialQuery();
            FeatureType ft = featureType;
            new QueryTool().setQuery(query, ft.name.getPrefix(), ft.name.getLocalPart(), propertyName, featureType, describeFeatureType);
            query.attributeFilter = attributeFilter;
            // Only the entry under key 0 is read, as an Object array holding the query mode at
            // index 0 and the geometry at index 1.
            query.geometry = (Geometry) ((Object[]) filterParameters.get(0))[1];
            query.mode = (SpatialQueryMode) ((Object[]) filterParameters.get(0))[0];
            querys.add(query);
        } else {// 属性查询
            NormalQuery query = new NormalQuery();
            FeatureType ft = featureType;
            new QueryTool().setQuery(query, ft.name.getPrefix(), ft.name.getLocalPart(), propertyName, featureType, describeFeatureType);
            query.attributeFilter = attributeFilter;
            querys.add(query);
        }

        Query[] qs = new Query[querys.size()];
        querys.toArray(qs);
        return qs;
    }

    /**
     * Collects the IDs into one IDQuery; each long is narrowed to int by the cast, keeping its low
     * 32 bits.
     */
    private static Query[] createIDQuery(Filter filter, String propertyName, FeatureType featureType, DescribeFeatureType describeFeatureType)
            throws OGCException {

        List<Long> numberList = new ArrayList<Long>();
        getIds(filter, propertyName, featureType, numberList);
        IDQuery query = new IDQuery();

        new QueryTool().setQuery(query, featureType.name.getPrefix(), featureType.name.getLocalPart(), propertyName, featureType, describeFeatureType);

        try {
            query.ids = new int[numberList.size()];
            for (int i = 0; i < query.ids.length; i++) {
                query.ids[i] = (int) (long) numberList.get(i);
            }
        } catch (NumberFormatException e) {
            throw new OGCException(e);
        }
        return new Query[]{query};
    }

    /**
     * Follows Or nodes left to right and parses each FeatureID's trailing number: "Countries.12"
     * adds 12, and an ID with no trailing digits adds -1. A tail such as "1-2" makes
     * Long.parseLong throw NumberFormatException. Other node kinds add nothing.
     */
    private static void getIds(Filter filter, String propertyName, FeatureType featureType, List<Long> numberList)
            throws OGCException {
        if (filter instanceof Or) {
            Or or = (Or) filter;
            getIds(or.getSubExpression(0), propertyName, featureType, numberList);
            getIds(or.getSubExpression(1), propertyName, featureType, numberList);
        } else {
            if (filter instanceof FeatureID) {
                String fid = ((FeatureID) filter).featureID;
                fid = getLastDigits(fid);
                numberList.add(Long.parseLong(fid));
            }
        }
    }

    // 取fid末尾的数字部分(可含'-')，没有时返回"-1"
    private static String getLastDigits(String fid) {
        // Scans from the end while characters are digits or '-', keeping the leftmost position
        // reached. For "Countries.12" the scan stops at the '.' at index 9, leaving position 10
        // and "12". An empty string yields "-1".
        int i = fid.length();
        int firstDigitPos = -1;
        for (; i > 0; i--) {
            if (Character.isDigit(fid.charAt(i - 1)) || fid.charAt(i - 1) == '-') {
                firstDigitPos = i - 1;
            } else {
                break;
            }
        }
        return firstDigitPos == -1 ? "-1" : fid.substring(firstDigitPos);
    }

    /**
     * @return 过滤器是否能执行
     */
    public static boolean canExecute(Filter filter) {
        /* 任意Filter的子句满足 Attri AND/OR Spatial不能被执行 否则可以执行 */
        /*
         * 当（1）与或上至少有一个空间表达式（2）FeatureId
		 * 表达式存在与或的子项中时<CODE>canExcute</CODE>返回FALSE
		 */
        if (filter == null) {
            // A null filter needs no splitting.
            return true;
        }
        FilterType type = filter.getFilterType();
        // 纯FeatureId过滤器可以执行；子项中含FeatureId则不能执行
        if (isAllOrFeatureId(filter)) {
            return true;
        } else if (hasFeatureIdChild(filter)) {
            return false;
        }

        // Anything other than And or Or that passed the FeatureID checks runs as one query.
        if (!FilterType.And.equals(type) && !FilterType.Or.equals(type)) {
            return true;
        }
        // Or类型时，分解每个子项，是否有包含空间子项
        if (FilterType.Or.equals(type)) {
            // An Or is executable only when no descendant is spatial.
            return isNonSpatial(filter);
        }
        // And类型时，分解每个子项，是否有包含空间子项
        if (isNonSpatial(filter)) {
            return true;
        }
        // An And with spatial parts is still executable when neither side has spatial descendants
        // and at most one side is itself spatial. Thus a spatial leaf And an attribute comparison
        // returns true, while two spatial leaves return false and are split and intersected.
        Filter f1 = filter.getSubExpression(0);
        Filter f2 = filter.getSubExpression(1);
        boolean result3 = false;
        if (isNonSpatial(f1) && isNonSpatial(f2)) {
            result3 = true;
            if (FilterTool.FilterCategory.Spatial.equals(FilterTool.getFilterType(f1))
                    && FilterTool.FilterCategory.Spatial.equals(FilterTool.getFilterType(f2))) {
                result3 = false;
            }
        }
        return result3;
    }

    // 所有子项都是FeatureID
    private static boolean isAllOrFeatureId(Filter filter) {
        if (filter == null) {
            return false;
        }
        FilterType type = filter.getFilterType();
        if (FilterType.FeatureId.equals(type)) {
            return true;
        }

        // Only Or nodes are followed, so an And of two FeatureIDs is not all-ID; canExecute then
        // rejects it through hasFeatureIdChild, and it is split.
        if (filter instanceof Or) {
            Or or = (Or) filter;
            return isAllOrFeatureId(or.getSubExpression(0)) && isAllOrFeatureId(or.getSubExpression(1));
        }

        return false;
    }

    /**
     * @param filter
     * @return 任意子项中存在FeatureID子项， 不能执行
     */
    static boolean hasFeatureIdChild(Filter filter) {
        // Unlike containsFeatureId, this ignores the node itself and checks only child subtrees;
        // the loop visits indices 0 to count-1 and stops at the first hit.
        boolean result = false;
        int count = filter.getSubExpressionCount();
        if (count == 0) {
            return false;
        }
        for (int i = -1; ++i < count && !result; ) {
            Filter f = filter.getSubExpression(i);
            result = containsFeatureId(f);
        }
        return result;
    }

    static boolean containsFeatureId(Filter filter) {
        int count = filter.getSubExpressionCount();
        // A leaf counts only when it is a FeatureID; an inner node counts when any child subtree
        // contains one.
        if (count == 0) {
            return filter instanceof FeatureID;
        }
        boolean result = false;
        for (int i = -1; ++i < count && !result; ) {
            Filter f = filter.getSubExpression(i);
            result = containsFeatureId(f);
        }
        return result;
    }

    /**
     * @param filter Filter查询条件
     * @return 非空间查询filter
     */
    static boolean isNonSpatial(Filter filter) {
        // Checks descendants only, never the filter itself, so a lone spatial leaf counts as
        // non-spatial; this is why canExecute separately checks the category of both And children.
        for (int i = 0; i < filter.getSubExpressionCount(); i++) {
            Filter f = filter.getSubExpression(i);
            if (FilterTool.FilterCategory.Spatial.equals(FilterTool.getFilterType(f))) {
                return false;
            }
            if (!isNonSpatial(f)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 添加相应的feature到结果集
     */
    private boolean addFeature(Map<Integer, Feature> results, Query query, List<Feature> features) throws OGCException {

        // For OR queries each feature is stored under its ID, so a repeated ID keeps the later
        // feature; the return value is always false.
        for (int i = 0; i < features.size(); i++) {
            Feature feature = features.get(i);
            if (LogicalOperation.OR.equals(query.logicalOperation)) {//OR逻辑
                results.put(feature.getID(), feature);
            } else {//AND逻辑
                if (results.get(feature.getID()) == null) {
                    results.remove(feature.getID());
                }
            }
        }
        return false;
    }
}
