/*
 * Answers WFS 1.0.0 GetFeature requests by turning request parameters into queries, running them
 * against the data source the components wrapper supplies, and packing the features into a WFS
 * feature collection or a GeoJSON collection. execute picks one of two paths. When there are no
 * filters, or no type name, getQueryList builds ID, bounds or plain queries. Otherwise
 * executeFilter pairs each described feature type with a filter and a property group, resolves
 * And/Or trees recursively and merges keyed result maps. Both paths key members by a
 * 'prefix.type.featureId' id, so duplicates collapse and And/Or merges compare by that id.
 * convertFeature2Member puts fields into the type's property order via getSortedIndex and rewrites
 * date-time values, while changeBounds grows the collection's bounding box in place.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.GeneralData;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterType;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.v_1_0_0.BoundsQuery;
import com.torrerio.services.wfs.v_1_0_0.DescribeFeatureType;
import com.torrerio.services.wfs.v_1_0_0.FilterExecutor;
import com.torrerio.services.wfs.v_1_0_0.FilterTool;
import com.torrerio.services.wfs.v_1_0_0.GetFeature;
import com.torrerio.services.wfs.v_1_0_0.IDQuery;
import com.torrerio.services.wfs.v_1_0_0.LogicalOperation;
import com.torrerio.services.wfs.v_1_0_0.NormalQuery;
import com.torrerio.services.wfs.v_1_0_0.Query;
import com.torrerio.services.wfs.v_1_0_0.QueryTool;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Keeps one data source, Data if the wrapper has it and GeneralData otherwise, plus the
 * DescribeFeatureType used to resolve type names; the query tool and GeoJSON converter are
 * per-instance helpers reused across calls.
 */
public class GetFeatureImpl implements GetFeature, Serializable {

    private static final long serialVersionUID = -3895008397480910481L;

    private Data data; // 保证data和generalData只有一个存在
    /**
     * Only read when the wrapper gave no Data; if both sources are null, every query yields no
     * features and execute returns an empty collection.
     */
    private GeneralData generalData;

    private DescribeFeatureType describeFeatureType;
    /**
     * Only quoted in the date warning messages; the actual parse patterns are built per value in
     * convertFeature2Member.
     */
    private static final String FEATURE_DATETIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
    /**
     * Message bundles: ogcResource supplies the invalid feature id and invalid type name errors,
     * wfsResource the date-time warnings.
     */
    private static ResourceManager ogcResource = new ResourceManager(
            "com.torrerio.services.OGC");
    private static ResourceManager wfsResource = new ResourceManager(
            "com.torrerio.services.wfs.DefaultWFS");
    private QueryTool queryTool = new QueryTool();
    private Converter converter = new Converter();

    /**
     * Localised through cal10n using the JVM default locale taken at construction time.
     */
    LocLogger logger;

    /**
     * GeneralData is requested only when getData returns null, so at most one source is kept.
     */
    public GetFeatureImpl(ComponentsWrapper componentWrapper,
            DescribeFeatureType describeFeatureType) {
        this.data = componentWrapper.getData();
        if (this.data == null) {
            this.generalData = componentWrapper.getGeneralData();
        }
        this.describeFeatureType = describeFeatureType;

        MessageConveyor mc = new MessageConveyor(Locale.getDefault());
        logger = new LocLoggerFactory(mc).getLocLogger(getClass());
    }

