package com.torrerio.services.components;

import com.torrerio.services.components.DataCatalogContext;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.BinaryDataInfo;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.ExportSetting;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.server.config.Named;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.components.commontypes.TilesDataInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The data catalog component: the datasets, binary data, tiles and models of the data stores.
 */
public interface DataCatalog {

    DataCatalogContext getDsContext();

    /**
     * The wildcard type lets implementations return lists of any Named subtype; callers can read
     * entries but cannot add to the list.
     */
    List<? extends Named> getDatasetInfos(DataStoreType dsType);

    List<? extends Named> getMLModels();

    Named getMLModelInfo(String modelName);

    Named getDatasetInfo(DataStoreType dsType, String datasetName);

    void setDataStoreContext(DataCatalogContext dsContext);

    /**
     * Create, delete and update declare the checked DataException, which callers must handle or
     * pass on.
     */
    Named createDataset(DataStoreType dsType, Named dsInfo) throws DataException;

    boolean deleteDataset(DataStoreType dsType, String datasetName) throws DataException;

    void updateDatasetInfo(DataStoreType dsType, Named newdatasetInfo) throws DataException;

    boolean containsDataset(DataStoreType dsType, String datasetName);

    void dispose();

    /**
     * Both import methods declare plain Exception, so any checked failure can reach the caller.
     */
    RsDataInfo importDataset(DataStoreType dataStoreType,ImportDataSetting importSetting) throws Exception;

    /**
     * Deleting RS data or tiles data declares DataIdNotExistsException, while deleteBinaryData
     * declares no checked exception.
     */
    boolean deleteRsData(String dataId) throws DataIdNotExistsException;

    RsDataInfo getRsDataInfo(String dataId) throws DataIdNotExistsException;

    List<FieldInfo> getFieldInfos(DataStoreType dsType, String datasetName);

    boolean isDatastoreAvailable(DataStoreType dsType);

    String importBinaryData(String dataName, InputStream inputStream);

    void exportBinaryData(String dataId, OutputStream outputStream) throws DataIdNotExistsException;

    BinaryDataInfo getBinaryDataInfo(String dataId) throws DataIdNotExistsException;

    boolean deleteBinaryData(String dataId);

    void refreshDatasoure(DataStoreType dsType, String datasourceName);

    DatasourceConnectionInfo getDatasourceInfoOfMinDatasetCount(DataStoreType dsType);

    boolean addPublishedServices(DataStoreType dsType, String dataID, List<TargetServiceInfo> publishedServices) throws DataIdNotExistsException;

    TilesDataInfo importTilesData(ImportDataSetting targetSetting) throws Exception;

    TilesDataInfo getTilesDataInfo(String dataId) throws DataIdNotExistsException;

    boolean deleteTilesDataInfo(String dataId) throws DataIdNotExistsException;

    /**
     * Use together with getDataIdsCount to page through the ids of one store type.
     */
    List<String> getDataIds(int startIndex, int endIndex, DataStoreType dsType);

    int getDataIdsCount(DataStoreType dsType);

    void exportRsData(DataStoreType dataStoreType, ExportSetting exportSetting, OutputStream outputStream) throws DataIdNotExistsException;

    List<DatasourceConnectionInfo> getDatasourceConnectionInfos();
}
