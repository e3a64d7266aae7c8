/*
 * Serves geocoding (address to points) and reverse geocoding (point to addresses) by handing each
 * request to whichever GeoCoding strategy is currently stored in a volatile field. Setup reads the
 * configuration, picks a projection helper, optionally schedules delayed index updates, opens the
 * configured vector datasets and starts a background thread that loads or builds the address
 * index. All index work comes from AddressIndexTaskFactory, whose single-permit semaphore is taken
 * when a task is created and released when that task's call() ends, so a second task cannot be
 * created while one is pending. While a task runs, callers may get a strategy that throws an
 * "initializing" error; failures leave a strategy that throws on every request. Full rebuilds are
 * written to a fresh sibling directory and then renamed into place, with the old index moved to a
 * temporary backup and deleted.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.analyst.addressmatching.AddressLoad;
import com.torrerio.analyst.addressmatching.AddressLoadSetting;
import com.torrerio.analyst.addressmatching.AddressMatchResult;
import com.torrerio.analyst.addressmatching.AddressMatchResults;
import com.torrerio.analyst.addressmatching.AddressSearch;
import com.torrerio.analyst.addressmatching.AddressSearchResult;
import com.torrerio.analyst.addressmatching.AddressSearchSetting;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.Point2D;
import com.torrerio.data.Workspace;
import com.torrerio.server.common.ScheduledTaskParameter;
import com.torrerio.server.impl.ScheduledTaskManager;
import com.torrerio.services.components.commontypes.GeoAddress;
import com.torrerio.services.components.commontypes.GeoCodingParam;
import com.torrerio.services.components.commontypes.GeoDecodingParam;
import com.torrerio.services.components.commontypes.IndexUpdateParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.AddressMatchProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.resource.UGCDataProviderResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.slf4j.cal10n.LocLogger;

  /**
   * Implements Disposable so the scheduled job, the active strategy and the shared workspace are
   * released together; setProviderContext must run before any request, because it installs the
   * first strategy.
   */
  public class UGCAddressMatchProvider implements AddressMatchProvider, Disposable, ProviderContextAware {


    /**
     * Chooses which task createInstance builds. Any mode other than Update and Append goes to the
     * default branch, which either loads the existing index or builds a new one when address.gp is
     * absent.
     */
    private enum AddressIndexTaskMode {
        /**
         * 全更新模式
         */
        Update,
        /**
         * 追加模式，只在原有索引基础之上做追加更新
         */
        Append,
        /**
         * 加载现有索引，不需要任何更新操作
         */
        LoadCurrent,
    }

    /**
     * Builds index tasks and holds the one permit that serializes them; every task it returns
     * carries that semaphore and releases it when it finishes.
     */
    private class AddressIndexTaskFactory {

        public Callable<GeoCoding> createInstance(AddressIndexTaskMode mode) {
            return createInstance(mode, null);
        }

        /**
         * Returns 1 when no task holds the permit and 0 while one does; isUpdatingIndex reads
         * this.
         */
        public int getCount() {
            return this.taskSemaphore.availablePermits();
        }

        /**
         * One permit, shared with each task through AddressSearchBuildParam.count so that the
         * task, not this factory, gives it back.
         */
        private Semaphore taskSemaphore = new Semaphore(1);

        /**
         * Waits up to 100 ms for the permit and throws IllegalStateException if it is still held.
         * If choosing or building the task fails, the permit is released and the cause is wrapped
         * in IllegalArgumentException, so even "index missing" state errors reach callers as
         * argument errors. On success the permit stays taken until the task's call() returns.
         */
        public Callable<GeoCoding> createInstance(AddressIndexTaskMode mode, IndexUpdateParameter param) {
            boolean hasTaskLock = false;
            try {
                // An interrupt during the wait is swallowed, leaving hasTaskLock false, so the
                // busy exception below is thrown.
                hasTaskLock = this.taskSemaphore.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }

            if (!hasTaskLock) {
                throw new IllegalStateException("仍存在未完成的索引更新任务。");
            }

            Callable<GeoCoding> task = null;
            try {
                boolean indexExist = this.indexExist();
                switch (mode) {
                    case Update:
                        if (indexExist) {
                            // A full update rebuilds from datasetMap, so it requires an existing
                            // index and at least one configured dataset.
                            if (datasetMap.isEmpty()) {
                                throw new IllegalStateException("当前服务提供者不支持更新索引。");
                            }
                            task = this.createUpdateTask();
                        } else {
                            throw new IllegalStateException("索引不存在!");
                        }
                        break;
                    case Append:
                        // Append needs the caller's parameter, because it names the extra
                        // workspace, datasource and datasets to add.
                        if (param == null) {
                            throw new IllegalArgumentException("追加索引时参数不能为空!");
                        }
                        if (indexExist) {
                            task = this.createAppendTask(param);
                        } else {
                            throw new IllegalStateException("索引不存在不支持追加索引!");
                        }
                        break;
                    // Covers LoadCurrent, the mode used at startup.
                    default:
                        if (indexExist) {
                            // Resets the in-use record to the configured datasource and its
                            // dataset list; String.split keeps empty and padded entries, so
                            // "roads,pois" gives two names while "roads,,pois" gives three. After
                            // clear(), putIfAbsent always inserts.
                            datasetNamesByDatasource.clear();
                            if (setting.getDatasourceName() != null && setting.getDatasetNames() != null) {
                                datasetNamesByDatasource.putIfAbsent(setting.getDatasourceName(),
                                        Arrays.asList(setting.getDatasetNames().split(",")));
                            }

                            // address.gp exists, so the index is only opened; nothing is rebuilt.
                            AddressSearchBuildParam buildParam = buildParam(getIndexDir());
                            task = new LoadCurrentIndexTask(buildParam);
                        } else {
                            // No address.gp, so a new index is built directly into the current
                            // index directory; no rename follows because the build and search
                            // directories are the same.
                            AddressSearchBuildParam buildParam = buildParam(getIndexDir());
                            task = new BuildNewIndexTask(buildParam);
                        }
                }
            } catch (Exception ex) {
                // Giving the permit back here keeps a failed creation from blocking every later
                // task.
                this.taskSemaphore.release();
                throw new IllegalArgumentException(ex);
            }
            return task;
        }

        public boolean indexExist() {
            // The index counts as present only when address.gp exists in the current index
            // directory.
            return new File(getIndexDir(), "address.gp").exists();
        }

        /**
         * Search fields are taken from the comma-separated setting and reversed, so "city,street"
         * becomes ["street","city"]. filterFields come from the setting split at context time, and
         * count is the shared semaphore that the task releases.
         */
        private AddressSearchBuildParam buildParam(File indexDir) {
            AddressSearchBuildParam param = new AddressSearchBuildParam();
            param.indexFile = indexDir;
            String[] searchFields = splitNames(setting.getSearchFields());
            ArrayUtils.reverse(searchFields);
            param.fieldsToSearch = searchFields;
            param.filterFields = filterFields;
            param.dictionaryPath = setting.getDictionaryPath();
            param.count = taskSemaphore;
            param.isTraditional = setting.isTraditional();
            return param;
        }

        /**
         * Builds into a new sibling directory whose name comes from findFreeIndexName, for example
         * index2 when index already exists. loadAddressSearch later renames it over the live
         * directory, so searching keeps using the old index until the build is done.
         */
        private UpdateIndexTask createUpdateTask() {
            File newIndex = new File(indexDir.getParent(), findFreeIndexName(indexDir.getParentFile()));
            AddressSearchBuildParam param = buildParam(newIndex);
            if (!param.indexFile.exists()) {
                param.indexFile.mkdir();
            }
            return new UpdateIndexTask(param);
        }

        /**
         * Appends into the live index directory in place, so loadAddressSearch sees the same
         * directory and performs no rename.
         */
        private AppendIndexTask createAppendTask(IndexUpdateParameter param) {
            AddressSearchBuildParam buildParam = buildParam(indexDir);
            return new AppendIndexTask(buildParam, param);
        }

        /**
         * Base for all index tasks: call() runs generate() and always returns the permit in
         * finally, whether generate returns or throws.
         */
        private abstract class AbstractGeoCodingInitTask implements Callable<GeoCoding> {

            private AddressSearchBuildParam param;

            @Override
            public GeoCoding call() throws Exception {
                try {
                    return generate();
                } finally {
                    // buildParam always sets count, so this guard only matters for parameters
                    // built elsewhere.
                    if (this.param.count != null) {
                        this.param.count.release();
                    }
                }
            }

            protected abstract GeoCoding generate();

            protected AbstractGeoCodingInitTask(AddressSearchBuildParam param) {
                this.param = param;
            }

            /**
             * Collects index fields, the traditional-script flag, the datasets, up to three group
             * fields, the load directory, the dictionary and the BIN distance into one
             * AddressLoadSetting, then runs AddressLoad. With append true, the library loads into
             * the existing index; with false, it builds anew. It also records the datasource alias
             * and dataset names in datasetNamesByDatasource.
             */
            protected void initAddressIndex(boolean append, Map<String, DatasetVector> datasets) {
                AddressLoadSetting addressLoadSetting = new AddressLoadSetting();
                String[] indexFields = this.param.fieldsToSearch;

                addressLoadSetting.setTraditional(this.param.isTraditional);

                for (String indexField : indexFields) {
                    addressLoadSetting.addIndexField(indexField);
                }
                String datasourceName = null;

                for (DatasetVector dataset : datasets.values()) {
                    addressLoadSetting.addDataset(dataset);
                    // Each iteration overwrites the alias, so when datasets come from several
                    // datasources every name is filed under the alias of the last one visited.
                    datasourceName = dataset.getDatasource().getAlias();
                }

                // A full build replaces the in-use record; an append keeps the entries that are
                // already there.
                if (!append) {
                    datasetNamesByDatasource.clear();
                }

                if (StringUtils.isNotBlank(datasourceName)) {
                    List<String> datasetnames = new ArrayList<>();
                    datasetnames.addAll(datasets.keySet());
                    // putIfAbsent leaves an existing entry untouched, so appending datasets from
                    // an already-recorded alias does not change its list.
                    datasetNamesByDatasource.putIfAbsent(datasourceName, datasetnames);
                }

                // Filter positions map to group levels: the first to top, the second to secondary,
                // the third to lowest. Blank entries skip their level and entries after the third
                // are ignored; for "province,,county", top is province, secondary is unset and
                // lowest is county.
                for (int i = 0; i < param.filterFields.length; i++) {
                    String fieldName = param.filterFields[i];
                    if (!StringUtils.isBlank(fieldName)) {
                        if (i == 0) {
                            addressLoadSetting.setTopGroupField(fieldName);
                        } else if (i == 1) {
                            addressLoadSetting.setSecondaryGroupField(fieldName);
                        } else if (i == 2) {
                            addressLoadSetting.setLowestGroupField(fieldName);
                        }
                    }
                }

                addressLoadSetting.setLoadDirectory(this.param.indexFile.getAbsolutePath());

                try {
                    // The dictionary path is resolved through Tool.getApplicationPath. If
                    // setDictionaryFile reports it missing, the error is logged and loading goes
                    // on without it.
                    addressLoadSetting.setDictionaryFile(toApplicationPath(param.dictionaryPath));
                } catch (FileNotFoundException e) {
                    UGCAddressMatchProvider.logger.error("Dictionary file no found !",e);
                }

                AddressLoad load = new AddressLoad();
                addressLoadSetting.setLoadPoint(true);
                // Only a positive configured BIN distance is passed on; zero or negative values
                // leave the library default.
                if (UGCAddressMatchProvider.this.setting.getBinDistance() > 0) {
                    addressLoadSetting.setBINDistance(UGCAddressMatchProvider.this.setting.getBinDistance());
                }
                load.setSetting(addressLoadSetting);

                load.load(append);
            }

            /**
             * Returns the first name among temp, temp1, temp2 and so on that does not exist in
             * parent; StringUtils.join("temp", "1") yields temp1.
             */
            private File nextTempDir(File parent) {
                String prefix = "temp";
                int counter = 0;
                String tempName = prefix;
                while (new File(parent, tempName).exists()) {
                    counter++;
                    tempName = StringUtils.join(prefix, String.valueOf(counter));
                }
                return new File(parent, tempName);
            }

            private com.torrerio.data.PrjCoordSys getPrjCoordSys(AddressSearch addressSearch) {
                com.torrerio.data.PrjCoordSys prjCoordSys = null;
                if (addressSearch != null) {
                    prjCoordSys = addressSearch.getPrjCoordSys();
                }
                return prjCoordSys;
            }

            /**
             * When newIndex differs from the live directory, first installs the initializing
             * strategy, which destroys the old one, then moves the live directory to a temp backup
             * and renames newIndex into its place. If either rename fails, it logs a warning and
             * searches newIndex where it lies. It then opens an AddressSearch on the chosen
             * directory, installs it, deletes the backup and passes the index projection to
             * prjHelper.
             */
            protected GeoCoding loadAddressSearch(File newIndex) {
                File indexDir = getIndexDir();
                File backup = nextTempDir(indexDir.getParentFile());
                // File.equals compares abstract paths, so the load-current and append tasks, which
                // pass the live directory itself, skip the swap.
                boolean replaceNewIndex = !indexDir.equals(newIndex);
                try {
                    if (replaceNewIndex) {
                        // The old strategy, and with it its AddressSearch, is destroyed before its
                        // directory is moved.
                        replaceGeoCoding(geoCodingFactory.createInitingGeoCoding());
                        if (!indexDir.renameTo(backup) || !newIndex.renameTo(indexDir)) {
                            throw new Exception("重命名索引失败。");
                        }
                    }
                } catch (Exception e) {
                    // Only the local variable changes; the indexDir field still names the
                    // configured path, which later tasks use.
                    indexDir = newIndex;
                    logger.warn("替换索引文件失败，正在使用的索引文件为：" + newIndex, e);
                }

                AddressSearchSetting addressSearchSetting = new AddressSearchSetting();
                addressSearchSetting.setSearchDirectory(toApplicationPath(indexDir.getAbsolutePath()));
                AddressSearch addressSearch = new AddressSearch();
                addressSearch.setSetting(addressSearchSetting);
                // replaceGeoCoding destroys whatever was installed before, either the initializing
                // placeholder or the previous search.
                GeoCoding addressGeoCoding = replaceGeoCoding(geoCodingFactory.createAddressSearchGeoCoding(addressSearch));


                // The backup exists only after a swap. If deleting it fails, the temp directory
                // stays, and the next nextTempDir call picks a new name.
                if (replaceNewIndex) {
                    try {
                        FileUtils.deleteDirectory(backup);
                    } catch (IOException e) {
                        logger.warn("过期索引文件删除失败，文件目录为：" + backup.getAbsolutePath());
                    }
                }

                // PrjHelperOnePrj ignores addPrj, while PrjHelperAddPrj takes this projection as
                // its own, which is how an index without a configured EPSG code gets conversion
                // support.
                com.torrerio.data.PrjCoordSys prj = getPrjCoordSys(addressSearch);
                if (prj != null) {
                    prjHelper.addPrj(prj);
                }

                if (!prjHelper.isConvertSupported()) {
                    logger.warn("提供者\"" + providerName + "\"没有找到可用的投影，将不支持动态投影，请检查配置。");
                }
                return addressGeoCoding;
            }

            /**
             * Publishes the new strategy before destroying the old one, so requests arriving
             * meanwhile reach the new object. The old value must not be null; initGeoCoding
             * installs a placeholder before the first task starts for that reason.
             */
            GeoCoding replaceGeoCoding(GeoCoding newGeoCoding) {
                GeoCoding oldGeocoding = geoCoding;
                geoCoding = newGeoCoding;
                oldGeocoding.destroy();
                return newGeoCoding;
            }

        }

        /**
         * Opens the index already in the live directory without rebuilding it.
         */
        private class LoadCurrentIndexTask extends AbstractGeoCodingInitTask {

            protected LoadCurrentIndexTask(AddressSearchBuildParam param) {
                super(param);
            }

            @Override
            protected GeoCoding generate() {
                return loadAddressSearch(super.param.indexFile);
            }
        }

        /**
         * Startup build used when no address.gp exists. Any exception leaves a strategy that
         * rejects every request with the init-failed error.
         */
        private class BuildNewIndexTask extends AbstractGeoCodingInitTask {

            private BuildNewIndexTask(AddressSearchBuildParam param) {
                super(param);
            }

            @Override
            public GeoCoding generate() {
                try {
                    return doCall();
                } catch (Exception e) {
                    logger.warn("初始化地址匹配失败！", e);
                    geoCoding = geoCodingFactory.createInitFailedGeoCoding();
                    return geoCoding;
                }
            }

            protected GeoCoding doCall() {
                // Without configured datasets nothing can be built, so every request will report
                // that address matching is unsupported.
                if (datasetMap.isEmpty()) {
                    return replaceGeoCoding(geoCodingFactory.createUnsupportedGeoCoding());
                }
                initAddressIndex(false, datasetMap);
                return loadAddressSearch(super.param.indexFile);
            }
        }

        /**
         * Rebuilds from the configured datasets into the fresh directory chosen by
         * createUpdateTask, then swaps it in. On failure it logs and returns whatever strategy is
         * installed at that moment.
         */
        private class UpdateIndexTask extends AbstractGeoCodingInitTask {

            private UpdateIndexTask(AddressSearchBuildParam param) {
                super(param);
            }

            @Override
            public GeoCoding generate() {
                try {
                    logger.info("提供者+\"" +providerName+"\"开始更新地址匹配索引。");
                    GeoCoding result = doCall();
                    logger.info("提供者+\"" +providerName+"\"地址匹配索引更新完毕。");
                    return result;
                } catch (Exception e) {
                    UGCAddressMatchProvider.logger.warn("更新地址匹配索引文件失败失败！", e);
                    return geoCoding;
                }
            }

            protected GeoCoding doCall() {
                // param.indexFile is the new sibling directory, not the live one.
                initAddressIndex(false, datasetMap);



                return loadAddressSearch(super.param.indexFile);
            }
        }

        /**
         * Opens a separate workspace named by IndexUpdateParameter, appends its vector datasets to
         * the live index in place and reloads the search. The workspace is released in finally
         * whether the append succeeds or not.
         */
        private class AppendIndexTask extends AbstractGeoCodingInitTask {

            /**
             * The caller's request; validateAppendParam requires its workspace path, datasource
             * name and dataset names to be non-blank.
             */
            private IndexUpdateParameter appendParam;
            private Workspace workspace;
            /**
             * Only the datasets that resolved to vector datasets, keyed by the name the caller
             * gave.
             */
            private Map<String, DatasetVector> appendDatasets = new HashMap<>();

            protected AppendIndexTask(AddressSearchBuildParam param, IndexUpdateParameter updateParameter) {
                super(param);
                this.appendParam = updateParameter;
            }

            @Override
            protected GeoCoding generate() {
                try {
                    // Requests get the initializing error while the append runs; the previous
                    // search is destroyed at this point.
                    replaceGeoCoding(geoCodingFactory.createInitingGeoCoding());
                    logger.info("提供者+\"" +providerName+"\"开始追加地址匹配索引。");
                    GeoCoding result = loadAppended();
                    logger.info("提供者+\"" +providerName+"\"地址匹配索引追加完毕。");
                    return result;
                } catch (Exception e) {
                    logger.warn("追加地址匹配索引文件失败失败！", e);
                    return geoCoding;
                } finally {
                    dispose();
                }
            }

            private GeoCoding loadAppended() {
                openAppendWorkspace();
                initAddressIndex(true, appendDatasets);
                return loadAddressSearch(super.param.indexFile);
            }

            /**
             * Each of the four checks logs a warning before throwing, so a rejected append is
             * visible in the log even though the FutureTask swallows the exception.
             */
            private void validateAppendParam() {
                if (this.appendParam == null) {
                    logger.warn("索引更新参数为空！");
                    throw new IllegalArgumentException("索引更新参数为空！");
                }
                if (StringUtils.isBlank(this.appendParam.workspacePath)) {
                    logger.warn("索引更新参数工作空间为空！");
                    throw new IllegalArgumentException("索引更新参数工作空间为空！");
                }
                if (StringUtils.isBlank(this.appendParam.datasourceName)) {
                    logger.warn("索引更新参数数据源为空！");
                    throw new IllegalArgumentException("索引更新参数数据源为空！");
                }
                if (StringUtils.isBlank(this.appendParam.datasetNames)) {
                    logger.warn("索引更新参数数据集为空！");
                    throw new IllegalArgumentException("索引更新参数数据集为空！");
                }
            }

            /**
             * Obtains the workspace from WorkspaceContainer with this task as holder, and wraps
             * any open failure in InvalidWorkspaceException with a localized message. Dataset
             * names are split by splitNames, which drops empty tokens, so "a,,b" gives a and b;
             * names that are missing or not vector datasets are logged and skipped.
             */
            private void openAppendWorkspace() {
                this.validateAppendParam();
                try {
                    this.workspace = WorkspaceContainer.get(
                            WorkspaceConnectionInfo.parse(this.appendParam.workspacePath), this);
                } catch (Exception ex) {
                    throw new InvalidWorkspaceException(resourceManager.getMessage(
                            UGCDataProviderResource.DATAPROVIDERFACTORY_WORKSPACE_OPEN_FAILED.name(),
                            this.appendParam.workspacePath), ex);
                }
                Datasource datasource = this.workspace.getDatasources().get(this.appendParam.datasourceName);
                String[] datasetNames = splitNames(this.appendParam.datasetNames);
                Datasets datasets= datasource.getDatasets();
                for (int i = 0; i < datasetNames.length; i++) {
                    if (!StringUtils.isBlank(datasetNames[i])) {
                        Dataset dataset = datasets.get(datasetNames[i]);
                        if (dataset instanceof DatasetVector) {
                            appendDatasets.put(datasetNames[i], (DatasetVector) dataset);
                        } else {
                            logger.warn("数据集" + datasetNames[i] + "非法！");
                        }
                    }
                }
            }

            /**
             * Hands the workspace back to WorkspaceContainer under the same holder used to get it;
             * does nothing if opening never got that far.
             */
            public void dispose() {
                if (this.workspace == null) {
                    return;
                }

                WorkspaceContainer.remove(this.workspace, this);
            }
        }
    }

    /**
     * Everything one index task needs, built fresh per task by buildParam. indexFile is the
     * directory to load into and search, fieldsToSearch is already reversed, and count is the
     * factory's shared semaphore.
     */
    private class AddressSearchBuildParam {
        public File indexFile;
        public String[] fieldsToSearch = ArrayUtils.EMPTY_STRING_ARRAY;
        public String[] filterFields = ArrayUtils.EMPTY_STRING_ARRAY;
        public String dictionaryPath;
        public Semaphore count;
        public boolean isTraditional;
    }
    /**
     * Creates the four strategies: a live search, and three placeholders whose methods all throw
     * IllegalStateException with their own message.
     */
    private class GeoCodingFactory {
        GeoCoding createAddressSearchGeoCoding(AddressSearch addressSearch) {
            return new AddressSearchGeoCodeingImpl(addressSearch);
        }

        GeoCoding createInitFailedGeoCoding() {
            return new InitFailedGeoCoding();
        }

        GeoCoding createInitingGeoCoding() {
            return new InitingGeoCoding();
        }

        GeoCoding createUnsupportedGeoCoding() {
            return new UnsupportedGeoCoding();
        }

        /**
         * Installed when no datasets are configured and no index exists. Each method throws before
         * its return statement, which is there only so the code compiles.
         */
        private class UnsupportedGeoCoding implements GeoCoding {

            @Override
            public boolean supportCity(GeoCodingParam param) {
                throwUnsupported();
                return false;
            }

            @Override
            public List<GeoAddress> geocoding(GeoCodingParam param) {
                throwUnsupported();
                return Lists.newArrayList();
            }

            @Override
            public List<GeoAddress> geodecoding(GeoDecodingParam param) {
                throwUnsupported();
                return Lists.newArrayList();
            }

            private void throwUnsupported() {
                throw new IllegalStateException("此服务不支持地址匹配,请检查你的服务配置!");
            }

            @Override
            public void destroy() {
            }

        }

        /**
         * Installed when the startup build fails; every method throws the init-failed error.
         */
        private class InitFailedGeoCoding implements GeoCoding {

            @Override
            public boolean supportCity(GeoCodingParam param) {
                throwInitFailed();
                return false;
            }

            @Override
            public List<GeoAddress> geocoding(GeoCodingParam param) {
                throwInitFailed();
                return Lists.newArrayList();
            }

            @Override
            public List<GeoAddress> geodecoding(GeoDecodingParam param) {
                throwInitFailed();
                return Lists.newArrayList();
            }

            private void throwInitFailed() {
                throw new IllegalStateException("地址匹配初始化失败!");
            }

            @Override
            public void destroy() {

            }

        }

        /**
         * Installed while an index is loading, building or being appended; every method throws the
         * initializing error.
         */
        private class InitingGeoCoding implements GeoCoding {

            @Override
            public boolean supportCity(GeoCodingParam param) {
                throwIniting();
                return false;
            }

            @Override
            public List<GeoAddress> geocoding(GeoCodingParam param) {
                throwIniting();
                return Lists.newArrayList();
            }

            @Override
            public List<GeoAddress> geodecoding(GeoDecodingParam param) {
                throwIniting();
                return Lists.newArrayList();
            }

            @Override
            public void destroy() {

            }

            private void throwIniting() {
                throw new IllegalStateException("地址匹配正在初始化!");
            }
        }

        /**
         * Live strategy backed by one AddressSearch opened on the index directory; destroy()
         * disposes that search.
         */
        private class AddressSearchGeoCodeingImpl implements GeoCoding {

            private AddressSearch addressSearch;

            AddressSearchGeoCodeingImpl(AddressSearch addressSearch) {
                this.addressSearch = addressSearch;
            }

            /**
             * Always true, so every city is reported as supported without asking the index.
             */
            public boolean supportCity(GeoCodingParam param) {

                return true;
            }

            /**
             * Edits the setting object returned by the AddressSearch: raises the result limit to
             * Integer.MAX_VALUE so paging is done by the callers, fills the three group names and
             * asks for locations. padGroupNames ensures at least three entries; entries past the
             * third are ignored, and nulls become empty strings.
             */
            private AddressSearchSetting buildSearchSetting(AddressSearch addressSearch, String[] geocodingFilters) {
                AddressSearchSetting setting = addressSearch.getSetting();
                setting.setMaxResultCount(Integer.MAX_VALUE);
                geocodingFilters = this.padGroupNames(addressSearch, geocodingFilters);

                String[] groupNames = geocodingFilters;
                for (int i = 0; i < 3; i++) {
                    String groupName = groupNames[i];
                    groupName = groupName == null ? "" : groupName;
                    if (i == 0) {
                        setting.setTopGroupName(groupName);
                    } else if (i == 1) {
                        setting.setSecondaryGroupName(groupName);
                    } else if (i == 2) {
                        setting.setLowestGroupName(groupName);
                    }
                }
                setting.setLocationReturn(true);
                return setting;
            }

            /**
             * Places each given name at the first level, from its own index plus the offset so
             * far, whose validity check accepts it; the offset only grows and never exceeds 3
             * minus the number of names, so order is kept. With one name rejected as top and as
             * secondary, the result is ["", "", name]. Once the offset reaches its limit, the
             * remaining names are placed without a check: for ["A","B"] with A rejected as top, A
             * goes to secondary and B to lowest.
             */
            private String[] padGroupNames(AddressSearch addressSearch, String[] groups) {
                String[] groupNames = {"", "", ""};
                if (groups == null) {
                    return groupNames;
                }
                if (groups.length >= 3) {
                    return groups;
                }
                int pad = 3 - groups.length;
                int indexOffset = 0;

                for (int i = 0; i < groups.length; i++) {
                    while (indexOffset < pad && !this.isValidGroupName(addressSearch, i + indexOffset, groups[i])) {
                        indexOffset++;
                    }
                    groupNames[i + indexOffset] = groups[i] == null ? "" : groups[i];
                }
                return groupNames;
            }

            /**
             * Indexes outside 0 to 2 yield false; padGroupNames never passes one, since its index
             * plus offset stays at most 2.
             */
            private boolean isValidGroupName(AddressSearch addressSearch, int index, String name) {
                boolean valid = false;
                switch (index) {
                    case 0:
                        valid = addressSearch.isValidTopGroupName(name);
                        break;
                    case 1:
                        valid = addressSearch.isValidSecondaryGroupName(name);
                        break;
                    case 2:
                        valid = addressSearch.isValidLowestGroupName(name);
                        break;
                    default:
                        break;
                }
                return valid;
            }

            /**
             * A null param gives null and an empty address gives an empty list, both before the
             * instance check. The index window comes from ParamCheck, only that slice is requested
             * from the match result, and each hit is converted through toGeoAddress. Both native
             * result objects are disposed in finally, and a disposal error is logged rather than
             * thrown.
             */
            public List<GeoAddress> geocoding(GeoCodingParam param) {
                if (param == null) {
                    return null;
                }

                if (StringUtils.isEmpty(param.address)) {
                    return Lists.newArrayList();
                }
                ParamCheck paramCheck = new ParamCheck(param.fromIndex, param.toIndex, param.maxReturn);

                int fromIndex = paramCheck.fromIndex;
                int toIndex = paramCheck.toIndex;

                List<GeoAddress> results = Lists.newArrayListWithExpectedSize(toIndex - fromIndex);
                AddressMatchResults addressMatchResults = null;

                AddressSearchResult addressSearchResult = null;

                if (this.addressSearch == null) {
                    throw new IllegalStateException("没有可用的地址匹配实例.");
                }

                AddressSearchSetting setting = buildSearchSetting(addressSearch, param.filters);

                addressSearchResult = this.addressSearch.match(param.address, setting);
                if (addressSearchResult != null && addressSearchResult.getCount() > 0) {
                    // The arguments are count, then start offset: a window from 10 to 20 calls
                    // get(10, 10).
                    addressMatchResults = addressSearchResult.get(toIndex - fromIndex, fromIndex);
                }

                try {
                    if (addressMatchResults != null) {
                        for (int i = 0; i < addressMatchResults.getCount(); i++) {
                            AddressMatchResult addressMatchResult = addressMatchResults.get(i);
                            // toGeoAddress can return null only for a null match result, and such
                            // entries are skipped.
                            GeoAddress geoAddress = toGeoAddress(param.targetPrj, addressMatchResult);
                            if (null != geoAddress) {
                                results.add(geoAddress);
                            }
                        }
                    }
                } finally {
                    try {
                        if (addressMatchResults != null) {
                            addressMatchResults.dispose();
                        }
                        if (addressSearchResult != null) {
                            addressSearchResult.dispose();
                        }
                    } catch (Exception e) {
                        logger.error("销毁地址匹配结果类失败.", e);
                    }
                }
                return results;
            }

            /**
             * Sorts filter names into the top, secondary and lowest slots by the first level that
             * accepts each one, testing top first. A later name for the same level overwrites an
             * earlier one, and names no level accepts are dropped. A null or empty input is
             * returned as it is, not as three slots.
             */
            private String[] classifyGroupNames(AddressSearch addressSearch, String[] filters) {
                String[] newFilters = new String[3];

                if (filters == null || filters.length == 0) {
                    return filters;
                }
                for (int i = 0; i < filters.length; i++) {

                    if (addressSearch.isValidTopGroupName(filters[i])) {
                        newFilters[0] = filters[i];
                    } else if (addressSearch.isValidSecondaryGroupName(filters[i])) {
                        newFilters[1] = filters[i];
                    } else if (addressSearch.isValidLowestGroupName(filters[i])) {
                        newFilters[2] = filters[i];
                    }

                }

                return newFilters;
            }

            /**
             * Converts the query point from the caller's projection into the index projection,
             * resolves the radius, and writes the classified filters back into the caller's param.
             * It then fetches every hit, keeps those whose group names contain the filters in
             * order, converts their locations and cuts the requested window. Native results are
             * disposed in finally.
             */
            public List<GeoAddress> geodecoding(GeoDecodingParam param) {
                if (param == null) {
                    return Lists.newArrayList();
                }
                com.torrerio.services.components.commontypes.Point2D pt = new com.torrerio.services.components.commontypes.Point2D(param.x, param.y);
                GeoPoint location = null;

                if (param.targetPrj == null) {
                    location = new GeoPoint(pt.x, pt.y);
                } else {
                    pt = prjHelper.convertToSource(param.targetPrj, pt);
                    location = new GeoPoint(pt.x, pt.y);
                }

                ParamCheck paramCheck = new ParamCheck(param.fromIndex, param.toIndex, param.maxReturn);

                int fromIndex = paramCheck.fromIndex;
                int toIndex = paramCheck.toIndex;

                List<GeoAddress> results = Lists.newArrayListWithExpectedSize(paramCheck.toIndex - paramCheck.fromIndex);

                AddressSearchResult addressSearchResult = null;
                AddressMatchResults addressMatchResults = null;

                try {
                    if (addressSearch == null) {
                        throw new IllegalStateException("没有可用的地址匹配实例.");
                    }

                    // normalizeRadius only decides between the caller's radius and the configured
                    // one: -1 selects setting.getGeoDecodingRadius(), and any other result passes
                    // the caller's original value through unchanged.
                    double radius = paramCheck.normalizeRadius(param.geoDecodingRadius);
                    param.filters = classifyGroupNames(addressSearch, param.filters);
                    double dRadius = radius != -1.0d ? param.geoDecodingRadius : setting.getGeoDecodingRadius();

                    //请先指定逆地址匹配搜索半径，或在配置页指定地址标准编码EpsgCode
                    if (dRadius == -1.0) {
                        // When the configured radius is also -1, the projection helper's default
                        // is used: 0.01 for degrees, 500 for meters, 0.5 for kilometers, and 500
                        // before any projection is known.
                        dRadius = prjHelper.getDefaultRadius();
                    }

                    // From here on, setting names the search setting; the provider configuration
                    // field was read just above.
                    AddressSearchSetting setting = buildSearchSetting(addressSearch, param.filters);

                    addressSearchResult = this.addressSearch.match(location, dRadius, setting);

                    if (addressSearchResult == null) {
                        return results;
                    }

                    int count = addressSearchResult.getCount();
                    if (count > 0) {
                        // All hits are fetched from offset 0, because district filtering must run
                        // before the window is applied.
                        addressMatchResults = addressSearchResult.get(count, 0);
                        List<GeoAddress> tempResults = null;
                        //先取出全部结果按区县过滤，再按索引范围截取
                        if (addressMatchResults != null) {
                            tempResults = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                AddressMatchResult addressMatchResult = addressMatchResults.get(i);
                                String[] groups = getGroupNames(addressMatchResult);
                                // Keeps a hit only if the non-blank filters appear, in order and
                                // ignoring case, among its group names.
                                if (isDistrictValid(param.filters, groups)) {
                                    GeoAddress geoAddress = new GeoAddress();
                                    geoAddress.filters = groups;
                                    geoAddress.address = addressMatchResult.getAddress();
                                    geoAddress.score = addressMatchResult.getScore();
                                    Point2D point = addressMatchResult.getLocation();
                                    if (point != null) {
                                        // Without a target projection, the location stays in index
                                        // coordinates.
                                        if (param.targetPrj != null) {
                                            geoAddress.location = prjHelper.convertToTarget(param.targetPrj,
                                                    new com.torrerio.services.components.commontypes.Point2D(point.x,
                                                            point.y));
                                        } else {
                                            geoAddress.location = new com.torrerio.services.components.commontypes.Point2D(
                                                    point.x, point.y);
                                        }
                                    }

                                    tempResults.add(geoAddress);
                                }
                                // Collection stops once toIndex hits are kept; for a window from 2
                                // to 5 it stops at five and returns items 2, 3 and 4.
                                if (tempResults.size() >= toIndex) {
                                    break;
                                }
                            }

                            // If fewer than fromIndex hits pass the filter, the empty list created
                            // earlier is returned; otherwise the result is a subList view over
                            // tempResults.
                            if (tempResults.size() >= fromIndex) {
                                if (tempResults.size() > toIndex) {
                                    results = tempResults.subList(fromIndex, toIndex);
                                } else {
                                    results = tempResults.subList(fromIndex, tempResults.size());
                                }
                            }
                        }
                    }
                } finally {
                    try {
                        if (addressMatchResults != null) {
                            addressMatchResults.dispose();
                        }
                        if (addressSearchResult != null) {
                            addressSearchResult.dispose();
                        }
                    } catch (Exception e) {
                        logger.error("销毁地址匹配结果类失败.", e);
                    }
                }
                return results;
            }

            @Override
            public void destroy() {
                if (this.addressSearch != null) {
                    this.addressSearch.dispose();
                }
            }
        }


    }
    /**
     * A positive EPSG code in the configuration gives a helper fixed to that projection; an
     * unknown code, or none at all, gives a helper that adopts the projection of the index once it
     * loads.
     */
    private class PrjHelperFactory {
        PrjHelper createPrjHelper(UGCAddressMatchProviderSetting config) {
            PrjHelper prjHelper = null;
            int epsgCode = config.getIndexEpsgCode();
            PrjCoordSys sys = null;
            if (epsgCode > 0) {
                try {
                    sys = PrjCoordSysConversionTool.getPrjCoordSys(epsgCode);
                    prjHelper = new PrjHelperOnePrj();
                    prjHelper.setPrj(CommontypesConversion.getUGOPrjCoordSys(sys));
                } catch (Exception e) {
                    logger.warn("提供者\"" + providerName + "\"epsgcode设置非法。");
                    prjHelper = new PrjHelperAddPrj();
                }
            } else {
                prjHelper = new PrjHelperAddPrj();
            }
            return prjHelper;
        }
    }

    /**
     * Converts points between the index projection and a caller's projection only when the stored
     * projection is non-null and not planar; otherwise every conversion returns its input. Also
     * supplies the default reverse-geocoding radius by coordinate unit.
     */
    private class PrjHelperOnePrj implements PrjHelper {

        com.torrerio.data.PrjCoordSys dataPrjCoordSys;
        boolean convertible = false;
        PrjCoordSys prjCoordSys;
        double defaultRadius = 500.0;
        /**
         * Stores the projection in two forms, the service type and the data type, produced by
         * round-trip conversion through CommontypesConversion.
         */
        public void setPrj(com.torrerio.data.PrjCoordSys prjCoordSys) {
            this.prjCoordSys = CommontypesConversion.getPrjCoordSys(prjCoordSys);
            this.dataPrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(this.prjCoordSys);
            if (prjCoordSys == null) {
                this.convertible = false;
            } else {
                this.convertible = !CoordinateConversionToolUseUGO.isPlaneCoordSys(prjCoordSys);

            }
            // Units other than degree, meter and kilometer keep the previous radius, which is 500
            // at first.
            if (Unit.DEGREE.equals(this.prjCoordSys.coordUnit)) {
                this.defaultRadius = 0.01;
            } else if (Unit.METER.equals(this.prjCoordSys.coordUnit)) {
                this.defaultRadius = 500.0;
            } else if (Unit.KILOMETER.equals(this.prjCoordSys.coordUnit)) {
                this.defaultRadius = 0.5;
            }
        }

        public com.torrerio.services.components.commontypes.Point2D convertToTarget(PrjCoordSys targetPrjCoordSys,
                                       com.torrerio.services.components.commontypes.Point2D point) {
            com.torrerio.data.PrjCoordSys prjCS = CommontypesConversion.getUGOPrjCoordSys(targetPrjCoordSys);
            return toTargetPoint(prjCS, point);
        }

        com.torrerio.services.components.commontypes.Point2D toTargetPoint(com.torrerio.data.PrjCoordSys targetPrjCoordSys,
                                       com.torrerio.services.components.commontypes.Point2D point) {
            // convertPoint then also checks needsConversion, so an equal or planar target also
            // returns the point unchanged.
            if (this.convertible) {
                return convertPoint(this.dataPrjCoordSys, targetPrjCoordSys, point);
            } else {
                return point;
            }
        }

        public com.torrerio.services.components.commontypes.Point2D convertToSource(PrjCoordSys sourcePrjCoordSys,
                                        com.torrerio.services.components.commontypes.Point2D point) {
            com.torrerio.data.PrjCoordSys prjCS = CommontypesConversion.getUGOPrjCoordSys(sourcePrjCoordSys);
            return toSourcePoint(prjCS, point);
        }

        com.torrerio.services.components.commontypes.Point2D toSourcePoint(com.torrerio.data.PrjCoordSys sourcePrjCoordSys,
                               com.torrerio.services.components.commontypes.Point2D point) {
            if (this.convertible) {
                return convertPoint(sourcePrjCoordSys, this.dataPrjCoordSys, point);
            } else {
                return point;
            }
        }

        /**
         * A no-op, so the fixed EPSG projection is never replaced by the one read from the index.
         */
        public void addPrj(com.torrerio.data.PrjCoordSys prjCoordSys) {

        }

        @Override
        public boolean isConvertSupported() {
            return this.convertible;
        }

        @Override
        public double getDefaultRadius() {
            return this.defaultRadius;
        }
    }

    /**
     * Starts with no projection, so conversion is off and the radius is 500, until addPrj adopts
     * the projection of the index each time loadAddressSearch runs.
     */
    private class PrjHelperAddPrj extends PrjHelperOnePrj {

        @Override
        public void addPrj(com.torrerio.data.PrjCoordSys prjCoordSys) {
            this.setPrj(prjCoordSys);
        }
    }

    /**
     * Normalizes a paging window to a half-open [fromIndex, toIndex) range. Reversed bounds are
     * swapped, a negative start is raised to 0, equal non-zero bounds are widened by one, and a
     * zero end or a span larger than maxCount is cut to fromIndex + maxCount. maxCount comes from
     * the request, then from the configured maximum, then falls back to 100. With that fallback:
     * (5,2) gives [2,5), (4,4) gives [4,5), (-3,-1) gives [0,100) and (0,500) gives [0,100).
     */
    private class ParamCheck {
        private int fromIndex = 0;
        private int toIndex = 0;
        private int maxCount;

        ParamCheck(int fromIndex, int toIndex,int maxCount) {
            if (fromIndex > toIndex) {
                int tmp = fromIndex;
                fromIndex = toIndex;
                toIndex = tmp;
            }
            if (fromIndex < 0) {
                fromIndex = 0;
                toIndex = toIndex > 0 ? toIndex : 0;
            }
            if (fromIndex == toIndex && toIndex != 0) {
                toIndex = toIndex + 1;
            }
            this.maxCount = maxCount > 0 ? maxCount : setting.getMaxReturn();
            this.maxCount = this.maxCount > 0 ? this.maxCount : 100;
            if (toIndex == 0 || toIndex - fromIndex > this.maxCount) {
                toIndex = fromIndex + this.maxCount;
            }

            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
        }

        /**
         * Keeps -1, which selects the configured radius, and positive values; zero, other
         * negatives and NaN become 0.
         */
        private double normalizeRadius(double radius) {
            return radius == -1 || radius > 0 ? radius : 0;
        }
    }
    /**
     * Strategy the provider swaps through its volatile geoCoding field; destroy() frees whatever
     * the implementation holds.
     */
    private interface GeoCoding {
        boolean supportCity(GeoCodingParam param);

        List<GeoAddress> geocoding(GeoCodingParam param);

        List<GeoAddress> geodecoding(GeoDecodingParam param);

        void destroy();
    }

    /**
     * Converts points between the index projection and a caller's projection; addPrj receives the
     * projection of each loaded index.
     */
    private interface PrjHelper {

        void addPrj(com.torrerio.data.PrjCoordSys prjCoordSys);

        void setPrj(com.torrerio.data.PrjCoordSys prjCoordSys);

        com.torrerio.services.components.commontypes.Point2D convertToTarget(PrjCoordSys targetPrjCoordSys,
                                       com.torrerio.services.components.commontypes.Point2D point);

        com.torrerio.services.components.commontypes.Point2D convertToSource(PrjCoordSys sourcePrjCoordSys,
                                       com.torrerio.services.components.commontypes.Point2D point);

        boolean isConvertSupported();

        double getDefaultRadius();
    }
    /**
     * Handle for a scheduled index update; dispose() calls destroy() on it.
     */
    private interface IndexDelayUpdater {

        void destroy();

    }

    /**
     * Registers a cron job through ScheduledTaskManager, passing the provider under the key
     * DelayUpdateAddressIndex for DelayUpdateAddressIndexJob to use. Job and trigger names derive
     * from providerName: for P they are P_DelayUpdateIndexJob, P_TriggerGroup and
     * P_TriggerGroup_Trigger. If registration fails it only logs, jobKey stays null, and destroy()
     * does nothing.
     */
    private class IndexDelayUpdaterImpl implements IndexDelayUpdater {

        JobKey jobKey;

        public IndexDelayUpdaterImpl(UGCAddressMatchProviderSetting setting, UGCAddressMatchProvider context) {
            super();
            ScheduledTaskParameter parameter = new ScheduledTaskParameter();
            parameter.expression = buildUpdateCron(setting);
            parameter.jobClass = DelayUpdateAddressIndexJob.class;
            parameter.customParameter.put("DelayUpdateAddressIndex", context);
            parameter.jobName = StringUtils.join(providerName, "_DelayUpdateIndexJob");
            parameter.triggerGroup = StringUtils.join(providerName, "_TriggerGroup");
            parameter.triggerName = StringUtils.join(parameter.triggerGroup, "_Trigger");
            try {
                this.jobKey = ScheduledTaskManager.getInstance().addTask(parameter);
            } catch (SchedulerException e) {
                String message = providerName + "添加延迟更新任务失败！";
                logger.error(message);
                logger.debug(message, e);
            }
        }

        @Override
        public void destroy() {
            if (jobKey != null) {
                try {
                    ScheduledTaskManager.getInstance().deleteTask(jobKey);
                } catch (SchedulerException e) {
                    logger.error(providerName + "销毁延迟更新任务失败！");
                }
            }
        }
    }

    private class DoNothingIndexDelayUpdater implements IndexDelayUpdater {
        @Override
        public void destroy() {
        }
    }

    /**
     * Supplies localized messages, including the workspace-open failure text used by both
     * workspace loaders.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.UGCDataProviderResource");
    private static final LocLogger logger = LogUtil.getLocLogger(UGCAddressMatchProvider.class,
            resourceManager);
    private static final String defaultProviderName = "UGCAddressMatchProvider";
    private static final String addressFileName = "address.gp";
    private static final String indexDirName = "index";
    /**
     * Configuration from the provider context; ParamCheck, buildParam and the reverse-geocoding
     * radius read it after setup.
     */
    private UGCAddressMatchProviderSetting setting;
    /**
     * Workspace held from WorkspaceContainer with this provider as holder; null when no workspace
     * path is configured.
     */
    private Workspace workspace;
    /**
     * Configured vector datasets by name; when empty, full builds and updates are refused.
     */
    private Map<String, DatasetVector> datasetMap = Maps.newHashMap();
    private PrjHelper prjHelper;
    private String providerName = defaultProviderName;
    private GeoCodingFactory geoCodingFactory = new GeoCodingFactory();
    /**
     * Written by index threads and read by request threads; volatile makes each swap visible to
     * request threads.
     */
    private volatile GeoCoding geoCoding;
    /**
     * Set once by ensureIndexDir; a swap renames directories under this path but never changes the
     * field.
     */
    private File indexDir;
    private AddressIndexTaskFactory indexTaskFactory = new AddressIndexTaskFactory();
    private IndexDelayUpdater indexDelayUpdater;
    private String[] filterFields;
    private UID uid = new UID();
    /**
     * Datasource alias to the dataset names in use, rebuilt by the index tasks and read by the two
     * public lookup methods.
     */
    private volatile Map<String, List<String>> datasetNamesByDatasource = new HashMap<String, List<String>>();

    /**
     * Order matters: setting and providerName must be set before the updater, which uses the name
     * for its job, and the projection helper and datasets before initGeoCoding starts a task that
     * reads them. The index task runs on its own thread, so warnIfNoDatasets runs while loading is
     * still going on.
     */
    @Override
    public void setProviderContext(ProviderContext context) {
        // Rejects setup when the application was started in SOLE_EXTEND_MODULE mode.
        if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
            throw new IllegalArgumentException("The License of "+ ProductTypeUtil.getProductType().name()+" is not found. Please makde sure the license is correctly configured");
        }

        UGCAddressMatchProviderSetting setting = context.getConfig(UGCAddressMatchProviderSetting.class);
        this.checkSetting(setting);
        this.setting = setting;
        this
                .filterFields = this.splitNames(setting.getFilterFields());
        String providerName = context.getProperty("ProviderName");
        if (StringUtils.isNotBlank(providerName)) {
            this.providerName = providerName;
        }
        this.prjHelper = new PrjHelperFactory().createPrjHelper(setting);

        createIndexUpdater(setting);
        openDatasets(setting);
        initGeoCoding(setting);
        warnIfNoDatasets();
    }

    /**
     * Warns that updates are impossible without datasets, and additionally that matching is
     * impossible when no address.gp exists either.
     */
    private void warnIfNoDatasets() {
        if (this.datasetMap.isEmpty()) {
            logger.warn("提供者\"" + this.providerName + "\"没有可用数据集，将不支持更新生成地址匹配索引，请检查配置。");
            File currentIndexDir = this.getIndexDir();
            if (!new File(currentIndexDir, addressFileName).exists()) {
                logger.warn("提供者\"" + this.providerName + "\"没有可用索引，将不支地址匹配功能，请检查配置。");
            }
        }
    }

    private void createIndexUpdater(UGCAddressMatchProviderSetting setting) {
        if (setting.isUpdateIndex()) {
            this.indexDelayUpdater = new IndexDelayUpdaterImpl(setting, this);
        } else {
            this.indexDelayUpdater = new DoNothingIndexDelayUpdater();
        }
    }

    /**
     * Builds a cron expression with fields second, minute, hour, day of month, month, day of week
     * and year. A setting date of the form Y-M-D becomes a one-time "0 m h D M ? Y". Otherwise the
     * job repeats weekly: minute 30 and hour 2 with no day give "0 30 2 ? * 1", day 1 being Sunday
     * in Quartz.
     */
    private String buildUpdateCron(UGCAddressMatchProviderSetting setting) {
        String expression = null;
        if (StringUtils.isNoneBlank(setting.getUpdateIndexDate())) {
            String[] split = setting.getUpdateIndexDate().split("-");
            expression = String.format("0 %d %d %s %s ? %s", setting.getMinute(), setting.getHour(), split[2],
                    split[1], split[0]);
        } else {
            String dayOfWeek = "1";
            if (StringUtils.isNotBlank(setting.getDayOfWeek())) {
                dayOfWeek = setting.getDayOfWeek();
            }
            expression = String.format("0 %d %d ? * %s", setting.getMinute(), setting.getHour(), dayOfWeek);
        }
        return expression;
    }

    private void checkSetting(UGCAddressMatchProviderSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("提供者配置不能为空。");
        }
    }

    /**
     * Cancels the schedule, destroys the current strategy, then returns the workspace. Errors in
     * the first two steps are logged so that the later steps still run.
     */
    @Override
    public void dispose() {
        if (this.indexDelayUpdater != null) {
            try {
                this.indexDelayUpdater.destroy();
            } catch (Exception e) {
                logger.warn("销毁地址匹配服务时产生异常。", e);
            }
        }
        if (geoCoding != null) {
            try {
                this.geoCoding.destroy();
            } catch (Exception e) {
                logger.warn("销毁地址匹配服务时产生异常。", e);
            }
        }
        if (this.workspace == null) {
            return;
        }
        WorkspaceContainer.remove(this.workspace, this);
    }

    /**
     * Goes to whichever strategy is installed, so calls made during loading throw the initializing
     * error.
     */
    @Override
    public List<GeoAddress> geocoding(GeoCodingParam param) {
        return this.geoCoding.geocoding(param);
    }

    @Override
    public List<GeoAddress> geodecoding(GeoDecodingParam param) {
        return this.geoCoding.geodecoding(param);
    }

    /**
     * Copies the group names, address and score, and converts the location through prjHelper even
     * when targetPrj is null.
     */
    private GeoAddress toGeoAddress(PrjCoordSys targetPrj, AddressMatchResult result) {
        if (result == null) {
            return null;
        }
        GeoAddress geoAddress = new GeoAddress();
        geoAddress.filters = this.getGroupNames(result);
        geoAddress.address = result.getAddress();
        geoAddress.score = result.getScore();
        Point2D point = result.getLocation();
        if (point != null) {
            geoAddress.location = this.prjHelper.convertToTarget(targetPrj, new com.torrerio.services.components.commontypes.Point2D(point.x,
                    point.y));
        }

        return geoAddress;
    }

    /**
     * Collects the non-empty group names in top, secondary, lowest order, dropping empty levels,
     * so "A", "" and "C" give ["A","C"].
     */
    private String[] getGroupNames(AddressMatchResult result) {
        List<String> groups = Lists.newArrayList();
        for (int i = 0; i < 3; i++) {
            String group = "";
            if (i == 0) {
                group = result.getTopGroupName();
            } else if (i == 1) {
                group = result.getSecondaryGroupName();
            } else if (i == 2) {
                group = result.getLowestGroupName();
            }
            if (StringUtils.isNotEmpty(group)) {
                groups.add(group);
            }
        }
        return groups.toArray(new String[groups.size()]);
    }

    /**
     * 判断是否在区域变化
     *
     * @return true 没有跨区域
     */
    public static boolean isDistrictValid(String[] source, String[] target) {
        // Returns true when every non-blank source entry matches, ignoring case, a target entry
        // after the previous match, so the source is an ordered subsequence of the target. Source
        // ["A","","C"] against ["A","B","C"] is true; ["C","A"] against ["A","C"] is false because
        // the search for A starts after C. Null arrays count as empty, and an empty source is
        // always valid.
        boolean valid = true;
        source = ArrayUtils.nullToEmpty(source);
        target = ArrayUtils.nullToEmpty(target);
        int j = 0;
        for (int i = 0; i < source.length; i++) {
            String tmpSource = source[i];
            if (StringUtils.isBlank(tmpSource)) {
                continue;
            }
            boolean valueEqual = false;
            while (j < target.length) {
                if (valueEqual) {
                    break;
                }
                String tmpTarget = target[j];
                if (StringUtils.equalsIgnoreCase(tmpSource, tmpTarget)) {
                    valueEqual = true;
                } else {
                    valueEqual = false;
                }
                j++;
                if (valueEqual) {
                    break;
                }
            }
            if (!valueEqual) {
                valid = valueEqual;
                break;
            }
        }
        return valid;
    }


    /**
     * Append mode is chosen only for a non-null param with isDatasetAppended set; a null param
     * means a full update. createInstance throws at once if a task already holds the permit. The
     * task then runs on its own thread named, for provider P, Update-P-AddressindexThread; this
     * method returns without waiting, and any exception from the task is kept inside the
     * FutureTask.
     */
    @Override
    public void updateIndex(IndexUpdateParameter param) {
        Callable<GeoCoding> task = null;
        if (param != null && param.isDatasetAppended) {
            task = this.indexTaskFactory.createInstance(AddressIndexTaskMode.Append, param);
        } else {
            task = this.indexTaskFactory.createInstance(AddressIndexTaskMode.Update);
        }

        FutureTask<GeoCoding> futureTask = new FutureTask<>(task);
        StringBuilder sb = new StringBuilder();
        sb.append("Update-");
        sb.append(this.providerName);
        sb.append("-AddressindexThread");
        Thread addressIndexThread = new Thread(futureTask, sb.toString());
        addressIndexThread.start();
    }

    @Override
    public String getUid() {
        return this.uid.toString();
    }

    /**
     * True while any task holds the permit, including the startup load and the brief hold inside
     * createInstance.
     */
    @Override
    public boolean isUpdatingIndex() {
        if (this.indexTaskFactory.getCount() > 0) {
            return false;
        }
        return true;
    }


    /**
     * Uses the configured index directory, or "index" beside the workspace file, creating it if
     * needed. The initializing placeholder is installed before the task starts, so requests see it
     * and the first replaceGeoCoding has something to destroy. If createInstance fails, the
     * failure is only logged and the placeholder stays.
     */
    private void initGeoCoding(UGCAddressMatchProviderSetting setting) {
        String configIndexDir = setting.getIndexDir();
        if (StringUtils.isBlank(configIndexDir)) {
            configIndexDir = defaultIndexPath();
        }
        this.ensureIndexDir(this.toApplicationPath(configIndexDir));
        this.geoCoding = this.geoCodingFactory.createInitingGeoCoding();

        try {
            Callable<GeoCoding> task = this.indexTaskFactory.createInstance(AddressIndexTaskMode.LoadCurrent);
            FutureTask<GeoCoding> futureTask = new FutureTask<>(task);
            StringBuilder sb = new StringBuilder();
            sb.append("Init-");
            sb.append(this.providerName);
            sb.append("-AddressindexThread");
            Thread addressIndexThread = new Thread(futureTask, sb.toString());
            addressIndexThread.start();
        } catch (Exception e) {
            logger.warn(" 提供者'" + this.providerName + "'地理编码功能加载失败。", e);
        }

    }

    /**
     * StringUtils.split drops empty tokens but does not trim, so "a,,b" gives [a, b] and "a, b"
     * gives [a, " b"]; a blank input gives an empty array.
     */
    private String[] splitNames(String names) {
        if (StringUtils.isBlank(names)) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }

        return StringUtils.split(names, ",");
    }

    /**
     * Throws if the path exists but is a file; creating a missing directory goes through
     * createDirectory.
     */
    private void ensureIndexDir(String path) {
        this.indexDir = new File(path);
        if (!this.indexDir.exists()) {
            this.createDirectory(this.indexDir);
        }
        if (!this.indexDir.isDirectory()) {
            throw new IllegalArgumentException("地址匹配索引必须是一个目录。");
        }
    }

    private File getIndexDir() {
        return this.indexDir;
    }

    /**
     * Tries index, then index2, index3 and so on, since the counter is incremented before first
     * use; index1 is never produced.
     */
    private String findFreeIndexName(File parentDir) {
        String result = indexDirName;
        int counter = 1;
        while (new File(parentDir, result).exists()) {
            counter++;
            result = indexDirName + counter;
        }
        return result;
    }



    private void createDirectory(File file) {
        try {
            FileUtils.forceMkdir(file);
        } catch (IOException e) {
            throw new IllegalStateException("创建索引目录失败！", e);
        }
    }

    /**
     * Reads the workspace path from this.setting, which setProviderContext has already assigned,
     * and places "index" in the same directory as the workspace file.
     */
    private String defaultIndexPath() {
        WorkspaceConnectionInfo info = WorkspaceConnectionInfo.parse(setting.getWorkspacePath());
        File workspaceFile = new File(info.server);
        File indexFile = new File(workspaceFile.getParentFile(), indexDirName);
        return indexFile.getPath();
    }



    /**
     * A blank workspace path leaves datasetMap empty, so the provider can only serve an index that
     * already exists. An open failure throws; a missing datasource is logged and skipped.
     */
    private void openDatasets(UGCAddressMatchProviderSetting setting) {

        String workspaceUrl = setting.getWorkspacePath();
        if (StringUtils.isBlank(workspaceUrl)) {
            return;
        }

        try {
            this.workspace = WorkspaceContainer.get(WorkspaceConnectionInfo.parse(workspaceUrl), this);
        } catch (Exception ex) {
            throw new InvalidWorkspaceException(resourceManager.getMessage(
                    UGCDataProviderResource.DATAPROVIDERFACTORY_WORKSPACE_OPEN_FAILED.name(), workspaceUrl), ex);
        }
        String datasourceName = setting.getDatasourceName();

        Datasources dss = this.workspace.getDatasources();
        if (dss == null) {
            return;
        }
        Datasource datasource = dss.get(datasourceName);
        if (datasource == null) {
            logger.warn("数据源" + datasourceName + "不存在！");
            return;
        }

        Datasets dsets = datasource.getDatasets();
        if (dsets == null) {
            return;
        }
        String[] names = this.splitNames(setting.getDatasetNames());
        // Names come from splitNames; a name with no dataset, or with a non-vector one, is logged
        // and left out of datasetMap.
        for (String name : names) {
            Dataset dataset = dsets.get(name);
            if (dataset instanceof DatasetVector) {
                this.datasetMap.put(name, (DatasetVector) dataset);
            } else {
                logger.warn("数据集" + name + "非法！");
            }
        }
    }

    private String toApplicationPath(String path) {
        return Tool.getApplicationPath(path);
    }

    /**
     * Returns the input point when no conversion is needed or when the conversion tool returns
     * null.
     */
    private com.torrerio.services.components.commontypes.Point2D convertPoint(com.torrerio.data.PrjCoordSys prjSource,
                                                                              com.torrerio.data.PrjCoordSys prjTarget, com.torrerio.services.components.commontypes.Point2D pt) {

        com.torrerio.services.components.commontypes.Point2D targetPoint = pt;

        if (!this.needsConversion(prjSource, prjTarget)) {
            return targetPoint;
        }

        Point2D convertedPoint = CoordinateConversionToolUseUGO
                .convert(new Point2D(pt.x, pt.y), prjSource, prjTarget);
        if (convertedPoint == null) {
            return pt;
        }
        targetPoint = new com.torrerio.services.components.commontypes.Point2D(convertedPoint.x, convertedPoint.y);
        return targetPoint;

    }

    /**
     * True only when both projections are present, differ and are both non-planar.
     */
    private boolean needsConversion(com.torrerio.data.PrjCoordSys prj1, com.torrerio.data.PrjCoordSys prj2) {
        if (prj1 == null || prj2 == null) {
            return false;
        }
        if (prj1.equals(prj2)) {
            return false;
        }
        // 两者中有一个是平面坐标系统 那么就不需要转换
        if (!CoordinateConversionToolUseUGO.isPlaneCoordSys(prj1)
                && !CoordinateConversionToolUseUGO.isPlaneCoordSys(prj2)) {
            return true;
        }
        return false;
    }

    /**
     * 获取数据源 List
     */
    public List<String> getDatasourceNames() {
        // Returns a copy, so changes to the list do not touch the shared map.
        return new ArrayList<String>(this.datasetNamesByDatasource.keySet());
    }

    /**
     * 根据数据源名 获取正在使用的数据集
     */
    public List<String> getDatasetNamesbyInUse(String datasourceName) {
        // A name with no entry gives null from the map, and the ArrayList copy constructor then
        // throws NullPointerException.
        return new ArrayList<String>(this.datasetNamesByDatasource.get(datasourceName));
    }
}