    @Override
    public FeatureCollection execute(WFSQueryParameter wfsQueryParameter) throws OGCException {
        // maxFeatures is used both as each query's cap and as the cap on the total; -1 turns off
        // the total checks in this class.
        int maxFeatureMemberCount = wfsQueryParameter.maxFeatures;
        Map<String, FeatureMember> result = null;
        FeatureCollection fc = new FeatureCollection();

        // ID queries need no type name, so featureIDs requests take this path; a request with both
        // filters and a type name goes to executeFilter instead.
        if (wfsQueryParameter.filters == null
                || wfsQueryParameter.filters.size() <= 0
                || wfsQueryParameter.typeName == null) {
            result = new HashMap<String, FeatureMember>();
            List<Query> queries = getQueryList(wfsQueryParameter);
            for (int i = 0; i < queries.size(); i++) {
                Query query = queries.get(i);
                // Each query gets the whole limit, so the union over several queries may exceed
                // it; the copying loop below trims the total.
                query.maxFeatures = maxFeatureMemberCount;
                List<Feature> features = null;
                try {
                    // A DataException is rewrapped as OGCException so callers deal with a single
                    // exception type.
                    if (data != null) {
                        features = queryTool.executeQuery(query, data);
                    } else if (generalData != null) {
                        features = queryTool.executeQuery(query, generalData);
                    }
                } catch (DataException e) {
                    throw new OGCException(e);
                }

                if (features != null) {
                    // Passing fc.bounds lets convertFeature2Member grow the collection bounds
                    // while converting each feature.
                    if (addFeature(result, query, features, fc.bounds)) {
                        break;
                    }
                }
            }
        } else {
            result = executeFilter(wfsQueryParameter,
                    wfsQueryParameter.maxFeatures);
        }

        // Members are copied in HashMap iteration order, so which ones survive the cap does not
        // follow query order. Example: with maxFeatures 2 and three members, two are added before
        // the loop stops; with -1 all three are added.
        Iterator<Map.Entry<String, FeatureMember>> entryIterator = result
                .entrySet().iterator();
        while (entryIterator.hasNext()) {
            if (fc.size() >= maxFeatureMemberCount
                    && maxFeatureMemberCount != -1) {
                break;
            }
            Map.Entry<String, FeatureMember> entry = entryIterator.next();
            FeatureMember feature = entry.getValue();
            fc.add(feature);

            // Applying a member's bounds again after addFeature already did leaves the result
            // unchanged, because changeBounds only takes minima and maxima.
            if (feature instanceof FeatureMemberWithBounds) {
                FeatureMemberWithBounds featureMemberWithBounds = (FeatureMemberWithBounds) feature;
                if (featureMemberWithBounds.bounds != null) {
                    // 获取结果集the bounds
                    changeBounds(fc.bounds, featureMemberWithBounds.bounds);
                }
            }
        }

        return fc;
    }

    /**
     * 根据查询参数中的featureID或者typeName查询要素，并转换为GeoJSON要素集合
     *
     * @param wfsQueryParameter
     * @return
     * @throws OGCException
     */
    public com.torrerio.services.ietf.geojson.FeatureCollection executeGetGeojsonFeatureCollection(WFSQueryParameter wfsQueryParameter)
            throws OGCException {
        // Stays null unless some query returns a non-null feature list, so in that case the caller
        // gets null rather than an empty collection.
        com.torrerio.services.ietf.geojson.FeatureCollection fc = null;
        int maxFeatureMemberCount = wfsQueryParameter.maxFeatures;
        // Builds queries the same way as execute but ignores filters and computes no bounds.
        List<Query> queries = getQueryList(wfsQueryParameter);
        for (int i = 0; i < queries.size(); i++) {
            Query query = queries.get(i);
            query.maxFeatures = maxFeatureMemberCount;
            List<Feature> features = null;
            try {
                if (data != null) {
                    features = queryTool.executeQuery(query, data);
                } else if (generalData != null) {
                    features = queryTool.executeQuery(query, generalData);
                }
            } catch (DataException e) {
                throw new OGCException(e);
            }

            if (features != null) {
                if (fc == null) {
                    fc = converter.fromiServerFeatures(features, query.type, true);
                } else {
                    com.torrerio.services.ietf.geojson.FeatureCollection fctemp = converter.fromiServerFeatures(features, query.type, true);
                    // Concatenates feature arrays so a request for several types gives one GeoJSON
                    // collection; the total is not re-capped to maxFeatures.
                    fc.features = ArrayUtils.addAll(fc.features, fctemp.features);
                }
            }
        }
        return fc;
    }

