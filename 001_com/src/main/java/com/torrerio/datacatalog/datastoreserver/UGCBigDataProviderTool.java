/*
 * Helper contract for an open Datasource. It derives the connection info and a digest string of
 * that info, deletes a dataset by name, and lists dataset, field and spatial dataset descriptions.
 * Spatial descriptions also take a datasource alias, and one can be built from a single
 * DatasetInfo without the Datasource.
 */
package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.data.Datasource;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.SpatialDatasetInfo;

import java.util.List;

public interface UGCBigDataProviderTool {

    public DatasourceConnectionInfo getDatasourceConnectionInfo(Datasource datasource);


    public boolean deleteDataset(String name, Datasource datasource);

    public List<DatasetInfo> getDatasetInfos(Datasource datasource);

    public DatasetInfo getDatasetInfo(Datasource datasource, String datasetName);
    public List<FieldInfo> getFieldInfos(Datasource datasource, String datasetName);

    public List<SpatialDatasetInfo> getSpatialDatasetInfos(String datasourceAlias, Datasource datasource);

    public SpatialDatasetInfo getSpatialDatasetInfo(String datasourceAlias, DatasetInfo datasetInfo);

    public  String getDataConnectionInfoDigest(DatasourceConnectionInfo datasourceConnectionInfo);


}
