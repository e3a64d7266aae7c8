/*
 * Keeps registered big data file shares and their datasets in memory. It saves each change through
 * a DataStoreConfigWriter and pushes the result to listeners and to a folder monitor. Each share
 * is held twice. registeredInfos holds the entry as given or found. publishedInfos holds a copy
 * whose datasets went through prepareDatasetInfo and the type's finder validate, which sets each
 * dataset's available flag. Changes to the two maps happen under manageLock, and config writes and
 * notifyDatasetsChanged run after the lock is released. The monitor's file events come back
 * through onDatasetsAdd and onDatasetsDelete.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareDatasetsFinder;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareListener;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareManager;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareMonitor;
import com.torrerio.datacatalog.datastoreserver.CSVSimpleDataFinder;
import com.torrerio.datacatalog.datastoreserver.FileShareDatasetsFinderFactory;
import com.torrerio.datacatalog.datastoreserver.FileShareMonitorListener;
import com.torrerio.datacatalog.datastoreserver.config.DataStoreConfigWriter;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareType;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;
import com.torrerio.services.components.commontypes.CSVDatasetInfoAndSimpleData;
import com.torrerio.services.components.commontypes.CSVMetaData;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

public class DefaultBigDataFileShareManager implements BigDataFileShareManager, FileShareMonitorListener {

    // 工厂
    private FileShareDatasetsFinderFactory fileShareFinderFactory = new DefaultFileShareDatasetsFinderFactory();
    // 所有已经注册大数据文件共享集合
    private Map<String, BigDataFileShareInfo> registeredInfos = Maps.newConcurrentMap();
    // 已经成功发布大数据文件共享集合
    private Map<String, BigDataFileShareInfo> publishedInfos = Maps.newConcurrentMap();
    // 文件共享具体注册实现配置
    private DataStoreConfigWriter configWriter;
    // 监听
    private List<BigDataFileShareListener> managerListeners = new ArrayList<>();
    // 监测工作
    private BigDataFileShareMonitor monitor;
    /**
     * Guards compound changes to registeredInfos and publishedInfos so the two stay in step. The
     * maps are concurrent themselves, so reads such as getDataset and listBigDataFileShareInfos
     * take no lock.
     */
    private ReentrantLock manageLock = new ReentrantLock();
    // csv数据集处理类
    private CSVSimpleDataFinder csvSimpleDataFinder = new DefaultCSVSimpleDataFinder();


    /**
     * Starts the monitor before caching the initial shares. The single notification at the end
     * then hands the published list to the monitor so it can register folder observers. Initial
     * shares are cached as given: no default CSV metadata is filled, and no datasets are searched
     * or written to the config. Entries that are null or have no name are skipped, and a null list
     * skips the notification too.
     */
    public DefaultBigDataFileShareManager(DataStoreConfigWriter configWriter,
                                          List<BigDataFileShareInfo> bigDataFileShareInfos,
                                          List<BigDataFileShareListener> managerListeners) {
        this.configWriter = configWriter;
        // The caller's list is kept by reference, so addListener and removeListener change that
        // same list.
        this.managerListeners = managerListeners;
        this.monitor = new DefaultBigDataFileShareMonitor(this);//实现了文件监听接口
        this.monitor.start();

        if (bigDataFileShareInfos == null) {
            return;
        }

        for (BigDataFileShareInfo info : bigDataFileShareInfos) {
            if (info != null && info.name != null) {
                //初始化注册信息
                cacheFileShareInfo(info);
            }
        }

        //通知结果变化
        notifyDatasetsChanged();
    }

    /**
     * Fills default CSV metadata, searches the share's location for datasets, writes every found
     * dataset to the config and caches the share, all while holding manageLock. The share itself
     * is added to the config and listeners are notified only after the lock is released.
     */
    @Override
    public void registerBigDataFileShare(BigDataFileShareInfo bigDataFileShareInfo) {
        this.manageLock.lock();
        try {
            //补全CSV元数据
            bigDataFileShareInfo = fillDefaultCSVMetaData(bigDataFileShareInfo);
            //将数据源信息缓存起来
            cacheFileShareInfo(loadDatasets(bigDataFileShareInfo));
        } finally {
            this.manageLock.unlock();
        }

        //添加文件共享信息到配置文件
        if (!this.configWriter.addBigDataFileShareInfo(bigDataFileShareInfo)) {
        }

        //通知结果变化
        notifyDatasetsChanged();
    }


    /**
     * Stores the entry itself as the registered one and a copy with validated datasets as the
     * published one, replacing any entry of the same name in both maps. Callers other than the
     * constructor hold manageLock here.
     */
    private void cacheFileShareInfo(BigDataFileShareInfo info) {
        // 添加到总的里面
        this.registeredInfos.put(info.name, info);
        BigDataFileShareInfo info1 = info.copy();
        info1.datasets = validateDatasets(info1, info1.datasets);
        // 验证发布,将可用的文件共享发布
        this.publishedInfos.put(info.name, info1);
    }

    /**
     * 移除已经注册数据服务，但并不是删除磁盘上的文件
     */
    @Override
    public void unRegisterBigDataFileShare(String fileshareInfoName) {
        // Set only when the name was registered. An unknown name still reaches the config writer
        // but never triggers a notification.
        boolean fileshareChanged = false;

        manageLock.lock();
        try {
            BigDataFileShareInfo fileShare = this.registeredInfos.get(fileshareInfoName);

            if (fileShare != null) {
                this.registeredInfos.remove(fileshareInfoName);
                this.publishedInfos.remove(fileshareInfoName);
                fileshareChanged = true;
            }

        } finally {
            manageLock.unlock();
        }

        // remove from config file
        if (!this.configWriter.removeDatastoreInfo(fileshareInfoName)) {
            // A failed config removal skips the notification even though the in-memory entries are
            // already gone.
            return;
        }

        if (fileshareChanged) {
            // 通知监听回调
            notifyDatasetsChanged();
        }
    }

    /**
     * Listeners are notified only when the share is both registered and published and the config
     * writer accepts the update.
     */
    @Override
    public void setBigDataFileShareMetaData(String fileshareInfoName, CSVMetaData commonsCSVMetaData) {
        boolean fileshareChanged = false;

        BigDataFileShareInfo toUpdateInfo = null;

        manageLock.lock();
        try {
            BigDataFileShareInfo fileShareInfo = this.registeredInfos.get(fileshareInfoName);

            if (fileShareInfo != null) {
                // The registered entry and the copy passed to the config writer both carry the new
                // value. The published entry is changed in place and
                // revalidated against the registered datasets, not its own already-prepared ones.
                fileShareInfo.commonsCSVMetaData = commonsCSVMetaData;
                toUpdateInfo = fileShareInfo.copy();
                toUpdateInfo.commonsCSVMetaData = commonsCSVMetaData;

                BigDataFileShareInfo publishedInfo = this.publishedInfos.get(fileshareInfoName);
                if (publishedInfo != null) {
                    publishedInfo.commonsCSVMetaData = commonsCSVMetaData;
                    publishedInfo.datasets = validateDatasets(publishedInfo, fileShareInfo.datasets);
                    fileshareChanged = true;
                }
            }

        } finally {
            manageLock.unlock();
        }

        // update config file
        if (!this.configWriter.updateBigDataFileShare(toUpdateInfo)) {
            return;
        }

        if (fileshareChanged) {
            // 通知监听回调
            notifyDatasetsChanged();
        }

    }

    /**
     * Returns the published copies, so callers see datasets with the available flags set by
     * validation.
     */
    @Override
    public List<BigDataFileShareInfo> listBigDataFileShareInfos() {
        return DataStoreUtils.collectionToList(publishedInfos.values());
    }

    @Override
    public BigDataFileShareInfo getBigDataFileShareInfo(String id) {
        // Looks the id up in the published list through DataStoreUtils, so an entry that is only
        // registered is not found here.
        return DataStoreUtils.findBigDataFileShare(listBigDataFileShareInfos(), id);
    }

    /**
     * Flattens the datasets of every published share into one new list, skipping null shares and
     * shares with no dataset list. This is what the first listener receives on each change.
     */
    public List<BigDataFileShareDatasetInfo> listDatasetInfos() {
        List<BigDataFileShareDatasetInfo> datasets = Lists.newArrayList();
        List<BigDataFileShareInfo> fileShareInfos = listBigDataFileShareInfos();

        for (BigDataFileShareInfo fileShareInfo : fileShareInfos) {
            if (fileShareInfo == null || fileShareInfo.datasets == null) {
                continue;
            }

            for (BigDataFileShareDatasetInfo datasetInfo : fileShareInfo.datasets) {
                datasets.add(datasetInfo);
            }
        }

        return datasets;
    }

    /**
     * Returns null when the share is not published, when it has no dataset list, or when
     * findDatasetIndex gives a negative index for the name.
     */
    @Override
    public BigDataFileShareDatasetInfo getDataset(String fileshareName, String dataSetName) {
        BigDataFileShareInfo fileShareInfo = this.publishedInfos.get(fileshareName);
        if (fileShareInfo == null) {
            return null;
        } else {
            int index = DataStoreUtils.findDatasetIndex(fileShareInfo, dataSetName);
            return fileShareInfo.datasets != null && index >= 0 ? fileShareInfo.datasets.get(index) : null;
        }

    }


    /**
     * A missing dataset comes back null, which fails the instanceof test. So an unknown name and a
     * non-CSV dataset both end in IllegalArgumentException. Sample rows are read through
     * csvSimpleDataFinder using the published share.
     */
    @Override
    public CSVDatasetInfoAndSimpleData getCSVDatasetInfoAndSimpleData(String fileshareName, String datasetName) {
        BigDataFileShareInfo fileShareInfo = this.publishedInfos.get(fileshareName);
        BigDataFileShareDatasetInfo datasetInfo = getDataset(fileshareName, datasetName);

        if (!(datasetInfo instanceof CSVDatasetInfo)) {
            throw new IllegalArgumentException("dataset" + datasetName + " is not csv dataset");
        }
        CSVDatasetInfo csvDatasetInfo = (CSVDatasetInfo) datasetInfo;
        String[][] simpledata = this.csvSimpleDataFinder.getSimpledata(fileShareInfo, (CSVDatasetInfo) datasetInfo);
        return new CSVDatasetInfoAndSimpleData().info(csvDatasetInfo).simpledata(simpledata);
    }

    /**
     * Updates the registered share with the caller's dataset. For CSV datasets it then rebuilds
     * fieldInfo and metaInfo on that same object from sample rows. It validates the result and
     * stores the validated copy in the published share. An unknown or unpublished share returns
     * from inside the try, so nothing is written to the config and no listener is told.
     */
    @Override
    public void updataDatasetInfo(String fileshareName, BigDataFileShareDatasetInfo toUpdateDataset) {
        //需要更新/注册的csv数据集
        CSVDatasetInfo csvDatasetInfo = null;

        boolean datasetAvailable = false;

        manageLock.lock();
        try {
            //从总的注册信息当中查找
            BigDataFileShareInfo fileShareInfo = this.registeredInfos.get(fileshareName);

            if (fileShareInfo == null) {
                return;
            }

            //更新数据集
            DataStoreUtils.updateDateset(fileShareInfo, toUpdateDataset);

            //发布状态的信息
            BigDataFileShareInfo publishFileShare = publishedInfos.get(fileshareName);

            if (publishFileShare == null) {
                return;
            }

            if (toUpdateDataset instanceof CSVDatasetInfo) {
                csvDatasetInfo = (CSVDatasetInfo) toUpdateDataset;
                String[][] simpledata = this.csvSimpleDataFinder.getSimpledata(fileShareInfo, csvDatasetInfo);
                csvDatasetInfo.fieldInfo = DataStoreUtils.fieldInfos(csvDatasetInfo.xIndex, csvDatasetInfo.yIndex, csvDatasetInfo.firstRowIsHead, simpledata, csvDatasetInfo.fieldInfo);
                csvDatasetInfo.metaInfo = DataStoreUtils.createCSVMetaContent(csvDatasetInfo.xIndex, csvDatasetInfo.yIndex, csvDatasetInfo.firstRowIsHead, simpledata, csvDatasetInfo.prjCoordsys, csvDatasetInfo.fieldInfo);
            }

            // 对更新对象验证
            BigDataFileShareDatasetInfo validToUpdate = validateDataset(fileShareInfo, toUpdateDataset);
            // The availability found by validation is copied back onto the caller's object, so the
            // config writer saves the same flag the published copy carries.
            datasetAvailable = validToUpdate.available;
            toUpdateDataset.available = datasetAvailable;

            // 更新发布信息数据集
            DataStoreUtils.updateDateset(publishFileShare, validToUpdate);
        } finally {
            manageLock.unlock();
        }

        // persist modification in config file
        this.configWriter.updataOrAddDataSetInfo(fileshareName, toUpdateDataset);

        // 通知监听回调
        notifyDatasetsChanged();
    }

    /**
     * Removes the named dataset from both the registered and the published share under the lock,
     * then from the config. Listeners are notified only when the config writer reports success.
     */
    @Override
    public void deleteDataSetInfo(String bigDataFileShareName, String datasetName) {

        manageLock.lock();
        try {
            BigDataFileShareInfo registeredInfo = this.registeredInfos.get(bigDataFileShareName);
            BigDataFileShareInfo publishInfo = this.publishedInfos.get(bigDataFileShareName);

            DataStoreUtils.deleteDataset(registeredInfo, datasetName);
            DataStoreUtils.deleteDataset(publishInfo, datasetName);
        } finally {
            manageLock.unlock();
        }

        boolean success = this.configWriter.deleteDataSetInfo(bigDataFileShareName, datasetName);
        if (!success) {
            return;
        }

        // 通知监听回调
        notifyDatasetsChanged();
    }

    // 添加回调监听
    public void addListener(BigDataFileShareListener shareManagerListener) {
        this.managerListeners.add(shareManagerListener);
    }

    public void removeListener(BigDataFileShareListener shareManagerListener) {
        this.managerListeners.remove(shareManagerListener);
    }

    /**
     * Clears listeners and registered entries, then disposes the monitor, which stops its scan
     * scheduler.
     */
    @Override
    public void dispose() {
        this.managerListeners.clear();
        this.registeredInfos.clear();
        this.monitor.dispose();
    }

    /**
     * Affects only later loadDatasets and validation calls. Shares passed to the constructor were
     * already validated with the default factory, since this setter can only run after
     * construction.
     */
    protected void setFactory(FileShareDatasetsFinderFactory factory) {
        this.fileShareFinderFactory = factory;
    }

    /**
     * Recomputes listDatasetInfos for the listener and hands the published shares to the monitor,
     * which rebuilds all its folder observers on every call. The monitor is updated even when the
     * listener list is empty, but not when it is null.
     */
    private void notifyDatasetsChanged() {
        if (this.managerListeners == null) {
            return;
        }

        // 只通知第一个监听
        for (BigDataFileShareListener shareManagerListener : this.managerListeners) {
            shareManagerListener.onBigDataFileShareUpdataed(listDatasetInfos());
            break;
        }

        this.monitor.updataBigDataFileShareInfos(listBigDataFileShareInfos());
    }


    // 加载位置下面的数据集
    private BigDataFileShareInfo loadDatasets(BigDataFileShareInfo fileShareInfo) {
        // The finder is chosen by share type. Found datasets go into a copy, so the passed entry's
        // own datasets field is left as it was. Each found dataset is written to the config here,
        // while registerBigDataFileShare still holds manageLock.
        BigDataFileShareDatasetsFinder fileShareDatasetsFinder = this.fileShareFinderFactory.getFinder(fileShareInfo.type);
        List<BigDataFileShareDatasetInfo> datasets = fileShareDatasetsFinder.findDatasets(fileShareInfo);
        BigDataFileShareInfo copy = fileShareInfo.copy();
        copy.datasets = datasets;
        for (BigDataFileShareDatasetInfo datasetInfo : datasets) {
            this.configWriter.updataOrAddDataSetInfo(copy.name, datasetInfo);
        }
        return copy;
    }

    /**
     * Non-CSV datasets pass through unchanged. A CSV dataset with a separator and both indexes at
     * zero or above, or whose first row is a header, gets metaInfo rebuilt from its own settings
     * on the passed object itself. Otherwise it is returned untouched when the share has no shared
     * metadata. When the share has it, a copy takes the share's CSVMetaData through implit and
     * builds metaInfo from the share's xIndex and yIndex. Example: separator ",", xIndex -1 and
     * firstRowIsHead false, with share metadata present, takes the copy path.
     */
    private BigDataFileShareDatasetInfo prepareDatasetInfo(BigDataFileShareInfo fileShareInfo, BigDataFileShareDatasetInfo datasetInfo) {
        if (!(datasetInfo instanceof CSVDatasetInfo)) {
            return datasetInfo;
        }
        CSVDatasetInfo csvDatasetInfo = (CSVDatasetInfo) datasetInfo;
        if (this.isValidCSVDataset(csvDatasetInfo) || csvDatasetInfo.firstRowIsHead) {
            csvDatasetInfo.metaInfo = DataStoreUtils.createCSVMetaContent(csvDatasetInfo.xIndex, csvDatasetInfo.yIndex, csvDatasetInfo.firstRowIsHead, csvDatasetInfo.prjCoordsys, csvDatasetInfo.fieldInfo);
            return datasetInfo;
        } else if (fileShareInfo.commonsCSVMetaData == null) {
            return datasetInfo;
        }

        //整个文件夹csv表具有元信息时：每一个表作为一个独立的数据集， 其元信息与整个表的元信息一致
        CSVDatasetInfo copy = csvDatasetInfo.copy();
        //使用整个csv表的元信息
        copy.implit(fileShareInfo.commonsCSVMetaData);
        copy.metaInfo = DataStoreUtils.createCSVMetaContent(fileShareInfo.commonsCSVMetaData.xIndex, fileShareInfo.commonsCSVMetaData.yIndex, copy.firstRowIsHead, copy.prjCoordsys, copy.fieldInfo);
        return copy;
    }

    /**
     * Example: separator ",", xIndex 0 and yIndex 1 gives true. An empty separator, or either
     * index at -1, gives false.
     */
    private boolean isValidCSVDataset(CSVDatasetInfo csvDatasetInfo) {
        if (StringUtils.isEmpty(csvDatasetInfo.separator)) {
            return false;
        }

        // XIndex or YIndex   non validation
        if (csvDatasetInfo.xIndex < 0) {
            return false;
        }

        if (csvDatasetInfo.yIndex < 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns a new list holding one validated copy per input dataset, in the same order.
     * Unavailable datasets are kept with available false rather than dropped. A null or empty
     * input is returned as is.
     */
    private List<BigDataFileShareDatasetInfo> validateDatasets(BigDataFileShareInfo fileShareInfo, List<BigDataFileShareDatasetInfo> toVaildDatasets) {
        if (toVaildDatasets == null || toVaildDatasets.size() <= 0) {
            return toVaildDatasets;
        }

        //获取可用的数据记做datasets
        List<BigDataFileShareDatasetInfo> validDatasets = Lists.newArrayList();
        for (int i = 0; i < toVaildDatasets.size(); i++) {
            BigDataFileShareDatasetInfo datasetInfo = toVaildDatasets.get(i);
            datasetInfo = validateDataset(fileShareInfo, datasetInfo);
            validDatasets.add(datasetInfo);
        }
        return validDatasets;
    }


    /**
     * The finder's result is stored on a copy of the prepared dataset, and any exception thrown by
     * validate counts as unavailable. prepareDatasetInfo may still have rebuilt metaInfo on the
     * input before the copy is made.
     */
    private BigDataFileShareDatasetInfo validateDataset(BigDataFileShareInfo fileshareInfo, BigDataFileShareDatasetInfo toVaildDtaset) {
        BigDataFileShareDatasetInfo datasetInfo = prepareDatasetInfo(fileshareInfo, toVaildDtaset);
        datasetInfo = datasetInfo.copy();
        BigDataFileShareDatasetsFinder finder = getDatasetsFinder(fileshareInfo.type);
        try {
            datasetInfo.available = finder.validate(fileshareInfo, datasetInfo);
        } catch (Exception ex) {
            datasetInfo.available = false;
        }
        return datasetInfo;
    }


    /**
     * When metadata is present, it returns a copy and leaves the argument alone. When metadata is
     * null, it sets a default CSVMetaData on the argument itself and returns that same object.
     */
    public static BigDataFileShareInfo fillDefaultCSVMetaData(BigDataFileShareInfo bigDataFileShareInfo) {
        BigDataFileShareInfo shareInfo = bigDataFileShareInfo.copy();
        boolean fillCSVMetaData = bigDataFileShareInfo.commonsCSVMetaData == null;
        if (!fillCSVMetaData) {
            return shareInfo;
        }
        // 补全元数据csv
        bigDataFileShareInfo.commonsCSVMetaData = new CSVMetaData(",", -1, -1, 4326);
        return bigDataFileShareInfo;
    }


    private BigDataFileShareDatasetsFinder getDatasetsFinder(BigDataFileShareType type) {
        return fileShareFinderFactory.getFinder(type);
    }

    /**
     * 新添加文件/文件夹
     */
    @Override
    public void onDatasetsAdd(String bigDataFileShareName, File toAddFile) {
        // A null or empty share name is ignored. An unknown name makes getRegisteredInfo throw
        // IllegalArgumentException before anything changes, and finally still releases the lock.
        if (bigDataFileShareName == null || bigDataFileShareName.isEmpty()) {
            return;
        }

        List<BigDataFileShareDatasetInfo> validDatasets = null;

        this.manageLock.lock();
        try {
            BigDataFileShareInfo registeredInfo = getRegisteredInfo(bigDataFileShareName);
            BigDataFileShareInfo publishInfo = getPublishedInfo(bigDataFileShareName);

            // 在有效的数据目录搜索数据集
            List<BigDataFileShareDatasetInfo> datasets = new FolderDatasetsFinder().bigDataFileShareDatasetInfos(toAddFile.getAbsolutePath(), registeredInfo);

            // If nothing is found under the added path, the method ends here with no config writes
            // and no notification.
            if (datasets == null || datasets.size() == 0) {
                return;
            }

            // 添加到已存储数据集集合
            registeredInfo.datasets.addAll(datasets);

            // 发布状态
            publishInfo.datasets.addAll(datasets);
            // The whole published list, old entries and new, is revalidated, so the availability
            // of existing datasets is refreshed too. The registered list keeps the datasets as
            // found.
            publishInfo.datasets = validateDatasets(publishInfo, publishInfo.datasets);
            validDatasets = datasets;
        } finally {
            manageLock.unlock();
        }

        // The datasets as found, not their validated copies, are written to the config.
        for (BigDataFileShareDatasetInfo datasetInfo : validDatasets) {
            // save to config file
            this.configWriter.updataOrAddDataSetInfo(bigDataFileShareName, datasetInfo);
        }

        // 通知监听回调
        notifyDatasetsChanged();
    }

    /**
     * Throws for an unknown name and gives a missing dataset list an empty one, so callers can
     * addAll directly. getPublishedInfo does the same for the published map.
     */
    private BigDataFileShareInfo getRegisteredInfo(String bigDataFileShareName) {
        BigDataFileShareInfo registeredInfo = this.registeredInfos.get(bigDataFileShareName);
        if (registeredInfo == null) {
            throw new IllegalArgumentException(bigDataFileShareName + "does not exist!");
        }

        if (registeredInfo.datasets == null) {
            registeredInfo.datasets = Lists.newArrayList();
        }
        return registeredInfo;
    }

    private BigDataFileShareInfo getPublishedInfo(String bigDataFileShareName) {
        BigDataFileShareInfo publishInfo = this.publishedInfos.get(bigDataFileShareName);
        if (publishInfo == null) {
            throw new IllegalArgumentException(bigDataFileShareName + "does not exist!");
        }

        if (publishInfo.datasets == null) {
            publishInfo.datasets = Lists.newArrayList();
        }
        return publishInfo;
    }

    @Override
    public void onDatasetsDelete(String bigDataFileShareName, File toDeleteFile) {
        // The lock is taken before the try, so a failure to lock skips the unlock. An unknown
        // share name, or one with no dataset list, is ignored.
        manageLock.lock();
        List<BigDataFileShareDatasetInfo> deleteDatasets = Lists.newArrayList();
        try {
            BigDataFileShareInfo registeredInfo = this.registeredInfos.get(bigDataFileShareName);
            if (registeredInfo == null || registeredInfo.datasets == null) {
                return;
            }

            List<BigDataFileShareDatasetInfo> datasets = registeredInfo.datasets;
            // Matches are collected first and removed by name afterwards, so the list is not
            // changed while it is being indexed.
            for (int i = 0; i < datasets.size(); i++) {
                //磁盘上删除的工作空间路径
                BigDataFileShareDatasetInfo registeredDataset = datasets.get(i);
                // Both the dataset url and the deleted path go through Tool.getApplicationPath
                // before the equality check, so a dataset matches only when both resolve to the
                // same string.
                String caseLoacation = Tool.getApplicationPath(registeredDataset.url);
                String toDelete = Tool.getApplicationPath(toDeleteFile.getPath());

                if (caseLoacation.equals(toDelete)) {
                    deleteDatasets.add(registeredDataset);
                }
            }

            BigDataFileShareInfo publishInfo = this.publishedInfos.get(bigDataFileShareName);
            for (BigDataFileShareDatasetInfo dataset : deleteDatasets) {
                DataStoreUtils.deleteDataset(registeredInfo, dataset.name);
                DataStoreUtils.deleteDataset(publishInfo, dataset.name);
            }
        } finally {
            manageLock.unlock();
        }

        for (BigDataFileShareDatasetInfo dataset : deleteDatasets) {
            this.configWriter.deleteDataSetInfo(bigDataFileShareName, dataset.name);
        }

        // Listeners are notified even when no dataset matched.
        notifyDatasetsChanged();
    }
}