    /**
     * 执行过滤条件
     *
     * @param wfsQueryParameter
     * @param maxFeatureMemberCount
     * @return
     * @throws OGCException
     */
    private Map<String, FeatureMember> executeFilter(
            WFSQueryParameter wfsQueryParameter, int maxFeatureMemberCount)
            throws OGCException {
        List<FeatureType> queryFeatureType = getQueryFeatureType(wfsQueryParameter.typeName);
        // PROPERTYNAME groups are split per type: '(a,b)(c)' has every '(' removed to give
        // 'a,b)c)', and splitting on ')' drops the trailing empty piece, yielding ['a,b', 'c']. A
        // null parameter gives no groups.
        String[] propertyName = wfsQueryParameter.propertyName == null ? new String[0]
                : wfsQueryParameter.propertyName.trim().replaceAll("\\(", "")
                        .split("\\)");
        Map<String, FeatureMember> result = null;
        List<Filter> filters = wfsQueryParameter.filters;
        try {
            for (int i = 0; i < queryFeatureType.size(); i++) {
                // Feature type i is paired with filter i and property group i, each filter passing
                // through FilterTool.getAndOrFilter first; a missing filter or group becomes null.
                Map<String, FeatureMember> subResult = executeFilter(
                        i < filters.size() ? FilterTool
                                .getAndOrFilter(wfsQueryParameter.filters
                                        .get(i)) : null, queryFeatureType.get(i),
                        i < propertyName.length ? propertyName[i] : null,
                        maxFeatureMemberCount);

                // Later types overwrite earlier entries with the same id, but ids include the type
                // name, so clashes only come from one type.
                if (result == null) {
                    result = subResult;
                } else {
                    result.putAll(subResult);
                }

                // Stops querying further types once the limit is reached.
                if (result != null && maxFeatureMemberCount != -1
                        && result.size() >= maxFeatureMemberCount) {
                    break;
                }
            }
        } catch (DataException e) {
            // DataException and the reflective InstantiationException and IllegalAccessException
            // raised below are all rewrapped as OGCException.
            throw new OGCException(e);
        } catch (InstantiationException e) {
            throw new OGCException(e);
        } catch (IllegalAccessException e) {
            throw new OGCException(e);
        }
        return result;
    }

    /**
     * 获取要查询的FeatureType
     */
    private List<FeatureType> getQueryFeatureType(String typeName)
            throws OGCException {
        List<FeatureType> fts;
        // Copies the described array into an ArrayList, since Arrays.asList alone gives a
        // fixed-size list backed by the array.
        FeatureType[] queryFeatureType = describeFeatureType.execute(typeName);
        fts = Arrays.asList(queryFeatureType);
        List<FeatureType> rs = new ArrayList<FeatureType>();
        rs.addAll(fts);
        fts = rs;
        return fts;
    }

    /**
     * 获取Filter过滤后符合条件的要素
     *
     * @param filter
     * @param type
     * @param propertyNames
     * @return
     * @throws DataException
     * @throws OGCException
     */
    private Map<String, FeatureMember> executeFilter(Filter filter,
            FeatureType type, String propertyNames, int maxFeatureMemberCount)
            throws DataException, OGCException {
        Map<String, FeatureMember> result = null;
        // A filter FilterExecutor can translate becomes one or more queries; otherwise it is
        // treated as a binary logical node whose two sub-expressions are evaluated recursively
        // with the same type, property names and limit, then combined by merge.
        if (FilterExecutor.canExecute(filter)) {
            result = new HashMap<String, FeatureMember>();
            Query[] queries = FilterExecutor.getQuery(filter, type,
                    propertyNames, describeFeatureType);
            for (int i = 0; i < queries.length; i++) {
                Query query = queries[i];
                // Each query is capped on its own; merged results may hold more members than the
                // limit until execute trims them.
                query.maxFeatures = maxFeatureMemberCount;
                List<Feature> features = null;
                if (data != null) {
                    features = queryTool.executeQuery(query, data);
                } else if (generalData != null) {
                    features = queryTool.executeQuery(query, generalData);
                }
                if (features != null) {
                    for (int j = 0; j < features.size(); j++) {
                        // bounds is null here, so no collection bounds are built during
                        // conversion; execute later takes them from each member's own bounds.
                        addFeature(result, query, features, null);
                    }
                }
            }
        } else { // 包含And,Or等
            Filter sub1 = filter.getSubExpression(0);
            Filter sub2 = filter.getSubExpression(1);
            Map<String, FeatureMember> result1 = executeFilter(sub1, type,
                    propertyNames, maxFeatureMemberCount);
            Map<String, FeatureMember> result2 = executeFilter(sub2, type,
                    propertyNames, maxFeatureMemberCount);
            result = merge(filter.getFilterType(), result1, result2);
        }
        return result;
    }

