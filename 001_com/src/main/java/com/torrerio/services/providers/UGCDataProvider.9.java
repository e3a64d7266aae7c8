package com.torrerio.services.providers;
import com.torrerio.data.Charset;
import com.torrerio.data.Colors;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfos;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UserInfo;
import com.torrerio.services.components.spi.AttachmentCapabilities;
import com.torrerio.services.components.spi.BatchEditCapability;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.FeatureMetadataCapabilities;
import com.torrerio.services.components.spi.GetFeatureSupportDynamicProj;
import com.torrerio.services.components.spi.GridValueCapabilities;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.event.DatasetEditedListener;
import com.torrerio.services.event.DatasourceInfoChangedListener;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.providers.resource.UGCDataProviderResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SecurityContext;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public class UGCDataProvider implements AttachmentCapabilities, BatchEditCapability, CoordTransferCapabilities,
		DataProvider, Disposable, FeatureMetadataCapabilities, GetFeatureSupportDynamicProj, GridValueCapabilities,
		MVTSupportedProvider, ProviderContextAware, WorkspaceRefreshable {

	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.UGCDataProviderResource");
	private static final LocLogger logger = LogUtil.getLocLogger(UGCDataProvider.class, resourceManager);
	private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
			"com.torrerio.services.providers.UGCDataProviderResource");
	private static final LocLogger operationLogger = LogUtil.getOperationLocLogger(UGCDataProvider.class,
			operationResourceManager);
	private static final String providerName = "UGCDataProvider";
	private static final DatasetEditedListener datasetEditedListener = EventUtils
			.getDelegate(DatasetEditedListener.class);

	private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();
	private boolean disposed = false;
	protected IWorkspace workspace;
	private List<String> names = new ArrayList<String>();

	protected UGCDataProviderSetting setting;
	private String providerName2 = providerName;

	private InnerUGCDataProviderFactory innerProviderFactory;
	private List<FilteredDatasourceInfo> filteredDatasources;

	/**
	 * 定时器工厂类
	 */
	class DelayTaskTimerFactory {
		DelayTaskTimer createTimer(DataProviderDelayCommitSetting setting) {
			if (setting.getCommitMode() == DataProviderDelayCommitSetting.CommitMode.INTERVALUPDATE) {
				return new InterValUpdateDelayTaskTimer(setting.getUpdateInterval());
			}
			return new SpecificTimeDelayTaskTimer(setting);
		}
	}

	/**
	 * 延迟任务定时器接口（默认）
	 */
	interface DelayTaskTimer {
		/**
		 * 添加任务
		 * 
		 * @param datasourceName
		 * @param inner
		 */
		void addTask(String datasourceName, DelayInnerUGCDataProvider inner);

		/**
		 * 销毁
		 */
		void destroy();

		/**
		 * 取消数据源任务
		 * 
		 * @param datasourceName
		 */
		void cancel(String datasourceName);

		/**
		 * 取消所有任务
		 */
		void cancelAll();
	}

	/**
	 * UGC 内部提供器，每一个数据源对应一个 UGC 内部提供器，对外为一个 UGC 数据提供器。
	 * 
	 */
	private static class InnerUGCDataProvider implements Disposable {
		private IWorkspace workspace;
		private String datasourceName;
		private Datasource datasource;
		private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
		private DatasourceInfo datasourceInfo;
		private DatasourceInfoChangedListener changeListener;
		private int maxFeatures;
		private UGCAttachmentManager attachmentManager;
		private UGCFeatureMetadataManager featureMetadataManager;
		private ExcludedFieldsInDatasource excludedFields;

		/**
		 * 根据指定的 <code>DatasetVectorInfo</code> 对象，在当前内部数据提供器所指定的 <code>Datasource</code> 中创建一个新的
		 * <code>DatasetVector</code>。
		 * 
		 * @param info
		 *            要创建的数据集矢量的信息。
		 * @return 指定的数据集矢量对象是否成功创建。
		 */
		private boolean createDataset2(DatasetVectorInfo info) {
			boolean result = false;

			Datasets datasets = this.datasource.getDatasets();
			com.torrerio.data.DatasetVectorInfo svInfo = new com.torrerio.data.DatasetVectorInfo();

			if (info.name != null) {
				// The name is accepted only when the datasource would hand it back unchanged. Any
				// change, such as one made because of a clash, means the name is taken or not
				// valid, and an exception is thrown instead of quietly renaming.
				String name = datasets.getAvailableDatasetName(info.name);

				if (name.equals(info.name)) {
					svInfo.setName(name);
				} else {
					throw new IllegalArgumentException(resourceManager.getMessage(
							UGCDataProviderResource.CREATEDATASET_NAME_INVALID.name(), info.name));
				}
			} else {
				throw new IllegalArgumentException(
						resourceManager.getMessage(UGCDataProviderResource.CREATEDATASETVECTOR_VECINFO_NAME_NULL
								.name()));
			}

			if (info.type != null) {
				// The commontypes type is mapped by its enum name, so both enums must use the same
				// constant names.
				svInfo.setType((DatasetType) DatasetType.parse(DatasetType.class, info.type.toString()));
			} else {
				throw new IllegalArgumentException(resourceManager
						.getMessage(UGCDataProviderResource.CREATEDATASETVECTOR_VECINFO_TYPE_NULL.name()));
			}
			Dataset dataset = datasets.create(svInfo);
			if (dataset != null) {
				result = true;
			}
			// svInfo is disposed on the success path only. When the checks above throw, it is not
			// disposed.
			svInfo.dispose();
			return result;
		}

		public Dataset getUGODataset(String datasourceConnectionName, String datasetName) {
			Datasource datasource = workspace.getDatasources().get(datasourceConnectionName);
			if (datasource == null) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						UGCDataProviderResource.GETUGODATASET_GETDATASOURCE_NULL.name(), datasourceConnectionName));
			}
			// Looks up the datasource by name in the whole workspace, not in this provider's own
			// datasource. A missing datasource throws, but a missing dataset returns null.
			return datasource.getDatasets().get(datasetName);
		}

		/**
		 * 根据指定的 {@link FieldInfo} List，返回 UGO 的 FieldInfos 对象，该对象可用于创建新的数据集。
		 * 
		 * @param fieldInfosInfo
		 *            字段信息列表，用户数据集的创建。
		 * @return 根据用户指定的字段信息列表所得到的 UGO 的 FieldInfos 对象。
		 */
		private FieldInfos toFieldInfos(List<FieldInfo> fieldInfosInfo) {
			FieldInfos fieldInfos = new FieldInfos();
			for (FieldInfo field : fieldInfosInfo) {
				// Keeps only user fields: a name of one character, or of two or more that does not
				// start with "SM" in any case, is converted. For example "Sm_x" and "SMID" are
				// skipped while "A" and "Area" are added. A null name throws, and a null list
				// throws on iteration.
				if ((field.name.length() > 1 && !field.name.substring(0, 2).equalsIgnoreCase("SM"))
						|| field.name.length() == 1) {

					com.torrerio.data.FieldInfo fi = CommontypesConversion.toFieldInfo(field);
					fieldInfos.add(fi);
					// The converted field is disposed right after add, so add must not keep a
					// reference to it.
					fi.dispose();
				}
			}
			return fieldInfos;
		}

		/**
		 * 根据 UGO 的指定的两个 FieldInfos，分别作为原始 fieldInfos 和新添加的 fieldInfos，将新添加的合并到原始 fieldInfos 中。
		 * 
		 * @param originField
		 *            原始 FieldInfos。
		 * @param targetField
		 *            要合并的 FieldInfos。
		 */
		private void mergeFieldInfos(FieldInfos originField, FieldInfos targetField) {
			List<com.torrerio.data.FieldInfo> fieldInfoFailed = new ArrayList<com.torrerio.data.FieldInfo>();
			List<String> removeList = new ArrayList<String>();

			int eFlag = 0;
			for (int k = 0; k < originField.getCount(); k++) {
				// Same filter as toFieldInfos: every user field (not starting with "SM") is
				// removed first, so the target list replaces user fields instead of adding to
				// them, while system fields stay.
				if ((originField.get(k).getName().length() > 1)
						&& !originField.get(k).getName().substring(0, 2).equalsIgnoreCase("SM")
						|| (originField.get(k).getName().length() == 1)) {
					removeList.add(originField.get(k).getName());
				}
			}
			// Names are collected first and removed afterwards, because removing inside the index
			// loop would shift the indexes and skip fields.
			for (String name : removeList) {
				originField.remove(name);
			}
			for (int i = 0; i < targetField.getCount(); i++) {
				com.torrerio.data.FieldInfo field = targetField.get(i);
				// A target field whose name is already in the origin is skipped, so duplicates
				// never fail.
				if (originField.get(field.getName()) == null) {
					eFlag = originField.add(field);
				}

				// eFlag keeps its last value, so once an add returns -1 every later field is also
				// listed as failed, even a skipped one.
				if (eFlag == -1) {
					fieldInfoFailed.add(field);
				}

			}

			if (fieldInfoFailed.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (com.torrerio.data.FieldInfo fieldInfo : fieldInfoFailed) {
					sb.append(fieldInfo.getName());
					sb.append(",");
				}
				String fieldInfoString = sb.toString();
				// Drops the trailing comma, so "A,B," becomes "A,B". The list is never empty here,
				// so a comma always exists.
				fieldInfoString = fieldInfoString.substring(0, fieldInfoString.lastIndexOf(','));
				throw new IllegalArgumentException(resourceManager.getMessage("UPDATEUGOFIELDINFOS_FAILMESSAGE",
						fieldInfoString));
			}

		}

		/**
		 * 根据指定的 <code>UGO</code> 数据集矢量信息 <code>DatasetVector</code> 和
		 * <code>DatasetVectorInfo</code> 对象，更新指定数据集矢量信息对象中的信息。
		 * 
		 * @param oldVector
		 *            要更新的数据集矢量信息对象。
		 * @param newVectorInfo
		 *            用于更新数据集矢量信息对象的 <code>DatasetVectorInfo</code> 。
		 */
		private void applyVectorInfo(DatasetVector oldVector, DatasetVectorInfo newVectorInfo) {
			// The file-cache flag is always applied. The charset is changed only when one is
			// given, and a null charset is only logged.
			oldVector.setFileCache(newVectorInfo.isFileCache);
			if (newVectorInfo.charset != null) {
				oldVector.setCharset((Charset) Charset.parse(Charset.class, newVectorInfo.charset.name()));
			} else {
				logger.debug(resourceManager
						.getMessage(UGCDataProviderResource.UPDATEDATASETVECTORINFO_NEWVECINFO_CHARSET_NULL.name()));
			}
		}

		/**
		 * 根据指定的 <code>UGO</code> 数据集栅格信息 <code>DatasetGrid</code> 和
		 * <code>DatasetGridInfo</code> 对象，更新指定数据集栅格信息对象中的信息。
		 * 
		 * @param oldGrid
		 *            要更新的数据集栅格信息对象。
		 * @param newGridInfo
		 *            用于更新数据集栅格信息对象的 <code>DatasetGridInfo</code> 。
		 */
		private void applyGridInfo(DatasetGrid oldGrid, DatasetGridInfo newGridInfo) {
			oldGrid.setNoValue(newGridInfo.noValue);
		}

		/**
		 * 根据指定的 <code>DatasetImage</code> 和 <code>DatasetImageInfo</code> 对象，更新指定数据集影像对象中的信息。
		 * <p>
		 * 只有当调色板信息不为空时，才设置调色板颜色数组。
		 * </p>
		 * 
		 * @param oldImage
		 *            要更新的数据集影像对象。
		 * @param newImageInfo
		 *            用于更新数据集影像对象的数据集影像信息 <code>DatasetImageInfo</code> 。
		 */
		private void applyImageInfo(DatasetImage oldImage, DatasetImageInfo newImageInfo) {
			if (newImageInfo.palette != null) {
				// The whole palette is written starting at index 0. A null palette leaves the
				// image's palette as it is.
				oldImage.setPalette(new Colors((java.awt.Color[]) newImageInfo.palette.toArray(new java.awt.Color[newImageInfo.palette
						.size()])), 0);
			}
		}

		/**
		 * 判断给定的数据集是否矢量数据集。
		 * 
		 * @param dataset
		 *            要判断的数据集。
		 * @return 给定的数据集是否矢量数据集。
		 */
		private boolean isVectorDataset(Dataset dataset) {
			return dataset instanceof DatasetVector;
		}

		/**
		 * 判断给定数据集是否支持的数据集类型。
		 * 
		 * @param dataset
		 *            要检查的数据集。
		 * @return 给定数据集是否支持的数据集类型。
		 */
		private boolean isSupportedDataset(Dataset dataset) {
			boolean result = false;
			DatasetType type = dataset.getType();

			// Attachment and metadata datasets are always excluded, even when their type is
			// vector.
			if (attachmentManager.isAttachmentDataset(dataset)) {
				return false;
			}
			if (featureMetadataManager.isMetadataDataset(dataset)) {
				return false;
			}
			if (isVectorDataset(dataset) || DatasetType.GRID.equals(type) || DatasetType.IMAGE.equals(type)) {
				result = true;
			}
			return result;
		}

		/**
		 * 参数非空检查。
		 * 
		 * @param obj
		 *            要检查的对象。
		 * @param paramName
		 *            参数名称。
		 */
		private void checkNotNull(Object obj, String paramName) {
			if (obj == null) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						UGCDataProviderResource.PARAMINPUT_NULL.name(), paramName));
			}
		}

		/**
		 * 给定 <code>Rectangle</code> 是否在另一个 <code>Rectangle</code> 范围之内。
		 * 
		 * @param rcOutside
		 *            <code>Rectangle</code>。
		 * @param rcInside
		 *            <code>Rectangle</code>。
		 */
		private void checkRectangleWithin(com.torrerio.data.Rectangle2D rcOutside, Rectangle2D rcInside) {
			// An invalid inner rectangle is rejected before the containment test.
			if (!rcInside.isValid()) {
				throw new IllegalArgumentException(resourceManager
						.getMessage(UGCDataProviderResource.PARAM_EXCEPTION.name()));
			}
			if (!rcOutside.contains(convertRectangle2D(rcInside))) {
				throw new IllegalArgumentException(resourceManager
						.getMessage(UGCDataProviderResource.BOUNDS_OUT_OF_BAND.name()));
			}
		}

		/**
		 * 参数检测，返回数目不能超过 500000
		 *
		 * @param returnCount
		 */
		private void checkCountLimit(int returnCount) {
			// The limit is inclusive: 500000 is allowed, and 500001 throws.
			if (returnCount > 500000) {
				throw new IllegalArgumentException(resourceManager
						.getMessage(UGCDataProviderResource.BOUNDS_OUT_OF_BIGGEST.name()));
			}
		}

		/**
		 * 给定一 <code>Rectangle</code> 和 <code>Point2D</code>，检查点是否在 <code>Rectangle</code>
		 * 之内。
		 * 
		 * @param rcOutside
		 *            <code>Rectangle</code>。
		 * @param point
		 *            <code>Point2D</code>。
		 */
		private void checkPointWithin(com.torrerio.data.Rectangle2D rcOutside, Point2D point) {
			if (!rcOutside.contains(convertPoint2D(point))) {
				throw new IllegalArgumentException(resourceManager
						.getMessage(UGCDataProviderResource.POINT_OUT_OF_BAND.name()));
			}
		}

		@Override
		public void dispose() {
			// 移除数据源信息变更事件监听器
			EventUtils.removeListener(DatasourceInfoChangedListener.class, changeListener);
			this.attachmentManager.release();
			this.featureMetadataManager.release();
		}

		private class DatasourceInfoChangedListenerImpl implements DatasourceInfoChangedListener {

			/**
			 * 数据源信息变更事件。
			 **/
			@Override
			public void onDatasourceInfoChanged(DatasourceInfo oldDatasourceInfo, DatasourceInfo newDatasourceInfo) {
				// When the changed datasource has the same name as this one, the cached info is
				// cleared so it is rebuilt on next use. Null infos or names are ignored.
				if (datasourceInfo == null) {
					return;
				}
				if (oldDatasourceInfo == null) {
					return;
				}
				if (oldDatasourceInfo.name != null && datasourceInfo.name != null) {
					if (oldDatasourceInfo.name.equals(datasourceInfo.name)) {
						datasourceInfo = null;
					}
				}
			}

		}

		/**
		 * 根据当前默认 , 依据数据集名称来获取所属数据源的隐藏字段名(排除字段)
		 *
		 * @param datasetName
		 *            数据集名称
		 * 
		 * @return 数据集隐藏字段名数组
		 */
		private String[] getExcludedFields(String datasetName) {
			// Returns null both when there is no setting and when there is no match. When several
			// entries name the same dataset, the last one wins. Values are upper-cased, so "a,b"
			// gives ["A","B"], and the parts are not trimmed.
			if (this.excludedFields == null) {
				return null;
			}
			String[] result = null;
			ExcludedFieldsInDataset[] excludedFieldsInDatasets = excludedFields.getExcludedFieldsInDatasets();
			if (ArrayUtils.isEmpty(excludedFieldsInDatasets) || StringUtils.isBlank(datasetName)) {
				return null;
			}
			for (ExcludedFieldsInDataset excludedFieldsInDataset : excludedFieldsInDatasets) {
				String excludedDatasetName = excludedFieldsInDataset.getDatasetName();
				if (StringUtils.isNotBlank(excludedDatasetName) && excludedDatasetName.equals(datasetName)) {
					String value = excludedFieldsInDataset.getExcludedFields();
					value = value.toUpperCase();
					if (!StringUtils.isBlank(value)) {
						result = value.split(",");
					}
				}
			}
			return result;
		}

		/**
		 * 获取当前线程的安全上下文
		 *
		 * @return 用户信息
		 */
		private UserInfo currentUser() {
			SecurityContext context = SecurityContext.current();
			if (context == null) {
				return null;
			}
			UserInfo user = new UserInfo();
			// The cluster master user wins over the thread user. When both are blank, a UserInfo
			// with no userID is returned, not null.
			if (StringUtils.isNotBlank(context.getClusterMasterUser())) {
				user.userID = context.getClusterMasterUser();
			} else if (StringUtils.isNotBlank(context.getUser())) {
				user.userID = context.getUser();
			}
			return user;
		}

		/**
		 * 计算实际最大返回数目,优先返回参数指定数目
		 *
		 * @param maxFeatures
		 * @return
		 */
		private int resolveMaxFeatures(int maxFeatures) {
			// A positive value wins, and -1 is passed through as is. Zero and any other negative
			// value fall back to the configured limit, for example 0 gives this.maxFeatures.
			if (maxFeatures > 0) {
				return maxFeatures;
			} else if (maxFeatures == -1) {
				return -1;
			} else {
				return this.maxFeatures;
			}
		}
	}

	/**
	 * 延迟任务提交接口
	 */
	interface DelayCommitCapabilities {
		void commitAllDelayTask();
	}

	/**
	 * 内部UGCDataProviderFactory
	 */
	class InnerUGCDataProviderFactory {
		private boolean delayEnabled;
		private DelayTaskManagerFactory.DelayTaskManager delayTaskManager;
		private DelayTaskTimer delayTaskTimer;
		private String cachePath;
		private boolean logEntireErrorMsg;

		InnerUGCDataProviderFactory(DataProviderDelayCommitSetting setting) {
			if (setting == null) {
				this.delayEnabled = false;
			} else {
				this.delayEnabled = setting.isEnabled();
				this.cachePath = setting.getCachePath();
				this.logEntireErrorMsg = setting.isLogEntireErrorMsg();
			}
			// The timer and the manager are created only when delay is enabled, so with a null
			// setting both stay null and destroy2 skips them.
			if (delayEnabled) {
				this.delayTaskTimer = new DelayTaskTimerFactory().createTimer(setting);
				this.delayTaskManager = new DelayTaskManagerFactory().newInstance(providerName2, cachePath);
				// The proxy that commits by count is used only in INTERVALUPDATE mode with a
				// countToCommit above zero. Otherwise the plain manager is used and only the timer
				// commits.
				boolean manual = DataProviderDelayCommitSetting.CommitMode.INTERVALUPDATE == setting.getCommitMode();
				boolean countToCommit = setting.getCountToCommit() > 0;
				if (manual && countToCommit) {
					delayTaskManager = new DelayTaskManagerProxy(delayTaskManager, setting.getCountToCommit());
				}
			}
		}

		/**
		 * 实例化一个内部提供器
		 *
		 * @param datasourceName
		 *            数据源名称
		 * @return
		 */
		InnerUGCDataProvider createInnerProvider(String datasourceName, FilteredDatasourceInfo filterDatasourceInfo) {
			IDatasources datasources = workspace.getDatasources();
			InnerUGCDataProvider inner;
			// With delay off a plain inner provider is created. With delay on the provider is
			// given the shared manager, so every datasource saves into the same manager.
			if (!delayEnabled) {
				inner = new InnerUGCDataProvider(workspace, datasources.get(datasourceName), setting.getMaxFeatures(),
						setting.getExcludedFieldsInDatasources(datasourceName), filterDatasourceInfo);
			} else {
				DelayInnerUGCDataProvider delayInner = new DelayInnerUGCDataProvider(workspace, datasources.get(datasourceName),
						setting.getMaxFeatures(), setting.getExcludedFieldsInDatasources(datasourceName), filterDatasourceInfo);
				delayInner.setDelayTaskManager(delayTaskManager);
				delayInner.setLogEntireErrorMsg(logEntireErrorMsg);
				inner = delayInner;
			}
			inner.featureMetadataManager.setEnabled(setting.isFeatureMetadatasEnabled());
			return inner;
		}

		boolean isDelayEnabled() {
			return delayEnabled;
		}

		void setDelayEnabled(boolean delayEnabled) {
			this.delayEnabled = delayEnabled;
		}

		DelayTaskManagerFactory.DelayTaskManager getDelayTaskManager() {
			return delayTaskManager;
		}

		void setDelayTaskManager2(DelayTaskManagerFactory.DelayTaskManager delayTaskManager) {
			this.delayTaskManager = delayTaskManager;
		}

		DelayTaskTimer getDelayTaskTimer() {
			return delayTaskTimer;
		}

		void setDelayTaskTimer(DelayTaskTimer delayTaskTimer) {
			this.delayTaskTimer = delayTaskTimer;
		}

		void destroy2() {
			if (delayTaskManager != null) {
				delayTaskManager.destroy();
			}
			if (delayTaskTimer != null) {
				delayTaskTimer.destroy();
			}
		}

		/**
		 * 支持延时提交功能，待提交任务数超过指定数目时触发提交
		 */
		private class DelayTaskManagerProxy implements DelayTaskManagerFactory.DelayTaskManager {

			DelayTaskManagerFactory.DelayTaskManager delegate;
			int countToCommit;
			volatile AtomicInteger pendingCount = new AtomicInteger();
			private ExecutorService commitExecutor;
			private CommitTaskRunnable commitTask;

			DelayTaskManagerProxy(DelayTaskManagerFactory.DelayTaskManager delayTaskManager, int countToCommit) {
				this.delegate = delayTaskManager;
				this.countToCommit = countToCommit;
				commitTask = new CommitTaskRunnable();
				commitExecutor = Executors.newFixedThreadPool(1, new NamedThreadFactory(providerName2 + "DelayCommit"));
			}

			private class CommitTaskRunnable implements Runnable {
				volatile AtomicBoolean running = new AtomicBoolean(false);

				@Override
				public void run() {
					running.set(true);
					try {
						// The commit runs only once the pending count is above countToCommit. With
						// a threshold of 100, the 101st saved task triggers it.
						if (shouldCommit()) {
							for (String datasourceName : names) {
								commitDelayTasks(datasourceName);
							}
						}
					} finally {
						running.set(false);
						// The check is repeated after running is cleared, because saves made
						// during the commit saw running as true and did not submit. Without it
						// those tasks would wait until the next save.
						if (shouldCommit()) {
							commitExecutor.submit(this);
						}
					}
				}

			}

			private boolean shouldCommit() {
				return pendingCount.get() > countToCommit;
			}

			@Override
			public List<Object> getKeysSortedBySaveTime(String datasourceName) {
				checkDelegate();
				return delegate.getKeysSortedBySaveTime(datasourceName);
			}

			@Override
			public boolean save(String datasourceName, Object key, Object task) {
				checkDelegate();

				boolean saved = false;

				try {
					saved = delegate.save(datasourceName, key, task);

					if (saved) {
						pendingCount.incrementAndGet();
					}
					return saved;
				} finally {
					// Runs in finally, so a commit is also requested when the delegate save
					// throws. The running flag and the single thread pool keep commits from
					// running at the same time. Two saves may still both submit, and those runs
					// are then handled one after the other.
					if (shouldCommit() && !commitTask.running.get()) {
						commitExecutor.submit(commitTask);
					}
				}
			}

			@Override
			public DelayTaskManagerFactory.TaskInfo get(String datasourceName, Object key) {
				checkDelegate();
				return delegate.get(datasourceName, key);
			}

			@Override
			public boolean remove(String datasourceName, Object key) {
				checkDelegate();
				boolean remove = delegate.remove(datasourceName, key);
				if (remove) {
					// Only removals that succeed lower the pending count, so it follows the tasks
					// actually held by the delegate.
					pendingCount.decrementAndGet();
				}
				return remove;
			}

			private void checkDelegate() {
				if (delegate == null) {
					throw new IllegalArgumentException("DelayTaskManager cannot be null!");
				}
			}

			@Override
			public void destroy() {
				if (delegate != null) {
					delegate.destroy();
				}
				try {
					if (commitExecutor != null) {
						commitExecutor.shutdownNow();
					}
				} catch (Exception e) {
					logger.warn(e.getMessage(), e);
				}
			}

		}
	}

	class CreateInnerProviderTask implements Callable<InnerUGCDataProvider> {
		private String datasourceName;
		private FilteredDatasourceInfo datasourceFilter;

		/**
		 * @param datasourceName
		 */
		public CreateInnerProviderTask(String datasourceName, FilteredDatasourceInfo filterDatasourceInfo) {
			this.datasourceName = datasourceName;
			this.datasourceFilter = filterDatasourceInfo;
		}

		@Override
		public InnerUGCDataProvider call() throws Exception {
			InnerUGCDataProvider inner = innerProviderFactory.createInnerProvider(this.datasourceName, datasourceFilter);
			// The provider is cached before it is registered with the timer, so the timer never
			// holds a provider that is missing from the cache.
			cache.put(datasourceName, inner);
			// Only delayed providers get a timer task, and only when a timer exists.
			if (inner instanceof DelayInnerUGCDataProvider && innerProviderFactory.getDelayTaskTimer() != null) {
				innerProviderFactory.getDelayTaskTimer().addTask(datasourceName, (DelayInnerUGCDataProvider) inner);
			}
			return inner;
		}

	}

}
