/*
 * Turns a WFS 2.0 Query expression into a list of FeatureQueryParameter entries, one for each
 * dataset to be read. The query must first carry at least one type name or ResourceId. With no
 * type names, the ResourceIds in the filter are grouped by dataset. With type names, each name is
 * resolved to a dataset and the filter is read against that dataset's feature type. Both paths use
 * the same sort clause, and projection fields are chosen per type. A DataException from the
 * dataset lookups is rethrown as an OGCException with NoApplicableCode.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.WFSConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import net.opengis.filter.v_2_0.AbstractQueryExpressionType;
import net.opengis.filter.v_2_0.FilterType;
import net.opengis.filter.v_2_0.ResourceIdType;
import net.opengis.filter.v_2_0.SortByType;
import net.opengis.filter.v_2_0.SortOrderType;
import net.opengis.filter.v_2_0.SortPropertyType;
import net.opengis.wfs.v_2_0.QueryType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class QueryResolver extends QueryResolverBase {

    private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);

    /**
     * A sort field must be one or more Unicode letters, digits or underscores. Anything else, such
     * as "NAME desc" or "a-b", is dropped by buildSortingClause, because the field is joined
     * straight into the order-by text.
     */
    private static final Pattern FIELD_NAME_PATTERN = Pattern.compile("[\\p{L}\\p{N}_]+");

    public QueryResolver(ComponentsWrapper componentsWrapper, WFSConfig wfsConfig) {
        super(componentsWrapper, wfsConfig);
    }

    @Override
    public List<FeatureQueryParameter> getFeatureQueryParameters(AbstractQueryExpressionType value) throws OGCException {
        // Stored queries and any other expression type produce an empty list rather than an error.
        if (!(value instanceof QueryType)) {
            return new ArrayList<QueryResolverBase.FeatureQueryParameter>();
        }
        QueryType query = (QueryType) value;

        // 校验typeName是否合法
        boolean valid = hasTypeNamesOrResourceIds(query);
        if (!valid) {
            throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID,
                    new Object[]{"TypeName"}), ExceptionCode.InvalidParameterValue.name(), "TypeName");
        }
        try {
            // An empty type name list here means validation passed only because ResourceIds were
            // counted. That also guarantees the selection clause is a FilterType, which
            // resolveResourceIdQueries casts to without checking.
            if (query.getTypeNames().size() == 0) {
                return resolveResourceIdQueries(query);
            } else {
                return resolveTypeNameQueries(query);
            }
        } catch (DataException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
    }

    /**
     * ResourceIds are counted only when the selection clause is declared as a FilterType. Other
     * entries in its id list, and other clause types, add nothing. The method returns false only
     * when both counts are zero.
     */
    private boolean hasTypeNamesOrResourceIds(QueryType query) {
        int resourceIdCount = 0;
        int typeNameCount = query.getTypeNames().size();// 获取typeNames个数
        if (query.getAbstractSelectionClause() != null
                && query.getAbstractSelectionClause().getDeclaredType().equals(FilterType.class)) {
            FilterType filter = (FilterType) query.getAbstractSelectionClause().getValue();
            // 遍历filter筛选出含有ReSourceId的个数
            List<?> ids = filter.getId();
            for (Object object : ids) {
                if (!((JAXBElement<?>) object).getDeclaredType().equals(ResourceIdType.class)) {
                    continue;
                }
                resourceIdCount++;
            }
        }

        if (typeNameCount + resourceIdCount == 0) {
            return false;
        }
        return true;
    }

    /**
     * Ids are grouped per dataset in a HashMap keyed by QName, so ids for one dataset end up in a
     * single query parameter and duplicates are kept. The output order follows the map, not the
     * request. These entries carry no attribute filter, geometry or bbox.
     */
    private List<FeatureQueryParameter> resolveResourceIdQueries(QueryType query) throws DataException, OGCException {
        List<FeatureQueryParameter> list = new ArrayList<FeatureQueryParameter>();
        FilterType filter = (FilterType) query.getAbstractSelectionClause().getValue();
        Map<QName, List<Integer>> resourceMap = new HashMap<QName, List<Integer>>();
        for (Object object : filter.getId()) {
            if (!((JAXBElement<?>) object).getDeclaredType().equals(ResourceIdType.class)) {
                continue;
            }
            String rid = ((ResourceIdType) ((JAXBElement<?>) object).getValue()).getRid();
            // A rid such as "World.Countries.12" splits into prefix World, dataset Countries and
            // id 12. "World.Countries" or "a.b.c.d" has the wrong number of parts and is skipped
            // silently, and so is a rid that names an unknown dataset.
            String[] ids = rid.split("\\.");
            // 判断ResourceId格式是否正确,正确格式是datasourceName.datasetName.id
            if (ids.length != 3) {
                continue;
            }
            // localPart 指的是datasetName
            String localPart = ids[1];
            // datasourceName
            String prefix = ids[0];
            // id
            String idString = ids[2];
            QName typeName = CommonUtil.getNamespace(prefix, localPart, wfsConfig.namespaceConfig);
            // 判断请求的数据集资源是否存在
            DatasetInfo datasetInfo = CommonUtil.getDatasetInfo(componentsWrapper, typeName);
            if (datasetInfo == null) {
                continue;
            }

            // A non-numeric id such as "x1" becomes 0 instead of failing.
            int id = NumberUtils.toInt(idString, 0);

            if (resourceMap.get(typeName) == null) {
                resourceMap.put(typeName, new ArrayList<Integer>());
            }
            resourceMap.get(typeName).add(id);

        }

        String orderBy = buildSortingClause(query.getAbstractSortingClause());
        for (Map.Entry<QName, List<Integer>> entry : resourceMap.entrySet()) {
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.ids = ArrayUtils.toPrimitive(entry.getValue().toArray(new Integer[entry.getValue().size()]));
            queryParameter.name = entry.getKey().getLocalPart();
            // Projection fields are matched against "prefix:localPart" rebuilt from the key, which
            // is the same form a type-name request uses.
            String[] fields = getProjectionFields(query.getAbstractProjectionClause(), entry.getKey().getPrefix()
                    + ":" + entry.getKey().getLocalPart());
            if (ArrayUtils.isNotEmpty(fields)) {
                queryParameter.fields = fields;
            }
            queryParameter.orderBy = orderBy;
            FeatureQueryParameter featureQueryParameter = new FeatureQueryParameter();
            featureQueryParameter.queryParameter = queryParameter;
            featureQueryParameter.datasetName = entry.getKey().getLocalPart();
            featureQueryParameter.datasourceName = entry.getKey().getPrefix();
            list.add(featureQueryParameter);
        }
        return list;
    }

    /**
     * Builds one entry for each type name whose dataset exists. Unknown datasets are skipped,
     * while a name without a colon fails the whole request. The sort clause is computed once and
     * shared by every entry.
     */
    private List<FeatureQueryParameter> resolveTypeNameQueries(QueryType query) throws DataException, OGCException {
        String orderBy = buildSortingClause(query.getAbstractSortingClause());
        List<FeatureQueryParameter> list = new ArrayList<FeatureQueryParameter>();
        for (String typeName : query.getTypeNames()) {
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.orderBy = orderBy;
            // Type names must have the form "prefix:name"; a name without a colon is rejected as
            // an invalid TypeName.
            String[] typeNameParts = typeName.split(":");
            if (typeNameParts.length < 2) {
                throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID,
                        new Object[]{"TypeName"}), ExceptionCode.InvalidParameterValue.name(), "TypeName");
            }
            // For a name like "World:Countries:x", only the first two parts are used.
            QName typeNameQName = CommonUtil.getNamespace(typeNameParts[0], typeNameParts[1],
                    wfsConfig.namespaceConfig);
            DatasetInfo datasetInfo = CommonUtil.getDatasetInfo(componentsWrapper, typeNameQName);
            if (datasetInfo == null) {
                continue;
            }
            // The query name comes from the dataset info, not from the requested type name.
            queryParameter.name = datasetInfo.name;
            String[] filds = getProjectionFields(query.getAbstractProjectionClause(), typeName);
            if (ArrayUtils.isNotEmpty(filds)) {
                queryParameter.fields = filds;
            }

            FeatureType featureType = CommonUtil.getDescribeFeatureType(componentsWrapper, typeNameQName);

            SpatialQueryMode spatialQueryMode = null;
            Geometry geometryFilter = null;
            Rectangle2D bbox = null;
            if (query.getAbstractSelectionClause() != null) {
                JAXBElement<?> filtJaxbElement = query.getAbstractSelectionClause();
                // The selection clause is checked and read again for each type name, against that
                // type's feature type. A non-Filter clause is rejected only after a dataset has
                // been found, because this check runs after the lookup.
                if (!filtJaxbElement.getDeclaredType().equals(FilterType.class)) {
                    throw new OGCException(false, resourceManager.getMessage(
                            WFSResource.WFSREQUEST_PARAMETERS_INVALID, new Object[]{"FILTER"}),
                            ExceptionCode.InvalidParameterValue.name(), "FILTER");
                }
                FilterType filterType = (FilterType) filtJaxbElement.getValue();
                FilterResultParameter filterResult = FilterReader.read(filterType, featureType);
                // An empty attribute filter or id list leaves the query parameter's default in
                // place.
                if (StringUtils.isNotEmpty(filterResult.attributeFilter)) {
                    queryParameter.attributeFilter = filterResult.attributeFilter;
                }

                if (ArrayUtils.isNotEmpty(filterResult.ids)) {
                    queryParameter.ids = filterResult.ids;
                }
                spatialQueryMode = filterResult.spatialQueryMode;
                geometryFilter = filterResult.geometry;
                bbox = filterResult.bbox;

            }
            FeatureQueryParameter featureQueryParameter = new FeatureQueryParameter();
            featureQueryParameter.bbox = bbox;
            featureQueryParameter.geometry = geometryFilter;
            featureQueryParameter.queryParameter = queryParameter;
            featureQueryParameter.spatialQueryMode = spatialQueryMode;
            featureQueryParameter.datasetName = datasetInfo.name;
            featureQueryParameter.datasourceName = datasetInfo.dataSourceName;
            list.add(featureQueryParameter);

        }
        return list;
    }

    /**
     * Returns null when there is no sort clause or no usable property. For example, "ns:NAME" with
     * no order and "POP" with DESC give "NAME ASC,POP DESC".
     */
    private String buildSortingClause(JAXBElement<?> abstractSortingClause) {

        String sortIngClause = null;
        if (abstractSortingClause != null) {
            // The runtime class must be exactly SortByType; any other clause is ignored.
            if (abstractSortingClause.getValue().getClass().equals(SortByType.class)) {
                List<String> sortList = new ArrayList<String>();
                SortByType sortByType = (SortByType) (abstractSortingClause.getValue());
                for (SortPropertyType sortPropertyType : sortByType.getSortProperty()) {
                    // valuereference的格式有两种形式可以是 别名：字段名，也可以直接是字段名
                    String sortByField = sortPropertyType.getValueReference();
                    if (sortPropertyType.getValueReference().indexOf(":") > -1) {
                        // Only the text between the first and second colon is kept, so "ns:NAME"
                        // becomes "NAME".
                        sortByField = sortPropertyType.getValueReference().split(":")[1];
                    }
                    if (sortByField == null || !FIELD_NAME_PATTERN.matcher(sortByField).matches()) {
                        continue;
                    }
                    String sortOrder = null;

                    if (sortPropertyType.getSortOrder() == null) {
                        // sortOrder默认为Asc
                        sortOrder = SortOrderType.ASC.name();
                    } else {
                        sortOrder = sortPropertyType.getSortOrder().name();
                    }
                    sortList.add(sortByField + " " + sortOrder);
                }
                if (!sortList.isEmpty()) {
                    sortIngClause = StringUtils.join(sortList.toArray(new String[sortList.size()]), ",");
                }
            }
        }
        return sortIngClause;
    }

    /**
     * A null projection list yields an empty array, while a list with no usable QName yields null.
     * Callers test both with ArrayUtils.isNotEmpty, so either result leaves the fields unset. A
     * local part containing a slash applies only to the type whose name matches, ignoring case.
     * For typeName "World:Countries", "world:countries/NAME" gives "NAME".
     */
    private String[] getProjectionFields(List<Object> fields, String typeName) {
        if (fields == null) {
            return new String[0];
        }

        List<String> list = new ArrayList<String>();
        for (Object field : fields) {
            if (!(field instanceof QName)) {
                continue;
            }
            QName fieldQName = (QName) field;
            if (fieldQName.getLocalPart().indexOf("/") > -1) {
                if (!fieldQName.getLocalPart().split("/")[0].equalsIgnoreCase(typeName)) {
                    continue;
                }
                // Only the segment after the first slash is kept, so "T/a/b" gives "a". A local
                // part without a slash applies to every type.
                list.add(fieldQName.getLocalPart().split("/")[1]);
            } else {
                list.add(fieldQName.getLocalPart());
            }

        }
        if (list.size() < 1) {
            return null;
        } else {
            return list.toArray(new String[list.size()]);
        }
    }
}