    /**
     * 合并两个结果集
     *
     * @param filterType
     * @param result1
     * @param result2
     * @return
     */
    private Map<String, FeatureMember> merge(FilterType filterType,
            Map<String, FeatureMember> result1,
            Map<String, FeatureMember> result2) {
        Map<String, FeatureMember> result = null;
        // Or: result2's entries are written into result1, which is returned; for equal ids the
        // member from result2 wins.
        if (FilterType.Or.equals(filterType)) {
            result = result1;
            result.putAll(result2);
        } else if (FilterType.And.equals(filterType)) {
            Map<String, FeatureMember> bigger = null;
            Map<String, FeatureMember> smaller = null;

            if (result1.size() > result2.size()) {
                bigger = result1;
                smaller = result2;
            } else {
                bigger = result2;
                smaller = result1;
            }

            result = smaller;

            Iterator<String> it = result.keySet().iterator();
            Set<String> otherKey = bigger.keySet();

            while (it.hasNext()) {
                String eachKey = it.next();
                if (otherKey.contains(eachKey)) {
                    continue;
                } else {
                    it.remove();
                }
            }
        }
        return result;
    }

    private boolean addFeature(Map<String, FeatureMember> result, Query query,
            List<Feature> features, Rectangle2D bounds) throws OGCException {
        // An empty list adds nothing; the field order index below is built from the first
        // feature's field names and then applied to every feature in the list.
        if (features.size() == 0) {
            return false;
        }
        FeatureType type = query.type;
        // sortIndex maps each type property to the feature field that supplies it, or -1 when that
        // field is absent or not requested.
        int[] sortIndex = getSortedIndex(type.propertyList,
                features.get(0).fieldNames, query.fields);
        // Property 0 of the type is taken as the geometry property, matching the slot
        // getSortedIndex reserves at index 0.
        String geometryPropertyName = type.propertyList.get(0).name
                .getLocalPart();
        for (int m = 0; m < features.size(); m++) {
            FeatureMember member = convertFeature2Member(
                    query.includeGeometry, type, geometryPropertyName,
                    features.get(m), bounds, sortIndex);
            // OR queries add or replace members by id.
            if (LogicalOperation.OR.equals(query.logicalOperation)) {
                result.put(member.id, member);
            } else {
                if (result.get(member.id) == null) {
                    result.remove(member.id);
                }
            }
        }
        return false;
    }

