/*
 * Turns WFS request parameters into feature queries and runs them against a data component that
 * may be either a Data or a GeneralData. It picks the query path from the concrete Query subclass:
 * ID, spatial, bounds or attribute. setQuery fills the shared Query fields first: dataset names,
 * requested fields, the geometry flag and the feature type. When no feature type is given, it
 * resolves one through DescribeFeatureType. querySpatial may rewrite the geometry type or mode of
 * the SpatialQuery it is given before querying, so the caller's object keeps those changes
 * afterward.
 */
package com.torrerio.services.wfs.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.GeneralData;
import com.torrerio.services.protocols.wfs.FeatureType;
import com.torrerio.services.protocols.wfs.Property;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * 查询辅助类，如包装后的查询方法、参数的创建等
 * 
 *
 */
public class QueryTool {
    /**
     * 执行查询操作。
     * 
     * @param queryParameter
     *            查询参数
     * @param component
     *            数据处理组件
     * @return 要素属性的信息。
     * @throws DataException
     *             底层数据异常
     */
    public List<Feature> executeQuery(Query queryParameter, Object component)
            throws DataException {
        // Stays null when the component is neither a Data nor a GeneralData, and that null is what
        // the caller gets back.
        List<Feature> results = null;
        // Branch order matters: SpatialQuery extends NormalQuery, so its instanceof test must stay
        // ahead of the NormalQuery one, or spatial requests would run as plain attribute queries.
        if (queryParameter instanceof IDQuery) {
            IDQuery qp = (IDQuery) queryParameter;
            if (component instanceof Data) {
                results = ((Data) component).getFeature(qp.datasourceName,
                        qp.datasetName, qp.ids, qp.fields);
            } else if (component instanceof GeneralData) {
                results = ((GeneralData) component).getFeature(qp.datasourceName,
                        qp.datasetName, qp.ids, qp.fields);
            }
        } else if (queryParameter instanceof SpatialQuery) {
            results = querySpatial((SpatialQuery) queryParameter, component);
        } else if (queryParameter instanceof BoundsQuery) {
            results = queryByBounds((BoundsQuery) queryParameter, component);
        } else if (queryParameter instanceof NormalQuery) {
            NormalQuery qp = (NormalQuery) queryParameter;
            // Only the attribute filter, dataset name and fields are copied into the component's
            // parameter. maxFeatures is passed as a separate argument, and the geometry flag,
            // logical operation and feature type set by setQuery are not passed on.
            QueryParameter param = new QueryParameter();
            param.attributeFilter = qp.attributeFilter;
            param.name = qp.datasetName;
            param.fields = qp.fields;
            if (component instanceof Data) {
                results = ((Data) component).getFeature(qp.datasourceName,
                        param, qp.maxFeatures);
            } else if (component instanceof GeneralData) {
                results = ((GeneralData) component).getFeature(qp.datasourceName,
                        param, qp.maxFeatures);
            }
        } else {
            // Any other Query subclass is rejected with an exception rather than yielding a null
            // result.
            throw new IllegalArgumentException();
        }

        return results;
    }

    /**
     * 执行依据范围的空间查询，即 BBOX。
     * 
     * @param queryParameter
     * @param component
     * @return 要素属性的信息。
     * @throws DataException
     */
    private List<Feature> queryByBounds(BoundsQuery queryParameter,
            Object component) throws DataException {
        List<Feature> results = null;
        // Any component that is not a Data is cast to GeneralData, so a component of another type
        // fails here with ClassCastException.
        if (component instanceof Data) {
            results = ((Data) component).getFeature(queryParameter.datasourceName,
                    queryParameter.datasetName, queryParameter.bbox,
                    queryParameter.attributeFilter, queryParameter.fields);
        } else {
            results = ((GeneralData) component).getFeature(queryParameter.datasourceName,
                    queryParameter.datasetName, queryParameter.bbox,
                    queryParameter.attributeFilter, queryParameter.fields);
        }
        return results;
    }

    /**
     * 执行空间几何查询。查询模式为 CROSS 时：面几何对象查询线数据集时转换为线几何对象，
     * 线几何对象查询面数据集时改用 INTERSECT 查询。
     * 
     * @param queryParameter
     *            空间查询参数。
     * @param component
     *            数据处理组件。
     * @return 要素属性的信息。
     * @throws DataException
     *             底层数据异常
     */
    private List<Feature> querySpatial(SpatialQuery queryParameter,
            Object component) throws DataException {
        List<Feature> results = null;
        // Only CROSS mode adjusts the query, and the adjustment depends on the dataset's type, so
        // the dataset info is fetched first.
        if (SpatialQueryMode.CROSS.equals(queryParameter.mode)) {
            DatasetInfo datasetInfo = null;
            if (component instanceof Data) {
                datasetInfo = ((Data) component).getDatasetInfo(queryParameter.datasourceName,
                        queryParameter.datasetName);
            } else {
                datasetInfo = ((GeneralData) component).getDatasetInfo(queryParameter.datasourceName,
                        queryParameter.datasetName);
            }
            // Example: a REGION geometry queried with CROSS against a LINE dataset is sent as a
            // LINE geometry, while a LINE geometry with CROSS against a REGION dataset is sent in
            // INTERSECT mode. Both changes are written into the caller's SpatialQuery and remain
            // there.
            if (GeometryType.REGION.equals(queryParameter.geometry.type)
                    && DatasetType.LINE.equals(datasetInfo.type)) {
                queryParameter.geometry.type = GeometryType.LINE;
            } else if (GeometryType.LINE.equals(queryParameter.geometry.type)
                    && DatasetType.REGION.equals(datasetInfo.type)) {
                queryParameter.mode = SpatialQueryMode.INTERSECT;
            }
        }
        // Uses geometry and mode as possibly rewritten above, so the component never receives the
        // original CROSS combination for those two cases.
        if (component instanceof Data) {
            results = ((Data) component).getFeature(queryParameter.datasourceName,
                    queryParameter.datasetName, queryParameter.geometry,
                    queryParameter.mode, queryParameter.attributeFilter,
                    queryParameter.fields);
        } else {
            results = ((GeneralData) component).getFeature(queryParameter.datasourceName,
                    queryParameter.datasetName, queryParameter.geometry,
                    queryParameter.mode, queryParameter.attributeFilter,
                    queryParameter.fields);
        }
        return results;
    }

