/*
 * Answers a WFS GetFeature request by turning the request parameters into queries, running them
 * against whichever data component the wrapper supplies, and packing the returned features into a
 * feature collection. When the request has no filters, or no type name, getQueryList builds ID,
 * bounds or plain queries from featureIDs, typeName, bbox and propertyName. When it has both,
 * executeFilter walks each filter tree, queries its leaves directly and combines sub-results by
 * Or/And map merges. Both paths collect members in a map keyed by member id, so a feature returned
 * twice keeps a single entry. convertFeature2Member maps each raw feature onto the feature type's
 * property order through getSortedIndex and rewrites date-time fields, while changeBounds widens
 * the collection's bounds.
 */
package com.torrerio.services.wfs.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.GeneralData;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterType;
import com.torrerio.services.protocols.wfs.FeatureCollection;
import com.torrerio.services.protocols.wfs.FeatureMember;
import com.torrerio.services.protocols.wfs.FeatureType;
import com.torrerio.services.protocols.wfs.Property;
import com.torrerio.services.protocols.wfs.PropertyType;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.namespace.QName;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GetFeatureImpl implements GetFeature, Serializable {
    private static final long serialVersionUID = -3895008397480910481L;
    private ComponentsWrapper componentsWrapper;
    /**
     * Only one of data and generalData is used for queries: generalData is fetched only when
     * getData() returns null, and both query paths try data first.
     */
    private Data data;
    private GeneralData generalData;

    /**
     * Resolves type names to feature types; it is also handed to queryTool and FilterExecutor
     * whenever queries are built.
     */
    private DescribeFeatureType describeFeatureType;
    // Date-time pattern reported in the log when a date-time field value cannot be handled.
    private static final String FEATURE_DATETIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /**
     * Messages used in OGCException for an invalid feature id or type name.
     */
    private static ResourceManager ogcResource = new ResourceManager(
            "com.torrerio.services.OGC");
    /**
     * Messages used only in the log warnings written during date-time conversion.
     */
    private static ResourceManager wfsResource = new ResourceManager(
            "com.torrerio.services.wfs.DefaultWFS");

    /**
     * Builds and runs every query for this instance, on both the query-list path and the filter
     * path.
     */
    private QueryTool queryTool = new QueryTool();
    LocLogger logger;

    public GetFeatureImpl(ComponentsWrapper componentsWrapper,
                          DescribeFeatureType describeFeatureType) {
        this.componentsWrapper = componentsWrapper;
        this.data = this.componentsWrapper.getData();
        if (this.data == null) {
            this.generalData = this.componentsWrapper.getGeneralData();
        }

        this.describeFeatureType = describeFeatureType;

        // Localised log messages use the JVM default locale captured when the instance is built.
        IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
        LocLoggerFactory factory = new LocLoggerFactory(messageConveyor);
        logger = factory.getLocLogger(this.getClass());
    }

    /**
     * Returns at most maxFeatures members, or all of them when maxFeatures is -1. The collection
     * bounds are widened by each added member's own bounds. On the query-list path they are also
     * widened inside addFeature for every converted feature, before the maxFeatures cut.
     */
    @Override
    public FeatureCollection execute(WFSQueryParameter parameter) throws OGCException {

        int maxFeatures = parameter.maxFeatures;
        Map<String, FeatureMember> map = null;
        FeatureCollection features = new FeatureCollection();

        // The filter path runs only when there is at least one filter and a type name; every other
        // combination builds its queries from the plain parameters.
        if (parameter.filters == null || parameter.filters.size() <= 0 ||
                parameter.typeName == null) {
            map = new HashMap<String, FeatureMember>();
            List<Query> queries = getQueryList(parameter);
            for (int i = 0; i < queries.size(); i++) {
                Query query = queries.get(i);
                // Every query carries the same request limit.
                query.maxFeatures = maxFeatures;
                List<Feature> results = null;
                try {
                    // If both data and generalData are null, results stays null and the query
                    // contributes nothing.
                    if (this.data != null) {
                        results = queryTool.executeQuery(query, this.data);
                    } else if (this.generalData != null) {
                        results = queryTool.executeQuery(query, this.generalData);
                    }
                } catch (DataException e1) {
                    // DataException is wrapped so callers only have to handle OGCException.
                    throw new OGCException(e1);
                }

                if (results != null) {
                    // Converts each returned feature into the map under its member id and widens
                    // features.bounds by that feature's geometry bounds.
                    if (addFeature(map, query, results, features.bounds)) {
                        break;
                    }
                }
            }
        } else {
            map = executeFilter(parameter, parameter.maxFeatures);
        }
        // HashMap iteration order is unspecified, so when maxFeatures trims the result, which
        // members survive does not follow query order.
        Iterator<Entry<String, FeatureMember>> iterator = map.entrySet().iterator();
        // Example: with maxFeatures 2 and five entries, the loop stops after the second add; with
        // -1 all five are added.
        while (iterator.hasNext() &&
                (features.size() < maxFeatures || maxFeatures == -1)) {
            Entry<String, FeatureMember> feartureEntry = iterator.next();
            FeatureMember feature = feartureEntry.getValue();
            features.add(feature);
            // Members built from features without geometry have null bounds and leave the
            // collection bounds as they are.
            if (feature instanceof FeatureMemberWithBounds) {
                FeatureMemberWithBounds featureBounds = ((FeatureMemberWithBounds) feature);
                if (featureBounds.bounds != null) {
                    changeBounds(features.bounds, featureBounds.bounds);
                }
            }
        }

        return features;
    }

    /**
     * Pairs the filters with the feature types by position: filter i and the i-th bracketed
     * property list apply to the i-th type resolved from typeName. Types beyond the number of
     * filters run with a null filter, and filters beyond the number of types are not used.
     */
    private Map<String, FeatureMember> executeFilter(
            WFSQueryParameter parameter,
            int maxFeaturesRequested) throws OGCException {
        List<FeatureType> typeList = getQueryFeatureType(parameter.typeName);
        // Example: "(a,b)(c)" loses its opening brackets to give "a,b)c)", and splitting on ")"
        // yields ["a,b", "c"], because split drops the trailing empty part.
        String[] properties = parameter.propertyName == null ? new String[0] :
                parameter.propertyName.trim().replaceAll("\\(", "").split("\\)");
        Map<String, FeatureMember> results = null;
        List<Filter> filters = parameter.filters;
        try {
            for (int i = 0; i < typeList.size(); i++) {
                Map<String, FeatureMember> f = executeFilter(
                        i < filters.size() ?
                                FilterTool.getAndOrFilter(parameter.filters.get(i))
                                : null,
                        typeList.get(i),
                        i < properties.length ? properties[i] : null,
                        maxFeaturesRequested);
                // The first type's map becomes the accumulator, and later maps are added with
                // putAll, so a repeated id keeps the later member.
                if (results == null) {
                    results = f;
                } else {
                    results.putAll(f);
                }

                // Stops once enough features are collected; with maxFeatures -1 every type is
                // queried.
                if (maxFeaturesRequested != -1 && results.size() >= maxFeaturesRequested) {
                    return results;
                }
            }
            // Returns null when typeName resolves to no feature types.
            return results;
        } catch (DataException e) {
            // Data, instantiation and access errors are all rethrown as OGCException.
            throw new OGCException(e);
        } catch (InstantiationException e) {
            throw new OGCException(e);
        } catch (IllegalAccessException e) {
            throw new OGCException(e);
        }
    }

    /**
     * Copies the array from describeFeatureType into an ArrayList, so the caller gets a resizable
     * list rather than the fixed-size Arrays.asList view.
     */
    private List<FeatureType> getQueryFeatureType(String typeName) throws OGCException {

        FeatureType[] types = describeFeatureType.execute(typeName);
        List<FeatureType> listType = Arrays.asList(types);
        List<FeatureType> rtnlistType = new ArrayList<FeatureType>();
        rtnlistType.addAll(listType);
        return rtnlistType;
    }

    /**
     * Evaluates a filter tree recursively for one feature type. A filter that FilterExecutor can
     * run directly becomes one or more queries whose results are collected into a new map. Any
     * other filter is treated as a binary node: both sub-expressions are evaluated, then combined
     * by merge according to the node's filter type.
     */
    private Map<String, FeatureMember> executeFilter(Filter filter,
                                                     FeatureType type, String property, int maxFeaturesRequested) throws DataException, OGCException {
        Map<String, FeatureMember> result = null;
        if (FilterExecutor.canQueryDirectly(filter)) {
            result = new HashMap<String, FeatureMember>();
            Query[] queries = FilterExecutor.createQueries(filter, type, property, this.describeFeatureType);
            for (int i = 0; i < queries.length; i++) {
                Query query = queries[i];
                // Each leaf query gets the whole requested limit, so a leaf can return up to
                // maxFeaturesRequested features before the merge.
                query.maxFeatures = maxFeaturesRequested;
                List<Feature> results = null;
                if (this.data != null) {
                    results = queryTool.executeQuery(query, this.data);
                } else if (this.generalData != null) {
                    results = queryTool.executeQuery(query, this.generalData);
                }
                if (results != null) {
                    for (int j = 0; j < results.size(); j++) {
                        // No bounds rectangle is passed here; execute later widens the collection
                        // bounds from each member's own bounds.
                        addFeature(result, query, results, null);
                    }
                }
            }
        } else {
            // 逻辑或运算或逻辑与运算
            Map<String, FeatureMember> resultA =
                    executeFilter(filter.getSubExpression(0), type, property, maxFeaturesRequested);
            Map<String, FeatureMember> resultB =
                    executeFilter(filter.getSubExpression(1), type, property, maxFeaturesRequested);
            result = merge(filter.getFilterType(), resultA, resultB);
        }
        return result;
    }

    /**
     * Or returns resultA after putting resultB's entries into it, so resultA is changed in place
     * and B's members win on shared ids. And keeps only the ids present in both maps by pruning
     * the smaller one in place. Any other filter type gives null. Example for And: A = {1,2,3} and
     * B = {2,3,4,5} make A the small map; id 1 is removed and A's members for 2 and 3 are
     * returned.
     */
    private Map<String, FeatureMember> merge(FilterType type,
                                             Map<String, FeatureMember> resultA, Map<String, FeatureMember> resultB) {
        Map<String, FeatureMember> result = null;
        if (FilterType.Or.equals(type)) {
            result = resultA;
            result.putAll(resultB);
        } else if (FilterType.And.equals(type)) {
            Map<String, FeatureMember> large = null;
            Map<String, FeatureMember> small = null;
            // When the sizes are equal, resultA is the one pruned and returned.
            if (resultA.size() > resultB.size()) {
                small = resultB;
                large = resultA;
            } else {
                small = resultA;
                large = resultB;
            }
            Iterator<String> it = small.keySet().iterator();
            Set<String> keySet = large.keySet();
            while (it.hasNext()) {
                String key = it.next();
                if (!keySet.contains(key)) {
                    // Removing through the iterator also removes the entry from the small map,
                    // since the iterator walks its key-set view, and it avoids a
                    // ConcurrentModificationException during the walk.
                    it.remove();
                }
            }
            result = small;
        }
        return result;
    }

    /**
     * Converts each raw feature to a member and records it in map, widening bounds when a
     * rectangle is given. The column mapping is computed once from the first feature's field
     * names, so every feature in list must share that field order. An empty list changes nothing.
     */
    private boolean addFeature(
            Map<String, FeatureMember> map, Query query,
            List<Feature> list, Rectangle2D bounds) throws OGCException {
        if (list.size() == 0) {
            return false;
        }
        FeatureType type = query.type;
        int[] sortedIndex = getSortedIndex(type.propertyList, list.get(0).fieldNames, query.fields);
        // Property 0 of the feature type is taken as the geometry property, and its local name
        // labels the geometry in each member.
        String geoName = type.propertyList.get(0).name.getLocalPart();
        for (int i = 0; i < list.size(); i++) {
            FeatureMember feature = convertFeature2Member(query.includeGeometry,
                    type, geoName, list.get(i), bounds, sortedIndex);
            if (LogicalOperation.OR.equals(query.logicalOperation)) {
                // Stores the member under its id, replacing any earlier member with the same id.
                map.put(feature.id, feature);
            } else {
                FeatureMember add = map.get(feature.id);
                if (add == null) {
                    map.remove(feature.id);
                }
            }
        }
        return false;
    }

    /**
     * Builds one query per datasource and dataset pair. With featureIDs, an IDQuery is built for
     * each pair named in the ids. Otherwise a BoundsQuery (when bbox is set) or a NormalQuery is
     * built for each comma-separated typeName entry. The list is empty when neither featureIDs nor
     * typeName is given.
     */
    private List<Query> getQueryList(WFSQueryParameter parameter)
            throws OGCException {
        List<Query> queries = new ArrayList<Query>();
        Map<String, String> fieldsMap = createPropertyMap(parameter.typeName, parameter.propertyName);
        if (parameter.featureIDs != null && parameter.featureIDs.length() > 0) {
            Map<String, Map<String, List<Integer>>> idMap =
                    new HashMap<String, Map<String, List<Integer>>>();
            // 每个featureID的格式为dsname.dtname.*
            String[] ids = parameter.featureIDs.split(",");
            for (int i = 0; i < ids.length; i++) {
                String[] id = ids[i].split("\\.");
                // Ids with fewer or more than three dot-separated parts, such as "ds.dt" or
                // "a.b.c.d", are rejected.
                if (id == null || id.length != 3) {
                    throw new OGCException(ogcResource.getMessage(
                            OGCResource.INVALIDFEATUREID.name()));
                }
                String dsName = id[0];
                String dtName = id[1];
                String fid = id[2];
                Map<String, List<Integer>> fids = idMap.get(dsName);
                if (fids == null) {
                    fids = new HashMap<String, List<Integer>>();
                    idMap.put(dsName, fids);
                }
                List<Integer> selectIds = fids.get(dtName);
                if (selectIds == null) {
                    selectIds = new ArrayList<Integer>();
                    fids.put(dtName, selectIds);
                }
                // A non-numeric third part makes Integer.valueOf throw NumberFormatException.
                selectIds.add(Integer.valueOf(fid));
            }
            Set<Entry<String, Map<String, List<Integer>>>> set = idMap.entrySet();
            Iterator<Entry<String, Map<String, List<Integer>>>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Entry<String, Map<String, List<Integer>>> entry = iterator.next();
                String dsName = entry.getKey();
                Set<Entry<String, List<Integer>>> dtSets = entry.getValue().entrySet();
                Iterator<Entry<String, List<Integer>>> dtIterator = dtSets.iterator();
                while (dtIterator.hasNext()) {
                    Entry<String, List<Integer>> dtItem = dtIterator.next();
                    String dtName = dtItem.getKey();
                    List<Integer> itemIds = dtItem.getValue();
                    IDQuery query = new IDQuery();
                    queryTool.setQuery(query, dsName, dtName,
                            fieldsMap.get(dsName + ':' + dtName), null, this.describeFeatureType);
                    query.ids = new int[itemIds.size()];
                    for (int i = 0; i < query.ids.length; i++) {
                        query.ids[i] = itemIds.get(i);
                    }
                    queries.add(query);
                }
            }
        } else {
            if (parameter.typeName != null && parameter.typeName.length() > 0) {
                String[] types = parameter.typeName.split(",");
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == null) {
                        throw new OGCException(false, "Invalid TYPENAMES"); // 无效的TYPENAMES参数
                    }
                    // Each entry must have the form "datasource:dataset": "roads" is rejected, and
                    // anything after a second colon is ignored.
                    String[] keys = types[i].split(":");
                    if (keys == null || keys.length < 2) {
                        throw new OGCException(false, ogcResource.getMessage(
                                OGCResource.INVALIDTYPENAME.name()));
                    }
                    String dsName = keys[0];
                    String dtName = keys[1];
                    // When bbox is present, every type's query becomes a bounds query with the
                    // same bbox.
                    if (parameter.bbox != null) {
                        BoundsQuery query = new BoundsQuery();
                        queryTool.setQuery(query, dsName, dtName,
                                fieldsMap.get(types[i]), null, this.describeFeatureType);
                        query.bbox = parameter.bbox;
                        queries.add(query);
                    } else {
                        NormalQuery query = new NormalQuery();
                        queryTool.setQuery(query, dsName, dtName,
                                fieldsMap.get(types[i]), null, this.describeFeatureType);
                        queries.add(query);
                    }
                }
            }
        }

        return queries;
    }

    /**
     * Pairs each comma-separated type name with the bracketed property list in the same position.
     * Example: types "ds:a,ds:b" and properties "(x,y)(z)" split into "(x,y" and "z)", are
     * stripped to "x,y" and "z", and give {"ds:a": "x,y", "ds:b": "z"}. Types without a matching
     * non-empty list get no entry, so fieldsMap.get returns null for them.
     */
    private Map<String, String> createPropertyMap(String types, String properties) {
        Map<String, String> resultMap = new HashMap<String, String>();
        String string = properties == null ? null : properties.trim();
        if (types != null && string != null && string.length() != 0) {
            String[] property = string.split("\\)\\(");
            int length = property.length;
            // A part that is only "(" or ")" becomes null. For "()" the single part is stripped to
            // ")" and then to null, so no entry is made.
            if (length > 0 && property[0].startsWith("(")) {
                property[0] = property[0].length() > 1 ? property[0].substring(1) : null;
            }
            int index = length - 1;
            if (length > 0 && property[index].endsWith(")")) {
                property[index] = property[index].length() > 1 ? property[index].substring(0, property[index].length() - 1) : null;
            }
            String[] type = types.split(",");
            if (property.length == 0 || type.length == 0) {
                return resultMap;
            }
            for (int i = 0; i < type.length; i++) {
                if (property.length > i && property[i] != null && property[i].length() != 0) {
                    resultMap.put(type[i], property[i]);
                }
            }
        }
        return resultMap;
    }

    /**
     * Gives, for each feature-type property, the column index in fieldNames whose name matches it
     * ignoring case, or -1 when there is no match or the field was not requested. Slot 0 is always
     * -1 because property 0 is the geometry, and an empty propertyList makes result[0] throw. The
     * requested-field check is case-sensitive. Example: properties [geom, NAME, POP], fieldNames
     * [SmID, Pop, Name] and queryFields null give [-1, 2, 1].
     */
    private int[] getSortedIndex(List<Property> propertyList,
                                 String[] fieldNames, String[] queryFields) {
        int[] result = new int[propertyList.size()];
        result[0] = -1;
        List<String> fieldsList = Arrays.asList(queryFields == null ?
                fieldNames : queryFields);
        for (int i = 1; i < propertyList.size(); i++) {
            String name = propertyList.get(i).name.getLocalPart();
            result[i] = -1;
            for (int j = 0; j < fieldNames.length; j++) {
                if (name.equalsIgnoreCase(fieldNames[j]) && fieldsList.contains(fieldNames[j])) {
                    result[i] = j;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds a member with the id "prefix.localPart.featureID", which has the same three-part
     * shape as the featureIDs parsed by getQueryList. Its properties follow the feature type's
     * order and skip columns mapped to -1, and the geometry property comes first when
     * includeGeometry is set.
     */
    private FeatureMember convertFeature2Member(boolean includeGeometry, FeatureType type,
                                                String geoName, Feature feature, Rectangle2D bounds, int[] sortedIndex) throws OGCException {
        FeatureMemberWithBounds member = new FeatureMemberWithBounds();
        String prefix = type.name.getPrefix();
        String localPart = type.name.getLocalPart();
        String featureName = prefix + '.' + localPart;
        member.id = featureName + '.' + feature.getID();
        member.type = type;
        member.bounds = feature.geometry != null ?
                feature.geometry.getBounds() : null;

        String[] fieldNames = feature.fieldNames;
        // Widens the caller's rectangle by this feature's bounds; a null on either side leaves it
        // unchanged.
        changeBounds(bounds, member.bounds);
        GeometryWithPrjCoordSys geometry = new GeometryWithPrjCoordSys(
                feature.geometry, null);
        if (includeGeometry) {
            Property property = new Property();
            property.value = geometry;
            property.name = new QName(geoName);
            property.type = type.propertyList.get(0).type;
            member.propertyList.add(property);
        }
        List<Property> querytyList = type.propertyList;
        SimpleDateFormat dataTime_xsdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        for (int i = 1; i < querytyList.size(); i++) {
            if (sortedIndex[i] == -1) {
                continue;
            }
            Property property = new Property();
            property.name = new QName(fieldNames[sortedIndex[i]]);

            PropertyType queryType = querytyList.get(i).type;
            if (PropertyType.XSD_DATE_TIME.equals(queryType)) {
                String fieldValue = feature.fieldValues[sortedIndex[i]];
                // A null or empty date-time value leaves property.value unset, but the property is
                // still added.
                if (fieldValue != null && !fieldValue.equals("")) {
                    SimpleDateFormat sdf = null;
                    StringBuffer buffer = new StringBuffer();
                    // A value containing "/" is read as yyyy/MM/dd and any other value as
                    // yyyy-MM-dd, with " HH:mm:ss" appended only when it contains ":". The parsed
                    // date is then written as yyyy-MM-dd'T'HH:mm:ss.
                    if (fieldValue.indexOf("/") != -1) {
                        buffer.append("yyyy/MM/dd");
                    } else {
                        buffer.append("yyyy-MM-dd");
                    }
                    if (fieldValue.indexOf(":") != -1) {
                        buffer.append(" ");
                        buffer.append("HH:mm:ss");
                    }
                    try {
                        sdf = new SimpleDateFormat(buffer.toString(), Locale.ENGLISH);
                    } catch (IllegalArgumentException e) {
                        // If the pattern cannot be built, a warning is logged and the property is
                        // added without a value.
                        logger.warn(wfsResource.getMessage("GetFeatureImpl.convertFeature2Member.dataFormat.invalid",
                                FEATURE_DATETIME_FORMAT));
                    }
                    if (sdf != null) {
                        try {
                            Date timeStr = sdf.parse(fieldValue);
                            property.value = dataTime_xsdFormat.format(timeStr);
                        } catch (ParseException e) {
                            logger.warn(wfsResource.getMessage(
                                    "GetFeatureImpl.convertFeature2Member.dataValue.format.error",
                                    new String[]{fieldValue, FEATURE_DATETIME_FORMAT}));
                            // A value that fails to parse drops the whole property, unlike the
                            // null or empty case.
                            continue;
                        }
                    }
                }
            } else {
                // Values of any other type are copied unchanged as strings.
                property.value = feature.fieldValues[sortedIndex[i]];
            }

            member.propertyList.add(property);
        }
        return member;
    }

    /**
     * Grows bounds in place to the union of itself and targetBounds, taking the smaller
     * left-bottom and larger right-top coordinates. Example: bounds (0,0)-(10,10) and target
     * (-5,2)-(8,20) become (-5,0)-(10,20).
     */
    private void changeBounds(Rectangle2D bounds, Rectangle2D targetBounds) {
        if (bounds == null || targetBounds == null) {
            return;
        }
        bounds.leftBottom.x = bounds.leftBottom.x > targetBounds.leftBottom.x ?
                targetBounds.leftBottom.x : bounds.leftBottom.x;
        bounds.leftBottom.y = bounds.leftBottom.y > targetBounds.leftBottom.y ?
                targetBounds.leftBottom.y : bounds.leftBottom.y;
        bounds.rightTop.x = bounds.rightTop.x < targetBounds.rightTop.x ?
                targetBounds.rightTop.x : bounds.rightTop.x;
        bounds.rightTop.y = bounds.rightTop.y < targetBounds.rightTop.y ?
                targetBounds.rightTop.y : bounds.rightTop.y;
    }

    /**
     * Keeps each member's geometry bounds so execute can widen the collection bounds only for the
     * members it actually returns.
     */
    private static class FeatureMemberWithBounds extends FeatureMember {
        public Rectangle2D bounds;
    }
}
