/*
 * Routes catalog requests to storage providers that it gets from a DataCatalogContext by
 * DataStoreType. Each public method asks the context for the provider list of one type and skips
 * null entries. It then does one of three things: merges the results of every provider, picks the
 * first provider that claims a dataset, model or dataId, or uses only the first list entry, as for
 * binary and tiles stores. Relationship and model calls cast each provider to
 * RelationshipBigDataProvider or MLModelProvider, so the providers registered under those types
 * must implement them. The context is the only shared state: setDataStoreContext must run before
 * any other call, and dispose clears it.
 */
package com.torrerio.services.components.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.DataCatalog;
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
import com.torrerio.services.components.spi.BigDataProvider;
import com.torrerio.services.components.spi.BinaryDataProvider;
import com.torrerio.services.components.spi.MLModelProvider;
import com.torrerio.services.components.spi.RelationshipBigDataProvider;
import com.torrerio.services.components.spi.TilesBigDataProvider;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.parboiled.common.Tuple2;

/**
 * 数据定义服务默认实现，对外提供的接口
 **/
public class DataCatalogImpl implements DataCatalog {
    /**
     * DataStoreContext持有所有可用的DataStore
     */
    private DataCatalogContext dsContext;

    /**
     * 获取dsContext
     * @return dsContext
     */
    public DataCatalogContext getDsContext() {
        return dsContext;
    }

    /**
     * 根据类型获取数据信息
     * @param dsType 数据存储类型
     * @return 数据集信息列表
     */
    @Override
    public List<? extends Named> getDatasetInfos(DataStoreType dsType) {
        // Merges the dataset infos of every non-null provider of dsType into one new list. A null
        // or empty provider list gives a fresh empty list, never null.
        List<BigDataProvider> dsList = dsContext.getProviders(dsType);
        List<Named> datasetInfos = Lists.newArrayList();
        if (dsList != null && !dsList.isEmpty()) {

            for (BigDataProvider ds : dsList) {
                if (null == ds) {
                    continue;
                }
                // 暂只考虑RELATIONSHIP类型的存储
                List<? extends Named> namedInfos = ((RelationshipBigDataProvider)ds).getDatasetInfos();
                // A provider that returns null adds nothing, and names held by more than one
                // provider appear once per provider, because addAll keeps duplicates.
                if (namedInfos != null){
                    datasetInfos.addAll(namedInfos);
                }
            }
            return datasetInfos;
        }
        return Lists.newArrayList();
    }

    @Override
    public List<? extends Named> getMLModels() {
        // Same merge as getDatasetInfos, but always for the MLMODEL type, with each provider cast
        // to MLModelProvider and asked for its model infos.
        List<BigDataProvider> dsList = dsContext.getProviders(DataStoreType.MLMODEL);
        List<Named> modelInfos = Lists.newArrayList();
        if (dsList != null && !dsList.isEmpty()){
            for (BigDataProvider ds : dsList) {
                if (null == ds) {
                    continue;
                }
                List<? extends Named> namedInfos = ((MLModelProvider)ds).getModelInfos();
                if (namedInfos != null) {
                    modelInfos.addAll(namedInfos);
                }
            }
            return modelInfos;
        }
        return Lists.newArrayList();
    }

    /**
     * 根据model名取信息
     *
     * @param modelName 模型名
     * @return 返回模型信息
     */
    public Named getMLModelInfo(String modelName) {
        // A null name is rejected before any provider is asked.
        if (modelName == null) {
            throw new IllegalArgumentException("modelName can not be null ");
        }
        List<BigDataProvider> dsList = this.dsContext.getProviders(DataStoreType.MLMODEL);
        // Only a null list throws here. An empty list passes, the search below finds nothing, and
        // the method returns null.
        if (dsList == null) {
            throw new IllegalArgumentException("no available service provider ");
        }
        // The first provider in list order whose containsModel is true answers the lookup. If none
        // does, the result is null.
        BigDataProvider modelProvider = this.findProviderByModel(dsList, modelName);
        if (modelProvider != null) {
            return ((MLModelProvider)modelProvider).getModelInfo(modelName);
        }
        return null;
    }