    /**
     * 根据typeName生产查询条件
     *
     * @param wfsQueryParameter
     * @return
     * @throws OGCException
     */
    private List<Query> getQueryList(WFSQueryParameter wfsQueryParameter)
            throws OGCException {
        List<Query> queries = new ArrayList<Query>();
        // Maps each TYPENAME entry to its PROPERTYNAME group; featureIDs take precedence over
        // TYPENAME, and with neither an empty list is returned.
        Map<String, String> propertyMap = createPropertyMap(
                wfsQueryParameter.typeName, wfsQueryParameter.propertyName);
        if (wfsQueryParameter.featureIDs != null
                && wfsQueryParameter.featureIDs.length() > 0) {
            Map<String, Map<String, List<Integer>>> idMap = new HashMap<String, Map<String, List<Integer>>>();
            // Feature ids are comma-separated 'namespace.type.id'; an id not splitting into
            // exactly three parts raises the invalid feature id error, and a non-numeric last part
            // makes Integer.valueOf throw NumberFormatException.
            String[] ids = wfsQueryParameter.featureIDs.split(",");
            for (int m = 0; m < ids.length; m++) {
                String[] singleFeatureId = ids[m].split("\\.");
                if (singleFeatureId == null || singleFeatureId.length != 3) {
                    throw new OGCException(ogcResource.getMessage(OGCResource.INVALIDFEATUREID.name()));
                } else {
                    String namespace = singleFeatureId[0];
                    String typeName = singleFeatureId[1];
                    String id = singleFeatureId[2];

                    // Ids are grouped by namespace, then by type, so each type gets a single
                    // IDQuery. Example: 'ns.Roads.3,ns.Roads.7,ns.Rivers.1' gives one query for
                    // Roads with ids 3 and 7 and one for Rivers with id 1.
                    Map<String, List<Integer>> objectMap = idMap
                            .get(namespace);
                    if (objectMap == null) {
                        objectMap = new HashMap<String, List<Integer>>();
                        idMap.put(namespace, objectMap);
                    }

                    List<Integer> objectIds = objectMap.get(typeName);
                    if (objectIds == null) {
                        objectIds = new ArrayList<Integer>();
                        objectMap.put(typeName, objectIds);
                    }

                    objectIds.add(Integer.valueOf(id));
                }
            }
            Iterator<Map.Entry<String, Map<String, List<Integer>>>> iterator = idMap
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Map<String, List<Integer>>> entry = iterator
                        .next();
                String namespace = entry.getKey();
                Map<String, List<Integer>> objectMap = entry.getValue();
                Iterator<Map.Entry<String, List<Integer>>> it = objectMap
                        .entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, List<Integer>> entrySet = it.next();
                    String objectName = entrySet.getKey();
                    List<Integer> idList = entrySet.getValue();
                    IDQuery idQuery = new IDQuery();
                    // Property groups are looked up under 'namespace:type', the key form
                    // createPropertyMap builds from TYPENAME entries.
                    queryTool.setQuery(
                            idQuery,
                            namespace,
                            objectName,
                            propertyMap
                                    .get(namespace + ':' + objectName),
                            null, describeFeatureType);
                    // Unboxes the grouped ids into the int array IDQuery holds, keeping input
                    // order within a type.
                    idQuery.ids = new int[idList.size()];
                    for (int n = 0; n < idQuery.ids.length; n++) {
                        idQuery.ids[n] = idList.get(n);
                    }
                    queries.add(idQuery);
                }
            }
        } else if (wfsQueryParameter.typeName != null
                && wfsQueryParameter.typeName.length() > 0) {
            // TYPENAME entries are 'namespace:type'; fewer than two colon-separated parts raises
            // the invalid type name error, and any parts after the second are ignored.
            String[] typeNames = wfsQueryParameter.typeName.split(",");
            for (int m = 0; m < typeNames.length; m++) {
                if (typeNames[m] == null) {
                    throw new OGCException(false, "Invalid TYPENAMES");
                } else {
                    String[] namespaceAndType = typeNames[m].split(":");
                    if (namespaceAndType == null
                            || namespaceAndType.length < 2) {
                        throw new OGCException(false, ogcResource.getMessage(OGCResource.INVALIDTYPENAME.name()));
                    } else {
                        String namespace = namespaceAndType[0];
                        String type = namespaceAndType[1];
                        // With a BBOX every type gets a BoundsQuery sharing that box; otherwise a
                        // NormalQuery is built for the type.
                        if (wfsQueryParameter.bbox != null) { // bboxQuery
                            BoundsQuery bq = new BoundsQuery();
                            queryTool.setQuery(bq, namespace, type,
                                    propertyMap.get(typeNames[m]), null,
                                    describeFeatureType);
                            bq.bbox = wfsQueryParameter.bbox;
                            queries.add(bq);
                        } else {
                            NormalQuery normalQuery = new NormalQuery();
                            queryTool.setQuery(normalQuery, namespace, type,
                                    propertyMap.get(typeNames[m]), null,
                                    describeFeatureType);
                            queries.add(normalQuery);
                        }
                    }
                }
            }
        }
        return queries;
    }

    /**
     * 根据" "创建typename和 propertyName 对应的map
     *
     * @param typeName
     * @param propertyName
     * @return
     */
    private Map<String, String> createPropertyMap(String typeName,
            String propertyName) {
        Map<String, String> propertyMap = new HashMap<String, String>();
        // Null, empty or whitespace-only PROPERTYNAME, or a null TYPENAME, gives an empty map.
        propertyName = propertyName == null ? null : propertyName.trim();
        if (typeName == null || propertyName == null
                || propertyName.length() == 0) {
            return propertyMap;
        }

        // Groups are split on ')(' and then the outer parentheses are removed from the first and
        // last pieces. Example: '(a,b)(c)' splits to ['(a,b', 'c)'] and becomes ['a,b', 'c']; a
        // single '(a)' loses both ends and gives 'a'.
        String[] propertys = propertyName.split("\\)\\(");
        int propertysLen = propertys.length;
        if (propertysLen > 0 && propertys[0].startsWith("(")) {
            // A piece that is only the parenthesis becomes null and is skipped below.
            propertys[0] = propertys[0].length() > 1 ? propertys[0]
                    .substring(1) : null;
        }
        if (propertysLen > 0 && propertys[propertysLen - 1].endsWith(")")) {
            propertys[propertysLen - 1] = propertys[propertysLen - 1].length() > 1 ? propertys[propertysLen - 1]
                    .substring(0, propertys[propertysLen - 1].length() - 1)
                    : null;
        }
        String[] typenames = typeName.split(",");
        if (propertys.length == 0 || typenames.length == 0) {
            return propertyMap;
        }
        // Groups pair with type names by position; extra groups are dropped and types without a
        // group get no entry. Example: 'ns:A,ns:B' with ['a,b', 'c'] maps ns:A to 'a,b' and ns:B
        // to 'c'.
        for (int m = 0; m < typenames.length; m++) {
            if (propertys.length > m && propertys[m] != null
                    && propertys[m].length() != 0) {
                propertyMap.put(typenames[m], propertys[m]);
            }
        }
        return propertyMap;
    }

    /**
     * 获取properties在其featureType.其实就是获取properties的顺序 properties[i]的顺序为getSortedIndex[i]
     *
     * @param properties
     * @param fieldNames
     * @param propertyNames
     * @return
     */
    private int[] getSortedIndex(List<Property> properties,
            String[] fieldNames, String[] propertyNames) {
        // 0:geometry
        int[] sortedIndex = new int[properties.size()];
        // Slot 0 is never filled from fields because convertFeature2Member adds geometry
        // separately; properties must be non-empty or this assignment fails.
        sortedIndex[0] = -1;

        // With no requested fields, every feature field counts as requested.
        if (propertyNames == null) {
            propertyNames = fieldNames;
        }
        List<String> list = Arrays.asList(propertyNames);

        // Names match fields case-insensitively, but the requested list is checked with exact
        // case. Example: properties [geom, NAME, POP], fields ['SmID', 'Name', 'Pop'] and
        // requested ['Name'] give [-1, 1, -1].
        for (int i = 1; i < properties.size(); i++) {
            sortedIndex[i] = -1;
            String propertyName = properties.get(i).name.getLocalPart();
            for (int j = 0; j < fieldNames.length; j++) {
                if (propertyName.equalsIgnoreCase(fieldNames[j])) {
                    if (list.contains(fieldNames[j])) {
                        sortedIndex[i] = j;
                        break;
                    }
                }
            }
        }
        return sortedIndex;
    }

    /**
     * 获取对应的featureMember
     *
     * @param includeGeometry
     * @param type
     * @param geometryPropertyName
     * @param feature
     * @param bounds
     * @return
     * @throws OGCException
     */
    private FeatureMember convertFeature2Member(boolean includeGeometry,
            FeatureType type, String geometryPropertyName, Feature feature,
            Rectangle2D bounds, int[] sortIndex) throws OGCException {
        FeatureMemberWithBounds member = new FeatureMemberWithBounds();

        // The id 'prefix.local.featureId' has the three-part form getQueryList parses from
        // featureIDs, and it is the key for deduplication and And/Or merges.
        String typeName = type.name.getPrefix() + '.'
                + type.name.getLocalPart();
        member.id = typeName + '.' + feature.getID();
        member.type = type;
        // Null geometry leaves bounds null, and changeBounds then leaves the accumulated bounds
        // untouched.
        member.bounds = feature.geometry != null ? feature.geometry.getBounds()
                : null;

        String[] fieldNames = feature.fieldNames;

        // 调整the bounds的范围
        changeBounds(bounds, member.bounds);

        GeometryWithPrjCoordSys geom = new GeometryWithPrjCoordSys(
                feature.geometry, null);

        // When requested, geometry is added first, named after the type's property 0 and given its
        // type.
        if (includeGeometry) {
            Property propertyGeometry = new Property();
            propertyGeometry.value = geom;
            propertyGeometry.name = new QName(geometryPropertyName);
            propertyGeometry.type = type.propertyList.get(0).type;
            member.propertyList.add(propertyGeometry);
        }

        List<Property> propertyList = type.propertyList;

        // Output pattern for date-time values, created per call; every parsed value is written out
        // in this form.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        for (int i = 1; i < propertyList.size(); i++) {
            int idx = sortIndex[i];
            // Properties with index -1 are left out of the member rather than added empty.
            if (idx != -1) {
                Property property = new Property();
                // The name takes the type's declared casing via getFieldName.
                property.name = new QName(getFieldName(propertyList,
                        fieldNames[idx]));
                PropertyType propertyType = propertyList.get(i).type;

                if (PropertyType.XSD_DATE_TIME.equals(propertyType)) {
                    String value = feature.fieldValues[idx];
                    // A null or empty date-time value is still added, with a null value.
                    if (value != null && !value.equals("")) {
                        // 根据日期分隔符是'/'还是'-'，以及是否含有时间部分，构造解析格式
                        SimpleDateFormat sdf = null;
                        // Example: a value holding both '/' and ':' is parsed with yyyy/MM/dd
                        // HH:mm:ss and written as yyyy-MM-dd'T'HH:mm:ss; one with '-' and no ':'
                        // is parsed with yyyy-MM-dd.
                        StringBuilder sb = new StringBuilder();
                        if (value.indexOf('/') != -1) {
                            sb.append("yyyy/MM/dd");
                        } else { // 默认认为是-
                            sb.append("yyyy-MM-dd");
                        }
                        if (value.indexOf(':') != -1) {
                            sb.append(" ");
                            sb.append("HH:mm:ss");
                        }
                        try {
                            sdf = new SimpleDateFormat(sb.toString(), Locale.ENGLISH);
                        } catch (IllegalArgumentException e) {
                            logger.warn(wfsResource.getMessage("GetFeatureImpl.convertFeature2Member.dataFormat.invalid", FEATURE_DATETIME_FORMAT));
                            sdf = null;
                        }

                        if (sdf != null) {
                            try {
                                property.value = f.format(sdf
                                        .parse(value));
                            } catch (ParseException e) {
                                logger.warn(wfsResource.getMessage(
                                        "GetFeatureImpl.convertFeature2Member.dataValue.format.error",
                                        new String[] { value, FEATURE_DATETIME_FORMAT }));
                                // An unparseable value is logged and the whole property is
                                // skipped, so the member lacks that field.
                                continue;
                            }
                        }

                    }
                } else {
                    // Values of other types are copied as the raw field strings.
                    property.value = feature.fieldValues[idx];
                }

                member.propertyList.add(property);
            }
        }
        return member;
    }

    /**
     * Returns the declared local name matching fieldName case-insensitively, scanning the geometry
     * property too, or fieldName unchanged when none matches.
     */
    private String getFieldName(List<Property> propertyList, String fieldName) {
        for (Property property : propertyList) {
            if (property.name.getLocalPart().equalsIgnoreCase(fieldName)) {
                return property.name.getLocalPart();
            }
        }
        return fieldName;
    }

    /**
     * Grows bounds in place to enclose singleBounds; either being null makes it a no-op. Example:
     * (0,0)-(10,10) with (-5,2)-(8,12) becomes (-5,0)-(10,12).
     */
    private void changeBounds(Rectangle2D bounds, Rectangle2D singleBounds) {
        if (bounds != null && singleBounds != null) {
            bounds.leftBottom.x = bounds.leftBottom.x > singleBounds.leftBottom.x ? singleBounds.leftBottom.x
                    : bounds.leftBottom.x;
            bounds.leftBottom.y = bounds.leftBottom.y > singleBounds.leftBottom.y ? singleBounds.leftBottom.y
                    : bounds.leftBottom.y;
            bounds.rightTop.x = bounds.rightTop.x < singleBounds.rightTop.x ? singleBounds.rightTop.x
                    : bounds.rightTop.x;
            bounds.rightTop.y = bounds.rightTop.y < singleBounds.rightTop.y ? singleBounds.rightTop.y
                    : bounds.rightTop.y;
        }
    }

    /**
     * 装Feature及其包围盒变量的类
     * 
     */
    private static class FeatureMemberWithBounds extends FeatureMember {
        public Rectangle2D bounds;
    }
}
