/*
 * Serves an in-memory list of file-share dataset descriptions and keeps it in step with updates
 * pushed from elsewhere. Name lookups scan the list under a read lock, while updateInfo rebuilds
 * it under the write lock. For UDB and UDBX entries the provider opens the backing file as a
 * datasource through the factory, reads its field list via the tool into the dataset description,
 * and then closes every cached datasource, so the cache only lasts for one discovery pass.
 * Creating, deleting, publishing and paging are not backed here: they return null, false or 0, or
 * throw NotSupportedException.
 */
package com.torrerio.services.providers;

import com.torrerio.datacatalog.datastoreserver.DataSourceFactory;
import com.torrerio.datacatalog.datastoreserver.impl.DefaultDataSourceFactory;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.data.Datasource;
import com.torrerio.datacatalog.datastoreserver.UGCBigDataProviderTool;
import com.torrerio.datacatalog.datastoreserver.impl.DefaultUGCBigDataProviderTool;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.IndexedHdfsDatasetInfo;
import com.torrerio.server.config.Named;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.components.commontypes.UDBDatasetInfo;
import com.torrerio.services.components.commontypes.UDBXDatasetInfo;
import com.torrerio.services.components.commontypes.UpdateInfo;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.parboiled.common.Tuple2;
import org.slf4j.cal10n.LocLogger;

/**
 * 大数据中心文件共享数据提供者。
 * 
 */
public class BigDataFileShareProvider extends AbstractDoNothingRelationshipBigDataProvider {

    /**
     * Guards datasetInfos: getDatasetInfo takes the read side, and updateInfo takes the write
     * side.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    
    /**
     * Stays null when the no-argument constructor is used, and dispose sets it back to null.
     */
    private List<BigDataFileShareDatasetInfo> datasetInfos;

    /**
     * A single connection object shared by every open: openDatasources changes its engine type and
     * server before each call, so opens must not overlap.
     */
    private DatasourceConnectionInfo connectionInfo;
    private DataSourceFactory datasourceFactory;

    private UGCBigDataProviderTool bigDataProviderTool;
    
    /**
     * Maps an application-resolved file path to its open datasource. Entries live only between
     * openDatasources and the end of refreshFieldInfos, which closes and removes them all.
     */
    private Map<String, Datasource> datasourceMap;

    private static LocLogger logger = LogUtil.getLocLogger(BigDataFileShareProvider.class);
    /**
     * Lets the file-existence check be replaced, for example with files that do not exist on disk.
     */
    private FileFactory fileFactory;
    
    /**
     * Builds the default collaborators and an empty concurrent datasource cache, but loads no
     * datasets.
     */
    public BigDataFileShareProvider() {
        connectionInfo = new DatasourceConnectionInfo();
        datasourceFactory = new DefaultDataSourceFactory();
        bigDataProviderTool = new DefaultUGCBigDataProviderTool();
        datasourceMap = Maps.newConcurrentMap();
        fileFactory = new FileFactoryImpl();
    }
    
    /**
     * Takes the given list itself, not a copy, so later updateInfo calls add to and remove from
     * the caller's list.
     */
    public BigDataFileShareProvider(List<BigDataFileShareDatasetInfo> datasetInfos) {
        this();
        this.datasetInfos = datasetInfos;
        initDatasources(datasetInfos);
    }
    
    public BigDataFileShareProvider(List<BigDataFileShareDatasetInfo> datasetInfos, DataSourceFactory datasoruceFactory,
            UGCBigDataProviderTool bigDataProviderTool, FileFactory fileFactory) {
        // Runs the defaults first and then overrides them. initDatasources must come after the
        // assignments so that the injected factory, tool and file factory are the ones used to
        // open files and read fields.
        this();
        this.datasourceFactory = datasoruceFactory;
        this.bigDataProviderTool = bigDataProviderTool;
        this.datasetInfos = datasetInfos;
        this.fileFactory = fileFactory;
        initDatasources(datasetInfos);
    }
    

    
    @Override
    public List<? extends Named> getDatasetInfos() {
        return datasetInfos;
    }

