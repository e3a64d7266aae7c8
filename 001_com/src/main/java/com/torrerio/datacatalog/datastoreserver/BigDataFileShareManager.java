package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.CSVDatasetInfoAndSimpleData;
import com.torrerio.services.components.commontypes.CSVMetaData;
import com.torrerio.services.components.spi.Disposable;

import java.util.List;

/**
 * 大数据文件共享（文件夹、HDFS）的管理类
 */
public interface BigDataFileShareManager extends Disposable {

    /**
     * Registering and unregistering tell file shares apart by name.
     */
    void registerBigDataFileShare(BigDataFileShareInfo bigDataFileShareInfo);

    void unRegisterBigDataFileShare(String fileshareInfoName);

    void setBigDataFileShareMetaData(String fileshareInfoName, CSVMetaData commonsCSVMetaData);

    List<BigDataFileShareInfo> listBigDataFileShareInfos();

    /**
     * This looks the file share up by id, while the other methods here take its name.
     */
    BigDataFileShareInfo getBigDataFileShareInfo(String id);

    BigDataFileShareDatasetInfo getDataset(String fileshareName, String dataSetName);

    CSVDatasetInfoAndSimpleData getCSVDatasetInfoAndSimpleData(String fileshareName, String datasetName);

    /**
     * The dataset goes into the file share with the given name.
     */
    void updataDatasetInfo(String fileshareName, BigDataFileShareDatasetInfo toUpdateDataset);

    void deleteDataSetInfo(String bigDataFileShareName, String datasetName);
}