    /**
     * 创建查询参数，如 FeatureType，filter 等的设置。
     * 
     * @param queryParameter
     *            查询参数。
     * @param datasourceName
     *            数据源名称。
     * @param datasetName
     *            数据集名称。
     * @param propertyNames
     *            返回结果上包含的属性字段名称。
     * @param featureType
     *            要素类型。
     * @throws OGCException
     *             OGC格式异常。
     */
    public void setQuery(Query queryParameter, String datasourceName, String datasetName,
            String propertyNames, FeatureType featureType, DescribeFeatureType describeFeatureType) throws OGCException {
        FeatureType type = featureType;
        // Without a given feature type, the describe operation is asked for "datasource:dataset",
        // e.g. "World:Countries", and only its first result is used. A null or empty result
        // becomes an Invalid TYPENAMES error.
        if (type == null) {
            FeatureType[] types = describeFeatureType.execute(datasourceName + ':' + datasetName);
            if (types == null || types.length == 0) {
                throw new OGCException(false, "Invalid TYPENAMES");
            }
            type = types[0];
        }
        queryParameter.datasetName = datasetName;
        queryParameter.datasourceName = datasourceName;
        ArrayList<String> fieldNames = new ArrayList<String>();
        // Runs after the type is resolved because matching needs the type's qualified name and its
        // property list.
        boolean includeGeometry = parseFieldNames(fieldNames, type, propertyNames);
        // When no non-geometry field matched, fields is set to null rather than an empty array.
        // This includes a blank PROPERTYNAME and one that names only the geometry property.
        if (fieldNames.size() == 0) {
            queryParameter.fields = null;
        } else {
            queryParameter.fields = new String[fieldNames.size()];
            fieldNames.toArray(queryParameter.fields);
        }
        queryParameter.includeGeometry = includeGeometry;
        // The logical operation is always set to OR here, whatever the request held.
        queryParameter.logicalOperation = LogicalOperation.OR;
        queryParameter.type = type;
    }

    /**
     * 解析 WFS 查询参数中的属性字段值。
     * 
     * @param names
     *            属性字段名。
     * @param type
     *            要素类型。
     * @param propertynames
     *            WFS 查询参数中的属性字段值。
     * @return 是否需要返回要素的几何对象。
     * @throws OGCException
     *             OGC格式异常。
     */
    private boolean parseFieldNames(List<String> names, FeatureType type,
            String propertynames) throws OGCException {
        // A missing or blank list means geometry is included and names stays empty.
        if (propertynames == null || propertynames.trim().length() == 0) {
            return true;
        }
        boolean includeGeometry = false;
        String[] strFields = propertynames.split(",");
        List<Property> properties = type.propertyList;
        // hit marks properties already matched, so a property named twice is added to names only
        // once.
        boolean[] hit = new boolean[properties.size()];
        QName qnName = type.name;
        // A two-part name is accepted with the type's prefix, like "ws:roads/NAME", or without it,
        // like "roads/NAME". A one-part name is compared to the property's local name alone. All
        // comparisons ignore case.
        String path1 = qnName.getPrefix() + ':' + qnName.getLocalPart() + '/';
        String path2 = qnName.getLocalPart() + '/';
        for (int i = 0; i < strFields.length; i++) {
            String[] paths = strFields[i].split("/");
            for (int j = 0, count = 0; j < properties.size(); j++, count = 0) {
                if (hit[j]) {
                    continue;
                }
                QName qn = properties.get(j).name;
                boolean matched = false;
                if (paths.length == 2) {
                    matched = (strFields[i].equalsIgnoreCase(path1 + qn.getLocalPart()) || strFields[i].equalsIgnoreCase(path2
                            + qn.getLocalPart()));
                } else {
                    matched = strFields[i].equalsIgnoreCase(qn.getLocalPart());
                }
                // 处理属性，geomerty 肯定考虑几何属性
                if (matched) {
                    // Property 0 is treated as the geometry: matching it only sets the return flag
                    // and adds no field name. Example: with properties [the_geom, NAME, ID], the
                    // input "ws:roads/NAME,ID,the_geom" makes names [NAME, ID] and returns true.
                    // Names that match no property are dropped without an error.
                    hit[j] = true;
                    if (j == 0) {
                        includeGeometry = true;
                    } else {
                        names.add(qn.getLocalPart());
                    }
                    break;
                }
            }
        }
        return includeGeometry;
    }
}
