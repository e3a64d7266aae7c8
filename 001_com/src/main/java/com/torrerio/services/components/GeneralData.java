package com.torrerio.services.components;

import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

import java.util.List;

/**
 * General data component: datasource, dataset and feature reads over the general data providers.
 */
public interface GeneralData extends ComponentContextAware {

    DatasetInfo getDatasetInfo(String datasourceName, String datasetName);

    /**
     * getFeature picks features by a geometry with a spatial mode and attribute filter, by an id
     * array, by a QueryParameter with maxFeatures, or by a bounding rectangle.
     */
    List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode mode,
            String attributeFilter, String[] fields);

    List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields);

    List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures);

    List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bbox, String attributeFilter,
            String[] fields);

    List<DatasourceInfo> getDatasourceInfos();

    List<DatasetInfo> getDatasetInfos(String datasourceName);

    List<FieldInfo> getFieldInfos(String datasourceName, String datasetName);

    String getOutputSite(String datasourceName);

    String getOutputFolder(String datasourceName);

    /**
     * Returns a com.torrerio.data Workspace for one datasource rather than one of the commontypes.
     */
    Workspace getWorkspace(String datasourceName);
}
