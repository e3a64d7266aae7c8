package com.torrerio.services.providers;
import com.google.common.collect.Maps;
import com.torrerio.data.CodeDomain;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Domain;
import com.torrerio.data.DomainManager;
import com.torrerio.data.DomainType;
import com.torrerio.data.EngineType;
import com.torrerio.data.RangeDomain;
import com.torrerio.server.common.ScheduledTaskParameter;
import com.torrerio.server.impl.ScheduledTaskManager;
import com.torrerio.services.components.commontypes.CodeDomainInfo;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.RangeDomainInfo;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.AttachmentCapabilities;
import com.torrerio.services.components.spi.BatchEditCapability;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.FeatureMetadataCapabilities;
import com.torrerio.services.components.spi.GetFeatureSupportDynamicProj;
import com.torrerio.services.components.spi.GridValueCapabilities;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.event.DatasetEditedListener;
import com.torrerio.services.event.DatasourceInfoChangedListener;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.FeatureEditedListener;
import com.torrerio.services.providers.resource.UGCDataProviderResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.apache.commons.lang.StringUtils;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.slf4j.cal10n.LocLogger;

/**
 * 基于 UGC 的数据提供器。
 */
public class UGCDataProvider implements AttachmentCapabilities, BatchEditCapability, CoordTransferCapabilities, DataProvider,
        Disposable, FeatureMetadataCapabilities, GetFeatureSupportDynamicProj, GridValueCapabilities, MVTSupportedProvider,
        ProviderContextAware, WorkspaceRefreshable {

    private static final ResourceManager resourceManager =
            new ResourceManager("com.torrerio.services.providers.UGCDataProviderResource");
    private static final LocLogger logger = LogUtil.getLocLogger(UGCDataProvider.class,resourceManager);        //NOSONAR
    private static final OperationResourceManager operationResourceManager =
            new OperationResourceManager("com.torrerio.services.providers.UGCDataProviderResource");
    private static final LocLogger operationLogger = LogUtil.getOperationLocLogger(UGCDataProvider.class,operationResourceManager);
    private static final String providerName = "UGCDataProvider";

    private static final DatasetEditedListener datasetEditedListener = (DatasetEditedListener) EventUtils.getDelegate(DatasetEditedListener.class);
    private static final FeatureEditedListener featureEditedListener = (FeatureEditedListener) EventUtils.getDelegate(FeatureEditedListener.class);
    private static List<String> datasetNameList = new ArrayList<>();
    
    private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();
    private final WorkspaceRefreshLock refreshLock = new WorkspaceRefreshLock();
    private boolean disposed = false;
    private List<String> nameList = new ArrayList<>();
    protected UGCDataProviderSetting setting;
    private String providerName2 = providerName;
    private InnerUGCDataProviderFactory innerProviderFactory;
    private List<FilteredDatasourceInfo> filteredDatasources;
    private ExecutorService executorService;

    class SpecificTimeDelayTaskTimer implements DelayTaskTimer {

        private static final String TRIGGER_NAME = "trigger";
        private static final String GROUP_NAME = "group";

        DataProviderDelayCommitSetting commitSetting;
        ConcurrentMap<String, JobKey> jobKeys = Maps.newConcurrentMap();

        String cronExpression;

        String triggerNamePrefix;
        String triggerGroupPrefix;

        SpecificTimeDelayTaskTimer(DataProviderDelayCommitSetting commitSetting) {
            // The setting is copied, so later changes to the caller's object do not reach this
            // timer, though the cron expression is built from the argument itself.
            this.commitSetting = new DataProviderDelayCommitSetting(commitSetting);
            this.cronExpression = buildCronExpression(commitSetting);

            // StringUtils.join with no separator simply concatenates, so the prefix is the
            // provider name followed directly by "trigger", and the group prefix appends "group"
            // to that.
            this.triggerNamePrefix = StringUtils.join(new String[] { providerName2, TRIGGER_NAME });
            this.triggerGroupPrefix = StringUtils.join(new String[] { triggerNamePrefix, GROUP_NAME });
        }

        @Override
        public void addTask(String datasourceName, DelayInnerUGCDataProvider ugcDataProvider) {
            ScheduledTaskParameter taskParameter = new ScheduledTaskParameter();
            taskParameter.expression = cronExpression;
            taskParameter.jobClass = DataDelayUpdateJob.class;
            taskParameter.customParameter.put("DelayUpdateInnerUGCDataProvider", ugcDataProvider);
            taskParameter.jobName = buildJobName(datasourceName);
            // The data source name is appended to both prefixes, so each data source gets its own
            // trigger and group; a second task for the same name reuses these names.
            taskParameter.triggerGroup = triggerGroupPrefix + datasourceName;
            taskParameter.triggerName = triggerNamePrefix + datasourceName;

            JobKey jobKey;
            try {
                jobKey = ScheduledTaskManager.getInstance().addTask(taskParameter);
                // The key is stored only when scheduling succeeds; on failure the error is logged
                // and cancel later finds nothing for this name.
                jobKeys.put(datasourceName, jobKey);
            } catch (SchedulerException e) {
                logger.error(resourceManager.getMessage(UGCDataProviderResource.ADDINITTASK_FAIL.name()), e);
            }
        }

        @Override
        public void cancel(String datasourceName) {
            // Removing before deleting means a failed delete still drops the key, so a retry of
            // cancel for the same name does nothing.
            JobKey jobKey = jobKeys.remove(datasourceName);
            if (jobKey != null) {
                try {
                    ScheduledTaskManager.getInstance().deleteTask(jobKey);
                } catch (SchedulerException e) {
                    // A scheduler failure while deleting is rethrown as IllegalArgumentException
                    // carrying the data source name, so cancelAll stops at the first failing data
                    // source.
                    throw new IllegalArgumentException(
                            resourceManager.getMessage(UGCDataProviderResource.DELETE_DATASOURCE_DELAY_TASK_FAILED.name(),
                                    new Object[] { datasourceName }), e);
                }
            }
        }

        @Override
        public void cancelAll() {
            // Iterating the key set of a concurrent map while cancel removes entries is allowed
            // and does not throw ConcurrentModificationException.
            for (String datasourceName : jobKeys.keySet()) {
                cancel(datasourceName);
            }
        }

        private String buildJobName(String datasourceName) {
            // jobName 只由provider名和数据源名组成
            return StringUtils.join(new String[] { providerName2, "_", datasourceName });
        }

        private String buildCronExpression(DataProviderDelayCommitSetting commitSetting) {
            // 默认值，周一～周日
            String dayOfWeek = "1,2,3,4,5,6,7";
            // A null setting yields a null expression, so every task added later carries no cron
            // expression.
            if (commitSetting == null) {
                logger.warn(resourceManager.getMessage(UGCDataProviderResource.DATAPROVIDERDELAYCOMMITSETTING_NULL.name()));
                return null;
            }
            if (StringUtils.isNotBlank(commitSetting.getDayOfWeek())) {
                dayOfWeek = commitSetting.getDayOfWeek();
            } else {
                logger.warn(resourceManager.getMessage(UGCDataProviderResource.DATAPROVIDERDELAYCOMMITSETTING_WEEK_NULL.name()));
            }

            // Quartz cron fields are seconds, minutes, hours, day of month, month and day of week;
            // "?" leaves day of month open because day of week is set. For example minute 30, hour
            // 2 and the default days give "0 30 2 ? * 1,2,3,4,5,6,7", which fires at 02:30:00
            // every day.
            return String.format("0 %d %d ? * %s", commitSetting.getMinute(), commitSetting.getHour(), dayOfWeek);
        }

        @Override
        public void destroy() {
            cancelAll();
        }

    }

    class InterValUpdateDelayTaskTimer implements DelayTaskTimer {
        Timer timer;
        final long intervalMillis;
        Map<String, DelayTimerTask> tasks = Maps.newConcurrentMap();

        InterValUpdateDelayTaskTimer(long updateIntervalSec) {
            // The timer thread is a daemon, so it does not keep the JVM alive on shutdown.
            timer = new Timer(providerName2, true);

            long delay = updateIntervalSec * 1000;
            // A non-positive interval would make a zero or negative period, which Timer.schedule
            // rejects, so any value below one millisecond falls back to one hour; for example 30
            // seconds gives 30000 ms, while 0 gives 3600000 ms.
            intervalMillis = delay < 1 ? 3600 * 1000 : delay;
        }

        @Override
        public void addTask(String datasourceName, DelayInnerUGCDataProvider delayInnerUGCDataProvider) {
            DelayTimerTask task = new DelayTimerTask(delayInnerUGCDataProvider);
            // A task already stored under this name is replaced in the map without being
            // cancelled, so it keeps running on the timer.
            tasks.put(datasourceName, task);
            // The first commit runs one full interval after adding, then repeats at that fixed
            // delay.
            timer.schedule(task, intervalMillis, intervalMillis);
        }

        @Override
        public void cancel(String datasourceName) {
            DelayTimerTask task = tasks.remove(datasourceName);
            if (task != null) {
                task.cancel();
            }
            // purge drops cancelled tasks from the timer queue so they are not held until their
            // next due time.
            timer.purge();
        }

        @Override
        public void cancelAll() {
            for (String datasourceName : tasks.keySet()) {
                DelayTimerTask task = tasks.remove(datasourceName);
                if (task != null) {
                    task.cancel();
                }
            }
            timer.purge();
        }

        private class DelayTimerTask extends TimerTask {
            DelayInnerUGCDataProvider provider;

            DelayTimerTask(DelayInnerUGCDataProvider delayInnerUGCDataProvider) {
                provider = delayInnerUGCDataProvider;
            }

            @Override
            public void run() {
                // Any exception is caught here because an exception escaping run would kill the
                // timer thread and stop every scheduled commit.
                try {
                    provider.commitAllDelayTask();
                } catch (Exception e) {
                    logger.debug(e.getMessage(), e);
                }
            }
        }

        @Override
        public void destroy() {
            cancelAll();
            // Tasks are cancelled before the timer itself, and after timer.cancel no further task
            // can be scheduled on it.
            timer.cancel();
        }
    }

    class DelayTaskTimerFactory {
        DelayTaskTimer createTimer(DataProviderDelayCommitSetting commitSetting) {
            // Only INTERVALUPDATE uses the in-process timer; every other mode goes through the
            // cron-based scheduler.
            if (commitSetting.getCommitMode() == DataProviderDelayCommitSetting.CommitMode.INTERVALUPDATE) {
                return new InterValUpdateDelayTaskTimer(commitSetting.getUpdateInterval());
            } else {
                return new SpecificTimeDelayTaskTimer(commitSetting);
            }
        }
    }

    interface DelayTaskTimer {
        void addTask(String datasourceName, DelayInnerUGCDataProvider ugcDataProvider);

        void destroy();

        void cancel(String datasourceName);

        void cancelAll();
    }

    private static class InnerUGCDataProvider implements Disposable {

        private class DatasourceInfoChangedListenerImpl implements DatasourceInfoChangedListener {

            @Override
            public void onDatasourceInfoChanged(DatasourceInfo datasourceInfo, DatasourceInfo newDatasourceInfo) {
                // Clearing the cached info makes the next getDatasourceInfo rebuild it from the
                // data source.
                if (InnerUGCDataProvider.this.datasourceInfo == null) {
                    return;
                }
                if (datasourceInfo == null) {
                    return;
                }
                // Only a change whose old name matches this provider's cached name invalidates the
                // cache; a null name on either side never matches.
                if (datasourceInfo.name != null && InnerUGCDataProvider.this.datasourceInfo.name != null
                        && datasourceInfo.name.equals(InnerUGCDataProvider.this.datasourceInfo.name)) {
                    InnerUGCDataProvider.this.datasourceInfo = null;
                }
            }
        }

        private IWorkspace workspace;
        private String datasourceName;
        private Datasource datasource;
        private Map<String, List<FieldInfo>> fieldInfosCache = new HashMap<>();
        private Map<String, List<DomainInfo>> domainInfosCache = new HashMap<>();

        private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

        private ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();

        private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

        private DatasourceInfo datasourceInfo;
        private DatasourceInfoChangedListener delegateListener;
        private DatasourceInfoChangedListener changeListener;

        private int maxFeatures;
        private UGCAttachmentManager attachmentManager;
        private UGCFeatureMetadataManager featureMetadataManager;

        private ExcludedFieldsInDatasource excludedFields;

        private FilteredDatasourceInfo filteredDatasourceInfo;
        /**
         * 构造函数。
         *
         * @param workspace 服务所依赖的工作空间
         * @param datasource 服务所依赖的数据源
         * @param maxFeatures 一次最多返回的要素个数
         * @param excludedFieldsInDatasource 需要过滤字段的配置信息
         * @param filteredDatasourceInfo 需要过滤的数据集
         * @exception IllegalArgumentException 工作空间或数据源为空时将抛出该异常。
         */
        public InnerUGCDataProvider(IWorkspace workspace, Datasource datasource, int maxFeatures,ExcludedFieldsInDatasource excludedFieldsInDatasource,FilteredDatasourceInfo filteredDatasourceInfo) {

            if (workspace == null || datasource == null) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.CONSTRUCT_WORKSPACEORDATASOURCE_NULL.name()));
            }
            this.filteredDatasourceInfo = filteredDatasourceInfo;
            this.workspace = workspace;
            // 以工作空间连接信息的哈希值作为数据源标识
            if (workspace.getConnectionInfo() instanceof com.torrerio.data.WorkspaceConnectionInfo) {
                this.datasourceName = String.valueOf(CommontypesConversion
                        .getWorkspaceConnectionInfo((com.torrerio.data.WorkspaceConnectionInfo) workspace.getConnectionInfo()).hashCode());
            } else {
                this.datasourceName = String.valueOf(workspace.getConnectionInfo().hashCode());
            }
            this.datasource = datasource;
            this.maxFeatures = maxFeatures;

            this.changeListener = new DatasourceInfoChangedListenerImpl();
            this.excludedFields = excludedFieldsInDatasource;
            // The listener is registered with EventUtils before the delegate is fetched, so a
            // change announced through the delegate also reaches this provider.
            EventUtils.registerEventListener(DatasourceInfoChangedListener.class, changeListener);
            this.delegateListener = (DatasourceInfoChangedListener) EventUtils.getDelegate(DatasourceInfoChangedListener.class);

            this.attachmentManager = new UGCAttachmentManager(datasource, datasourceName, null);
            this.featureMetadataManager = new UGCFeatureMetadataManager(datasource, datasourceName, null);
        }

        /**
         * 获取当前数据源的信息。
         *
         * @return 返回当前数据源的信息。
         */
        public DatasourceInfo getDatasourceInfo() {
            readLock.lock();
            try {
                if (this.datasourceInfo == null) {
                    this.datasourceInfo = buildDatasourceInfo();
                }
                // A copy is returned so callers cannot alter the cached info.
                return new DatasourceInfo(this.datasourceInfo);
            } finally {
                readLock.unlock();
            }

        }

        /**
         * 根据当前数据源构建数据源信息。
         */
        private DatasourceInfo buildDatasourceInfo() {
            DatasourceInfo datasourceInfo = new DatasourceInfo();
            datasourceInfo.name = this.datasource.getAlias();
            datasourceInfo.description = this.datasource.getDescription();
            try {
                if (this.datasource.getEngineType() == null) {
                    throw new IllegalStateException(resourceManager.getMessage(UGCDataProviderResource.GETDATASOURCEINFO_ENGINETYPE_NULL.name(), datasourceInfo.name));
                }
                // Only engine types whose names exist in the data library's EngineType are mapped
                // to the service EngineType; any runtime failure, including a missing engine type,
                // leaves engineType null instead of failing the whole call.
                List<String> ugcEngineTypes = Arrays.asList(com.torrerio.data.Enum.getNames(EngineType.class));
                if (ugcEngineTypes.contains(this.datasource.getEngineType().name())) {
                    datasourceInfo.engineType = com.torrerio.services.components.commontypes.EngineType
                            .valueOf(com.torrerio.services.components.commontypes.EngineType.class, this.datasource.getEngineType().name());
                }
            } catch (RuntimeException e) {
                datasourceInfo.engineType = null;
            }

            datasourceInfo.prjCoordSys = CommontypesConversion.getPrjCoordSys(this.datasource.getPrjCoordSys());

            if (this.datasource.getCoordUnit() != null) {
                // Units are mapped by enum name, so each data library unit must have a service
                // Unit of the same name or valueOf throws.
                datasourceInfo.coordUnit = Unit.valueOf(Unit.class, this.datasource.getCoordUnit().name());
            } else {
                logger.info(UGCDataProviderResource.GETDATASOURCEINFO_GETCOORDUNIT_NULL, new Object[] { datasourceInfo.name });
            }

            if (this.datasource.getDistanceUnit() != null) {
                datasourceInfo.distanceUnit = Unit.valueOf(Unit.class, this.datasource.getDistanceUnit().name());
            } else {
                logger.info(UGCDataProviderResource.GETDATASOURCEINFO_GETDISTANCEUNIT_NULL, new Object[] { datasourceInfo.name });
            }

            return datasourceInfo;
        }

        /**
         * 更新数据源的信息。
         *
         * @param newDatasourceInfo 数据源新的信息。为空时抛出异常 IllegalArgumentException。
         */
        public void updateDatasourceInfo(DatasourceInfo newDatasourceInfo) {
            // The argument is checked before taking the write lock, so a null input never blocks
            // readers.
            if (newDatasourceInfo == null) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.UPDATEDATASOURCEINFO_DATASOURCEINFO_INPUT_NULL.name()));
            }


            writeLock.lock();
            try {
                // The old info is copied before the data source changes; if nothing had been
                // cached yet, no change event is sent.
                DatasourceInfo oldDatasourceInfo = null;
                if (this.datasourceInfo != null) {
                    oldDatasourceInfo = new DatasourceInfo(this.datasourceInfo);
                }
                this.datasource.setDescription(newDatasourceInfo.description);

                if (newDatasourceInfo.coordUnit != null) {
                    com.torrerio.data.Unit coordUnit = (com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class,
                            newDatasourceInfo.coordUnit.name());
                    this.datasource.setCoordUnit(coordUnit);
                }
                if (newDatasourceInfo.distanceUnit != null) {
                    com.torrerio.data.Unit distanceUnit = (com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class,
                            newDatasourceInfo.distanceUnit.name());
                    this.datasource.setDistanceUnit(distanceUnit);
                }
                // Changes are saved to the workspace before the cache is cleared and listeners are
                // told, so listeners see the stored state.
                workspace.save();
                this.datasourceInfo = null;
                if (oldDatasourceInfo != null) {
                    // Listeners get a fresh build from the data source, and this provider's own
                    // listener also clears its cache when the names match.
                    delegateListener.onDatasourceInfoChanged(oldDatasourceInfo, buildDatasourceInfo());
                }
            } finally {
                writeLock.unlock();
            }
        }

        /**
         * 返回当前数据源所包含的所有的数据集名。
         * <p>
         * 说明：这里的数据集不包含不支持类型的数据集和被过滤的数据集。
         * </p>
         *
         * @return 返回当前数据源所包含的所有的数据集名。
         */
        public List<String> getDatasetNames() {
            readLock.lock();
            try {
                List<String> datasets = new ArrayList<>();
                Datasets udbDatasets = datasource.getDatasets();
                int count = udbDatasets.getCount();
                for (int i = 0; i < count; i++) {
                    // Unsupported and excluded data sets are skipped, so the result may be shorter
                    // than the data set count and may be empty.
                    if (!isSupportedDataset(udbDatasets.get(i))) {
                        logger.debug(UGCDataProviderResource.GETDATASETINFOS_DATASET_NOTSUPPORT, new Object[] { udbDatasets.get(i).getName() });
                        continue;
                    }
                    if (isDatasetExcluded(udbDatasets.get(i).getName())) {
                        continue;
                    }
                    datasets.add(udbDatasets.get(i).getName());
                }
                return datasets;
            } finally {
                readLock.unlock();
            }

        }

        /**
         * 获取数据源中所有数据集的信息。
         *
         * @return 返回当前数据源中所有数据集的信息。
         */
        public List<DatasetInfo> getDatasetInfos() {
            readLock.lock();
            try {
                List<DatasetInfo> datasetInfos = new ArrayList<>();
                Datasets udbDatasets = datasource.getDatasets();

                int count = udbDatasets.getCount();
                for (int i = 0; i < count; i++) {
                    Dataset ds = udbDatasets.get(i);
                    if (!isSupportedDataset(ds)) {
                        logger.debug(UGCDataProviderResource.GETDATASETINFOS_DATASET_NOTSUPPORT, new Object[] { udbDatasets.get(i).getName() });
                        continue;
                    }
                    String dsName = ds.getName();
                    if (isDatasetExcluded(dsName)) {
                        continue;
                    }
                    // The read lock is reentrant, so getDatasetInfo can take it again while this
                    // loop holds it.
                    DatasetInfo datasetInfo = getDatasetInfo(dsName);
                    datasetInfos.add(datasetInfo);
                }
                return datasetInfos;
            } finally {
                readLock.unlock();
            }

        }

        private boolean isDatasetExcluded(String name) {
            if(filteredDatasourceInfo==null){
                return false;
            }
            // Filtering applies only when the filter names a data source, either directly or
            // through a connection alias; otherwise nothing is excluded.
            if(StringUtils.isEmpty(filteredDatasourceInfo.datasourceName) && (filteredDatasourceInfo.connInfo==null || StringUtils.isEmpty(filteredDatasourceInfo.connInfo.alias))) {
                return false;
            }
            // 配置了要保留的数据集时，未列出的数据集都被排除
            List<String> includedDatasets = filteredDatasourceInfo.includedDatasetNames;
            // An empty or missing include list excludes nothing; a non-empty list excludes every
            // name not in it, with exact, case-sensitive matching.
            if(includedDatasets==null || includedDatasets.isEmpty()) {
                return false;
            }
            if (includedDatasets.contains(name)) {
                return false;
            }
            return true;
        }

        /**
         * 获取数据集信息，被过滤的数据集返回 null。
         */
        public DatasetInfo getDatasetInfo(String datasetName) {
            readLock.lock();
            try {

                // A missing data set is an error, while an existing but excluded one returns null,
                // so callers must handle both.
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), new Object[] { datasetName }));
                }
                if (isDatasetExcluded(datasetName)) {
                    return null;
                }
                Dataset dataset = datasource.getDatasets().get(datasetName);
                // A closed data set is opened before reading, because its information is read from
                // the open data set.
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                return QueryHelper.getDatasetInfo(dataset);
            } finally {
                readLock.unlock();
            }

        }

        /**
         * 更新数据集信息。
         *
         * @param datasetName 数据集名
         * @param newDatasetInfo 新的数据集信息
         * @exception IllegalArgumentException 数据集不存在或传入的数据集信息为空。
         * @exception com.torrerio.services.components.spi.NotSupportedException 当前数据集不支持进行更新。
         */
        public void updateDatasetInfo(String datasetName, DatasetInfo newDatasetInfo) {
            writeLock.lock();
            try {
                // Existence is checked before the null info check, so an unknown name is reported
                // even when the info is null.
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), new Object[] { datasetName }));
                }

                if (newDatasetInfo == null) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.UPDATEDATASETINFO_DATASETINFO_NULL.name()));
                }

                Dataset dataset = datasource.getDatasets().get(datasetName);
                if (!dataset.isOpen()) {
                    dataset.open();
                }

                // Description and projection are set before the type check, so they are already
                // applied when an unsupported combination throws NotSupportedException.
                dataset.setDescription(newDatasetInfo.description);
                dataset.setPrjCoordSys(CommontypesConversion.getUGOPrjCoordSys(newDatasetInfo.prjCoordSys));

                // The data set's type and the runtime class of the info must agree; a vector info
                // for a grid data set, for example, ends in NotSupportedException.
                if (isVectorDataset(dataset) && (newDatasetInfo instanceof DatasetVectorInfo)) {
                    DatasetVector vector = (DatasetVector) dataset;
                    DatasetVectorInfo info = (DatasetVectorInfo) newDatasetInfo;
                    applyVectorInfo(vector, info);
                } else if (dataset.getType().equals(com.torrerio.data.DatasetType.GRID) && (newDatasetInfo instanceof DatasetGridInfo)) {
                    DatasetGrid grid = (DatasetGrid) dataset;
                    DatasetGridInfo info = (DatasetGridInfo) newDatasetInfo;
                    applyGridInfo(grid, info);

                } else if (dataset.getType().equals(com.torrerio.data.DatasetType.IMAGE) && (newDatasetInfo instanceof DatasetImageInfo)) {
                    DatasetImage image = (DatasetImage) dataset;
                    DatasetImageInfo info = (DatasetImageInfo) newDatasetInfo;
                    applyImageInfo(image, info);
                } else {
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.UPDATEDATASETINFO_DATASET_NOTSUPPORT.name()));
                }
            } finally {
                writeLock.unlock();
            }

        }


        /**
         * 获取数据集中各字段的值域信息。
         *
         * @param datasourceName 数据源名称。
         * @param datasetName 数据集名称。
         * @return 返回当前数据集的所有值域信息。
         */

        public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) {
            readLock.lock();
            try {
                // Domain info is cached per data set name only; the data source name parameter
                // plays no part in the lookup.
                List<DomainInfo> tmpDomainInfos = domainInfosCache.get(datasetName);

                if (tmpDomainInfos != null) {
                    // Copies of the cached list are returned so callers cannot change the cache.
                    return new ArrayList<>(tmpDomainInfos);
                }

                List<FieldInfo> tmpFieldInfos = getFieldInfos(datasetName);
                DomainManager domainManager = datasource.getDomainManager();
                List<DomainInfo> domainInfos = new ArrayList<>();

                // Without a domain manager an empty list is returned and nothing is cached, so the
                // next call checks again.
                if (domainManager == null) {
                    return new ArrayList<>(domainInfos);
                }
                Dataset dataset = datasource.getDatasets().get(datasetName);
                // Domains exist only for vector data sets; any other type throws
                // IllegalArgumentException.
                if (!isVectorDataset(dataset)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.GETDATASETINFOS_DATASET_NOTSUPPORT, new Object[] { dataset.getName() }));
                }
                DatasetVector datasetVector = (DatasetVector) dataset;
                for (FieldInfo fieldInfo : tmpFieldInfos) {
                    String fieldName = fieldInfo.name;

                    Domain domain = domainManager.getDomain(datasetVector, fieldName);
                    // Fields without a domain are skipped, and only code and range domains are
                    // converted; other domain types are left out.
                    if (domain == null) {
                        continue;
                    }
                    if (domain.getType() == DomainType.CODE) {
                        CodeDomain codeDomain = (CodeDomain) domain;
                        CodeDomainInfo codeDomainInfo = new CodeDomainInfo(codeDomain.getDescription(), codeDomain.getName(), fieldName,
                                FieldType.valueOf(FieldType.class, codeDomain.getValueType().name()));
                        codeDomainInfo.codeCount = codeDomain.getCodeCount();
                        codeDomainInfo.codeInfos = CommontypesConversion.getCodeInfo(codeDomain.getCodeInfos());
                        domainInfos.add(codeDomainInfo);
                    } else if (domain.getType() == DomainType.RANGE) {
                        RangeDomain rangeDomain = (RangeDomain) domain;
                        RangeDomainInfo rangeDomainInfo = new RangeDomainInfo(rangeDomain.getDescription(), rangeDomain.getName(), fieldName,
                                FieldType.valueOf(FieldType.class, rangeDomain.getValueType().name()));
                        rangeDomainInfo.rangeCount = rangeDomain.getRangeCount();
                        rangeDomainInfo.rangeInfos = CommontypesConversion.getRangeInfo(rangeDomain.getRangeInfos());
                        domainInfos.add(rangeDomainInfo);
                    }
                }
                // The list is cached even when empty, so a data set with no domains is not scanned
                // again.
                domainInfosCache.put(datasetName, domainInfos);
                return new ArrayList<>(domainInfos);
            } finally {
                readLock.unlock();
            }

        }

    }
}
