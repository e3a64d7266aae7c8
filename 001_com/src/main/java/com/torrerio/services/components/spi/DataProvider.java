package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;

import java.util.List;

/**
 * 数据发布 SPI.
 */
public interface DataProvider {

    /**
     * 创建数据集
     * @param datasourceName
     * @param datasetInfo
     * @return
     */
    boolean createDataset(String datasourceName, DatasetInfo datasetInfo);

    /**
     * 删除数据集
     * @param datasourceName
     * @param datasetName
     * @return
     */
    boolean deleteDataset(String datasourceName, String datasetName);

    /**
     * 判断数据集是否存在
     * @param datasourceName
     * @param datasetName
     * @return
     */
    boolean containsDataset(String datasourceName, String datasetName);

    /**
     * 数据集重命名
     * @param datasourceName
     * @param datasetName
     * @param newName
     * @return
     */
    boolean renameDataset(String datasourceName, String datasetName, String newName);

    /**
     * 数据集拷贝
     * @param sourceDatasourceName
     * @param sourceDatasetName
     * @param targetDatasourceName
     * @param targetDatasetName
     * @return
     */
    boolean copyDataset(String sourceDatasourceName, String sourceDatasetName,
                        String targetDatasourceName, String targetDatasetName);

    /**
     * Adds the given features to the named dataset; the EditResult carries the outcome of the edit
     * rather than a boolean.
     */
    EditResult addFeatures(String datasourceName, String datasetName, List<Feature> features);

    /**
     * Removes features by their integer IDs from the named dataset.
     */
    EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids);

    /**
     * Removes the features that the query selects; its name is the dataset.
     */
    EditResult deleteFeatures(String datasourceName, QueryParameter queryParam);

    /**
     * Bounds-based query: features inside the rectangle, narrowed by the filter expression,
     * returning only the listed fields.
     */
    List<Feature> getFeature(String datasourceName, String datasetName,
                             Rectangle2D bounds,
                             String queryFilter,
                             String[] fields);

    /**
     * Writes back the given features to the named dataset; the EditResult reports the outcome.
     */
    EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> features);

    /**
     * Empties the dataset of features while the dataset itself stays, unlike deleteDataset.
     */
    boolean clearFeatures(String datasourceName, String datasetName);

    /**
     * IDs 的查询方式
     * @param datasourceName
     * @param datasetName
     * @param ids
     * @param fields
     * @return
     */
    List<Feature> getFeature(String datasourceName, String datasetName,
                            int[] ids,
                            String[] fields);
    /**
     * 几何要素的查询方式
     * @param datasourceName
     * @param datasetName
     * @param geometry
     * @param distance
     * @param queryFilter
     * @param fields
     * @return
     */
    List<Feature> getFeature(String datasourceName, String datasetName,
                             Geometry geometry,
                             double distance,
                             String queryFilter,
                             String[] fields);
    /**
     * 空间查询方式
     * @param datasourceName
     * @param datasetName
     * @param geometry
     * @param queryMode
     * @param queryFilter
     * @param fields
     * @return
     */
    List<Feature> getFeature(String datasourceName, String datasetName,
                             Geometry geometry,
                             SpatialQueryMode queryMode,
                             String queryFilter,
                             String[] fields);
    /**
     * 通用查询方式
     * @param datasourceName
     * @param queryParameter
     * @return
     */
    List<Feature> getFeature(String datasourceName, QueryParameter queryParameter);

    /**
     * 通用查询方式
     * @param datasourceName
     * @param queryParameter
     * @param startIndex
     * @return
     */
    List<Feature> getFeature(String datasourceName, QueryParameter queryParameter, int startIndex);

    /**
     * 通用查询方式
     * @param parameters
     * @return
     */
    GetFeatureResult getFeature(GetFeatureParameters parameters);

    /**
     * Lists every datasource this provider publishes.
     */
    List<DatasourceInfo> getDatasourceInfos();

    /**
     * Looks up one datasource by name.
     */
    DatasourceInfo getDatasourceInfo(String datasourceName);

    /**
     * Replaces the stored description of the named datasource.
     */
    void updateDatasourceInfo(String datasourceName, DatasourceInfo info);

    /**
     * Lists the datasets of one datasource.
     */
    List<DatasetInfo> getDatasetInfos(String datasourceName);

    /**
     * Lists the names of the datasets of one datasource.
     */
    List<String> getDatasetNames(String datasourceName);

    /**
     * Looks up one dataset within a datasource.
     */
    DatasetInfo getDatasetInfo(String datasourceName, String datasetName);

    /**
     * Replaces the stored description of the named dataset.
     */
    void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo info);

    /**
     * 查询数据集的 domainCodes 信息
     * @param datasourceName
     * @param datasetName
     * @return
     */
    List<DomainInfo> getDomainInfos(String datasourceName, String datasetName);

    /**
     * Field definitions of the dataset, in the order used by the fieldIndex form of statistic.
     */
    List<FieldInfo> getFieldInfos(String datasourceName, String datasetName);

    /**
     * Replaces the field definitions of the dataset with the given list.
     */
    void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> fieldInfos);

    /**
     * Computes one statistic over a field chosen by its position in getFieldInfos.
     */
    double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode mode);

    /**
     * Same statistic, with the field chosen by name instead of position.
     */
    double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode mode);

    /**
     * Reads features by their integer IDs, keeping those from fromIndex up to toIndex.
     */
    List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields, int fromIndex, int toIndex);
}