    /**
     * Returns the first entry whose name equals datasetName. It returns null when nothing matches
     * or datasetName is null, and it skips null entries and entries with no name.
     */
    @Override
    public Named getDatasetInfo(String datasetName) {
        this.lock.readLock().lock();
        try {
            for(BigDataFileShareDatasetInfo info : this.datasetInfos ) {
                if (info != null && info.name != null && info.name.equals(datasetName)) {
                    return info;
                }
            }
            return null;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Does not create anything; every call gives null.
     */
    @Override
    public Named createDataset(Named datasetInfo) throws DataException {
        return null;
    }

    @Override
    public boolean deleteDataset(String datasetName) throws DataException {
        return false;
    }

    @Override
    public void updateDatasetInfo(Named newDatasetInfo) throws DataException {
    }

    /**
     * Only drops the list. After this, getDatasetInfo and updateInfo would iterate a null list.
     */
    @Override
    public void dispose() {
        this.datasetInfos = null;
    }
    
    
    /**
     * Goes through getDatasetInfo, so it uses the same read lock and name matching.
     */
    @Override
    public boolean containsDataset(String datasetName) {
        return this.getDatasetInfo(datasetName) != null;
    }
    
    @Override
    public boolean addPublishedServices(String dataId, List<TargetServiceInfo> publishedServices) throws DataIdNotExistsException {
        throw new NotSupportedException("BigDataFileShareProvider not supproted");
    }
    

    /**
     * UDB, UDBX and indexed HDFS entries return their stored field list, which for UDB and UDBX
     * was filled by refreshFieldInfos. CSV entries get a new list each call. An unknown name or
     * any other dataset type gives null.
     */
    @Override
    public List<FieldInfo> getFieldInfos(String datasetName) {
        Named datasetInfo = getDatasetInfo(datasetName);
        if (datasetInfo instanceof UDBDatasetInfo) {
            return ((UDBDatasetInfo)datasetInfo).fieldInfos;
        }
        if (datasetInfo instanceof UDBXDatasetInfo) {
            return ((UDBXDatasetInfo)datasetInfo).fieldInfos;
        }
        if (datasetInfo instanceof IndexedHdfsDatasetInfo) {
            return ((IndexedHdfsDatasetInfo)datasetInfo).fieldInfos;
        }
        if(datasetInfo instanceof CSVDatasetInfo){
            List<FieldInfo> fieldInfos = Lists.newArrayList();
            CSVDatasetInfo csvDatasetInfo = (CSVDatasetInfo)datasetInfo;
         // 将CSV的字段信息转换为FieldInfo
            if(csvDatasetInfo.fieldInfo != null) {
                // Each CSV column becomes an optional field that allows zero length. A CSV with no
                // column array gives an empty list, not null.
                for (int i = 0; i < csvDatasetInfo.fieldInfo.length; i++) {
                    FieldInfo fieldInfo = new FieldInfo();
                    fieldInfo.name = csvDatasetInfo.fieldInfo[i].name;
                    // Types are matched by their string form against four FieldType constants. Any
                    // other CSV type leaves the field's type as FieldInfo constructs it.
                    if(csvDatasetInfo.fieldInfo[i].type.toString().equals(FieldType.INT32.toString())){
                        fieldInfo.type = FieldType.INT32;
                    }else if(csvDatasetInfo.fieldInfo[i].type.toString().equals(FieldType.DOUBLE.toString())){
                        fieldInfo.type = FieldType.DOUBLE;
                    }else if(csvDatasetInfo.fieldInfo[i].type.toString().equals(FieldType.DATETIME.toString())){
                        fieldInfo.type = FieldType.DATETIME;
                    }else if(csvDatasetInfo.fieldInfo[i].type.toString().equals(FieldType.WTEXT.toString())){
                        fieldInfo.type = FieldType.WTEXT;
                    }
                    fieldInfo.isRequired = false;
                    fieldInfo.isZeroLengthAllowed = true;
                    fieldInfo.isSystemField = false;
                    fieldInfos.add(fieldInfo);
                }
            }
            return fieldInfos;
        }
        return null;
    }
    /**
     * No datasource list is exposed here; this always returns null.
     */
    @Override
    public List<Datasource> getAllDatasources() {
        return null;
    }
    
    private Datasource openDatasource(DatasourceConnectionInfo connectionInfo) {
        return this.datasourceFactory.openDatasource(connectionInfo);
    }

    /**
     * The datastore type is not checked.
     */
    @Override
    public boolean isDatastoreAvailable(DataStoreType dsType) {
        // 默认返回true
        return true;
    }

    @Override
    public void refreshDatasoure(String datasetName) {
    }

    /**
     * No datasource statistics are kept, so there is nothing to report.
     */
    @Override
    public Tuple2<DatasourceConnectionInfo, Integer> getDatasourceInfoOfMinDatasetCount() {
        return null;
    }

    /**
     * Brings the list in line with updateInfo.datastoreInfos. Example: current {A, B, C(csv)} and
     * incoming {B, C(csv), D(udb)}. A is removed because it is not in the incoming list, and C is
     * removed because it is a CSV. B keeps its existing object. C and D are added, and D's file is
     * opened so that its fields can be loaded.
     */
    @Override
    public <T> void updateInfo(UpdateInfo<T> updateInfo) {
        
        // The write lock covers the whole rebuild of datasetInfos and the datasource cache;
        // getDatasetInfo takes the read lock.
        this.writeLock.lock();
        try {
        
        
            List<BigDataFileShareDatasetInfo> temp = Lists.newArrayList();
            List<String> datasources = Lists.newArrayList();
            // Each incoming element is cast to BigDataFileShareDatasetInfo, so an element of any
            // other type throws ClassCastException before the list is changed.
            for(Iterator<T> it = updateInfo.datastoreInfos.iterator(); it.hasNext();) {
                BigDataFileShareDatasetInfo datasetInfo = (BigDataFileShareDatasetInfo) it.next();
                temp.add(datasetInfo);
            }
            
            // 数据集删除同步
            List<String> tempDatasetNames = this.getDatasetNames(temp);
            // CSV entries are always removed and then re-added from the incoming list, so their
            // content is replaced on every update. Other entries are kept only if their name is
            // still present.
            for(Iterator<BigDataFileShareDatasetInfo> it = this.datasetInfos.iterator(); it.hasNext();){
                BigDataFileShareDatasetInfo info = it.next();
                if(info instanceof CSVDatasetInfo){
                   it.remove();
                   continue;
                }
                if (!tempDatasetNames.contains(info.name)) {
                    it.remove();
                }
            }
            
            // 本地新增的数据缓存处理
            List<String> disDatasetNames = this.getDatasetNames(this.datasetInfos);
            // Names are taken after the removals, so only entries that are new or CSV get
            // appended. Entries that were kept are not refreshed from the incoming objects.
            for(BigDataFileShareDatasetInfo temInfo : temp) {
                if (disDatasetNames.contains(temInfo.name)) {
                    continue;
                }
                // Only new UDB or UDBX files are queued for opening. Other types need no
                // datasource to describe their fields.
                if (temInfo instanceof UDBDatasetInfo || temInfo instanceof UDBXDatasetInfo) {
                    datasources.add(Tool.getApplicationPath(temInfo.url));
                }
                this.datasetInfos.add(temInfo);
            }
            
            // Field discovery runs only when at least one new UDB or UDBX entry was added. It then
            // walks the whole list but fills only entries whose fields are empty.
            if (datasources != null && datasources.size() > 0) {
                this.openDatasources(datasources);
                this.refreshFieldInfos(this.datasetInfos);
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public List<String> getDataIds(int startIndex, int endIndex) {
        return null;
    }

    @Override
    public int getDataIdsCount() {
        return 0;
    }

    /**
     * Fills missing field lists for UDB and UDBX entries from datasources opened earlier. An entry
     * whose file was not opened, for example because the file is missing, keeps its empty list.
     */
    private void refreshFieldInfos(List<BigDataFileShareDatasetInfo> datasetInfos) {
        for (BigDataFileShareDatasetInfo info : datasetInfos) {
            if (info instanceof UDBDatasetInfo) {
                UDBDatasetInfo udbDatasetInfo = (UDBDatasetInfo) info;
                // An entry that already has fields is not queried again, so repeated refreshes
                // cost nothing for it.
                if (udbDatasetInfo.fieldInfos == null || udbDatasetInfo.fieldInfos.isEmpty()) {
                    String udbPath = Tool.getApplicationPath(udbDatasetInfo.url);

                    if (datasourceMap.containsKey(udbPath)) {
                        Datasource datasource = datasourceMap.get(udbPath);
                        udbDatasetInfo.fieldInfos = this.bigDataProviderTool.getFieldInfos(datasource, udbDatasetInfo.datasetName);
                    }
                }
            }
            if (info instanceof UDBXDatasetInfo) {
                UDBXDatasetInfo udbxDatasetInfo = (UDBXDatasetInfo) info;
                if (udbxDatasetInfo.fieldInfos == null || udbxDatasetInfo.fieldInfos.isEmpty()) {
                    String udbPath = Tool.getApplicationPath(udbxDatasetInfo.url);
                    
                    if (datasourceMap.containsKey(udbPath)) {
                        Datasource datasource = datasourceMap.get(udbPath);
                        udbxDatasetInfo.fieldInfos = this.bigDataProviderTool.getFieldInfos(datasource, udbxDatasetInfo.datasetName);
                    }
                }
            }
        }
        // After fields are read, every cached datasource is closed and removed, so the next
        // discovery pass must open its files again.
        if (this.datasourceMap != null || this.datasourceMap.size() > 0) {
            for (Iterator<Map.Entry<String, Datasource>> it = this.datasourceMap.entrySet().iterator(); it.hasNext();) {
                Datasource ds = it.next().getValue();
                ds.close();
                it.remove();
            }
        }
    }
    
    /**
     * Opens each distinct path once. Duplicates in udbPaths are dropped first, so two datasets in
     * the same file share one datasource.
     */
    private void openDatasources(List<String> udbPaths) {
        List<String> udbPathList = Lists.newArrayList();
        if (udbPaths != null && udbPaths.size() > 0) {
            for (String udbPath : udbPaths) {
                if (!udbPathList.contains(udbPath)) {
                    udbPathList.add(udbPath);
                }
            }
        }
        
        if (udbPathList != null && udbPathList.size() > 0) {
            for (String udbPath : udbPathList) {
                
                
                // 缓存中不包含 且 数据源存在，才进行加载缓存
                if (checkFileExists(udbPath) && this.datasourceMap.get(udbPath) == null) {
                    // The engine is chosen from the suffix: "/data/a.udbx" opens as UDBX, and
                    // "/data/b.udb", or any other ending, opens as UDB.
                    this.connectionInfo.engineType = EngineType.UDB;
                    
                    if (udbPath.endsWith("udbx")) {
                        this.connectionInfo.engineType = EngineType.UDBX;
                    }
                    
                    this.connectionInfo.server = udbPath;
                    Datasource datasource = this.openDatasource(this.connectionInfo);
                    this.datasourceMap.put(udbPath, datasource);
                }
            }
        }
    }
    
    /**
     * Returns null rather than an empty list for a null input. A null input would make the
     * contains calls in updateInfo throw.
     */
    private List<String> getDatasetNames(List<BigDataFileShareDatasetInfo> datasetInfos) {
        List<String> datasetNames = Lists.newArrayList();
        if (datasetInfos == null) {
            return null;
        }
        for (BigDataFileShareDatasetInfo datasetInfo : datasetInfos) {
            datasetNames.add(datasetInfo.name);
        }
        return datasetNames;
    }
    
    /**
     * Collects the resolved file paths of the initial UDB and UDBX entries, then opens them and
     * loads their field lists. A null list throws here.
     */
    private void initDatasources(List<BigDataFileShareDatasetInfo> datasetInfos) {
        List<String> udbPath = Lists.newArrayList();
        for (BigDataFileShareDatasetInfo info : datasetInfos) {
            if (info instanceof UDBDatasetInfo) {
                udbPath.add(Tool.getApplicationPath(((UDBDatasetInfo) info).url));
            }
            if (info instanceof UDBXDatasetInfo) {
                udbPath.add(Tool.getApplicationPath(((UDBXDatasetInfo) info).url));
            }
        }
        
        if (udbPath != null && udbPath.size() > 0) {
            this.openDatasources(udbPath);
            this.refreshFieldInfos(this.datasetInfos);
        }
    }
    
    /**
     * Goes through fileFactory, so tests can decide whether a path counts as existing.
     */
    private boolean checkFileExists(String udbPath) {
        File dataSourceFile = fileFactory.newFile(udbPath);
        if (!dataSourceFile.exists()) {
           logger.warn(udbPath + " file does not exist and the property field cannot be obtained");
           return false;
        }
        return true;
    }

    /**
     * Builds the File that checkFileExists tests for existence.
     */
    interface FileFactory  {
        File newFile(String filePath);
    }
    
    /**
     * The default factory creates a plain java.io.File for the path as given.
     */
    class FileFactoryImpl implements FileFactory {

        @Override
        public File newFile(String filePath) {
            return new File(filePath);
            
        }
    }
}