    /**
     * 根据数据集名取数据集信息
     * @param dsType      数据存储类型
     * @param datasetName 数据集名
     * @return 返回数据集信息
     */
    @Override
    public Named getDatasetInfo(DataStoreType dsType, String datasetName) {
        // A null name is rejected before the lookup. A null provider list for dsType also throws,
        // while an empty one ends in a null result.
        if (datasetName == null) {
            throw new IllegalArgumentException("datasetName can not be null ");
        }
        List<BigDataProvider> datastoreList = this.dsContext.getProviders(dsType);
        if (datastoreList == null) {
            throw new IllegalArgumentException("no available service provider ");
        }
        // Every provider in the dsType list is cast to RelationshipBigDataProvider, whatever
        // dsType is passed in.
        BigDataProvider provider = this.findProviderByDataset(datastoreList, datasetName);
        if (provider != null) {
            return ((RelationshipBigDataProvider)provider).getDatasetInfo(datasetName);
        }
        return null;
    }

    /**
     * 根据数据集名称获取对应服务
     * @param datastores  数据服务列表
     * @param datasetName 数据集名
     * @return 所属服务
     */
    private BigDataProvider findProviderByDataset(List<BigDataProvider> datastores, String datasetName) {
        // Scans in list order and returns the first non-null provider that reports the dataset. If
        // two providers hold the same name, the earlier one is used by every caller: info, delete,
        // update, field and contains lookups.
        for(BigDataProvider provider: datastores) {
            if (provider != null && ((RelationshipBigDataProvider)provider).containsDataset(datasetName)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * 根据模型名称获取对应服务
     *
     * @param datastores 数据服务列表
     * @param modelName  模型名
     * @return 所属服务
     */
    private BigDataProvider findProviderByModel(List<BigDataProvider> datastores, String modelName) {
        // Scans in list order and returns the first non-null provider whose containsModel is true,
        // or null when none matches.
        for(BigDataProvider provider : datastores){
            if (provider != null && ((MLModelProvider)provider).containsModel(modelName)){
                return provider;
            }
        }
        return null;
    }

    /**
     * 设置DataCatalogContext
     * @param dsContext dsContext
     */
    public void setDataStoreContext(DataCatalogContext dsContext) {
        // Must be called before any catalog method, since the methods use dsContext without a null
        // check.
        this.dsContext = dsContext;
    }

    /**
     * 根据数据集类型创建数据集
     * @param dsType  数据集类型
     * @param dsInfo  数据集描述信息
     * @return 返回数据集
     * @throws DataException
     */
    @Override
    public Named createDataset(DataStoreType dsType, Named dsInfo) throws DataException {
        // Offers dsInfo to each non-null provider in list order. Once one returns a non-null
        // result, the later providers are not asked.
        List<BigDataProvider> datastores = dsContext.getProviders(dsType);
        // A missing provider list gives the same null result as no provider accepting the dataset.
        if (null == datastores) {
            return null;
        }
        Named named = null;
        for (BigDataProvider ds : datastores) {
            if (null == ds) {
                continue;
            }
            named = ((RelationshipBigDataProvider)ds).createDataset(dsInfo);
            if (named != null) {
                break;
            }
        }
        // Null when the list is empty, holds only nulls, or every provider returned null.
        return named;
    }

    /**
     * 根据数据集类型与名称删除数据集
     * @param dsType      数据集类型
     * @param datasetName 数据集名称
     * @return 返回删除结果
     * @throws DataException
     */
    @Override
    public boolean deleteDataset(DataStoreType dsType, String datasetName) throws DataException {
        // Only the provider that findProviderByDataset locates is asked to delete. The result is
        // false when there is no list, no provider holds the name, or that provider reports
        // failure.
        List<BigDataProvider> datastores = dsContext.getProviders(dsType);
        if (null == datastores) {
            return false;
        }
        boolean result = false;
        BigDataProvider ds = this.findProviderByDataset(datastores, datasetName);
        if (ds != null) {
            result = ((RelationshipBigDataProvider)ds).deleteDataset(datasetName);
        }
        return result;
    }

    /**
     * 更新数据集信息
     * @param dsType         数据集类型
     * @param newdatasetInfo 数据集信息
     * @throws DataException
     */
    public void updateDatasetInfo(DataStoreType dsType, Named newdatasetInfo) throws DataException {
        List<BigDataProvider> datastores = dsContext.getProviders(dsType);
        if (null == datastores) {
            return;
        }

        // The provider is located by the name carried in newdatasetInfo. When no provider holds a
        // dataset of that name, the call returns without updating anything or raising an error.
        BigDataProvider ds = this.findProviderByDataset(datastores, newdatasetInfo.name);
        if (ds != null) {
            ((RelationshipBigDataProvider)ds).updateDatasetInfo(newdatasetInfo);
        }
    }

    /**
     * 判断数据服务中是否包含以当前可用的该数据集信息
     * （根据数据服务类型与数据集名称）
     * @param dsType      数据服务类型
     * @param datasetName 数据集名称
     */
    @Override
    public boolean containsDataset(DataStoreType dsType, String datasetName) {
        // True only when some non-null provider of dsType holds the name. A null list gives false.
        List<BigDataProvider> dsList = dsContext.getProviders(dsType);
        if(null == dsList){
            return false;
        }
        // 暂时只考虑关系型
        BigDataProvider dsProvider = this.findProviderByDataset(dsList, datasetName);
        if(null != dsProvider){
            return true;
        }
        return false;
    }

    /**
     * 释放dsContext
     */
    @Override
    public void dispose() {
        // Afterwards dsContext is null, so the other methods need a new context from
        // setDataStoreContext before they can run.
        if (dsContext != null) {
            dsContext = null;
        }
    }

    /**
     * 将文件中的数据导入到服务中
     *
     * @param dataStoreType  数据库类型
     * @param importSetting 导入信息
     * @return 导入的数据信息
     */
    @Override
    public RsDataInfo importDataset(DataStoreType dataStoreType,ImportDataSetting importSetting) throws Exception {
        // The target is the provider holding the fewest datasets. When none qualifies, nothing is
        // imported and null is returned.
        BigDataProvider provider = selectProvider(dataStoreType);
        if(provider == null){
            return null;
        }
        return ((RelationshipBigDataProvider)provider).importRsData(importSetting);
    }

    /**
     * 根据数据库类型选择适合导入的目标数据库
     * @param dsType
     * @return
     */
    private BigDataProvider selectProvider (DataStoreType dsType){
        // A null or empty list returns null before the minimum search starts.
        List<BigDataProvider> datastores = dsContext.getProviders(dsType);
        if(datastores == null || datastores.isEmpty()){
            return null;
        }
        return this.selectMinDatasetCountProvider(datastores);
    }

    /**
     * 从当前系统可用数据服务中，选择出数据集个数最少的数据服务
     * @param datastores
     * @return 数据集个数最少的数据服务
     */
    private BigDataProvider selectMinDatasetCountProvider (List<BigDataProvider> datastores){
        // Maps each provider to the pair it reports: connection info in a, dataset count in b. A
        // concurrent map rejects null keys and values, which the checks below keep out.
        Map<BigDataProvider, Tuple2<DatasourceConnectionInfo, Integer>> mapIntToDs = Maps.newConcurrentMap();
        for(BigDataProvider ds : datastores){
            if(ds == null){
                continue;
            }
            try {
                // A provider that throws or returns null is left out of the choice, so it cannot
                // fail the import.
                Tuple2<DatasourceConnectionInfo, Integer> datasourceInfoOfMinDatasetCount = ((RelationshipBigDataProvider)ds).getDatasourceInfoOfMinDatasetCount();
                if(datasourceInfoOfMinDatasetCount == null){
                    continue;
                }
                mapIntToDs.put(ds, datasourceInfoOfMinDatasetCount);
            }catch (Exception ignored) {
            }
        }
        // Null when every provider was left out. Otherwise the entry with the smallest b wins:
        // counts 7, 2 and 5 pick the provider that reported 2. Ties go to whichever entry the
        // map's iteration order presents first, not to list order.
        if(mapIntToDs.isEmpty()){
            return null;
        }
        // 按数据集个数取最小者
        return Collections.min(new ArrayList<>(mapIntToDs.entrySet()), (o1, o2) -> o1.getValue().b - o2.getValue().b).getKey();
    }

    /**
     * 从当前可用数据服务中，删除基于dataId的数据导入
     * @param dataId dataId
     * @return 是否删除成功
     */
    @Override
    public boolean deleteRsData(String dataId) throws DataIdNotExistsException {
        // Tries each relationship provider in order and stops at the first one that reports a
        // successful delete. An exception from any provider, DataIdNotExistsException included,
        // propagates and ends the loop.
        List<BigDataProvider> tilesDataStores = dsContext.getProviders(DataStoreType.RELATIONSHIP);
        if(tilesDataStores == null){
            return false;
        }
        for(BigDataProvider dsitem : tilesDataStores){
            if(dsitem == null){
                continue;
            }
            if(((RelationshipBigDataProvider)dsitem).deleteRsData(dataId)){
                return true;
            }
        }
        return false;
    }

    /**
     * 按dataId从可用的数据存储中获取
     * @param dataId dataId
     * @return rsdataInfo
     */
    @Override
    public RsDataInfo getRsDataInfo(String dataId) throws  DataIdNotExistsException{
        // Searches relationship providers in order for the first non-null info.
        List<BigDataProvider> datastores = dsContext.getProviders(DataStoreType.RELATIONSHIP);
        if (datastores == null) {
            return null;
        }
        for (BigDataProvider ds : datastores) {
            if (null == ds) {
                continue;
            }
            // Any exception from a provider is swallowed and the search moves on. A dataId found
            // nowhere therefore yields null rather than an exception from this loop.
            try {
                RsDataInfo rsDataInfo = ((RelationshipBigDataProvider)ds).getRsDataInfo(dataId);
                if (rsDataInfo == null) {
                    continue;
                }
                return rsDataInfo;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 根据数据服务类型与数据集名获取对应的数据集字段
     * @param dsType 数据服务类型
     * @param datasetName 数据集名
     * @return 数据服务字段
     */
    @Override
    public List<FieldInfo> getFieldInfos(DataStoreType dsType, String datasetName) {
        // A missing provider list gives an empty list, but a dataset that no provider holds gives
        // null, so callers must handle both.
        List<BigDataProvider> dsList = this.dsContext.getProviders(dsType);
        if(null == dsList){
            return Lists.newArrayList();
        }
        BigDataProvider dsProvider = this.findProviderByDataset(dsList, datasetName);
        if(null != dsProvider){
            return ((RelationshipBigDataProvider)dsProvider).getFieldInfos(datasetName);
        }
        return null;
    }

    /**
     * 当前数据服务是否可用
     * @param dsType 数据服务类型
     * @return 结果
     */
    @Override
    public boolean isDatastoreAvailable(DataStoreType dsType) {
        // True as soon as one non-null provider reports itself available for dsType. A null or
        // empty list gives false.
        if (this.dsContext.getProviders(dsType) == null) {
            return false;
        }
        for (BigDataProvider ds : this.dsContext.getProviders(dsType)) {
            if (null != ds && ds.isDatastoreAvailable(dsType)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public String importBinaryData(String dataName, InputStream inputStream) {
        // Binary storage always uses the first list entry, and any other providers are ignored.
        // With no provider an IllegalArgumentException is thrown instead of a value being
        // returned.
        List<BigDataProvider> datastores = dsContext.getProviders(DataStoreType.BINARY);
        if (datastores != null && !datastores.isEmpty()) {
            return ((BinaryDataProvider) datastores.get(0)).importBinaryData(dataName, inputStream);
        }
        throw new IllegalArgumentException("There are no datastore that can be import");
    }

    @Override
    public void exportBinaryData(String dataId, OutputStream outputStream) throws DataIdNotExistsException {
        // Same first-entry rule as importBinaryData. An absent or empty list throws rather than
        // writing anything to outputStream.
        List<BigDataProvider> datastores = dsContext.getProviders(DataStoreType.BINARY);
        if (datastores != null && !datastores.isEmpty()) {
            ((BinaryDataProvider) datastores.get(0)).exportBinaryData(dataId, outputStream);
        } else {
            throw new IllegalArgumentException("There are no datastore that can be export");
        }
    }

    @Override
    public BinaryDataInfo getBinaryDataInfo(String dataId) throws DataIdNotExistsException {
        // Delegates to the first binary provider only and throws when there is none.
        List<BigDataProvider> datastores = dsContext.getProviders(DataStoreType.BINARY);
        if (datastores != null && !datastores.isEmpty()) {
            return ((BinaryDataProvider) datastores.get(0)).getBinaryDataInfo(dataId);
        } else {
            throw new IllegalArgumentException("There are no datastore that can be get binary DataInfo");
        }
    }

    @Override
    public boolean deleteBinaryData(String dataId) {
        // Delegates to the first binary provider only. Having no provider throws rather than
        // returning false.
        List<BigDataProvider> datastores = dsContext.getProviders(DataStoreType.BINARY);
        if (datastores != null && !datastores.isEmpty()) {
            return ((BinaryDataProvider) datastores.get(0)).deleteBinaryData(dataId);
        } else {
            throw new IllegalArgumentException("Faild delete");
        }
    }

    /**
     * 刷新指定数据库
     * @param dsType 数据服务类型
     * @param datasourceName 数据源连接名
     */
    public void refreshDatasoure(DataStoreType dsType, String datasourceName) {
        // Every non-null provider is told to refresh the named datasource, not only one that holds
        // it. An exception from one provider stops the remaining ones.
        List<BigDataProvider> dsList = this.dsContext.getProviders(dsType);
        if (dsList == null) {
            // Only a null list throws. An empty list refreshes nothing and returns quietly.
            throw new IllegalArgumentException("There is no service provider abailable ");
        }
        for (BigDataProvider ds:dsList) {
            if (ds == null) {
                continue;
            }
            ((RelationshipBigDataProvider)ds).refreshDatasoure(datasourceName);
        }

    }

    /**
     * 获取指定数据库的连接信息
     * @param dsType 数据库类型
     * @return 数据库连接信息
     */
    @Override
    public DatasourceConnectionInfo getDatasourceInfoOfMinDatasetCount(DataStoreType dsType) {
        List<BigDataProvider> datastores = this.dsContext.getProviders(dsType);
        if(datastores == null){
            return null;
        }
        for (BigDataProvider ds:datastores) {
            if (ds == null) {
                continue;
            }
            // Takes field a of the pair from the first provider whose info is non-null, in list
            // order. This is not the smallest count that selectMinDatasetCountProvider finds. The
            // pair is read directly, so each provider here must return a non-null pair.
            DatasourceConnectionInfo datasourceInfoOfMinDatasetCount = ((RelationshipBigDataProvider)ds).getDatasourceInfoOfMinDatasetCount().a;
            if (datasourceInfoOfMinDatasetCount != null) {
                return datasourceInfoOfMinDatasetCount;
            }
        }
        return null;
    }

    /**
     * 添加发布服务列表
     * @param dsType 数据服务类型
     * @param dataID 数据Id
     * @param publishedServices 服务列表
     * @return 操作结果
     */
    @Override
    public boolean addPublishedServices(DataStoreType dsType, String dataID, List<TargetServiceInfo> publishedServices) throws DataIdNotExistsException {
        // Offers the services to each non-null provider until one returns true. Exceptions,
        // including DataIdNotExistsException, propagate at once.
        List<BigDataProvider> datastores = this.dsContext.getProviders(dsType);
        if (datastores == null) {
            return false;
        }
        for (BigDataProvider ds:datastores) {
            if (ds == null) {
                continue;
            }
            boolean result = ds.addPublishedServices(dataID, publishedServices);
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * 导入瓦片文件
     * @param targetSetting 导入配置信息
     * @return 返回TilesDataInfo
     * @throws Exception 任何异常
     */
    @Override
    public TilesDataInfo importTilesData(ImportDataSetting targetSetting) throws Exception {
        // Tiles calls use only the first provider. An absent or empty list gives null here, rather
        // than the exception that the binary calls throw.
        List<BigDataProvider> tilesDataStores = dsContext.getProviders(DataStoreType.TILES);
        if(tilesDataStores == null || tilesDataStores.isEmpty()){
            return null;
        }
        return ((TilesBigDataProvider)tilesDataStores.get(0)).importTilesData(targetSetting);
    }

    /**
     * 获取给定dataId的TilesData
     *
     * @param dataId
     * @return 指定TilesData包含信息
     */
    @Override
    public TilesDataInfo getTilesDataInfo(String dataId) throws DataIdNotExistsException {
        // Looks up the dataId in the first tiles provider only. With no provider the result is
        // null.
        List<BigDataProvider> tilesDataStores = dsContext.getProviders(DataStoreType.TILES);
        if(tilesDataStores == null || tilesDataStores.isEmpty()){
            return null;
        }
        return ((TilesBigDataProvider)tilesDataStores.get(0)).getTilesDataInfo(dataId);
    }

    /**
     * 删除指定的TilesData信息
     * @param dataId dataID
     * @return 是否删除成功
     */
    @Override
    public boolean deleteTilesDataInfo(String dataId) throws DataIdNotExistsException {
        // Deletes through the first tiles provider only. With no provider the result is false, not
        // an exception.
        List<BigDataProvider> tilesDataStores = dsContext.getProviders(DataStoreType.TILES);
        if(tilesDataStores == null || tilesDataStores.isEmpty()){
            return false;
        }
        return ((TilesBigDataProvider)tilesDataStores.get(0)).deleteTilesDataInfo(dataId);
    }

    /**
     * 获取所有的dataId
     *
     * @param startIndex 起始索引
     * @param endIndex   结束索引
     * @param dsType     数据库类型
     * @return 新的dataId集合
     */
    @Override
    public List<String> getDataIds(int startIndex, int endIndex, DataStoreType dsType) {
        // The result list is created first, so a null provider list still returns an empty list.
        List<String> dataIds = Lists.newArrayList();
        List<BigDataProvider> providers = this.dsContext.getProviders(dsType);
        if (providers == null) {
            return dataIds;
        }
        List<String> tempDataIds;
        for (BigDataProvider provider : providers) {
            if (provider == null) {
                continue;
            }
            // The same startIndex and endIndex are passed to every provider, and the results are
            // concatenated in provider order. The range therefore applies per provider, not across
            // the merged list.
            tempDataIds = provider.getDataIds(startIndex, endIndex);
            if (tempDataIds != null) {
                dataIds.addAll(tempDataIds);
            }
        }
        return dataIds;
    }

    /**
     * 获取服务中数据Id总数
     * @param dsType 数据库类型
     * @return 当前可用数据库中包含数据个数
     */
    @Override
    public int getDataIdsCount(DataStoreType dsType) {
        // A null provider list counts as zero data ids.
        List<BigDataProvider> providers = this.dsContext.getProviders(dsType);
        if (providers == null) {
            return 0;
        }
        int dataCount;
        int totalCount = 0;
        for (BigDataProvider provider : providers) {
            if (provider == null) {
                continue;
            }
            dataCount = provider.getDataIdsCount();
            // Returns the total of the positive counts over all providers; a provider reporting
            // 0 or a negative value is passed over. For example, counts 0, 5, 9 give 14.
            if (dataCount > 0) {
                totalCount += dataCount;
            }
        }
        return totalCount;
    }


    @Override
    public void exportRsData(DataStoreType dataStoreType, ExportSetting exportSetting, OutputStream outputStream) throws DataIdNotExistsException {
        // The provider is found by exportSetting.dataId. When no provider of that type knows the
        // id, nothing is written to outputStream and no error is raised.
        String datasetName = exportSetting.dataId;
        BigDataProvider provider = this.findProviderByDataId(datasetName, dataStoreType);
        if (provider == null) {
            return;
        }
        ((RelationshipBigDataProvider) provider).exportRsData(exportSetting, outputStream);
    }


    /**
     * Returns the first non-null provider whose getRsDataInfo returns a non-null info for dataId.
     * Unlike getRsDataInfo above, exceptions here are not caught, so one provider's
     * DataIdNotExistsException ends the search before later providers are asked.
     */
    private BigDataProvider findProviderByDataId(String dataId, DataStoreType dataStoreType) throws DataIdNotExistsException {
        List<BigDataProvider> datastores = this.dsContext.getProviders(dataStoreType);
        if (datastores == null) {
            return null;
        } else {
            Iterator bigDataProviderIterator = datastores.iterator();

            while(bigDataProviderIterator.hasNext()) {
                BigDataProvider ds = (BigDataProvider)bigDataProviderIterator.next();
                if (ds != null && (((RelationshipBigDataProvider)ds).getRsDataInfo(dataId)) != null) {
                    return ds;
                }
            }

            return null;
        }
    }


    /**
     * 获取所有数据库的连接信息
     * @return 返回所有数据库信息
     */
    @Override
    public List<DatasourceConnectionInfo> getDatasourceConnectionInfos() {
        // Concatenates the connection infos of all non-null relationship providers. The result may
        // be empty, but it is null when there is no provider list at all.
        List<DatasourceConnectionInfo> datasourceConnectionInfos = Lists.newArrayList();
        List<BigDataProvider> dsList = this.dsContext.getProviders(DataStoreType.RELATIONSHIP);
        if (dsList == null) {
            return null;
        } else {
            for (BigDataProvider ds : dsList) {
                if (null == ds) {
                    continue;
                }
                List<DatasourceConnectionInfo> tempDatasourceInfo = ((RelationshipBigDataProvider)ds).getDatasourceConnectionInfos();
                if (tempDatasourceInfo != null && !tempDatasourceInfo.isEmpty()) {
                    datasourceConnectionInfos.addAll(tempDatasourceInfo);
                }
            }
            return datasourceConnectionInfos;
        }
    }

}
