/*
 * Runs WFS queries against a back end passed as either a Data or a GeneralData object, and fills
 * Query objects from request parameters. setQuery resolves the FeatureType, describing it when
 * none is given, copies the dataset names, and turns the comma-separated property list into fields
 * through collectFields. executeQuery chooses a path from the query's runtime type and calls the
 * matching getFeature overload on the back end that was passed. For CROSS queries, querySpatial
 * may change the query's geometry type or mode before it calls the back end.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.GeneralData;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * 查询操作
 * 
 * 
 */
public class QueryTool {

    /**
     * 执行查询操作。
     * <p>
     * 延迟到具体的Data完成具体的查询操作。
     * <p>
     * 
     * <b>注释：返回的对象、参数都和WFS本身无关</b>
     * 
     * @param query view 操作的查询过滤实现类
     * @param data data或者generalData的查询入口
     * @return 查询得到的Feature结果
     * @throws DataException
     */
    public List<Feature> executeQuery(Query query, Object data) throws DataException {
        // The SpatialQuery test must stay ahead of the NormalQuery test, because SpatialQuery
        // extends NormalQuery and would otherwise take the attribute-only path. On the ID and
        // attribute paths, features stays null and is returned as null when data is neither Data
        // nor GeneralData.
        List<Feature> features = null;
        // 按 ID 进行查询
        if (query instanceof IDQuery) {
            IDQuery idQuery = (IDQuery)query;
            if (data instanceof Data) {
                features = ((Data)data).getFeature(idQuery.datasourceName, idQuery.datasetName, idQuery.ids,
                        idQuery.fields);
            } else if (data instanceof GeneralData) {
                features = ((GeneralData)data).getFeature(idQuery.datasourceName, idQuery.datasetName, idQuery.ids,
                        idQuery.fields);
            }
        } else if (query instanceof SpatialQuery) {
            // 空间查询
            features = querySpatial((SpatialQuery)query, data);
        } else if (query instanceof BoundsQuery) {
            // Bound 查询
            features = queryByBounds((BoundsQuery)query, data);
        } else if (query instanceof NormalQuery) {
            // 属性字段的查询过滤
            NormalQuery normalQuery = (NormalQuery)query;
            // This QueryParameter is used only on the GeneralData path, which takes maxFeatures as
            // a separate argument; the Data path builds its own parameters through
            // toGetFeatureParameters.
            QueryParameter queryParam = new QueryParameter();
            queryParam.attributeFilter = normalQuery.attributeFilter;
            queryParam.name = normalQuery.datasetName;
            queryParam.fields = normalQuery.fields;

            if (data instanceof Data) {
                features = ((Data)data).getFeature(normalQuery.toGetFeatureParameters()).features;
            } else if (data instanceof GeneralData) {
                features = ((GeneralData)data).getFeature(normalQuery.datasourceName, queryParam, normalQuery.maxFeatures);
            }
        } else {
            // Any other Query subclass, and a null query, ends up here.
            throw new IllegalArgumentException();
        }

        return features;
    }

    /**
     * 基于 Bound 进行查询获取 Feature 集合
     * 
     * @param query
     * @param data
     * @return 查询得到的 Feature 结果
     * @throws DataException
     */
    private List<Feature> queryByBounds(BoundsQuery query, Object data) throws DataException {
        // Anything that is not a Data is cast to GeneralData, so an object of any other type
        // throws ClassCastException; querySpatial behaves the same way.
        if (data instanceof Data) {
            GetFeatureParameters parameters = query.toGetFeatureParameters();
            return ((Data)data).getFeature(parameters).features;
        } else {
            return ((GeneralData)data).getFeature(query.datasourceName, query.datasetName, query.bbox, query.attributeFilter,
                    query.fields);
        }
    }

    /**
     * 执行空间查询操作
     * 
     * @param query SpatialQuery 实现类，作为 view 操作的集合条件
     * @param data data或者generalData的查询入口
     * @return 查询得到的 Feature 结果
     * @throws DataException
     */
    private List<Feature> querySpatial(SpatialQuery query, Object data) throws DataException {
        // 如果是交叉操作，进行原始地理数据类型还原。
        // 原始的GML数据都是point、point，直接利用datasetInfo进行地理对象类型的还原。
        if (SpatialQueryMode.CROSS.equals(query.mode)) {
            // 如果是线数据集合，更新几何对象类型。
            DatasetInfo datasetInfo = null;
            if (data instanceof Data) {
                datasetInfo = ((Data)data).getDatasetInfo(query.datasourceName, query.datasetName);
            } else {
                datasetInfo = ((GeneralData)data).getDatasetInfo(query.datasourceName, query.datasetName);
            }

            // The query is changed in place. A region geometry against a line dataset is retyped
            // as LINE, and a line geometry against a region dataset switches the mode to
            // INTERSECT. Both changes persist on the caller's object and carry into
            // toGetFeatureParameters.
            if (GeometryType.REGION.equals((query.geometry.type)) && DatasetType.LINE.equals(datasetInfo.type)) {
                query.geometry.type = GeometryType.LINE;
            }
            // 面数据集，线几何对象，改用相交查询。
            else if (GeometryType.LINE.equals(query.geometry.type) && DatasetType.REGION.equals(datasetInfo.type)) {
                query.mode = SpatialQueryMode.INTERSECT;
            }
        }
        if (data instanceof Data) {
            return ((Data)data).getFeature(query.toGetFeatureParameters()).features;
        }
        return ((GeneralData)data).getFeature(query.datasourceName, query.datasetName, query.geometry, query.mode,
                query.attributeFilter, query.fields);
    }

    /**
     * 解析查询请求参数
     * 
     * @param query 参数对象
     * @param dataSetName 数据集名称
     * @param datasourceName 数据源名称
     * @param propertyName 查询的属性字段
     * @param type FeatureType
     * @param descFeatureTypeOperation 描述 Feature
     * @throws OGCException
     */
    public void setQuery(Query query, String datasourceName, String dataSetName, String propertyName, FeatureType type,
            DescribeFeatureType descFeatureTypeOperation) throws OGCException {
        // With no type given, the type is looked up by describing "datasourceName:dataSetName",
        // for example "ds:roads", and only the first returned type is used.
        FeatureType queryType = type;
        // 描述FeatureType
        if (queryType == null) {
            // 调用节点内部功能来描述类型，返回对应的类型。
            FeatureType[] types = descFeatureTypeOperation.execute(datasourceName + ':' + dataSetName);
            // 如果返回元素为空或者长度为0，则无效。
            if (types == null || types.length == 0) {
                throw new OGCException(false, "Invalid TYPENAMES");
            }
            queryType = types[0];
        }

        // 获取查询的属性字段
        query.datasetName = dataSetName;
        query.datasourceName = datasourceName;
        List<String> list = new ArrayList<String>();
        boolean includeGeom = collectFields(list, queryType, propertyName);

        // A property list naming only unknown properties also gives an empty list here, with
        // includeGeometry false.
        if (list.size() == 0) {// all or only have geometry,for query operation
            query.fields = null;
        } else {// part of fields
            query.fields = new String[list.size()];
            list.toArray(query.fields);
        }
        query.includeGeometry = includeGeom;
        // logicalOperation is set to OR on every query filled here.
        query.logicalOperation = LogicalOperation.OR;
        query.type = queryType;
    }

    // 收集查询的属性字段
    private boolean collectFields(List<String> list, FeatureType featureType, String propertyName) throws OGCException {
        // Returns whether the geometry was requested, taken to be the property at index 0; each
        // other matched property's local name is appended to list. Empty or blank input requests
        // everything and leaves list empty.
        if (propertyName == null || propertyName.trim().length() == 0) {
            return true;// 查询全部的时候需要返回几何数据
        }
        // 是否包含当前地理Geometry
        boolean bInclude = false;

        // 分拆字符串属性
        String[] propertyNames = propertyName.split(",");
        // 获取所有的属性。
        List<Property> properties = featureType.propertyList;
        // 标记位置
        boolean[] bUsed = new boolean[properties.size()];
        // An entry with exactly one slash must carry a type-name prefix, either "prefix:local/" or
        // "local/", such as "ws:roads/NAME" or "roads/NAME" for type ws:roads. Entries with no
        // slash match the bare name, and every comparison ignores case.
        QName name = featureType.name;
        String fullName0 = name.getPrefix() + ':' + name.getLocalPart() + '/';
        String fullName1 = name.getLocalPart() + '/';
        for (int i = 0; i < propertyNames.length; i++) {
            String[] strs = propertyNames[i].split("/");
            for (int k = 0; k < properties.size(); k++) {
                // 已经匹配到，不需要进行匹配。
                if (bUsed[k]) {
                    continue;
                }
                QName qName = properties.get(k).name;
                // 命名空间匹配。
                boolean matched = false;
                // 匹配属性名称。
                if (strs.length == 2) {
                    matched = propertyNames[i].equalsIgnoreCase(fullName0 + qName.getLocalPart())
                            || propertyNames[i].equalsIgnoreCase(fullName1 + qName.getLocalPart());
                } else {
                    matched = propertyNames[i].equalsIgnoreCase(qName.getLocalPart());
                }
                // 匹配上。
                if (matched) {
                    // Marking the property lets a repeated entry such as "NAME,name" add it only
                    // once; the second entry finds no unused match and is dropped.
                    bUsed[k] = true;
                    // With properties [the_geom, NAME, LEN] on a type named roads and input
                    // "roads/NAME,len,the_geom", list becomes [NAME, LEN] in the properties' own
                    // spelling, and the method returns true.
                    if (k != 0) {
                        list.add(qName.getLocalPart());
                    } else {
                        bInclude = true;
                    }
                    break;
                }
            }
        }
        return bInclude;
    }
}
