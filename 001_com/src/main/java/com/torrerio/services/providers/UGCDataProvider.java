/*
 * Serves dataset, feature, raster-value, attachment and vector-tile requests for a set of named
 * datasources by routing each call to an InnerUGCDataProvider built for that datasource. The outer
 * class checks the name against its list and looks the inner provider up in a concurrent cache,
 * creating it once through a FutureTask when absent. It wraps each call in the refresh lock's
 * requestArrive/requestFinished pair, and most edit methods throw unless the license result held
 * in disposed is true. Each inner provider guards its datasource with a read-write lock, converts
 * between the common types and the UGO types, and reports edits to shared listeners. When delayed
 * commit is configured, the factory builds DelayInnerUGCDataProvider instances that queue edits as
 * task records and replay them in batches, driven by a fixed-interval Timer, a Quartz cron job or
 * a pending-task count.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.GridValue;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.ImageValue;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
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
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.FeatureEditedListener;
import com.torrerio.services.providers.resource.UGCDataProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import com.torrerio.data.BoundingBox;
import com.torrerio.data.Dataset;
import com.torrerio.data.Datasource;
import com.torrerio.data.Point3D;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.components.commontypes.AttachmentInfo;
import com.torrerio.services.components.commontypes.BoundingBox3D;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.FeatureMetadata;
import com.torrerio.services.components.commontypes.GeoModel;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.providers.util.AbstractUGCMVTLayerQuery;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.providers.util.DefaultMVTGenerator;
import com.torrerio.services.providers.util.DefaultPrjCoordSysGetter;
import com.torrerio.services.providers.util.MVTQueryParameterAlterForDataProvider;
import com.torrerio.services.providers.util.QueryExpectCountGetter;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import java.io.Serializable;
import java.util.Arrays;
import com.google.common.collect.Maps;
import com.torrerio.data.CodeDomain;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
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
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.RangeDomainInfo;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.event.DatasourceInfoChangedListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import com.torrerio.data.CursorType;
import com.torrerio.data.DynamicSegmentManager;
import com.torrerio.data.EncodeType;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Geometry3D;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Point2Ds;
import com.torrerio.services.components.commontypes.GeoCircle;
import java.awt.Point;
import static com.torrerio.services.providers.resource.UGCDataProviderResource.*;
import com.torrerio.analyst.spatialanalyst.BufferAnalystGeometry;
import com.torrerio.analyst.spatialanalyst.BufferAnalystParameter;
import com.torrerio.data.PixelFormat;
import com.torrerio.services.components.commontypes.Color;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.torrerio.data.Charset;
import com.torrerio.data.Colors;
import com.torrerio.services.components.commontypes.UserInfo;
import com.torrerio.services.util.SecurityContext;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Instances are configured either by the constructor that takes a setting or by
 * setProviderContext, and both paths run init. After the no-argument constructor, names is empty
 * and the factory and workspace are unset, so every name lookup throws until init has run.
 */
public class UGCDataProvider implements AttachmentCapabilities, BatchEditCapability, CoordTransferCapabilities,
		DataProvider, Disposable, FeatureMetadataCapabilities, GetFeatureSupportDynamicProj, GridValueCapabilities, MVTSupportedProvider,
        ProviderContextAware, WorkspaceRefreshable {
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.UGCDataProviderResource");
	private static final LocLogger logger = LogUtil.getLocLogger(UGCDataProvider.class, resourceManager);
	/**
	 * operationLogger writes one line per edit or statistic call with its outcome, kept apart from
	 * the diagnostic logger above; both read their texts from the same resource bundle name.
	 */
	private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
			"com.torrerio.services.providers.UGCDataProviderResource");
	private static final LocLogger operationLogger = LogUtil.getOperationLocLogger(UGCDataProvider.class,
			operationResourceManager);
	private static final String providerName = "UGCDataProvider";
	/**
	 * Static delegates shared by every instance and by all inner providers; edited bounds and
	 * added, updated, deleted or cleared features are reported through them.
	 */
	private static final DatasetEditedListener datasetEditedListener = EventUtils
			.getDelegate(DatasetEditedListener.class);
	private static final FeatureEditedListener featureEditedListener = EventUtils
			.getDelegate(FeatureEditedListener.class);
	/**
	 * Holds every time zone ID from TimeZone.getAvailableIDs, filled once by the static block
	 * below; updateFeatureFields checks a token of a date string against it to pick a parsing
	 * route.
	 */
	private static List<String> datasetNameList = new ArrayList<String>();
	/**
	 * Maps a datasource name to either a finished InnerUGCDataProvider or the FutureTask still
	 * building it; getOrCreateInnerProvider handles both kinds of value, and refreshWorkspace
	 * clears the whole map.
	 */
	private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();
	/**
	 * Shared by every public data method and by the three WorkspaceRefreshable methods: data
	 * methods bracket their work with requestArrive and requestFinished, while
	 * pauseForRefreshWorkspace and refreshWorkspaceFinished call blockRequest and continueRequest.
	 */
	private final WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
	/**
	 * Holds the result of the enterprise license check rather than a disposal state. initialize,
	 * addFeatures, createDataset and updateFeatures store a fresh result here, and the edit and
	 * statistic methods throw InvalidLicenseException while it is false.
	 */
	private boolean disposed = false;
	/**
	 * Assigned last in init. createInnerProvider reads the feature limit, excluded fields and
	 * metadata switch from it, and the attachment and metadata methods read their on/off switches
	 * from it.
	 */
	protected UGCDataProviderSetting setting;
	protected IWorkspace workspace;
	/**
	 * Starts as the constant providerName and may be replaced by the ProviderName context
	 * property. It names the delay task store, the timer thread, Quartz jobs and triggers, the
	 * commit thread, and appears in commit log messages.
	 */
	private String providerName2 = providerName;
	/**
	 * Datasource names this instance serves; a name outside this list makes
	 * getOrCreateInnerProvider throw. init replaces the contents from the setting, and initialize
	 * falls back to every datasource alias in the workspace when the setting supplies none.
	 */
	private List<String> names = new ArrayList<>();
	/**
	 * Optional per-datasource filters from the setting; findFilteredDatasourceInfo picks one by
	 * name or alias each time an inner provider is built.
	 */
	private List<FilteredDatasourceInfo> filteredDatasources;
	/**
	 * Built in init from the delay-commit part of the setting; it creates the inner providers and
	 * owns the delay task store and timer.
	 */
	private InnerUGCDataProviderFactory innerProviderFactory;
	/**
	 * Thread pool handed to the layer query in getMVTTile; created in initialize and shut down in
	 * dispose.
	 */
	private ExecutorService executorService;

	// 所有可用的时区ID
	static {
		// Runs once per class load; the stored IDs let updateFeatureFields recognize a zone token
		// such as GMT inside a date string.
		String[] availableIDs = TimeZone.getAvailableIDs();
		Collections.addAll(datasetNameList, availableIDs);
	}

	/**
	 * Leaves the provider unconfigured; setProviderContext is expected to follow and run init.
	 */
	public UGCDataProvider() {
		
	}

	/**
	 * Configures at once through init, which throws IllegalArgumentException on a null setting or
	 * duplicate excluded-field entries and InvalidWorkspaceException when the workspace cannot be
	 * opened.
	 */
	public UGCDataProvider(UGCDataProviderSetting providerSetting) {
		init(providerSetting);
	}

	private void initialize() {
		// Stores a fresh license result in disposed; edit methods that do not recheck the license
		// rely on the value left here or by the last rechecking method.
		disposed = LicenseChecker.isAllowed(LicenseType.ENTERPRISE);
		IDatasources datasources = workspace.getDatasources();
		// Only fills names when init left it empty, so an explicit datasource list in the setting
		// limits what is served; otherwise every alias in the workspace is served, in workspace
		// order.
		if (names.size() == 0) {
			int count = datasources.getCount();
			for (int i = 0 ; i < count; i++) {
				names.add(datasources.get(i).getAlias());
			}
		}
		// 创建线程池，用于并行生成MVT瓦片
		this.executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 8, new NamedThreadFactory("mvt_generator"));
	}
	
	
	/**
	 * 检查参数是否为NULL
	 */
	protected static void checkParameterNull(Object obj, String parameterName) {
		// Used by init for the setting; the message is the localized PARAMINPUT_NULL text with the
		// parameter name filled in.
		if (null == obj) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(UGCDataProviderResource.PARAMINPUT_NULL.name(), parameterName));
		}
	}

	/**
	 * Builds the inner provider for one datasource. It runs inside a FutureTask stored in cache,
	 * so the factory is called once per datasource name unless that call fails.
	 */
	class CreateInnerProviderTask implements Callable<InnerUGCDataProvider> {
		private String datasourceName;
		private FilteredDatasourceInfo datasourceFilter;

		public CreateInnerProviderTask(String datasourceName, FilteredDatasourceInfo filterDatasourceInfo) {
			this.datasourceName = datasourceName;
			this.datasourceFilter = filterDatasourceInfo;
		}

		@Override
		public InnerUGCDataProvider call() throws Exception {
			// Runs on whichever thread first called run() on the owning FutureTask; other threads
			// asking for the same name wait in FutureTask.get until this returns or throws.
			InnerUGCDataProvider provider = innerProviderFactory.createInnerProvider(datasourceName,
					datasourceFilter);
			// Replaces the FutureTask in the cache with the finished provider, so later lookups
			// take the instanceof shortcut and no longer touch the task.
			cache.put(datasourceName, provider);
			// Only delayed providers get a scheduled commit, registered once per creation here;
			// the timer is null when delayed commit is disabled in the setting.
			if (provider instanceof DelayInnerUGCDataProvider &&
					innerProviderFactory.getDelayTaskTimer() != null) {
				innerProviderFactory.getDelayTaskTimer().addTask(datasourceName, (DelayInnerUGCDataProvider) provider);
			}
			return provider;
		}
	}

	private InnerUGCDataProvider getInnerProvider(String datasourceName) {
		// Creates the provider on first use. Callers still see null when creation failed or the
		// waiting thread was interrupted, which most callers turn into an empty result.
		return getOrCreateInnerProvider(datasourceName, true);
	}

	private InnerUGCDataProvider getOrCreateInnerProvider(String datasourceName, boolean createIfAbsent) {
		// An unknown name throws before the cache is read or written, so it adds nothing to the
		// cache.
		if (!names.contains(datasourceName)) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(UGCDataProviderResource.GETINNERPROVIDER_DATASOURCE_NOTEXIST.name(),
							datasourceName));
		}

		// The cache value is a ready provider or a FutureTask; no entry falls through to creation
		// or, with createIfAbsent false, to a null return.
		Object rtn = cache.get(datasourceName);
		if (rtn instanceof InnerUGCDataProvider) {
			return (InnerUGCDataProvider) rtn;
		}

		FutureTask<InnerUGCDataProvider> innerProviderTask = null;
		// Another thread has already registered a creation task, so this thread waits on that task
		// instead of building a second provider.
		if (rtn instanceof FutureTask) {
			innerProviderTask = (FutureTask<InnerUGCDataProvider>) rtn;
		} else if (createIfAbsent){
			FilteredDatasourceInfo filterDatasourceInfo = findFilteredDatasourceInfo(datasourceName);

			innerProviderTask = new FutureTask<InnerUGCDataProvider>(
					new CreateInnerProviderTask(datasourceName, filterDatasourceInfo));
			// putIfAbsent settles the race between threads that all found no entry: only the
			// thread whose task was stored runs it. Example: threads A and B both miss; A's
			// putIfAbsent returns null, so A runs its task, while B's returns A's task and B waits
			// on it.
			Object existingTask = cache.putIfAbsent(datasourceName, innerProviderTask);
			// The stored task may have finished between the earlier get and putIfAbsent, in which
			// case the map already holds the provider itself.
			if (existingTask instanceof InnerUGCDataProvider) {
				return (InnerUGCDataProvider) existingTask;
			} else if (existingTask instanceof FutureTask) {
				innerProviderTask = (FutureTask<InnerUGCDataProvider>) existingTask;
			} else {
				// Creation runs on the calling thread; FutureTask captures any exception from
				// call, so the get below reports it as ExecutionException instead of throwing
				// here.
				innerProviderTask.run();
			}
		}

		if (innerProviderTask == null) {
			return null;
		}

		// Every thread that shares a task blocks here until the first caller's run() completes. An
		// interrupt or a creation failure is turned into a null result. A failed FutureTask is
		// removed from the cache, so a later call for the same name tries to create the provider
		// again.
		try {
			return innerProviderTask.get();
		} catch (InterruptedException e) {
			return null;
		} catch (ExecutionException e) {
			cache.remove(datasourceName, innerProviderTask);
			return null;
		}
	}
	
	private FilteredDatasourceInfo findFilteredDatasourceInfo(String datasourceName) {
		// Returns null for an empty name or when no filters are configured; the inner provider
		// then treats every dataset of the datasource as included.
		if (StringUtils.isEmpty(datasourceName)) return null;
		if (filteredDatasources == null || filteredDatasources.size() == 0) return null;

		// The first entry that matches wins, checked by datasourceName first and then by the
		// connection alias within each entry; null entries are passed over.
		for (FilteredDatasourceInfo datasourceInfo : filteredDatasources) {
			if (datasourceInfo == null) {
				continue;
			}
			if (!StringUtils.isEmpty(datasourceInfo.datasourceName) && datasourceName.equals(datasourceInfo.datasourceName)){
				return datasourceInfo;
			}
			if (datasourceInfo.connInfo != null && !StringUtils.isEmpty(datasourceInfo.connInfo.alias)
					&& datasourceName.equals(datasourceInfo.connInfo.alias)) {
				return datasourceInfo;
			}
		}

		return null;
	}

	@Override
	public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
		// Re-reads the license before this edit and stores the result in disposed, where the
		// methods that do not recheck will see it.
		disposed = LicenseChecker.isAllowed(LicenseType.ENTERPRISE);
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		// The finally block pairs requestFinished with every requestArrive, even when the inner
		// call throws.
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			// A missing inner provider yields an empty EditResult rather than an exception; with
			// delayed commit the result only says whether the task was queued.
			EditResult editResult = innerDataProvider == null ? new EditResult()
					: innerDataProvider.addFeatures(datasetName, targetFeatures);
			// The log line records only the succeed flag; for a delayed provider that flag
			// describes the queuing, not the edit itself.
			if (editResult != null) {
				operationLogger
						.info(operationResourceManager
								.getMessage(
										UGCDataProviderResource.ADDFEATURES_MESSAGE, datasourceName, datasetName,
										String.valueOf(editResult.succeed)));
			}
			return editResult;
		} finally {
			refreshLock.requestFinished();
		}
	}
	
	/**
	 * Package-private hook used by the count-triggered commit task. getInnerProvider creates the
	 * provider if it does not exist yet, and only a delayed provider has tasks to commit.
	 */
	void commitDelayTasks(String datasourceName) {
		InnerUGCDataProvider dataProvider = getInnerProvider(datasourceName);
		if (dataProvider instanceof DelayInnerUGCDataProvider) {
			((DelayInnerUGCDataProvider) dataProvider).commitAllDelayTask();
		}
	}

	public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
		// Checks the license value left by the last rechecking call instead of re-reading it, and
		// returns nothing, so a failure reaches the caller only as an exception from the inner
		// provider.
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			if (innerDataProvider != null) {
				innerDataProvider.batchAddFeatures(datasetName, targetFeatures);
			}
		} finally {
			refreshLock.requestFinished();
		}
	}

	/**
	 * 删除数据集里所有的要素
	 * 
	 * @param datasetName
	 *            数据集名称
	 * @return 是否成功
	 */
	@Override
	public boolean clearFeatures(String datasourceName, String datasetName) {
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			// The inner call clears every record of the dataset and sends a cleared event; its
			// boolean is logged and returned unchanged.
			boolean succeed = innerDataProvider.clearFeatures(datasetName);
			operationLogger
					.info(operationResourceManager
							.getMessage(
									UGCDataProviderResource.CLEARFEATURES_MESSAGE, datasourceName, datasetName,
									String.valueOf(succeed)));
			return succeed;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public boolean containsDataset(String datasourceName, String datasetName) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			// Read-only, so no license check; a failed provider lookup reports false.
			if (innerDataProvider == null) {
				return false;
			}
			return innerDataProvider.containsDataset(datasetName);
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public boolean copyDataset(String srcDatasourceName, String srcDatasetName,
							   String destDatasourceName, String destDatasetName) {
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			// The destination's inner provider performs the copy and looks the source datasource
			// up in the workspace by name, so source and destination datasources may differ.
			InnerUGCDataProvider innerDataProvider = getInnerProvider(destDatasourceName);
			boolean succeed = innerDataProvider == null ? false :
					innerDataProvider.copyDataset(srcDatasourceName, srcDatasetName, destDatasetName);
			operationLogger
					.info(operationResourceManager.getMessage(UGCDataProviderResource.COPYDATASET_MESSAGE,
							srcDatasourceName, srcDatasetName, destDatasourceName, destDatasetName, String.valueOf(succeed)));
			return succeed;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) {
		// Rechecks the license like addFeatures before creating anything.
		disposed = LicenseChecker.isAllowed(LicenseType.ENTERPRISE);
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			boolean succeed =  innerDataProvider == null ? false : innerDataProvider.createDataset(datasetInfo);
			operationLogger
					.info(operationResourceManager.getMessage(UGCDataProviderResource.CREATEDATASET_MESSAGE,
							datasourceName, datasetInfo.name, String.valueOf(succeed)));
			return succeed;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public boolean deleteDataset(String datasourceName, String datasetName) {
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			boolean succeed =  innerDataProvider == null ? false : innerDataProvider.deleteDataset(datasetName);
			operationLogger.info(operationResourceManager.getMessage(UGCDataProviderResource.DELETEDATASET_MESSAGE,
					datasourceName, datasetName, String.valueOf(succeed)));
			return succeed;
		} finally {
			refreshLock.requestFinished();
		}
		
	}

	@Override
	public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) {
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			EditResult editResult = innerDataProvider == null ? new EditResult()
					: innerDataProvider.deleteFeatures(datasetName, ids);
			operationLogger.info(operationResourceManager.getMessage(UGCDataProviderResource.DELETEFEATURES_MESSAGE,
					datasourceName, datasetName, String.valueOf(editResult.succeed)));
			return editResult;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public EditResult deleteFeatures(String datasourceName, QueryParameter parameters) {
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			EditResult editResult = innerDataProvider == null ? new EditResult()
					: innerDataProvider.deleteFeatures(parameters);
			// Logs only the success flag, since a query-based delete has no single dataset name at
			// this level.
			operationLogger.info("" + String.valueOf(editResult.succeed));
			return editResult;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			// A missing provider yields an empty DatasetInfo, while a dataset hidden by the
			// datasource filter yields null from the inner provider.
			return innerDataProvider == null ? new DatasetInfo() : innerDataProvider.getDatasetInfo(datasetName);
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public List<DatasetInfo> getDatasetInfos(String datasourceName) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider.getDatasetInfos();
		} finally {
			refreshLock.requestFinished();
		}
	}

	public DatasourceInfo getDatasourceInfo(String datasourceName) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new DatasourceInfo() : innerDataProvider.getDatasourceInfo();
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public List<DatasourceInfo> getDatasourceInfos() {
		refreshLock.requestArrive();
		try {
			// Builds one entry per configured name, in the order held in names, creating inner
			// providers that do not exist yet.
			List<DatasourceInfo> rtn = new ArrayList<>();
			if (names != null) {
				for (String datasourceName : names) {
					rtn.add(getInnerProvider(datasourceName).getDatasourceInfo());
				}
			}
			return rtn;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			// The inner provider caches the domain list per dataset and hands back copies.
			return innerDataProvider == null ? new ArrayList<DomainInfo>() : innerDataProvider.getDomainInfos(datasourceName, datasetName);
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new ArrayList<Feature>() : innerDataProvider.getFeature(datasetName, ids, fields, 0, 0);
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields, int fromIndex,
			int toIndex) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new ArrayList<Feature>()
					: innerDataProvider.getFeature(datasetName, ids, fields, fromIndex, toIndex);
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry2D, double bufferDistance,
			String attributeFilter,final  String[] fields) {
		refreshLock.requestArrive();
		try {
			// maxFeatures -1 is passed through resolveMaxFeatures unchanged, and start and end
			// indices are both 0.
			return getInnerProvider(datasourceName).getFeature(datasetName, geometry2D, bufferDistance, attributeFilter,
					fields, -1, 0, 0).features;
		} finally {
			refreshLock.requestFinished();
		}
	}

	public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String attributeFilter,
			String[] fields) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new ArrayList<Feature>()
					: innerDataProvider.getFeature(datasetName, bounds, attributeFilter, fields, -1).features;
		} finally {
			refreshLock.requestFinished();
		}
	}

	public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String attributeFilter,
			String[] fields, PrjCoordSys prjCoordSys) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new ArrayList<Feature>()
					: innerDataProvider.getFeature(datasetName, null, bounds, attributeFilter, fields, -1, 
							prjCoordSys, 0, 0, true).features;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry2D, SpatialQueryMode measureMode,
			String attributeFilter, String[] fields) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new ArrayList<Feature>()
					: innerDataProvider.getFeature(datasetName, geometry2D, measureMode, attributeFilter, fields, -1, null, 0, 0, true, null).features;
		} finally {
			refreshLock.requestFinished();
		}
	}

	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry2D, SpatialQueryMode measureMode,
			String attributeFilter, String[] fields, PrjCoordSys prjCoordSys) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new ArrayList<Feature>()
					: innerDataProvider.getFeature(datasetName, geometry2D, measureMode, attributeFilter, fields, -1, prjCoordSys,  0, 0, true, null).features;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public List<Feature> getFeature(String datasourceName, QueryParameter parameter, int maxFeatures) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new ArrayList<Feature>()
					: innerDataProvider.getFeature(parameter, maxFeatures, null, 0, 0, true).features;
		} finally {
			refreshLock.requestFinished();
		}
	}

	public List<Feature> getFeature(String datasourceName, QueryParameter parameter, int maxFeatures, PrjCoordSys prjCoordSys) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new ArrayList<Feature>()
					: innerDataProvider.getFeature(parameter, maxFeatures, prjCoordSys,  0, 0, true).features;
		} finally {
			refreshLock.requestFinished();
		}
	}
	
	@Override
	public List<Feature> getFeature(String datasourceName, QueryParameter parameter) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			// The one-argument inner overload uses maxFeatures -1, no output system, start and end
			// 0, and includes geometry.
			return innerDataProvider == null ? new ArrayList<Feature>() : innerDataProvider.getFeature(parameter);
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public GetFeatureResult getFeature(GetFeatureParameters parameter) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(parameter.datasourceName);
			// The inner provider dispatches on the parameter type; a type it does not handle comes
			// back as null, not as an empty result.
			return innerDataProvider == null ? new GetFeatureResult() : innerDataProvider.getFeature(parameter);
		} finally {
			refreshLock.requestFinished();
		}
	}
	
	public GridValue getGridValue(String datasourceName,String datasetName, Point2D point2D) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			// Grid reads require the point to lie within the dataset bounds and the dataset to be
			// a grid; both are checked inside the inner provider.
			return innerDataProvider == null ? new GridValue() : innerDataProvider.getGridValue(datasetName, point2D);
		} finally {
			refreshLock.requestFinished();
		}		
	}

	public ImageValue getImageValue(String datasourceName, String datasetName, Point2D point2D) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			// Unlike the other raster methods here, a missing provider yields null rather than an
			// empty object.
			return innerDataProvider == null ? null : innerDataProvider.getImageValue(datasetName, point2D);
		} finally {
			refreshLock.requestFinished();
		}
	}

	public GridValues getGridValues(String datasourceName, String datasetName, Geometry geom) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new GridValues() : innerDataProvider.getGridValues(datasetName, geom);
		} finally {
			refreshLock.requestFinished();
		}
	}

	public ImageValues getImageValues(String datasourceName, String datasetName, Geometry item) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new ImageValues() : innerDataProvider.getImageValues(datasetName, item);
		} finally {
			refreshLock.requestFinished();
		}
	}	

	@Override
	public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new ArrayList<FieldInfo>() : innerDataProvider.getFieldInfos(datasetName);
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public boolean renameDataset(String datasourceName, String oldDatasetName, String newDatasetName) {
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			boolean succeed = innerDataProvider == null ? false : innerDataProvider.renameDataset(oldDatasetName, newDatasetName);
			operationLogger
					.info(operationResourceManager
							.getMessage(
									UGCDataProviderResource.RENAMEDATASET_MESSAGE, datasourceName, oldDatasetName,
									newDatasetName, String.valueOf(succeed)));
			return succeed;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public double statistic(String name, String datasetName, int field, StatisticMode statisticMode) {
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerProvider = getInnerProvider(name);
			// A missing provider yields 0.
			double result = null == innerProvider ? 0 : innerProvider.statistic(datasetName, field, statisticMode);
			operationLogger.info(operationResourceManager.getMessage(UGCDataProviderResource.STATISTICBYINDEX_MESSAGE,
					name, datasetName, String.valueOf(field), String.valueOf(result)));
			return result;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public double statistic(String name, String datasetName, String field, StatisticMode statisticMode) {
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerProvider = getInnerProvider(name);
			double result = null == innerProvider ? 0 : innerProvider.statistic(datasetName, field, statisticMode);
			operationLogger.info(operationResourceManager.getMessage(UGCDataProviderResource.STATISTICBYNAME_MESSAGE,
					name, datasetName, field, String.valueOf(result)));
			// The string test catches NaN, which does not compare equal to itself with ==; a NaN
			// result is returned as -1, while the log line above has already recorded NaN.
			if ("NaN".equals(String.valueOf(result))) {
				result = -1;
			}
			return result;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo datasetInfo) {
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerProvider = getInnerProvider(datasourceName);
			// The log line is written even when no provider was found; the name it records is the
			// one inside the passed info.
			if (innerProvider != null) {
				innerProvider.updateDatasetInfo(datasetName, datasetInfo);
			}
			operationLogger.info(operationResourceManager.getMessage(UGCDataProviderResource.UPDATEDATASETINFO_MESSAGE,
					datasourceName, datasetName, datasetInfo.name));
		} finally {
			refreshLock.requestFinished();
		}
	}

	public void updateDatasourceInfo(String name, DatasourceInfo datasourceInfo) {
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerProvider = getInnerProvider(name);
			if (innerProvider != null) {
				innerProvider.updateDatasourceInfo(datasourceInfo);
			}
			operationLogger.info(operationResourceManager.getMessage(
					UGCDataProviderResource.UPDATEDATASOURCEINFO_MESSAGE, name, datasourceInfo.name));
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public EditResult updateFeatures(String name, String datasetName, List<Feature> features) {
		disposed = LicenseChecker.isAllowed(LicenseType.ENTERPRISE);
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerProvider = getInnerProvider(name);
			EditResult result = null == innerProvider ? new EditResult() : innerProvider.updateFeatures(datasetName, features);
			operationLogger.info(operationResourceManager.getMessage(UGCDataProviderResource.UPDATEFEATURES_MESSAGE,
					name, datasetName, String.valueOf(result.succeed)));
			return result;
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> fieldInfos) {
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerProvider = getInnerProvider(datasourceName);
			if (innerProvider != null) {
				innerProvider.updateFieldInfos(datasetName, fieldInfos);
			}
			operationLogger.info(operationResourceManager.getMessage(UGCDataProviderResource.UPDATEFIELDINFOS_MESSAGE,
					datasourceName, datasetName));
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public void dispose() {
		// Disposes only providers with a cache entry: createIfAbsent false keeps shutdown from
		// building providers just to release them, while a provider still under construction is
		// waited for.
		for (String name : names) {
			InnerUGCDataProvider provider = getOrCreateInnerProvider(name, false);
			if (provider != null) {
				provider.dispose();
			}
		}
		// Inner providers are released before the workspace they were built on.
		if (workspace != null) {
			workspace.dispose();
		}
		if (innerProviderFactory != null) {
			// Destroys the delay task store and timer; for the cron timer that deletes the Quartz
			// job of each datasource.
			innerProviderFactory.destroy2();
		}
		if (executorService != null) {
			// shutdown stops new tile work from being accepted while already submitted tasks may
			// finish.
			executorService.shutdown();
		}
	}

	@Override
	public void setProviderContext(ProviderContext context) {
		// Rejected before any configuration is read when the server runs in the SOLE_EXTEND_MODULE
		// start mode.
		if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
			throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name()
					+ " is not found. Please makde sure the license is correctly configured");
		}
		UGCDataProviderSetting setting = context.getConfig(UGCDataProviderSetting.class);
		if (setting == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(UGCDataProviderResource.SETPROVIDERCONTEXT_CONFIG_NULL.name()));
		}
		// The name is set before init because the factory built there uses providerName2 for the
		// delay task store, the timer thread and the job names.
		String provider = context.getProperty("ProviderName");
		if (StringUtils.isNotBlank(provider)) {
			providerName2 = provider;
		}
		init(setting);

	}

	private void createFactory(DataProviderDelayCommitSetting setting) {
		innerProviderFactory = new InnerUGCDataProviderFactory(setting);
	}

	protected void init(UGCDataProviderSetting providerSetting) {
		// Settings are validated and the license checked before any workspace is opened, so a
		// rejected setting leaves nothing open to release.
		checkParameterNull(providerSetting, "providerSetting");
		ExcludedFieldsInDatasource[] sources = providerSetting.getExcludedFieldsInDatasources();
		checkExcludedFieldsInDatasources(sources);
		LicenseChecker.checkLicense();
		String path = providerSetting.getWorkspacePath();
		// Stored here so findFilteredDatasourceInfo can use it on later provider lookups.
		filteredDatasources = providerSetting.getDatasourceInfos();
		// Without a workspace path the datasources listed in the setting are opened into a
		// workspace holding only them; with neither path nor list init throws.
		if (StringUtils.isEmpty(path)) {
			if (filteredDatasources == null || filteredDatasources.size() == 0) {
				throw new IllegalArgumentException("workspacePath and datasourceInfos are both null");
			}
			OnlyContainDatasourceWorkspace onlyContainDatasourceWorkspace =
					new OnlyContainDatasourceWorkspace(filteredDatasources, false);
			// A failed open disposes the partly built workspace before throwing with its
			// connection info in the message.
			boolean opened = onlyContainDatasourceWorkspace.open();
			if (opened) {
				workspace = onlyContainDatasourceWorkspace;
			} else {
				onlyContainDatasourceWorkspace.dispose();
				throw new InvalidWorkspaceException(resourceManager.getMessage(
						UGCDataProviderResource.DATAPROVIDERFACTORY_WORKSPACE_OPEN_FAILED.name(),
						onlyContainDatasourceWorkspace.getConnectionInfo()));
			}
		} else {
			Workspace ugoWorkspace = null;
			try {
				//解析工作空间路径，打开工作空间
				ugoWorkspace = WorkspaceContainer.get(WorkspaceConnectionInfo.parse(path), this);
				// The debug message shows the normalized absolute form of the configured path.
				logger.debug(resourceManager.getMessage(UGCDataProviderResource.OpenWorkspaceSucceed.name(),
						FilenameUtils.normalize(new File(path).getAbsolutePath())));
			} catch (Exception e) {
				// Any failure while parsing or opening is wrapped in InvalidWorkspaceException
				// carrying the raw path.
				throw new InvalidWorkspaceException(resourceManager.getMessage(
						UGCDataProviderResource.DATAPROVIDERFACTORY_WORKSPACE_OPEN_FAILED.name(), path), e);
			}
			if (ugoWorkspace == null) {
				// workspace is null
				throw new IllegalArgumentException(
						resourceManager.getMessage(UGCDataProviderResource.CONSTRUCT_WORKSPACEORDATASOURCE_NULL.name()));
			}
			// The opened workspace is wrapped together with a reference back to this provider.
			workspace = new UGOWorkspaceWraped(ugoWorkspace, this);
		}

		// Names are reset before initialize so a repeated init, as in refreshWorkspace, starts
		// again from the setting's list or, if that is empty, from the workspace aliases.
		names.clear();
		names.addAll(providerSetting.getDatasourceNames());
		initialize();
		// The factory is built after names and workspace are in place and setting is stored last;
		// createInnerProvider reads setting, but it only runs on later lookups.
		createFactory(providerSetting.getDataProviderDelayCommitSetting());
		this.setting = providerSetting;
	}

	/**
	 * Rejects settings that name the same datasource twice, or the same dataset twice within one
	 * datasource; entries with empty names are counted but never compared. Example: datasources A,
	 * A and one unnamed give a set of size 1 plus 1 empty, so 2 against a length of 3 throws.
	 */
	protected void checkExcludedFieldsInDatasources(ExcludedFieldsInDatasource[] sources) {
		if (ArrayUtils.isNotEmpty(sources)) {
			Set<String> datasourceSet = new HashSet<>();
			int nullDatasourceNameCount = 0;
			for (ExcludedFieldsInDatasource source : sources) {
				if (StringUtils.isEmpty(source.getDataSourceName())) {
					nullDatasourceNameCount++;
					continue;
				}
				datasourceSet.add(source.getDataSourceName());
				//判断该数据源下被排除的数据集不能存在重复的
				if (ArrayUtils.isNotEmpty(source.getExcludedFieldsInDatasets())) {
					ExcludedFieldsInDataset[] fieldsInDatasets = source.getExcludedFieldsInDatasets();
					Set<String> datasetSet = new HashSet<>();
					int nullDatasetNameCount = 0;
					for (ExcludedFieldsInDataset fieldsInDataset : fieldsInDatasets) {
						if (StringUtils.isEmpty(fieldsInDataset.getDatasetName())) {
							nullDatasetNameCount++;
							continue;
						}
						datasetSet.add(fieldsInDataset.getDatasetName());
					}
					// Same count test per datasource: dataset entries x and x give a set of size 1
					// with no empty names against a length of 2, which throws.
					if (datasetSet.size() + nullDatasetNameCount != source.getExcludedFieldsInDatasets().length) {
						throw new IllegalArgumentException(
								resourceManager.getMessage(UGCDataProviderResource.REPEATEXCLUDEDFIELDSSETTINGS.name()));
					}
				}
			}
			if (datasourceSet.size() + nullDatasourceNameCount != sources.length) {
				throw new IllegalArgumentException(
						resourceManager.getMessage(UGCDataProviderResource.REPEATEXCLUDEDFIELDSSETTINGS.name()));
			}
		}
	}

	/**
	 * LINE queries the named dataset and POINT its child dataset; any other type comes back as
	 * null from the inner provider.
	 */
	protected List<Feature> getFeature(String datasourceName, QueryParameter parameter, GeometryType geoType) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerProvider = getInnerProvider(datasourceName);
			return null == innerProvider ? new ArrayList<>() : innerProvider.queryFeaturesByType(parameter, geoType);
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public void pauseForRefreshWorkspace() {
		// Called before a workspace refresh and paired with refreshWorkspaceFinished afterwards.
		refreshLock.blockRequest();
	}

	@Override
	public void refreshWorkspaceFinished() {
		refreshLock.continueRequest();
	}

	@Override
	public void refreshWorkspace() {
		// Re-runs init with the stored setting, which reopens the workspace, resets names and
		// builds a new factory and tile pool; clearing the cache afterwards makes the next lookup
		// build inner providers on the new workspace.
		init(setting);
		// 清空cache
		cache.clear();
	}

	public List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int featureID) {
		// Each attachment method returns an empty list, null or false when attachments are
		// switched off in the setting or no provider exists for the name.
		if (!setting.isAttachmentsEnabled()) {
			return Collections.emptyList();
		}
		if (getInnerProvider(datasourceName) != null) {
			return getInnerProvider(datasourceName).attachmentManager.queryAttachments(datasetName, featureID);
		}
		return Collections.emptyList();
	}

	public Attachment getAttachement(String datasourceName, String datasetName, int featureID, int id) {
		if (!setting.isAttachmentsEnabled()) {
			return null;
		}
		if (getInnerProvider(datasourceName) != null) {
			return getInnerProvider(datasourceName).attachmentManager.getAttachment(datasetName, featureID, id);
		}
		return null;
	}

	public AttachmentInfo addAttachment(String datasourceName, String datasetName, int featureID, Attachment attachment) {
		if (!setting.isAttachmentsEnabled()) {
			return null;
		}
		if (getInnerProvider(datasourceName) != null) {
			return getInnerProvider(datasourceName).attachmentManager.addAttachment(datasetName, featureID, attachment);
		}
		return null;
	}

	public boolean supportAttachments(String datasourceName, String datasetName) {
		// Attachments need both the setting switch and one of the dataset types listed in
		// isSupportedDatasetType.
		return setting.isAttachmentsEnabled() && isSupportedDatasetType(datasourceName, datasetName);
	}

	public boolean deleteAttachment(String datasourceName, String datasetName, int featureID, int id) {
		if (!setting.isAttachmentsEnabled()) {
			return false;
		}
		if (getInnerProvider(datasourceName) != null) {
			return getInnerProvider(datasourceName).attachmentManager.deleteAttachment(datasetName, featureID, id);
		}
		return false;
	}

	private boolean isSupportedDatasetType(String datasourceName, String datasetName) {
		// Seven dataset types qualify for attachments and feature metadata; the type is read from
		// the service-level DatasetInfo of the dataset.
		DatasetType[] types = {DatasetType.POINT, DatasetType.LINE, DatasetType.REGION,
				DatasetType.TEXT, DatasetType.NETWORK, DatasetType.LINEM, DatasetType.CAD};
		DatasetType type = getDatasetInfo(datasourceName, datasetName).type;
		return ArrayUtils.contains(types, type);
	}

	public boolean supportFeatureMetadatas(String datasourceName, String datasetName) {
		return setting.isFeatureMetadatasEnabled() && isSupportedDatasetType(datasourceName, datasetName);
	}

	public FeatureMetadata getFeatureMetadata(String datasourceName, String datasetName, int id) {
		// Returns null when feature metadata is switched off in the setting.
		if (!setting.isFeatureMetadatasEnabled()) {
			return null;
		}
		return getInnerProvider(datasourceName).featureMetadataManager.getFeatureMetadata(datasetName, id);
	}

	void setWorkspace(IWorkspace workspace) {
		// Package-private; replaces the workspace used by later createInnerProvider calls without
		// resetting names or the cached providers.
		this.workspace = workspace;
	}

	@Deprecated
	public static com.torrerio.data.Geometry getUGOGeometryForEdit(com.torrerio.data.Geometry oldGeometry,
																   Geometry geometry) {
		com.torrerio.data.Geometry newGeometry = null;
		// A model edit reuses the stored GeoModel and overwrites its attributes in place, so
		// whatever copyGeoModel does not set keeps its stored value; every other geometry is
		// converted into a new UGO geometry.
		if ((Object) geometry instanceof GeoModel && oldGeometry instanceof com.torrerio.data.GeoModel) {
			newGeometry = oldGeometry;
			copyGeoModel((com.torrerio.data.GeoModel) newGeometry, (GeoModel) (Object) geometry);
		} else {
			newGeometry = CommontypesConversion.getUGOGeometry(geometry);
		}
		return newGeometry;
	}

	private static void copyGeoModel(com.torrerio.data.GeoModel newGeometry, GeoModel geometry) {
		// A null on either side leaves the target unchanged.
		if (newGeometry == null || geometry == null) {
			return;
		}
		// Name and position are only copied when present, and an ID below zero keeps the stored
		// ID; rotations, scales and the bounding box are copied unconditionally.
		if (geometry.name != null) {
			newGeometry.setName(geometry.name);
		}
		newGeometry.setRotationX(geometry.rotationX);
		newGeometry.setRotationY(geometry.rotationY);
		newGeometry.setRotationZ(geometry.rotationZ);
		newGeometry.setScaleX(geometry.scaleX);
		newGeometry.setScaleY(geometry.scaleY);
		newGeometry.setScaleZ(geometry.scaleZ);
		newGeometry.setBoundingBox(toBoundingBox(geometry.boundingBox));
		if (geometry.position != null) {
			newGeometry.setPosition(new Point3D(geometry.position.x, geometry.position.y,
					geometry.position.z));
		}
		if (geometry.id >= 0) {
			newGeometry.setID(geometry.id);
		}
	}

	private static BoundingBox toBoundingBox(BoundingBox3D box) {
		// Copies both corners into a new box, so the source box and its corners must be non-null.
		BoundingBox boundingBox = new BoundingBox();
		boundingBox.setLower(new Point3D(box.lower.x, box.lower.y, box.lower.z));
		boundingBox.setUpper(new Point3D(box.upper.x, box.upper.y, box.upper.z));
		return boundingBox;
	}

	/**
	 * <p/>
	 * 取得当前Provider的名称
	 *
	 * @return String
	 */
	public String getProviderName() {
		return providerName2;
	}

	/**
	 * <p/>
	 * 设置provider的名称
	 *
	 * @param providerName 名称
	 */
	public void setProviderName(String providerName) {
		this.providerName2 = providerName;
	}

	public InnerUGCDataProviderFactory getInnerUGCDataProviderFactory() {
		return innerProviderFactory;
	}

	public void setInnerUGCDataProviderFactory(InnerUGCDataProviderFactory innerUGCDataProviderFactory) {
		this.innerProviderFactory = innerUGCDataProviderFactory;
	}

	public List<String> getDatasetNames(String datasourceName) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider provider = getInnerProvider(datasourceName);
			// Lists supported datasets of the datasource minus those hidden by its filter.
			return provider.getDatasetNames();
		} finally {
			refreshLock.requestFinished();
		}
	}

	public List<Geometry> coordtransfer(Geometry[] geometries, PrjCoordSys srcPrjCoorSys, PrjCoordSys descPrjCoorSys) {
		List<Geometry> datas = new ArrayList<>();
		// Converts each geometry on its own with the same source and target systems; results keep
		// the input order.
		for (int i = 0; i < geometries.length; i++) {
			datas.add(CoordinateConversionToolUseUGO.convert(geometries[i], srcPrjCoorSys, descPrjCoorSys));
		}
		return datas;
	}

	public byte[] getMVTTile(VectorTileParameter param) {
		refreshLock.requestArrive();
		try {
			// The parameter's name is the datasource name; the same inner provider serves the
			// dataset lookup for every layer below.
			final InnerUGCDataProvider innerProvider = getInnerProvider(param.name);
			DefaultMVTGenerator generator = new DefaultMVTGenerator(param, new MVTQueryParameterAlterForDataProvider(
					param, this), new AbstractUGCMVTLayerQuery(executorService) {
				// Called per layer by the generator; the dataset is looked up in the workspace by
				// the datasource name the generator passes in.
				@Override
				public Recordset getRecordset(Rectangle2D bounds, QueryParameter parameter, String datasetName,
											  String dataSourceName, QueryParameterSet parameterSet, String displayFilter) {
					Dataset dataset = innerProvider.getUGODataset(dataSourceName, datasetName);
					com.torrerio.data.Rectangle2D ugoBounds = new com.torrerio.data.Rectangle2D(bounds.getLeft(),
							bounds.getBottom(), bounds.getRight(), bounds.getTop());
					// A display filter is ANDed onto the layer's attribute filter, e.g. SMID>10
					// and TYPE=1 give SMID>10 AND TYPE=1; the parameter object is changed in
					// place.
					if (StringUtils.isNotBlank(displayFilter)) {
						if (StringUtils.isBlank(parameter.attributeFilter)) {
							parameter.attributeFilter = displayFilter;
						} else {
							parameter.attributeFilter += (" AND " + displayFilter);
						}
					}
					// The bounds are queried together with the dataset's own coordinate system and
					// the layer's ID list.
					return queryByBoundsFromDataset(dataset, ugoBounds, dataset.getPrjCoordSys(), false,
							parameter.attributeFilter, parameter.ids, parameterSet);
				}

				@Override
				public double getResolutionMeter() {
					// A data service has no map scale: text heights are not scaled.
					return 0;
				}
			}, new QueryExpectCountGetter() {
				// Every tile request is given -1 as the expected count.
				public int getExpectCount() {
					return -1;
				}
			}, new PrjCoordSysGetter(param, this));
			return generator.generate();
		} finally {
			refreshLock.requestFinished();
		}
	}

	private class PrjCoordSysGetter implements DefaultPrjCoordSysGetter {
		private DatasetInfo datasetInfo;

		/**
		 * Reads the dataset info once at construction, so param.layers must hold at least one
		 * layer.
		 */
		public PrjCoordSysGetter(VectorTileParameter param, DataProvider provider) {
			// 取第一个图层所在数据集的信息
			datasetInfo = provider.getDatasetInfo(param.name, param.layers[0].name);
		}

		/**
		 * Returns the system read at construction; later changes to the dataset are not seen here.
		 */
		public PrjCoordSys getDataInfoPrjCoordSys() {
			return datasetInfo.prjCoordSys;
		}
	}

	/**
	 * <p/>
	 * 延迟提交接口
	 */
	interface DelayCommitCapabilities {
		/**
		 * 提交在队列中的所有延迟任务
		 */
		void commitAllDelayTask();
	}

	/**
	 * Replaces the editing methods of InnerUGCDataProvider with ones that store a task record in
	 * the delay task manager and return at once; commitAllDelayTask later replays the records
	 * through the superclass methods. Reads are inherited unchanged, so queued edits are not
	 * visible to queries until a commit runs.
	 */
	public class DelayInnerUGCDataProvider extends InnerUGCDataProvider implements DelayCommitCapabilities {
		/**
		 * 200 MiB, 209,715,200 bytes: a batch is closed before its summed serialized task sizes
		 * would pass this.
		 */
		private static final long maxBatchSize = 200 * 1024 * 1024;

		private static final String saveDelayFailedMessage = "Save delay task failed!";
		/**
		 * Set by the factory right after construction; every queuing method checks that it is
		 * present before saving.
		 */
		DelayTaskManagerFactory.DelayTaskManager delayTaskManager;
		/**
		 * The key under which this provider's tasks are saved, listed and removed.
		 */
		String datasourceAlias;
		/**
		 * When true, failure logs include the whole task as JSON; set from the setting's
		 * log-entire-message switch.
		 */
		boolean dirty;
		/**
		 * Serializes commitAllDelayTask between the timer thread and the count-triggered commit
		 * thread.
		 */
		private Object lock = new Object();

		public DelayInnerUGCDataProvider(IWorkspace workspace, Datasource ugoDatasource, int maxRecordset,
										 ExcludedFieldsInDatasource excludedFields, FilteredDatasourceInfo filterDatasourceInfo) {
			super(workspace, ugoDatasource, maxRecordset, excludedFields, filterDatasourceInfo);
			// The datasource alias, not the inherited connection-hash datasourceName, keys the
			// delay tasks.
			this.datasourceAlias = ugoDatasource.getAlias();
		}

		public void setDelayTaskManager(DelayTaskManagerFactory.DelayTaskManager delayTaskManager) {
			this.delayTaskManager = delayTaskManager;
		}

		/**
		 * Only verifies that a delay task manager is set and throws DELAYTASKMANAGER_NULL
		 * otherwise.
		 */
		private void buildDatasourceInfo() {
			if (delayTaskManager == null) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						UGCDataProviderResource.DELAYTASKMANAGER_NULL.name()));
			}
		}

		private EditResult createEditResult(boolean succeed, String errormsg) {
			EditResult editResult = new EditResult();
			editResult.succeed = succeed;
			editResult.message = errormsg;
			return editResult;
		}

		@Override
		public EditResult addFeatures(String datasetName, List<Feature> targetFeatures) {
			// Queues the features instead of adding them; the result's succeed flag reports
			// whether the task was saved, and no IDs or bounds come back.
			return checkAddFeatureArgs(datasetName, targetFeatures);
		}

		@Override
		public void batchAddFeatures(String datasetName, List<Feature> targetFeatures) {
			// Same queuing as addFeatures, with the save result dropped.
			checkAddFeatureArgs(datasetName, targetFeatures);
		}

		private EditResult checkAddFeatureArgs(String datasetName, List<Feature> targetFeatures) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayAddFeaturesTaskInfo addFeaturesTaskInfo = new DelayTaskInfo.DelayAddFeaturesTaskInfo();
			// The task ID is derived from the dataset name, the list's hash code and the start
			// time in milliseconds.
			addFeaturesTaskInfo.id = DelayTaskManagerFactory.getTaskId(datasetName,
					String.valueOf(targetFeatures.hashCode()), String.valueOf(start));
			addFeaturesTaskInfo.datasourceName = datasourceAlias;
			addFeaturesTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			addFeaturesTaskInfo.datasetName = datasetName;
			// Copies the list so later changes to the caller's list do not alter the queued task;
			// the Feature objects themselves are shared.
			addFeaturesTaskInfo.targetFeatures = Lists.newArrayList(targetFeatures);

			boolean result = delayTaskManager.save(datasourceAlias, addFeaturesTaskInfo.id, addFeaturesTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYADDFEATURES_TASK_SUCCESS,
					UGCDataProviderResource.DELAYADDFEATURES_TASK_FAIL, result, start);
			return createEditResult(result, result ? null : "Save delay task failed!");
		}

		@Override
		public EditResult deleteFeatures(String datasetName, int[] ids) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayDeleteFeaturesTaskInfoByIds delayTaskInfo = new DelayTaskInfo.DelayDeleteFeaturesTaskInfoByIds();
			// Arrays.hashCode hashes the ID values, so equal arrays give the same ID part; the
			// array is cloned below so the caller may reuse its own.
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(datasetName, String.valueOf(Arrays.hashCode(ids)),
					String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.ids = ArrayUtils.clone(ids);
			delayTaskInfo.datasetName = datasetName;

			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);

			logDelayTaskResult(UGCDataProviderResource.DELAYDELETEFEATURES_BYIDS_TASK_SUCCESS,
					UGCDataProviderResource.DELAYDELETEFEATURES_BYIDS_TASK_FAIL, result, start);
			return createEditResult(result, result ? null : "Save delay task failed!");
		}

		@Override
		public EditResult deleteFeatures(QueryParameter queryParameter) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayDeleteFeaturesTaskInfoByQueryParam delayTaskInfo = new DelayTaskInfo.DelayDeleteFeaturesTaskInfoByQueryParam();
			// No dataset name is passed to the ID; the query parameter carries the dataset name.
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(null, String.valueOf(queryParameter.hashCode()),
					String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.queryParam = queryParameter;

			// The query parameter is stored by reference, unlike the feature lists, so later
			// changes to the same object reach the queued task.
			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYDELETEFEATURES_BYIDS_TASK_SUCCESS,
					UGCDataProviderResource.DELAYDELETEFEATURES_BYIDS_TASK_FAIL, result, start);
			return createEditResult(result, result ? null : "Save delay task failed!");
		}

		private void logDelayTaskResult(UGCDataProviderResource successMsg, UGCDataProviderResource failMsg,
				boolean result, long start) {
			// Both message keys take the start time as their only argument.
			logger.debug(resourceManager.getMessage(result ? successMsg : failMsg, new Object[] { Long.valueOf(start) }));
		}

		/**
		 * Void, so a failed save is only logged and the caller cannot see it.
		 */
		@Override
		public void updateDatasetInfo(String datasetName, DatasetInfo datasetInfo) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayUpdateDatasetInfoTaskInfo delayTaskInfo = new DelayTaskInfo.DelayUpdateDatasetInfoTaskInfo();
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(datasetName, String.valueOf(datasetInfo.hashCode()),
					String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.datasetName = datasetName;
			delayTaskInfo.newDatasetInfo = datasetInfo;

			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYUPDATEDATASETINFOTASKINFO_TASK_SUCCESS,
					UGCDataProviderResource.DELAYUPDATEDATASETINFOTASKINFO_TASK_FAIL, result, start);
		}

		@Override
		public void updateDatasourceInfo(DatasourceInfo datasourceInfo) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayUpdateDatasourceInfoTaskInfo delayTaskInfo = new DelayTaskInfo.DelayUpdateDatasourceInfoTaskInfo();
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(null, String.valueOf(datasourceInfo.hashCode()),
					String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.newDatasourceInfo = datasourceInfo;

			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYUPDATEDATASOURCEINFOTASKINFO_TASK_SUCCESS,
					UGCDataProviderResource.DELAYUPDATEDATASOURCEINFOTASKINFO_TASK_FAIL, result, start);
		}

		@Override
		public void updateFieldInfos(String datasetName, List<FieldInfo> fieldInfoList) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayUpdateFieldInfosTaskInfo delayTaskInfo = new DelayTaskInfo.DelayUpdateFieldInfosTaskInfo();
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(datasetName,
					String.valueOf(fieldInfoList.hashCode()), String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.datasetName = datasetName;
			// Copies the field list for the same reason as the feature lists.
			delayTaskInfo.newFieldInfos = Lists.newArrayList(fieldInfoList);

			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYUPDATEFIELDINFOSTASKINFO_TASK_SUCCESS,
					UGCDataProviderResource.DELAYUPDATEFIELDINFOSTASKINFO_TASK_FAIL, result, start);
		}

		@Override
		public EditResult updateFeatures(String datasetName, List<Feature> targetFeatures) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayUpdateFeaturesTaskInfo delayTaskInfo = new DelayTaskInfo.DelayUpdateFeaturesTaskInfo();
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(datasetName,
					String.valueOf(targetFeatures.hashCode()), String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.datasetName = datasetName;
			delayTaskInfo.targetFeatures = Lists.newArrayList(targetFeatures);

			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYUPDATEFEATURESTASKINFO_TASK_SUCCESS,
					UGCDataProviderResource.DELAYUPDATEFEATURESTASKINFO_TASK_FAIL, result, start);
			return createEditResult(result, result ? null : "Save delay task failed!");
		}

		@Override
		public void commitAllDelayTask() {
			// Held for the whole pass, so commits for this provider started by the timer and by
			// the pending-count thread run one after the other.
			synchronized (lock) {
				long commitAllDelayTaskStart = System.currentTimeMillis();
				logger.debug(resourceManager.getMessage(UGCDataProviderResource.COMMITALLDELAYTASK_START.name(), new String[] {
						providerName2, datasourceAlias, String.valueOf(commitAllDelayTaskStart) }));
				buildDatasourceInfo();

				// 已经是按照保存时间排好序的
				List keys = delayTaskManager.getKeysSortedBySaveTime(datasourceAlias);
				long totalSize = 0;
				// Insertion-ordered, so tasks of a batch run in save order.
				Set keysForExecuteTask = Sets.newLinkedHashSet();

				DelayTaskInfo firstTask = null;
				// Consecutive tasks of the same type are grouped until the next one would push the
				// summed serialized size past maxBatchSize. Example: add 1 MB, add 2 MB, delete 1
				// KB: the delete differs in type, so the two adds run as one batch and the delete
				// starts a new one, run after the loop.
				for (Object key : keys) {
					DelayTaskManagerFactory.TaskInfo taskInfo = delayTaskManager.get(datasourceAlias, key);
					// Keys whose record is gone or holds something other than a DelayTaskInfo are
					// passed over and not removed.
					if (taskInfo == null) {
						continue;
					}

					Object delayTaskObject = taskInfo.value;

					if (!(delayTaskObject instanceof DelayTaskInfo)) {
						continue;
					}

					// The first valid task fixes the batch type; comparing it with itself on the
					// first pass keeps it in the batch.
					if (firstTask == null) {
						firstTask = (DelayTaskInfo) delayTaskObject;
					}

					// The size test comes first: a task that alone exceeds the limit closes the
					// current batch, even an empty one, and then starts its own.
					boolean needExecute = totalSize + taskInfo.serializedSize > maxBatchSize ? true : false;
					if (!needExecute) {
						// 如果类型不匹配，需要执行上一批了
						if (firstTask.isSameType((DelayTaskInfo) delayTaskObject)) {
							needExecute = false;
						} else {
							needExecute = true;
						}
					}

					if (!needExecute) {
						keysForExecuteTask.add(key);
						totalSize += taskInfo.serializedSize;
					} else {
						// Runs the finished batch before starting a new one with the current key,
						// its size and its type.
						executeBatch(firstTask, keysForExecuteTask);

						keysForExecuteTask = Sets.newLinkedHashSet(Collections.singleton(key));
						totalSize = taskInfo.serializedSize;
						firstTask = (DelayTaskInfo) delayTaskObject;
					}
				}

				// The last open batch has no following task to close it, so it runs here.
				if (!keysForExecuteTask.isEmpty()) {
					executeBatch(firstTask, keysForExecuteTask);
				}

				long commitAllDelayTaskEnd = System.currentTimeMillis();
				logger.debug(resourceManager.getMessage(
						UGCDataProviderResource.COMMITALLDELAYTASK_END.name(),
						new String[] { providerName2, datasourceAlias,
								String.valueOf(commitAllDelayTaskEnd - commitAllDelayTaskStart) }));
			}
		}

		/**
		 * Runs each task of one batch and then removes every key of the batch from the store,
		 * whether the tasks succeeded or not; a thrown exception also ends in removal, so a failed
		 * task is logged but not kept for another commit.
		 */
		private void executeBatch(DelayTaskInfo firstTask, Set<Object> keysForExecuteTask) {
			try {
				boolean result = true;
				if (firstTask != null) {
					for (Object key : keysForExecuteTask) {
						DelayTaskManagerFactory.TaskInfo taskInfo = delayTaskManager.get(datasourceAlias, key);
						if (taskInfo != null && taskInfo.value instanceof DelayTaskInfo) {
							// executeTask is evaluated before result, so every task runs even
							// after an earlier one failed.
							result = executeTask((DelayTaskInfo) taskInfo.value) && result;
						}
					}
				}
				removeFromCache(keysForExecuteTask);
				if (result) {
					logger.debug(resourceManager.getMessage(
                            UGCDataProviderResource.EXCUTEDELAYTASK_SUCCESS.name(), new String[] { providerName2, datasourceAlias }));
				} else {
					logger.warn(resourceManager.getMessage(UGCDataProviderResource.EXCUTEDELAYTASK_FAIL.name(),
							new String[] { providerName2, datasourceAlias }));
				}
			} catch (Exception e) {
				logger.warn(
						resourceManager.getMessage(UGCDataProviderResource.EXCUTEDELAYTASK_FAIL_EXCEPTION.name(),
								new String[] { providerName2, datasourceAlias, e.getMessage() }), e);
				removeFromCache(keysForExecuteTask);
			}
		}


		private void removeFromCache(Set<Object> keysForExecuteTask) {
			if (keysForExecuteTask != null) {
				for (Object key : keysForExecuteTask) {
					if (!delayTaskManager.remove(datasourceAlias, key)) {
						logger.warn(
							resourceManager.getMessage(
								UGCDataProviderResource.REMOVEFROMCACHE_FAIL.name(), new Object[] { key })
						);
					}
				}
			}
		}

		/**
		 * Dispatches by the record's class to the matching superclass method; an unknown class
		 * throws, carrying the whole record as JSON only when full messages are enabled.
		 */
		private boolean executeTask(DelayTaskInfo delayTaskInfo) {
			if (delayTaskInfo instanceof DelayTaskInfo.DelayAddFeaturesTaskInfo) {
				return executeAddFeatures((DelayTaskInfo.DelayAddFeaturesTaskInfo) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayDeleteFeaturesTaskInfoByQueryParam) {
				return executeDeleteByQueryParam((DelayTaskInfo.DelayDeleteFeaturesTaskInfoByQueryParam) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayDeleteFeaturesTaskInfoByIds) {
				return executeDeleteByIds((DelayTaskInfo.DelayDeleteFeaturesTaskInfoByIds) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayUpdateFeaturesTaskInfo) {
				return executeUpdateFeatures((DelayTaskInfo.DelayUpdateFeaturesTaskInfo) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayUpdateDatasourceInfoTaskInfo) {
				return executeUpdateDatasourceInfo((DelayTaskInfo.DelayUpdateDatasourceInfoTaskInfo) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayUpdateDatasetInfoTaskInfo) {
				return executeUpdateDatasetInfo((DelayTaskInfo.DelayUpdateDatasetInfoTaskInfo) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayUpdateFieldInfosTaskInfo) {
				return executeUpdateFieldInfos((DelayTaskInfo.DelayUpdateFieldInfosTaskInfo) delayTaskInfo);
			}
			if (dirty) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						UGCDataProviderResource.DELAYTASKINFO_TYPE_UNSUPPORTED.name(),
						new Serializable[] { delayTaskInfo.getClass(), JSON.toJSONString(delayTaskInfo) }));
			}
			throw new IllegalArgumentException(resourceManager.getMessage(
					UGCDataProviderResource.DELAYTASKINFO_TYPE_UNSUPPORTED_LOGENTIREERRORMSG_FALSE,
					new Object[] { delayTaskInfo.getClass() }));
		}

		/**
		 * A null result or one with succeed false counts as a failure; dirty decides whether the
		 * log shows the whole task.
		 */
		private boolean checkCommitResult(EditResult result, DelayTaskInfo delayTaskInfo) {

			if (result == null) {
				if (dirty) {
					logger.warn(resourceManager.getMessage(UGCDataProviderResource.LOGCOMMITFAILEDINFO.name(), JSON
							.toJSONString(delayTaskInfo)));
				} else {
					logger.warn(resourceManager
							.getMessage(UGCDataProviderResource.LOGCOMMITFAILEDINFO_LOGENTIREERRORMSG_FALSE.name()));
				}
				return false;
			}

			// 失败
			if (!result.succeed) {
				if (dirty) {
					logger.warn(resourceManager.getMessage(UGCDataProviderResource.LOGCOMMITFAILEDINFO_DETAIL.name(),
							new String[] { result.message, JSON.toJSONString(delayTaskInfo) }));
				} else {
					logger.warn(resourceManager.getMessage(
							UGCDataProviderResource.LOGCOMMITFAILEDINFO_DETAIL_LOGENTIREERRORMSG_FALSE.name(), result.message));
				}
				return false;
			}
			return true;
		}

		private boolean executeDeleteByIds(DelayTaskInfo.DelayDeleteFeaturesTaskInfoByIds delayTaskInfo) {
			try {
				// Calls the superclass method, so the edit is applied to the datasource instead of
				// being queued again.
				EditResult result = super.deleteFeatures(delayTaskInfo.datasetName, delayTaskInfo.ids);
				return checkCommitResult(result, delayTaskInfo);
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYDELETEFEATURESTASKINFOBYIDS,
						UGCDataProviderResource.DELAYDELETEFEATURESTASKINFOBYIDS_LOGENTIREERRORMSG_FALSE,
						dirty, delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		/**
		 * Logged at debug level with the exception; the task ID, add time and contents fill
		 * whichever message key dirty selects.
		 */
		private void logDelayTaskFailure(UGCDataProviderResource logEntireErrorMsgMsg, UGCDataProviderResource notLogEntireErrorMsg,
				boolean entireErrorMsg, String id, long addTime, String contents, Exception e) {
			UGCDataProviderResource resource = entireErrorMsg ? logEntireErrorMsgMsg : notLogEntireErrorMsg;
			logger.debug(resourceManager.getMessage(resource, new Object[] { id, Long.valueOf(addTime), contents }), e);
		}

		private boolean executeDeleteByQueryParam(DelayTaskInfo.DelayDeleteFeaturesTaskInfoByQueryParam delayTaskInfo) {
			try {
				EditResult result = super.deleteFeatures(delayTaskInfo.queryParam);
				return checkCommitResult(result, delayTaskInfo);
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYDELETEFEATURESTASKINFOBYQUERYPARAMS,
						UGCDataProviderResource.DELAYDELETEFEATURESTASKINFOBYQUERYPARAMS_LOGENTIREERRORMSG_FALSE,
						dirty, delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		private boolean executeAddFeatures(DelayTaskInfo.DelayAddFeaturesTaskInfo delayTaskInfo) {
			try {
				// batchAddFeatures returns nothing, so finishing without an exception is the only
				// success signal.
				super.batchAddFeatures(delayTaskInfo.datasetName, delayTaskInfo.targetFeatures);
				return true;
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYADDFEATURESTASKINFO,
						UGCDataProviderResource.DELAYADDFEATURESTASKINFO_LOGENTIREERRORMSG_FALSE, dirty,
						delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		private boolean executeUpdateFeatures(DelayTaskInfo.DelayUpdateFeaturesTaskInfo delayTaskInfo) {
			try {
				EditResult result = super.updateFeatures(delayTaskInfo.datasetName, delayTaskInfo.targetFeatures);
				return checkCommitResult(result, delayTaskInfo);
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYUPDATEFEATURESTASKINFO,
						UGCDataProviderResource.DELAYUPDATEFEATURESTASKINFO_LOGENTIREERRORMSG_FALSE, dirty,
						delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		private boolean executeUpdateDatasourceInfo(DelayTaskInfo.DelayUpdateDatasourceInfoTaskInfo delayTaskInfo) {
			try {
				super.updateDatasourceInfo(delayTaskInfo.newDatasourceInfo);
				return true;
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYUPDATEDATASOURCEINFOTASKINFO,
						UGCDataProviderResource.DELAYUPDATEDATASOURCEINFOTASKINFO_LOGENTIREERRORMSG_FALSE,
						dirty, delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		private boolean executeUpdateDatasetInfo(DelayTaskInfo.DelayUpdateDatasetInfoTaskInfo delayTaskInfo) {
			try {
				super.updateDatasetInfo(delayTaskInfo.datasetName, delayTaskInfo.newDatasetInfo);
				return true;
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYUPDATEDATASETINFOTASKINFO,
						UGCDataProviderResource.DELAYUPDATEDATASETINFOTASKINFO_LOGENTIREERRORMSG_FALSE,
						dirty, delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		private boolean executeUpdateFieldInfos(DelayTaskInfo.DelayUpdateFieldInfosTaskInfo delayTaskInfo) {
			try {
				super.updateFieldInfos(delayTaskInfo.datasetName, delayTaskInfo.newFieldInfos);
				return true;
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYUPDATEFIELDINFOSTASKINFO,
						UGCDataProviderResource.DELAYUPDATEFIELDINFOSTASKINFO_LOGENTIREERRORMSG_FALSE,
						dirty, delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}


		public boolean isLogEntireErrorMsg() {
			return dirty;
		}

		/**
		 * 是否提交失败的时候打印整个的说明
		 */
		public void setLogEntireErrorMsg(boolean logEntireErrorMsg) {
			this.dirty = logEntireErrorMsg;
		}


	}
	private List<FilteredDatasourceInfo> filteredDatasourceInfos;
    private List<String> nameList = new ArrayList<>();

    /**
     * Schedules each delayed provider's commit as a Quartz job, fired by a cron expression built
     * from the commit setting's minute, hour and days of week.
     */
    class SpecificTimeDelayTaskTimer implements DelayTaskTimer {

        private static final String TRIGGER_NAME = "trigger";
        private static final String GROUP_NAME = "group";

        DataProviderDelayCommitSetting commitSetting;
        /**
         * Job keys by datasource name, needed to delete the job when that datasource is cancelled.
         */
        ConcurrentMap<String, JobKey> jobKeys = Maps.newConcurrentMap();

        String cronExpression;

        String triggerNamePrefix;
        String triggerGroupPrefix;

        SpecificTimeDelayTaskTimer(DataProviderDelayCommitSetting commitSetting) {
            // Keeps its own copy of the setting; the cron expression is built from the argument.
            this.commitSetting = new DataProviderDelayCommitSetting(commitSetting);
            this.cronExpression = buildCronExpression(commitSetting);

            // StringUtils.join of an array concatenates without a separator: with provider name
            // UGCDataProvider the trigger prefix is UGCDataProvidertrigger and the group prefix
            // UGCDataProvidertriggergroup, and the datasource name is appended per task.
            this.triggerNamePrefix = StringUtils.join(new String[] { providerName2, TRIGGER_NAME });
            this.triggerGroupPrefix = StringUtils.join(new String[] { triggerNamePrefix, GROUP_NAME });
        }

        @Override
        public void addTask(String datasourceName, DelayInnerUGCDataProvider ugcDataProvider) {
            ScheduledTaskParameter taskParameter = new ScheduledTaskParameter();
            taskParameter.expression = cronExpression;
            taskParameter.jobClass = DataDelayUpdateJob.class;
            // The delayed provider travels to the job through the custom parameter map under the
            // key DelayUpdateInnerUGCDataProvider.
            taskParameter.customParameter.put("DelayUpdateInnerUGCDataProvider", ugcDataProvider);
            taskParameter.jobName = buildJobName(datasourceName);
            taskParameter.triggerGroup = triggerGroupPrefix + datasourceName;
            taskParameter.triggerName = triggerNamePrefix + datasourceName;

            JobKey jobKey;
            try {
                // A scheduler failure is logged and no job key is recorded for the datasource.
                jobKey = ScheduledTaskManager.getInstance().addTask(taskParameter);
                jobKeys.put(datasourceName, jobKey);
            } catch (SchedulerException e) {
                logger.error(resourceManager.getMessage(UGCDataProviderResource.ADDINITTASK_FAIL.name()), e);
            }
        }

        @Override
        public void cancel(String datasourceName) {
            // Removing the key first means a second cancel for the same name does nothing.
            JobKey jobKey = jobKeys.remove(datasourceName);
            if (jobKey != null) {
                try {
                    ScheduledTaskManager.getInstance().deleteTask(jobKey);
                } catch (SchedulerException e) {
                    // A scheduler error on delete is rethrown as IllegalArgumentException naming
                    // the datasource.
                    throw new IllegalArgumentException(
                            resourceManager.getMessage(UGCDataProviderResource.DELETE_DATASOURCE_DELAY_TASK_FAILED.name(),
                                    new Object[] { datasourceName }), e);
                }
            }
        }

        @Override
        public void cancelAll() {
            // The map is a ConcurrentHashMap, whose key view tolerates the removals cancel makes
            // during this loop.
            for (String datasourceName : jobKeys.keySet()) {
                cancel(datasourceName);
            }
        }

        /**
         * Example: provider UGCDataProvider and datasource ds1 give the job name
         * UGCDataProvider_ds1.
         */
        private String buildJobName(String datasourceName) {
            // jobName 只由provider名和数据源名组成
            return StringUtils.join(new String[] { providerName2, "_", datasourceName });
        }

        /**
         * With minute 30, hour 2 and no days given the result is 0 30 2 ? * 1,2,3,4,5,6,7, firing
         * at 02:30:00 on every day of the week; a null setting logs a warning and yields a null
         * expression.
         */
        private String buildCronExpression(DataProviderDelayCommitSetting commitSetting) {
            // 默认值，周一～周日
            String dayOfWeek = "1,2,3,4,5,6,7";
            if (commitSetting == null) {
                logger.warn(resourceManager.getMessage(UGCDataProviderResource.DATAPROVIDERDELAYCOMMITSETTING_NULL.name()));
                return null;
            }
            if (StringUtils.isNotBlank(commitSetting.getDayOfWeek())) {
                dayOfWeek = commitSetting.getDayOfWeek();
            } else {
                logger.warn(resourceManager.getMessage(UGCDataProviderResource.DATAPROVIDERDELAYCOMMITSETTING_WEEK_NULL.name()));
            }

            return String.format("0 %d %d ? * %s", commitSetting.getMinute(), commitSetting.getHour(), dayOfWeek);
        }

        @Override
        public void destroy() {
            cancelAll();
        }

    }

    /**
     * Commits each delayed provider on a java.util.Timer at a fixed interval, one TimerTask per
     * datasource.
     */
    class InterValUpdateDelayTaskTimer implements DelayTaskTimer {
        Timer timer;
        final long intervalMillis;
        Map<String, DelayTimerTask> tasks = Maps.newConcurrentMap();

        InterValUpdateDelayTaskTimer(long updateIntervalSec) {
            // A daemon timer thread does not keep the JVM alive.
            timer = new Timer(providerName2, true);

            long delay = updateIntervalSec * 1000;
            // Intervals below one millisecond, that is zero or negative seconds, fall back to one
            // hour: 0 gives 3,600,000 ms and 60 gives 60,000 ms.
            intervalMillis = delay < 1 ? 3600 * 1000 : delay;
        }

        @Override
        public void addTask(String datasourceName, DelayInnerUGCDataProvider delayInnerUGCDataProvider) {
            DelayTimerTask task = new DelayTimerTask(delayInnerUGCDataProvider);
            // A second task for the same name replaces the map entry, but the earlier task stays
            // scheduled on the timer.
            tasks.put(datasourceName, task);
            // The task commits for the first time one full interval after adding, then again at
            // that fixed delay.
            timer.schedule(task, intervalMillis, intervalMillis);
        }

        @Override
        public void cancel(String datasourceName) {
            DelayTimerTask task = tasks.remove(datasourceName);
            if (task != null) {
                task.cancel();
            }
            // purge drops cancelled tasks from the timer queue.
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

        /**
         * Wraps one delayed provider so the timer can call its commit.
         */
        private class DelayTimerTask extends TimerTask {
            DelayInnerUGCDataProvider provider;

            DelayTimerTask(DelayInnerUGCDataProvider delayInnerUGCDataProvider) {
                provider = delayInnerUGCDataProvider;
            }

            @Override
            public void run() {
                // Everything is caught because an exception escaping a TimerTask ends the Timer
                // thread and with it the commits of every other datasource.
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
            // Cancels the Timer itself after its tasks, ending the timer thread.
            timer.cancel();
        }
    }

    class DelayTaskTimerFactory {
        DelayTaskTimer createTimer(DataProviderDelayCommitSetting commitSetting) {
            // INTERVALUPDATE uses the fixed-interval timer; every other commit mode uses the cron
            // timer.
            if (commitSetting.getCommitMode() == DataProviderDelayCommitSetting.CommitMode.INTERVALUPDATE) {
                return new InterValUpdateDelayTaskTimer(commitSetting.getUpdateInterval());
            } else {
                return new SpecificTimeDelayTaskTimer(commitSetting);
            }
        }
    }

    /**
     * Implemented by the interval and cron timers; the factory keeps one per provider instance and
     * addTask is called once per delayed inner provider.
     */
    interface DelayTaskTimer {
        void addTask(String datasourceName, DelayInnerUGCDataProvider ugcDataProvider);

        void destroy();

        void cancel(String datasourceName);

        void cancelAll();
    }

    /**
     * Does the work for one datasource: it reads and edits datasets of the wrapped UGO Datasource,
     * converting between the common types and UGO types. A read-write lock lets reads run together
     * while edits, dataset creation, deletion and schema changes run alone. It caches field lists,
     * domain lists and the datasource info, and reports edits through the shared dataset and
     * feature listeners.
     */
    private static class InnerUGCDataProvider implements Disposable {

        /**
         * Registered globally, so a change event for any datasource with the same name clears this
         * provider's cached info, which getDatasourceInfo then rebuilds.
         */
        private class DatasourceInfoChangedListenerImpl implements DatasourceInfoChangedListener {

            @Override
            public void onDatasourceInfoChanged(DatasourceInfo datasourceInfo, DatasourceInfo newDatasourceInfo) {
                // Nothing cached means nothing to clear; the match uses the name in the old info
                // of the event.
                if (InnerUGCDataProvider.this.datasourceInfo == null) {
                    return;
                }
                if (datasourceInfo == null) {
                    return;
                }
                if (datasourceInfo.name != null && InnerUGCDataProvider.this.datasourceInfo.name != null
                        && datasourceInfo.name.equals(InnerUGCDataProvider.this.datasourceInfo.name)) {
                    InnerUGCDataProvider.this.datasourceInfo = null;
                }
            }
        }

        private IWorkspace workspace;
        private String datasourceName;
        private Datasource datasource;
        /**
         * Per-dataset field lists with excluded fields removed; updateFieldInfos, deleteDataset
         * and renameDataset drop a dataset's entry.
         */
        private Map<String, List<FieldInfo>> fieldInfosCache = new ConcurrentHashMap<>();
        /**
         * Per-dataset domain lists, filled on first request and handed out as copies.
         */
        private Map<String, List<DomainInfo>> domainInfosCache = new ConcurrentHashMap<>();

        private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

        private ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();

        private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

        /**
         * Cached datasource info: null until the first request and again after an update or a
         * matching change event, then rebuilt by buildDatasourceInfo.
         */
        private DatasourceInfo datasourceInfo;
        /**
         * delegateListener is the EventUtils delegate through which updateDatasourceInfo announces
         * changes; changeListener is this provider's own listener, registered in the constructor
         * and removed in dispose.
         */
        private DatasourceInfoChangedListener delegateListener;
        private DatasourceInfoChangedListener changeListener;

        /**
         * Default feature limit used by resolveMaxFeatures when a caller passes 0 or a negative
         * value other than -1; getFeaturesByIds passes it directly.
         */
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
            EventUtils.registerEventListener(DatasourceInfoChangedListener.class, changeListener);
            this.delegateListener = EventUtils.getDelegate(DatasourceInfoChangedListener.class);

            // Both managers receive the connection-hash identifier, not the datasource alias.
            this.attachmentManager = new UGCAttachmentManager(datasource, datasourceName, null);
            this.featureMetadataManager = new UGCFeatureMetadataManager(datasource, datasourceName, null);
        }

        /**
         * 获取当前数据源的信息。
         *
         * @return 返回当前数据源的信息。
         */
        public DatasourceInfo getDatasourceInfo() {
            // Builds the info on first use and hands out a copy, so callers cannot change the
            // cached object.
            readLock.lock();
            try {
                if (this.datasourceInfo == null) {
                    this.datasourceInfo = buildDatasourceInfo();
                }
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
                // A null engine type or a name missing from the UGO EngineType enum leaves
                // engineType null; the RuntimeException catch turns any failure in this block into
                // that same null.
                if (this.datasource.getEngineType() == null) {
                    throw new IllegalStateException(resourceManager.getMessage(UGCDataProviderResource.GETDATASOURCEINFO_ENGINETYPE_NULL.name(), datasourceInfo.name));
                }
                List<String> ugcEngineTypes = Arrays.asList(com.torrerio.data.Enum.getNames(EngineType.class));
                if (ugcEngineTypes.contains(this.datasource.getEngineType().name())) {
                    datasourceInfo.engineType = com.torrerio.services.components.commontypes.EngineType
                            .valueOf(com.torrerio.services.components.commontypes.EngineType.class, this.datasource.getEngineType().name());
                }
            } catch (RuntimeException e) {
                datasourceInfo.engineType = null;
            }

            datasourceInfo.prjCoordSys = CommontypesConversion.getPrjCoordSys(this.datasource.getPrjCoordSys());

            // Missing coordinate or distance units are logged at info level and left unset in the
            // info.
            if (this.datasource.getCoordUnit() != null) {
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
            if (newDatasourceInfo == null) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.UPDATEDATASOURCEINFO_DATASOURCEINFO_INPUT_NULL.name()));
            }


            writeLock.lock();
            try {
                DatasourceInfo oldDatasourceInfo = null;
                // The old info is only snapshotted when one is cached; without it no change event
                // is sent.
                if (this.datasourceInfo != null) {
                    oldDatasourceInfo = new DatasourceInfo(this.datasourceInfo);
                }
                this.datasource.setDescription(newDatasourceInfo.description);

                // Units are mapped by enum name and only changed when given, while the description
                // is always overwritten, with null when absent.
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
                // The workspace is saved before the cache is cleared, and the event carries a
                // freshly built info as the new state.
                workspace.save();
                this.datasourceInfo = null;
                if (oldDatasourceInfo != null) {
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
                    // Attachment and metadata tables and types other than vector, grid and image
                    // are left out, then names hidden by the filter are dropped.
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
                    // getDatasetInfo takes the read lock again; ReentrantReadWriteLock lets the
                    // same thread acquire a read lock it already holds.
                    DatasetInfo datasetInfo = getDatasetInfo(dsName);
                    datasetInfos.add(datasetInfo);
                }
                return datasetInfos;
            } finally {
                readLock.unlock();
            }

        }

        /**
         * Applies the filter's include list only when the filter names a datasource or alias and
         * the list is non-empty. Example: with include list [roads], roads is kept and rivers
         * excluded; a filter without a name or alias, or with an empty list, excludes nothing.
         */
        private boolean isDatasetExcluded(String name) {
            if(filteredDatasourceInfo==null){
                return false;
            }
            if(StringUtils.isEmpty(filteredDatasourceInfo.datasourceName) && (filteredDatasourceInfo.connInfo==null || StringUtils.isEmpty(filteredDatasourceInfo.connInfo.alias))) {
                return false;
            }
            // 配置了要保留的数据集时，未列出的数据集都被排除
            List<String> includedDatasets = filteredDatasourceInfo.includedDatasetNames;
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

                // A missing name throws before the exclusion test, so callers can tell an absent
                // dataset from a hidden one.
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), new Object[] { datasetName }));
                }
                if (isDatasetExcluded(datasetName)) {
                    return null;
                }
                Dataset dataset = datasource.getDatasets().get(datasetName);
                // Datasets are opened on demand before reading; the same pattern precedes each
                // dataset access in this class.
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

                // Description and coordinate system are set before the type branch, so they are
                // already changed when an unsupported combination throws NotSupportedException
                // below.
                dataset.setDescription(newDatasetInfo.description);
                dataset.setPrjCoordSys(CommontypesConversion.getUGOPrjCoordSys(newDatasetInfo.prjCoordSys));

                // The info subtype must match the dataset kind: a vector dataset with
                // DatasetVectorInfo, a grid with DatasetGridInfo, an image with DatasetImageInfo.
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
                // A cache hit returns a copy; an empty domain list is cached too, so it is not
                // rebuilt on the next call.
                List<DomainInfo> tmpDomainInfos = domainInfosCache.get(datasetName);

                if (tmpDomainInfos != null) {
                    return new ArrayList<>(tmpDomainInfos);
                }

                // Fields come from getFieldInfos, so excluded fields get no domain entry and a
                // non-vector dataset throws NotSupportedException there before the domain lookup.
                List<FieldInfo> tmpFieldInfos = getFieldInfos(datasetName);
                DomainManager domainManager = datasource.getDomainManager();
                List<DomainInfo> domainInfos = new ArrayList<>();

                // Without a domain manager an empty list is returned and nothing is cached, so the
                // next call checks again.
                if (domainManager == null) {
                    return new ArrayList<>(domainInfos);
                }
                Dataset dataset = datasource.getDatasets().get(datasetName);
                if (!isVectorDataset(dataset)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.GETDATASETINFOS_DATASET_NOTSUPPORT, new Object[] { dataset.getName() }));
                }
                DatasetVector datasetVector = (DatasetVector) dataset;
                for (FieldInfo fieldInfo : tmpFieldInfos) {
                    String fieldName = fieldInfo.name;

                    Domain domain = domainManager.getDomain(datasetVector, fieldName);
                    if (domain == null) {
                        continue;
                    }
                    // Only CODE and RANGE domains are converted; any other domain type is passed
                    // over.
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
                domainInfosCache.put(datasetName, domainInfos);
                return new ArrayList<>(domainInfos);
            } finally {
                readLock.unlock();
            }

        }

        /**
         * 带缓存地获取某数据集的字段信息
         */
        public List<FieldInfo> getFieldInfos(String datasetName) {
            readLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), datasetName));
                }
                List<FieldInfo> fieldInfos = fieldInfosCache.get(datasetName);
                if (fieldInfos != null) {
                    return new ArrayList<>(fieldInfos);
                }
                Dataset dataset = datasource.getDatasets().get(datasetName);
                if (!isVectorDataset(dataset)) {
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.GETFIELDINFOS_NOTVECTOR.name()));
                }
                fieldInfos = new ArrayList<>();
                DatasetVector datasetVector = (DatasetVector) dataset;
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                FieldInfos ugoFieldInfos = datasetVector.getFieldInfos();
                int count = ugoFieldInfos.getCount();

                // Excluded names are upper-case, so each field name is upper-cased before
                // comparing; e.g. an exclusion NAME hides both Name and name.
                String[] excludedFieldNames = getExcludedFields(datasetVector.getName());
                for (int i = 0; i < count; i++) {
                    FieldInfo fieldInfo = CommontypesConversion.fromUGOFieldInfo(ugoFieldInfos.get(i));
                    if (!ArrayUtils.contains(excludedFieldNames, fieldInfo.name.toUpperCase()) ){
                        fieldInfos.add(fieldInfo);
                    }
                }
                // The cache keeps the filtered list and callers get copies.
                fieldInfosCache.put(datasetName, fieldInfos);
                return new ArrayList<>(fieldInfos);
            } finally {
                readLock.unlock();
            }
        }

        /**
         * 更新数据集的字段信息，并清除其缓存
         *
         * @param datasetName   需要更新的数据集名称
         * @param newFieldInfos 新的字段信息
         */
        public void updateFieldInfos(String datasetName, List<FieldInfo> newFieldInfos) {
            checkNotNull(newFieldInfos, "newFieldInfos");
            writeLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), datasetName));
                }
                Dataset dataset = datasource.getDatasets().get(datasetName);
                // Each failure path after the dataset is found also drops the cached fields.
                if (!isVectorDataset(dataset)) {
                    fieldInfosCache.remove(datasetName);
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.UPDATEFIELDINFOS_NOTVECTOR.name(), datasetName));
                }
                DatasetVector datasetVector = (DatasetVector) dataset;
                // Only an empty vector dataset can have its fields changed; a dataset with any
                // record throws.
                if (datasetVector.getRecordCount() != 0) {
                    fieldInfosCache.remove(datasetName);
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.UPDATEFIELDINFOS_DATASET_HASDATA.name(), datasetName));
                }
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                FieldInfos ugoFieldInfos = datasetVector.getFieldInfos();
                // toFieldInfos drops names starting with SM, and mergeFieldInfos then replaces
                // every non-SM field of the dataset, so the resulting schema is the SM fields plus
                // the given ones.
                FieldInfos newUGOFieldInfos = toFieldInfos(newFieldInfos);

                mergeFieldInfos(ugoFieldInfos, newUGOFieldInfos);
                // Dropped after the merge so the next read lists the new schema.
                fieldInfosCache.remove(datasetName);
            } finally {
                writeLock.unlock();
            }
        }

        public boolean createDataset(DatasetInfo datasetInfo) {
            if (null == datasetInfo) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.CREATEDATASET_DATASETINFO_NULL.name()));
            }
            // Vector, image and grid infos take the write lock, but only vector creation is
            // carried out; image and grid throw NotSupportedException and any other info type
            // throws IllegalArgumentException.
            if (datasetInfo instanceof DatasetVectorInfo || datasetInfo instanceof DatasetImageInfo || datasetInfo instanceof DatasetGridInfo) {
                writeLock.lock();
                try {
                    if (datasetInfo instanceof DatasetVectorInfo) {
                        return createDataset2((DatasetVectorInfo) datasetInfo);
                    } else {
                        throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.CREATEDATASET_DATASETINFO_NOTSUPPORT.name()));
                    }
                } finally {
                    writeLock.unlock();
                }
            }
            throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.CREATEDATASET_DATASETINFO_NOTSPECIFIED.name()));
        }

        public boolean deleteDataset(String datasetName) {
            writeLock.lock();
            try {
                // The cached fields are dropped before the delete is tried, even if the delete
                // then fails.
                fieldInfosCache.remove(datasetName);

                Dataset dataset = datasource.getDatasets().get(datasetName);

                if (dataset instanceof DatasetVector) {
                    DatasetVector datasetVector = (DatasetVector) dataset;
                    // Dynamic segment information tied to a vector dataset is removed before the
                    // dataset itself.
                    DynamicSegmentManager.removeDynamicSegmentInfos(datasetVector);
                }
                return datasource.getDatasets().delete(datasetName);

            } finally {
                writeLock.unlock();
            }
        }

        public boolean containsDataset(String datasetName) {
            readLock.lock();
            try {
                return datasource.getDatasets().contains(datasetName);
            } finally {
                readLock.unlock();
            }
        }

        public boolean renameDataset(String originalName, String newName) {
            writeLock.lock();
            try {
                boolean success = datasource.getDatasets().rename(originalName, newName);
                if (success) {
                    fieldInfosCache.remove(originalName);
                }
                return success;
            } finally {
                writeLock.unlock();
            }
        }

        public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String dstDatasetName) {
            writeLock.lock();
            try {
                boolean success = false;
                // The source may sit in another datasource of the same workspace, looked up by
                // name.
                Dataset srcDataset = getUGODataset(srcDatasourceName, srcDatasetName);
                if (srcDataset == null) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.COPYDATASET_GETUGODATASET_NULL.name(), srcDatasetName));
                }
                StringBuilder detailInfo = new StringBuilder();
                // The list of existing names only feeds the debug log written when the target name
                // is rejected.
                detailInfo.append("existed datasetNames:");
                Datasets datasets = datasource.getDatasets();
                for (int i = 0; i < datasets.getCount(); i++) {
                    detailInfo.append(datasets.get(i).getName()).append("; ");
                }
                // Any difference between the available name and the requested one rejects the copy
                // instead of copying under another name.
                String validObjectName = datasource.getDatasets().getAvailableDatasetName(dstDatasetName);
                if (!validObjectName.equals(dstDatasetName)) {
                    logger.debug(detailInfo.toString());
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.COPYDATASET_NAME_INVALID.name(), dstDatasetName));
                }

                EncodeType encodeType = srcDataset.getEncodeType();
                // The copy keeps the source's encoding type.
                if (datasource.copyDataset(srcDataset, validObjectName, encodeType) != null) {
                    success = true;
                }
                return success;
            } finally {
                writeLock.unlock();
            }
        }


        /**
         * 添加要素
         *
         * @param datasetName    数据集名称
         * @param targetFeatures 需要添加的要素集合
         */
        public EditResult addFeatures(String datasetName, List<Feature> targetFeatures) {
            writeLock.lock();
            try {
                // Throws for an unknown dataset or an empty list; a null entry inside the list is
                // skipped instead.
                checkAddFeatureArgs(datasetName, targetFeatures);
                EditResult editResult = null;
                boolean isSuccess = false;
                com.torrerio.data.Rectangle2D newBounds = null;
                // Only the types listed in isVectorDatasetType can be edited; the recordset uses a
                // dynamic cursor so records can be added through it.
                DatasetVector datasetVector = getVectorDataset(datasetName);
                Recordset recordset = datasetVector.getRecordset(true, CursorType.DYNAMIC);
                int[] newIds = new int[targetFeatures.size()];
                com.torrerio.data.DatasetType dsType = datasetVector.getType();
                com.torrerio.data.Rectangle2D[] recordBounds = new com.torrerio.data.Rectangle2D[targetFeatures.size()];
                // Tabular datasets have no geometry: each feature's fields, minus SMID, go in
                // through addNew(null, map), then updateFeatureRecord writes the fields and
                // commits the record.
                if (dsType.equals(com.torrerio.data.DatasetType.TABULAR)) {
                    for (int i = 0; i < targetFeatures.size(); i++) {
                        Feature feature = targetFeatures.get(i);
                        if (feature == null) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_TARGETFEATURES_NULL);
                            continue;
                        }
                        Map<String, Object> record = toFieldMap(feature);
                        boolean addNewRecord;
                        try {
                            addNewRecord = recordset.addNew(null, record);
                        } catch (Exception e) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_OBJRECORDSET_ADDNEW_FAILED);
                            continue;
                        }
                        if (!addNewRecord) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_OBJRECORDSET_ADDNEW_FAILED, feature.getID());
                        } else {
                            if (updateFeatureRecord(feature, recordset)) {
                                isSuccess = true;
                                newIds[i] = recordset.getID();
                                feature.setID(newIds[i]);
                            }
                        }
                    }
                } else {
                    Geometry geometry2D;
                    boolean needToTransform = false;
                    com.torrerio.data.PrjCoordSys srcPrj = null;
                    com.torrerio.data.PrjCoordSys destPrj = null;
                    for (int i = 0; i < targetFeatures.size(); i++) {
                        Feature feature = targetFeatures.get(i);
                        if (feature == null) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_TARGETFEATURES_NULL);
                            // -1 marks a failed entry; buildEditResult removes these markers
                            // before reporting the new IDs.
                            newIds[i] = -1;
                            continue;
                        }
                        geometry2D = feature.geometry;
                        com.torrerio.data.Geometry ugoGeometry;
                        if (geometry2D == null) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_TARGETFEATURES_GEOMETRY_NULL);
                            newIds[i] = -1;
                            continue;
                        }
                        // The conversion decision is only recomputed when a feature carries a
                        // coordinate system; a feature without one reuses the decision made for an
                        // earlier feature.
                        if (geometry2D.prjCoordSys != null) {
                            PrjCoordSys coordSys = geometry2D.prjCoordSys;
                            // A system without an EPSG code, a definition or a usable type is
                            // converted as null.
                            if (disposeCoordSys(coordSys)) {
                                coordSys = coordSys;
                            } else {
                                coordSys = null;
                            }
                            srcPrj = CommontypesConversion.getUGOPrjCoordSys(coordSys);
                            destPrj = datasetVector.getPrjCoordSys();
                            needToTransform = needsCoordConversion(srcPrj, destPrj);
                        }
                        ugoGeometry = convertGeometry(targetFeatures.get(i).geometry, needToTransform, srcPrj, destPrj);
                        // Bounds are taken after conversion, in the dataset's system, and feed the
                        // CAD branch of buildEditResult.
                        recordBounds[i] = ugoGeometry.getBounds();
                        // Model datasets store GeoModel3D records, so other 3D geometries are
                        // converted; the flag passed is true when no coordinate transform was
                        // applied.
                        if (dsType.equals(com.torrerio.data.DatasetType.MODEL) && ugoGeometry.getType() != com.torrerio.data.GeometryType.GEOMODEL3D && (ugoGeometry instanceof Geometry3D)) {
                            ugoGeometry = ((Geometry3D) ugoGeometry).convertToGeoModel3D(!needToTransform);
                        }
                        boolean flag = recordset.addNew(ugoGeometry);
                        if (!flag) {
                            logger.debug(UGCDataProviderResource.ADDFEATURES_OBJRECORDSET_ADDNEW_FAILED, ugoGeometry.getID());
                            newIds[i] = -1;
                            continue;
                        }
                        // If the attributes cannot be written, the half-added record is committed
                        // and then deleted so no geometry stays behind without its fields.
                        boolean updateFieldValue = updateFeatureFields(feature, recordset);
                        if (!updateFieldValue) {
                            recordset.update();// end add field value
                            recordset.delete();
                            logger.debug(UGCDataProviderResource.ADDFEATURE_UPDATEFIELD_FEATURE_FAILED, feature.getID());
                            newIds[i] = -1;
                            continue;
                        }
                        boolean success = recordset.update();
                        if (success) {
                            isSuccess = success;
                            newIds[i] = recordset.getID();
                            feature.setID(newIds[i]);
                            // newBounds accumulates the bounds of stored records only.
                            if (newBounds == null) {
                                newBounds = ugoGeometry.getBounds();
                            } else {
                                newBounds.union(ugoGeometry.getBounds());
                            }
                        } else {
                            logger.warn(UGCDataProviderResource.ADDFEATURE_OBJRECORDSET_UPDATE_FAILED);
                            newIds[i] = -1;
                        }
                        // Each converted geometry is released once its record is handled.
                        ugoGeometry.dispose();
                    }
                }
                recordset.close();
                recordset.dispose();
                // An EditResult with IDs is only built when at least one record was stored;
                // otherwise the caller gets an empty EditResult.
                if (isSuccess && newIds.length > 0) {
                    editResult = buildEditResult(dsType, isSuccess, newIds, recordBounds, newBounds, datasetName, targetFeatures);
                }
                if (editResult == null) {
                    editResult = new EditResult();
                }
                // Listeners receive the whole input list, including entries that failed.
                featureEditedListener.notifyAdded(datasourceName, getDatasourceInfo().name, datasetName, targetFeatures, currentUser());
                return editResult;
            } finally {
                writeLock.unlock();
            }
        }

        /**
         * 把ugo的新增要素信息构建成EditResult
         */
        private EditResult buildEditResult(com.torrerio.data.DatasetType dsType, boolean isSuccess, int[] newIds, com.torrerio.data.Rectangle2D[] recordBounds, com.torrerio.data.Rectangle2D newBounds, String datasetName, List<Feature> targetFeatures) {
            EditResult editResult;
            // Strips the -1 markers, e.g. [12, -1, 13] becomes [12, 13].
            newIds = ArrayUtils.removeAllOccurences(newIds, -1);
            if (dsType.equals(com.torrerio.data.DatasetType.TABULAR)) {
                editResult = new EditResult(isSuccess, newIds, null);
            } else {
                // CAD datasets report the union of the converted records' bounds, while other
                // types report the union of the input features' own bounds; the edited-dataset
                // event in both cases carries newBounds, the union of stored records.
                if (dsType.equals(com.torrerio.data.DatasetType.CAD)) {
                    com.torrerio.data.Rectangle2D newBound = recordBounds[0];
                    for (int i = 1; i < recordBounds.length; i++) {
                        newBound.union(recordBounds[i]);
                    }
                    Rectangle2D bounds = CommontypesConversion.getRectangle2D(newBound);
                    editResult = new EditResult(isSuccess, newIds, bounds);
                    datasetEditedListener.notifyDatasetEdited(datasourceName, datasource.getAlias(), datasetName, new Rectangle2D(CommontypesConversion.getRectangle2D(newBounds)));
                } else {
                    Rectangle2D bounds = unionBounds(targetFeatures);
                    editResult = new EditResult(isSuccess, newIds, bounds);
                    if (bounds != null) {
                        datasetEditedListener.notifyDatasetEdited(datasourceName, datasource.getAlias(), datasetName, new Rectangle2D(CommontypesConversion.getRectangle2D(newBounds)));
                    }
                }
            }
            return editResult;
        }

        /**
         * 把CommonTypes的几何对象转换为ugo的几何对象，并且根据coordConversion的布尔类型进行坐标系转换
         */
        private com.torrerio.data.Geometry convertGeometry(Geometry geometry, boolean coordConversion, com.torrerio.data.PrjCoordSys srcPrj, com.torrerio.data.PrjCoordSys destPrj) {
            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(geometry);
            if (coordConversion) {
                ugoGeometry = CoordinateConversionToolUseUGO.convert(ugoGeometry, srcPrj, destPrj);
            }
            return ugoGeometry;
        }

        /**
         * 更新字段信息
         */
        private boolean updateFeatureRecord(Feature feature, Recordset recordset) {
            // Fails when the fields cannot be written or the final update is rejected.
            boolean updateFieldValue = updateFeatureFields(feature, recordset);
            boolean result = true;
            if (!updateFieldValue || !recordset.update()) {
                logger.debug(UGCDataProviderResource.ADDFEATURE_UPDATEFIELD_FEATURE_FAILED, feature.getID());
                result = false;
            }
            return result;
        }

        /**
         * 将Feature对象的字段信息转化为map对象（不含smid字段）
         */
        private Map<String, Object> toFieldMap(Feature feature) {
            // SMID is dropped case-insensitively; names and values are paired by index, so
            // fieldNames must be at least as long as fieldValues.
            Map<String, Object> record = new HashMap<>();
            String[] fieldNames = feature.fieldNames;
            String[] fieldValues = feature.fieldValues;
            for (int j = 0; j < fieldValues.length; j++) {
                if (!fieldNames[j].equalsIgnoreCase("smid")) {
                    record.put(fieldNames[j], fieldValues[j]);
                }
            }
            return record;
        }

        /**
         * 获取vector数据集
         */
        private DatasetVector getVectorDataset(String datasetName) {
            Dataset dataset = datasource.getDatasets().get(datasetName);
            if (!isVectorDatasetType(dataset.getType())) {
                throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.ADDFEATURES_DATASETTYPE_NOTEDITABLE.name(), datasetName));
            }
            DatasetVector datasetVector = (DatasetVector) dataset;
            if (!datasetVector.isOpen()) {
                datasetVector.open();
            }
            return datasetVector;
        }

        /**
         * 检查数据集和要素列表合法性
         */
        private void checkAddFeatureArgs(String datasetName, List<Feature> targetFeatures) {
            if (!datasource.getDatasets().contains(datasetName)) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), datasetName));
            }
            if (targetFeatures == null || targetFeatures.size() == 0) {
                throw new IllegalArgumentException("the features is empty addFeatures method");
            }
        }

        /**
         * 判断坐标系是否有效（有EPSG编码、坐标系定义或非自定义类型）
         */
        private boolean disposeCoordSys(PrjCoordSys coordSys) {
            // Example: EPSG 4326 passes at once, while a system with EPSG 0, no definition and
            // type PCS_USER_DEFINED fails.
            if (coordSys.epsgCode > 0) {
                return true;
            } else if (coordSys.coordSystem != null) {
                return true;
            } else if (coordSys.type == null) {
                return false;
            } else if (PrjCoordSysType.PCS_USER_DEFINED.equals(coordSys.type)) {
                return false;
            }
            return true;
        }

        /**
         * 批量增加要素
         */
        public void batchAddFeatures(String datasetName, List<Feature> targetFeatures) {
            writeLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), datasetName));
                }
                if (targetFeatures == null || targetFeatures.size() == 0) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.ADDFEATURES_TARGETFEATURES_NULL.name()));
                }

                Dataset dataset = datasource.getDatasets().get(datasetName);
                if (!isVectorDatasetType(dataset.getType())) {
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.ADDFEATURES_DATASETTYPE_NOTEDITABLE.name(), datasetName));
                }
                DatasetVector datasetVector = (DatasetVector) dataset;
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                Recordset recordset = datasetVector.getRecordset(true, CursorType.DYNAMIC);
                // The editor is limited to 50 records through setMaxRecordCount, and editor.update
                // after the loop ends the batch.
                Recordset.BatchEditor editor = recordset.getBatch();
                // A recordset without batch support throws with the resource key name itself as
                // the message.
                if (editor == null) {
                    throw new IllegalArgumentException(UGCDataProviderResource.NOTSUPPORTBATCHEDIT.name());
                }
                editor.setMaxRecordCount(50);
                editor.begin();
                com.torrerio.data.Geometry ugoGeometry;
                PrjCoordSys preSrcPrj = null;// 记录上一要素的坐标系
                boolean needTransform = false;
                com.torrerio.data.PrjCoordSys srcPrj = null;
                com.torrerio.data.PrjCoordSys destPrj = null;
                for (Feature feature : targetFeatures) {
                    ugoGeometry = CommontypesConversion.getUGOGeometry(feature.geometry);
                    if (feature.geometry.prjCoordSys != null) {
                        // The decision is only recomputed when the source system differs from the
                        // last one seen; e.g. 1,000 features all in EPSG 4326 compute it once. A
                        // feature with no system sets needTransform to false.
                        if (preSrcPrj == null || !preSrcPrj.equals(feature.geometry.prjCoordSys)) {
                            srcPrj = CommontypesConversion.getUGOPrjCoordSys(feature.geometry.prjCoordSys);
                            destPrj = dataset.getPrjCoordSys();
                            needTransform = needsCoordConversion(srcPrj, destPrj);
                            preSrcPrj = feature.geometry.prjCoordSys;
                        }
                    } else {
                        needTransform = false;
                    }
                    if (needTransform) {
                        ugoGeometry = CoordinateConversionToolUseUGO.convert(ugoGeometry, srcPrj, destPrj);
                    }
                    Map<String, Object> record = new HashMap<>();
                    String[] fieldNames = feature.fieldNames;
                    String[] fieldValues = feature.fieldValues;
                    for (int j = 0; j < fieldValues.length; j++) {
                        String fieldNameLowercase = fieldNames[j].toLowerCase();
                        if (!fieldNameLowercase.startsWith("sm") || fieldNameLowercase.equals("smuserid")) {// sm开头的保留字段（smuserid除外）不写入
                            record.put(fieldNames[j], fieldValues[j]);
                        }
                    }
                    recordset.addNew(ugoGeometry, record);
                    ugoGeometry.dispose();
                }
                editor.update();
                recordset.dispose();
                // Listeners get the full input list once the batch is written.
                featureEditedListener.notifyAdded(datasourceName, getDatasourceInfo().name, datasetName, targetFeatures, currentUser());
            } finally {
                writeLock.unlock();
            }
        }

        /**
         * 判断是否需要坐标系转换
         */
        private boolean needsCoordConversion(com.torrerio.data.PrjCoordSys srcPrj, com.torrerio.data.PrjCoordSys destPrj) {
            // Conversion is needed only when both systems exist, neither is planar and they
            // differ; e.g. EPSG 4326 into a dataset in EPSG 3857 converts, while a planar target
            // is left alone.
            boolean coordConversion = srcPrj != null && destPrj != null && !CoordinateConversionToolUseUGO.isPlaneCoordSys(srcPrj);
            coordConversion = coordConversion && !CoordinateConversionToolUseUGO.isPlaneCoordSys(destPrj);
            coordConversion = coordConversion && !srcPrj.equals(destPrj);
            return coordConversion;
        }


        /**
         * 根据ID删除几何对象和属性
         *
         * @param datasetName 数据集名称
         * @param Ids         要删除的ID数组
         * @return 删除操作的执行结果
         */
        public EditResult deleteFeatures(String datasetName, int[] Ids) {
            writeLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(DATASET_NULL.name(), datasetName));
                }
                if (Ids == null || Ids.length == 0) {
                    throw new IllegalArgumentException("parameters of the Ids is empty");
                }
                Dataset dataset = datasource.getDatasets().get(datasetName);
                if (!isVectorDatasetType(dataset.getType())) {
                    throw new NotSupportedException(resourceManager.getMessage(DELETEFEATURES_DATASETTYPE_NOTEDITABLE.name(), datasetName));
                }

                DatasetVector datasetVector = (DatasetVector) dataset;
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                //根据id查询记录集
                Recordset recordset = datasetVector.query(Ids, CursorType.DYNAMIC);
                // The passed ID array is reported back as the deleted IDs, even for IDs that
                // matched no record.
                return deleteRecordsetFeatures(recordset, Ids, datasetName);
            } finally {
                writeLock.unlock();
            }

        }

        private EditResult deleteRecordsetFeatures(Recordset recordset, int[] Ids, String datasetName) {
            //返回编辑结果结果
            EditResult result = null;
            String message = "";
            // A null or empty recordset reports failure with a fixed message instead of throwing.
            if (recordset != null && recordset.getRecordCount() > 0) {
                //获得要删除的对象的范围
                com.torrerio.data.Rectangle2D rect = recordset.getBounds();
                Geometry geometry = CommontypesConversion.getGeometry(recordset.getGeometry());
                boolean deleted = recordset.deleteAll();
                if (deleted) {
                    Rectangle2D bounds = CommontypesConversion.getRectangle2D(rect);
                    //根据编辑情况返回编辑结果
                    result = new EditResult(true, Ids, bounds);
                    datasetEditedListener.notifyDatasetEdited(datasourceName, datasource.getAlias(), datasetName, new Rectangle2D(bounds));
                } else {
                    logger.debug(resourceManager.getMessage(DELETEFEATURES_DELETE_FAILED.name()));
                    message = resourceManager.getMessage(DELETEFEATURES_DELETE_FAILED.name());
                }
                //记录要素编辑日志
                Feature feature = new Feature();
                feature.geometry = geometry;
                featureEditedListener.notifyDeleted(
                        datasourceName, getDatasourceInfo().name, datasetName, Arrays.asList(feature), currentUser());
                //释放资源
                recordset.close();
                recordset.dispose();
            } else {
                logger.debug(resourceManager.getMessage(DELETEFEATURES_NOFEATURE.name()));
                message = "the specified features does not exist";
            }
            if (result == null) {
                result = new EditResult();
                result.succeed = false;
                result.message = message;
            }
            return result;
        }

        /**
         * Like the ID overload, this path holds the write lock while it queries and deletes.
         */
        public EditResult deleteFeatures(QueryParameter queryParam) {
            writeLock.lock();
            try {
                // The dataset comes from queryParam.name and the recordset uses a dynamic cursor
                // so deleteAll can change it; the reported IDs are null.
                DatasetVector datasetVector = getDatasetVector(queryParam.name);
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                Recordset recordset = queryRecordset(datasetVector, queryParam, CursorType.DYNAMIC);
                return deleteRecordsetFeatures(recordset, null, queryParam.name);
            } finally {
                writeLock.unlock();
            }
        }

        /**
         * 更新数据集中指定Feature对象 的几何数据和属性数据
         *
         * @param datasetName     更新的数据集名称
         * @param sourceFeatureList 更新的Feature对象
         */
        public EditResult updateFeatures(String datasetName, List<Feature> sourceFeatureList) {
            writeLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(DATASET_NULL.name(), datasetName));
                }
                if (sourceFeatureList == null || sourceFeatureList.size() == 0) {
                    throw new IllegalArgumentException("the features is empty UpdateFeatures method");
                }
                Recordset recordset;
                boolean isSucceed = false;
                Rectangle2D targetRect2D = null;
                List<Integer> succeededIds = new ArrayList<>();
                List<Rectangle2D> sourceRect2DList = new ArrayList<>();
                List<FeatureEditedListener.FeatureEditedItem> featureEditedItemList = null;
                com.torrerio.data.Rectangle2D ugoSourceBound;
                Dataset dataset = datasource.getDatasets().get(datasetName);
                if (!isVectorDatasetType(dataset.getType())) {
                    throw new NotSupportedException(resourceManager.getMessage(UPDATEFEATURES_DATASETTYPE_NOTEDITABLE.name(), datasetName));
                }

                DatasetVector datasetVector = (DatasetVector) dataset;
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                //源数据几何要素
                Geometry geoSource;

                boolean isFeatureChange = false;
                com.torrerio.data.PrjCoordSys sourcePrjCoordSys = null, destPrjCoordSys = null;
                boolean isNeedCoordTrans = false;
                featureEditedItemList = new ArrayList<>(sourceFeatureList.size());
                // Each feature is located by its own ID; records that are not found are skipped
                // without counting as failures.
                for (Feature targetFeature : sourceFeatureList) {
                    if (targetFeature == null) {
                        logger.debug(resourceManager.getMessage(UPDATEFEATURES_FEATURE_NULL.name()));
                        continue;
                    }
                    //设置要更新的空间数据

                    //根据要素ID找到数据集对应的记录集
                    recordset = datasetVector.query(new int[]{targetFeature.getID()}, CursorType.DYNAMIC);
                    if (recordset == null) {
                        logger.debug(resourceManager.getMessage(UPDATEFEATURES_OBJRECORDSET_NULL.name()));
                        continue;
                    }
                    if (!recordset.moveFirst()) {
                        if (recordset != null) {
                            recordset.close();
                            recordset.dispose();
                            recordset = null;
                        }
                        geoSource = null;
                        continue;
                    }
                    com.torrerio.data.Geometry ugoSourceGeometry = recordset.getGeometry();
                    // Every found feature gets an event item, edited or not, with the stored
                    // geometry as its source.
                    FeatureEditedListener.FeatureEditedItem item = new FeatureEditedListener.FeatureEditedItem();
                    item.targetFeature = targetFeature;
                    item.sourceFeature = new Feature();
                    item.sourceFeature.geometry = CommontypesConversion.getGeometry(ugoSourceGeometry);
                    featureEditedItemList.add(item);
                    if (ugoSourceGeometry != null) {
                        geoSource = CommontypesConversion.getGeometry(ugoSourceGeometry);
                        ugoSourceBound = ugoSourceGeometry.getBounds();
                        if (ugoSourceBound != null) {
                            sourceRect2DList.add(CommontypesConversion.getRectangle2D(ugoSourceBound));
                        }
                    } else {
                        geoSource = null;
                    }
                    //如果传进来的参数中的Geometry的更新与原有的发生了变化，
                    // 处理的是可编辑的数据集类型
                    if (com.torrerio.data.DatasetType.NETWORK.equals(dataset.getType())) {
                        //网络数据特别处理
                        isFeatureChange = false;
                        logger.debug(resourceManager.getMessage(UPDATEFEATURES_FEATURE_NETWORK.name()));
                    } else {
                        if (com.torrerio.data.DatasetType.MODEL.equals(dataset.getType())) {
                            // Model geometries count as changed whenever they differ from the
                            // stored one; other types need at least one point and a difference
                            // from the stored geometry.
                            isFeatureChange = (targetFeature.geometry != null && !targetFeature.geometry.equals(geoSource));
                        } else {
                            isFeatureChange = (targetFeature.geometry != null &&
                                    targetFeature.geometry.points != null &&
                                    targetFeature.geometry.points.length > 0);

                            if (isFeatureChange && geoSource != null && targetFeature.geometry.equals(geoSource)) {
                                isFeatureChange = false;
                            }
                        }
                    }
                    boolean isUpdateSucceeded = false;
                    boolean isUpdateFieldSuccessed = false;

                    if (isFeatureChange) {
                        //要更新的空间数据，数据集 Point2Ds
                        com.torrerio.data.Geometry ugcGeometry = getUGOGeometryForEdit(ugoSourceGeometry, (targetFeature).geometry);
                        // The stored geometry is the base for model edits; the result is
                        // transformed into the dataset's system when needsCoordConversion says so.
                        if ((targetFeature).geometry.prjCoordSys != null) {
                            sourcePrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(disposeCoordSys(targetFeature.geometry.prjCoordSys) ? targetFeature.geometry.prjCoordSys : null);
                            destPrjCoordSys = dataset.getPrjCoordSys();
                            isNeedCoordTrans = needsCoordConversion(sourcePrjCoordSys, destPrjCoordSys);
                        } else {
                            isNeedCoordTrans = false;
                        }
                        if (isNeedCoordTrans) {
                            ugcGeometry = CoordinateConversionToolUseUGO.convert(ugcGeometry, sourcePrjCoordSys, destPrjCoordSys);
                        }

                        recordset.edit();
                        if (com.torrerio.data.DatasetType.MODEL.equals(dataset.getType()) && (ugcGeometry instanceof com.torrerio.data.Geometry3D)) {
                            if (ugcGeometry.getType() != com.torrerio.data.GeometryType.GEOMODEL3D) {
                                ugcGeometry = ((com.torrerio.data.Geometry3D) ugcGeometry).convertToGeoModel3D(!isNeedCoordTrans);
                            }
                        }
                        // Geometry and attributes are committed in separate edit and update
                        // rounds; a failed geometry set skips the attribute round.
                        isUpdateSucceeded = recordset.setGeometry(ugcGeometry);
                        isUpdateFieldSuccessed = recordset.update();
                        ugcGeometry.dispose();
                        ugcGeometry = null;
                        item.geometryEdited = true;
                    } else {
                        //无空间图形更新，认为空间图形更新成功
                        isUpdateSucceeded = true;
                    }
                    //更新属性
                    if (isUpdateSucceeded) {
                        // 根据传入的参数更新属性
                        recordset.edit();
                        isUpdateFieldSuccessed = updateFeatureFields(targetFeature, recordset);
                        if (isUpdateFieldSuccessed) {
                            isUpdateFieldSuccessed = recordset.update();
                            item.attributeEdited = true;
                        }
                        if (!isUpdateFieldSuccessed) {
                            logger.debug(resourceManager.getMessage(UPDATEFEATURES_DATAPROVIDER_UPDATEFIELD_FAILED.name()));
                        }
                    }
                    // The ID is read before the recordset is closed, and it is counted as updated
                    // only when its last update succeeded.
                    int id = recordset.getID();
                    recordset.close();
                    recordset.dispose();
                    recordset = null;

                    if (isUpdateFieldSuccessed) {
                        isSucceed = true;//整个要素的更新成功，不单指属性更新还是要素更新
                        succeededIds.add(id);
                    }
                    if (ugoSourceGeometry != null) {
                        ugoSourceGeometry.dispose();
                    }
                    ugoSourceGeometry = null;
                } //end for

                EditResult result;
                if (isSucceed) {
                    // isFeatureChange holds the value from the last feature handled; when true,
                    // the bounds cover the stored geometries, converted back into the request's
                    // system when a transform was used, together with the new ones.
                    if (isFeatureChange) {
                        Rectangle2D sourceBound = Rectangle2D.union(sourceRect2DList.toArray(new Rectangle2D[sourceRect2DList.size()]));
                        if (isNeedCoordTrans) {
                            sourceBound = CoordinateConversionToolUseUGO.convert(sourceBound, CommontypesConversion.getPrjCoordSys(destPrjCoordSys), CommontypesConversion.getPrjCoordSys(sourcePrjCoordSys));
                        }
                        targetRect2D = Rectangle2D.union(unionBounds(sourceFeatureList), sourceBound);
                    }
                    int[] ids = new int[succeededIds.size()];
                    // Copies the Integer list into an int array in order.
                    int i = 0, len = succeededIds.size();
                    while (i < len) {
                        ids[i] = succeededIds.get(i++);
                    }
                    result = new EditResult(isSucceed, ids, targetRect2D);
                } else {
                    result = new EditResult();
                    result.succeed = false;
                }
                // The update event lists every found feature, including those whose update failed.
                featureEditedListener.notifyUpdated(datasourceName, getDatasourceInfo().name, datasetName, featureEditedItemList, currentUser());
                return result;
            } finally {
                writeLock.unlock();
            }
        }


        /**
         * 删除数据集的所有要素
         *
         * @param datasetName 数据集名称
         * @return 是否删除成功
         */
        public boolean clearFeatures(String datasetName) {
            writeLock.lock();
            try {
                if (!datasource.getDatasets().contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(DATASET_NULL.name(), datasetName));
                }
                boolean isSucceed = false;
                Dataset ds = datasource.getDatasets().get(datasetName);
                if (!this.isVectorDataset(ds)) {
                    throw new NotSupportedException(resourceManager.getMessage(CLEARFEATURES_DATASET_NOTVECTOR.name(), datasetName));
                }
                //此方法只允许对UGC的矢量数据集进行操作
                DatasetVector datasetVector = (DatasetVector) ds;
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                //删除全部数据集内容
                Recordset recordset = datasetVector.getRecordset(false, CursorType.DYNAMIC);
                // deleteAll followed by update removes every record in one pass over a recordset
                // of the whole dataset.
                if (recordset != null) {
                    if (recordset.deleteAll()) {
                        isSucceed = true;
                    }
                    recordset.update();

                    recordset.close();
                    recordset.dispose();
                    recordset = null;
                }
                // The cleared event is sent even when deleteAll reported failure.
                featureEditedListener.notifyCleared(datasourceName, getDatasourceInfo().name, datasetName,
                        currentUser());
                return isSucceed;
            } finally {
                writeLock.unlock();
            }
        }


        /**
         * 根据数据集名称和ID查询满足条件的要素集
         *
         * @param datasetName 数据集名称
         * @param Ids         要查询数据集的ID
         * @return 返回对象集对象
         */
        public List<Feature> getFeature(String datasetName, int[] Ids, String[] fields, int startRecord, int recordCount) {
            // Uses the provider's default limit through getFeaturesByIds, with no output system.
            return queryFeatures(datasetName, Ids, fields, startRecord, recordCount, null, true).features;
        }


        private GetFeatureResult queryFeatures(String datasetName, int[] Ids, String[] fields, int startRecord, int recordCount,
                                               PrjCoordSys targetPrjCoordSys, boolean prjCoordSysBelongDataset) {
            readLock.lock();
            try {
                DatasetVector datasetVector = getDatasetVector(datasetName);
                if (!datasetVector.isOpen()) {
                    datasetVector.open();
                }
                GetFeatureResult result = getFeaturesByIds(datasetVector, Ids, fields, startRecord, recordCount,
                        targetPrjCoordSys, prjCoordSysBelongDataset);
                return result;
            } finally {
                readLock.unlock();
            }
        }

        public GridValue getGridValue(String datasetName, Point2D location) {
            readLock.lock();
            try {
                DatasetGrid dataset = null;
                Dataset tempDataset = getDataset(datasetName);
                // Only grid datasets are accepted; the literal text not datasetGrid is passed as
                // the resource key.
                if (tempDataset instanceof DatasetGrid) {
                    dataset = (DatasetGrid) tempDataset;
                } else {
                    throw new NotSupportedException(resourceManager.getMessage("not datasetGrid", datasetName));
                }
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                return getGridValueByPoint(dataset, location);
            } finally {
                readLock.unlock();
            }
        }

        public GridValues getGridValues(String datasetName, Geometry clipRegion) {
            readLock.lock();
            try {
                DatasetGrid dataset = null;
                Dataset tempDataset = getDataset(datasetName);
                if (tempDataset instanceof DatasetGrid) {
                    dataset = (DatasetGrid) tempDataset;
                } else {
                    throw new NotSupportedException(resourceManager.getMessage("not datasetGrid", datasetName));
                }
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                // Values are first read for the geometry's bounding rectangle and then trimmed to
                // cells whose shifted point lies within the geometry.
                Rectangle2D clipRegionBounds = getGeometryBounds(clipRegion);
                GridValues values = getGridValuesByBounds(dataset, clipRegionBounds);
                return filterGridValuesByGeometry(values,clipRegion,dataset);
            } finally {
                readLock.unlock();
            }
        }

        private Rectangle2D getGeometryBounds(Geometry geometry) {
            Rectangle2D geoRc2D = null;
            // Circle bounds come from a UGO GeoCircle built from the centre and radius; other
            // types use their own getBounds.
            if (geometry.type.equals(GeometryType.CIRCLE)) {
                GeoCircle circle = (GeoCircle) geometry;
                com.torrerio.data.Point2D circleCenter = new com.torrerio.data.Point2D(circle.center.x, circle.center.y);
                com.torrerio.data.GeoCircle geoCircle = new com.torrerio.data.GeoCircle(circleCenter, circle.radius);
                com.torrerio.data.Rectangle2D ugoRc2D = geoCircle.getBounds();
                com.torrerio.data.Point2D leftBottom = new com.torrerio.data.Point2D(ugoRc2D.getLeft(), ugoRc2D.getBottom());
                com.torrerio.data.Point2D rightTop = new com.torrerio.data.Point2D(ugoRc2D.getRight(), ugoRc2D.getTop());
                Point2D leftBt = new Point2D(leftBottom.x, leftBottom.y);
                Point2D rightTp = new Point2D(rightTop.x, rightTop.y);
                geoRc2D = new Rectangle2D(leftBt, rightTp);
            } else {
                geoRc2D = geometry.getBounds();
            }
            return geoRc2D;
        }

        private GridValues filterGridValuesByGeometry(GridValues values, Geometry geometry, DatasetGrid dataset) {
            GridValues filteredValues;
            com.torrerio.data.Rectangle2D datasetBounds = dataset.getBounds();
            // Cell size is dataset extent over cell count, e.g. a 1,000 m wide extent over 100
            // columns gives 10 m cells and a 5 m half width.
            double halfCellWidth = (datasetBounds.getWidth()/dataset.getWidth())/2;
            double halfCellHeight = (datasetBounds.getHeight()/dataset.getHeight())/2;
            // Only circles and regions convert; any other geometry type throws PARAM_EXCEPTION,
            // although the variable holds either shape.
            com.torrerio.data.Geometry targetCircle = toUGOGeometry(geometry);
            if(targetCircle == null){
                throw new IllegalArgumentException(resourceManager.getMessage(
                        UGCDataProviderResource.PARAM_EXCEPTION.name()));
            }
            filteredValues = new GridValues();
            // Row and column counts are copied from the unfiltered result, while valuesCount
            // counts only the cells kept.
            filteredValues.rowCount = values.rowCount;
            filteredValues.columnCount = values.columnCount;
            GridValue[][] gridValuesArray = new GridValue[filteredValues.rowCount][];
            GridValue[] gridValues;

            // Two passes per row: the first counts cells inside the geometry so the row array is
            // sized exactly, the second fills it and records each kept cell's point. A row with no
            // hits gets an empty array.
            for (int i = 0; i < values.values.length; i++) {
                int validValueCount = 0;//value有效点个数
                for (int j = 0; j < values.values[i].length; j++) {
                    Point gridCenterIndex = new Point(values.values[i][j].column, values.values[i][j].row);
                    com.torrerio.data.Point2D gridCenter = dataset.gridToXY(gridCenterIndex);
                    // The point from gridToXY is moved half a cell right and half a cell down;
                    // this shifted point is what is tested and stored as the centre.
                    com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(gridCenter.x+halfCellWidth,gridCenter.y-halfCellHeight);
                    GeoPoint point = new GeoPoint(center);
                    if (Geometrist.isWithin(point, targetCircle)){//落在几何范围内
                        validValueCount++;
                    }
                }
                gridValues = new GridValue[validValueCount];
                gridValuesArray[i] = gridValues;
                int k=0;
                for (int j = 0; j < values.values[i].length; j++) {
                    Point gridCenterIndex = new Point(values.values[i][j].column, values.values[i][j].row);
                    com.torrerio.data.Point2D gridCenter = dataset.gridToXY(gridCenterIndex);
                    com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(gridCenter.x+halfCellWidth,gridCenter.y-halfCellHeight);
                    GeoPoint point = new GeoPoint(center);
                    if (Geometrist.isWithin(point, targetCircle)){//落在几何范围内
                        values.values[i][j].centerPoint = new Point2D(center.x,center.y);
                        gridValues[k] = values.values[i][j];
                        k++;
                        filteredValues.valuesCount++;
                    }
                }
            }
            filteredValues.values = gridValuesArray;
            return filteredValues;
        }

        private com.torrerio.data.Geometry toUGOGeometry(Geometry geometry) {
            com.torrerio.data.Geometry result = null;
            if (geometry.type.equals(GeometryType.CIRCLE)) {
                GeoCircle circle = (GeoCircle) geometry;
                com.torrerio.data.Point2D circleCenter = new com.torrerio.data.Point2D();
                circleCenter.x = circle.center.x;
                circleCenter.y = circle.center.y;
                double radius = circle.radius;
                com.torrerio.data.GeoCircle geoCircle = new com.torrerio.data.GeoCircle(circleCenter, radius);
                // The circle is approximated by the region from convertToRegion before the within
                // tests.
                GeoRegion geoRegin = geoCircle.convertToRegion(152);
                result = geoRegin;
            } else if (geometry.type.equals(GeometryType.REGION)) {
                // Region points are copied into one UGO region; only the points array is read.
                Point2Ds ugoPointList = new Point2Ds();
                com.torrerio.data.Point2D point;
                for (int i = 0; i < geometry.points.length; i++) {
                    point = new com.torrerio.data.Point2D();
                    point.x = geometry.points[i].x;
                    point.y = geometry.points[i].y;
                    ugoPointList.add(point);
                }
                GeoRegion region = new GeoRegion(ugoPointList);
                result = region;
            }
            return result;
        }

        /**
         * Same two-pass filtering as the grid version, using imageToXY for pixel positions.
         */
        private ImageValues filterImageValuesByGeometry(ImageValues values, Geometry geometry, DatasetImage dataset) {
            ImageValues filteredValues;
            com.torrerio.data.Rectangle2D datasetBounds = dataset.getBounds();
            double halfCellWidth = (datasetBounds.getWidth()/dataset.getWidth())/2;
            double halfCellHeight = (datasetBounds.getHeight()/dataset.getHeight())/2;
            com.torrerio.data.Geometry targetCircle = toUGOGeometry(geometry);
            if(targetCircle == null){
                throw new IllegalArgumentException(resourceManager.getMessage(
                        UGCDataProviderResource.PARAM_EXCEPTION.name()));
            }
            filteredValues = new ImageValues();
            filteredValues.rowCount = values.rowCount;
            filteredValues.columnCount = values.columnCount;
            ImageValue[][] imageValuesArray = new ImageValue[filteredValues.rowCount][];
            ImageValue[] imageValues;

            for (int i = 0; i < values.values.length; i++) {
                int validValueCount = 0;//value有效点个数
                for (int j = 0; j < values.values[i].length; j++) {
                    Point imageCenterIndex = new Point(values.values[i][j].column, values.values[i][j].row);
                    com.torrerio.data.Point2D imageCenter = dataset.imageToXY(imageCenterIndex);
                    com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(imageCenter.x+halfCellWidth,imageCenter.y-halfCellHeight);
                    GeoPoint point = new GeoPoint(center);
                    if (Geometrist.isWithin(point, targetCircle)){//落在几何范围内
                        validValueCount++;
                    }
                }
                imageValues = new ImageValue[validValueCount];
                imageValuesArray[i] = imageValues;
                int k=0;
                for (int j = 0; j < values.values[i].length; j++) {
                    Point imageCenterIndex = new Point(values.values[i][j].column, values.values[i][j].row);
                    com.torrerio.data.Point2D imageCenter = dataset.imageToXY(imageCenterIndex);
                    com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(imageCenter.x+halfCellWidth,imageCenter.y-halfCellHeight);
                    GeoPoint point = new GeoPoint(center);
                    if (Geometrist.isWithin(point, targetCircle)){//落在几何范围内
                        values.values[i][j].centerPoint = new Point2D(center.x,center.y);
                        imageValues[k] = values.values[i][j];
                        k++;
                        filteredValues.valuesCount++;
                    }
                }
            }
            filteredValues.values = imageValuesArray;
            return filteredValues;
        }


        public ImageValue getImageValue(String name, Point2D point) {
            readLock.lock();
            try {
                Dataset dataset = this.getDataset(name);
                if (!(dataset instanceof DatasetImage)) {
                    throw new NotSupportedException(resourceManager.getMessage("not datasetImage", name));
                }
                DatasetImage datasetImage = (DatasetImage) dataset;
                if (!datasetImage.isOpen()) {
                    datasetImage.open();
                }
                return getImageValueByPoint(datasetImage, point);
            } finally {
                readLock.unlock();
            }
        }

        /**
         * 获取某个点的栅格值
         *
         * @param datasetImage 影像数据集。
         * @param point2d      地图坐标系下的一点，该点应该在数据集的范围内。
         * @return 栅格值
         */
        public ImageValue getImageValueByPoint(DatasetImage datasetImage, Point2D point2d) {
            checkNotNull(datasetImage, "datasetImage");
            checkNotNull(point2d, "point2d");
            // Throws POINT_OUT_OF_BAND when the point lies outside the dataset bounds.
            checkPointWithin(datasetImage.getBounds(), point2d);

            // xyToImage gives the pixel column as x and the row as y.
            Point imagePixel = datasetImage.xyToImage(convertPoint2D(point2d));

            ImageValue imageValue = new ImageValue();
            imageValue.row = imagePixel.y;
            imageValue.column = imagePixel.x;
            imageValue.centerPoint = point2d;
            // A single-band pixel is split into colour channels and packed again: RGB leaves out
            // alpha, e.g. r 0x12, g 0x34, b 0x56 give 0x123456, while other formats put alpha in
            // the top byte.
            if (datasetImage.getBandCount() == 1) {
                double pixel = datasetImage.getValue(imagePixel.x, imagePixel.y, 0);
                PixelFormat pixelFormat = datasetImage.getPixelFormat(0);
                Color color = pixelToColor(pixelFormat, pixel);
                int value = PixelFormat.RGB.equals(pixelFormat) ?
                        (color.getRed() << 16) | (color.getGreen() << 8) | (color.getBlue()) :
                        (color.getAlpha() << 24) | (color.getRed() << 16) | (color.getGreen() << 8) | (color.getBlue());
                imageValue.value = value;
                imageValue.color = color;
            }
            // With more bands, each band value is truncated to int and stored in the array named
            // bounds.
            if (datasetImage.getBandCount() > 1) {
                int[] bounds = new int[datasetImage.getBandCount()];
                for (int i = 0; i < datasetImage.getBandCount(); i++) {
                    bounds[i] = (int) datasetImage.getValue(imagePixel.x, imagePixel.y, i);
                }
                imageValue.bounds = bounds;
            }
            return imageValue;
        }

        public ImageValues getImageValues(String name, Geometry geom) {

            readLock.lock();
            try {
                DatasetImage dataset = null;
                Dataset datasetOrin = this.getDataset(name);
                if (!(datasetOrin instanceof DatasetImage)) {
                    throw new NotSupportedException(resourceManager.getMessage("not datasetImage", name));
                }
                dataset = (DatasetImage) datasetOrin;
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                // The rectangle read covers the geometry's bounds and the filter below keeps cells
                // inside the geometry itself.
                ImageValues imageValues = getImageValuesByBounds(dataset, this.getGeometryBounds(geom));
                imageValues = filterImageValuesByGeometry(imageValues, geom, dataset);
                return imageValues;
            } finally {
                readLock.unlock();
            }
        }

        /**
         * <p>
         * 获得图像区域的栅格值。
         * 对于多波段影像，每个像素返回各波段像素值组成的数组。
         * </p>
         *
         * @param datasetImage 影像数据集。
         * @param bounds       数据集地理范围内的一个矩形地理范围，用以描述图像上的一个矩形区域。
         * @return 获取到的图像区域的栅格值。
         */
        public ImageValues getImageValuesByBounds(DatasetImage datasetImage, Rectangle2D bounds) {
            checkNotNull(datasetImage, "datasetImage");
            checkNotNull(bounds, "bounds");
            // The rectangle must be valid and lie inside the dataset bounds, otherwise
            // IllegalArgumentException is thrown.
            checkRectangleWithin(datasetImage.getBounds(), bounds);

            Point2D leftBottom = bounds.leftBottom;
            Point2D rightTop = bounds.rightTop;

            Point imageLeftBottom = datasetImage.xyToImage(convertPoint2D(leftBottom));
            Point imageRightTop = datasetImage.xyToImage(convertPoint2D(rightTop));

            // Image rows grow downward, so the top row comes from rightTop and the row count is
            // bottom minus top plus one. Example: corner pixels (10, 50) and (14, 47) give 5
            // columns and 4 rows, 20 values.
            int columnCount = imageRightTop.x - imageLeftBottom.x + 1;
            int rowCount = imageLeftBottom.y - imageRightTop.y + 1;

            ImageValues imageValues = new ImageValues();
            imageValues.setRowCount(rowCount);
            imageValues.setColumnCount(columnCount);
            int count = rowCount * columnCount;
            // Throws above 500,000 values, before the arrays are allocated.
            checkCountLimit(count);
            imageValues.setValuesCount(count);

            ImageValue[][] data = new ImageValue[rowCount][columnCount];
            for (int row = 0; row < rowCount; row++) {
                for (int column = 0; column < columnCount; column++) {
                    ImageValue imageValue = new ImageValue();
                    imageValue.row = imageRightTop.y + row;
                    imageValue.column = imageLeftBottom.x + column;
                    if (datasetImage.getBandCount() == 1) {
                        // A read failure becomes BOUNDS_OUT_OF_BAND and ends the whole request.
                        try {
                            double pixel = datasetImage.getValue(imageLeftBottom.x + column, imageRightTop.y + row, 0);
                            PixelFormat pixelFormat = datasetImage.getPixelFormat(0);
                            Color color = pixelToColor(pixelFormat, pixel);
                            int value = PixelFormat.RGB.equals(pixelFormat) ?
                                    (color.getRed() << 16) | (color.getGreen() << 8) | (color.getBlue()) :
                                    (color.getAlpha() << 24) | (color.getRed() << 16) | (color.getGreen() << 8) | (color.getBlue());
                            imageValue.value = value;
                            imageValue.color = color;
                        } catch (Exception e) {
                            throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.BOUNDS_OUT_OF_BAND.name()));
                        }

                    }
                    if (datasetImage.getBandCount() > 1) {
                        int[] bandValues = new int[datasetImage.getBandCount()];
                        for (int i = 0; i < datasetImage.getBandCount(); i++) {
                            try {
                                bandValues[i] = (int) datasetImage.getValue(imageLeftBottom.x + column, imageRightTop.y + row, i);
                            } catch (Exception e) {
                                throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.BOUNDS_OUT_OF_BAND.name()));
                            }

                        }
                        imageValue.bounds = bandValues;
                    }
                    data[row][column] = imageValue;
                }
            }
            imageValues.setValues(data);
            return imageValues;
        }

        /**
         * 像素转颜色对象
         */
        private Color pixelToColor(PixelFormat pixelFormat, double pixel) {
            // The pixel double is turned into an integer through BigDecimal and the low 32 bits
            // are split into bytes. Example: 0x80123456 gives alpha 0x80, red 0x12, green 0x34 and
            // blue 0x56.
            int alpha = BigDecimal.valueOf(pixel).toBigInteger().intValue();
            alpha = (alpha >> 24) & 0xFF;
            int r = BigDecimal.valueOf(pixel).toBigInteger().intValue();
            r = (r >> 16) & 0xFF;
            int g = BigDecimal.valueOf(pixel).toBigInteger().intValue();
            g = (g >> 8) & 0xFF;
            int b = BigDecimal.valueOf(pixel).toBigInteger().intValue();
            b = (b) & 0xFF;

            // RGB drops the alpha byte; other formats keep it.
            return PixelFormat.RGB.equals(pixelFormat) ?
                    new Color(r, g, b) :
                    new Color(r, g, b, alpha);
        }

        /**
         * 获取栅格值
         *
         * @param point2d     地图坐标系下的一点，该点应该在数据集的范围内。
         * @return 栅格值。
         */
        public GridValue getGridValueByPoint(DatasetGrid datasetGrid, Point2D point2d) {
            checkNotNull(datasetGrid, "datasetGrid");
            checkNotNull(point2d, "point2d");
            checkPointWithin(datasetGrid.getBounds(), point2d);

            // xyToGrid gives the column as x and the row as y; the caller's point, not the cell
            // centre, is stored as centrePoint.
            Point point = datasetGrid.xyToGrid(convertPoint2D(point2d));
            double value = datasetGrid.getValue(point.x, point.y);

            GridValue gridValue = new GridValue();
            gridValue.row = point.y;
            gridValue.column = point.x;
            gridValue.value = value;
            gridValue.centerPoint = point2d;
            return gridValue;
        }

        /**
         * 获取栅格集合
         *
         * @param bounds      数据集地理范围内的一个矩形地理范围，用以描述栅格上的一个矩形区域。
         * @return 按行列组织的栅格值集合
         */
        public GridValues getGridValuesByBounds(DatasetGrid datasetGrid, Rectangle2D bounds) {
            checkNotNull(datasetGrid, "datasetGrid");
            checkNotNull(bounds, "bounds");
            checkRectangleWithin(datasetGrid.getBounds(), bounds);

            Point2D leftBottom = bounds.leftBottom;
            Point2D rightTop = bounds.rightTop;

            Point imageLeftBottom = datasetGrid.xyToGrid(convertPoint2D(leftBottom));
            Point imageRightTop = datasetGrid.xyToGrid(convertPoint2D(rightTop));

            // Same row and column arithmetic as the image version, e.g. corner cells (10, 50) and
            // (14, 47) give 5 columns and 4 rows.
            int columnCount = imageRightTop.x - imageLeftBottom.x + 1;
            int rowCount = imageLeftBottom.y - imageRightTop.y + 1;

            GridValues gridValues = new GridValues();
            gridValues.setColumnCount(columnCount);
            gridValues.setRowCount(rowCount);
            int count = columnCount * rowCount;
            checkCountLimit(count);
            gridValues.setValuesCount(count);
            GridValue[][] data = new GridValue[rowCount][columnCount];
            for (int row = 0; row < rowCount; row++) {
                for (int column = 0; column < columnCount; column++) {
                    GridValue gridValue = new GridValue();
                    gridValue.row = imageRightTop.y + row;
                    gridValue.column = imageLeftBottom.x + column;
                    try {
                        double value = datasetGrid.getValue(imageLeftBottom.x + column, imageRightTop.y + row);
                        gridValue.value = value;
                        data[row][column] = gridValue;
                    } catch (Exception e) {
                        throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.BOUNDS_OUT_OF_BAND.name()));
                    }
                }
            }
            gridValues.setValues(data);
            return gridValues;
        }

        private com.torrerio.data.Point2D convertPoint2D(Point2D point2D) {
            // A null point passes through as null.
            return point2D == null ? null : new com.torrerio.data.Point2D(point2D.x, point2D.y);
        }

        private com.torrerio.data.Rectangle2D convertRectangle2D(Rectangle2D rectangle2D) {
            return rectangle2D == null ? null : new com.torrerio.data.Rectangle2D(convertPoint2D(rectangle2D.leftBottom),
                    convertPoint2D(rectangle2D.rightTop));
        }
        
        /**
         * Throws GETFEATURE_DATASETNAME_NOTEXIST for a missing name; no type check is made here.
         */
        private Dataset getDataset(String datasetName) {
            Datasets datasets = this.datasource.getDatasets();
            if (!datasets.contains(datasetName)) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.GETFEATURE_DATASETNAME_NOTEXIST.name(), datasetName));
            }
            return datasets.get(datasetName);
        }

        
        public GetFeatureResult getFeature(String datasetName, Geometry geom, double bufferDistance, String attributeFilter,
                                           String[] fields, int maxFeatures, int fromIndex, int toIndex) {
            // No output system is given and geometry is included.
            return getFeatureByBuffer(datasetName, geom, bufferDistance, attributeFilter, fields, maxFeatures, fromIndex, toIndex, null, true);
        }

        
        private GetFeatureResult getFeatureByBuffer(String datasetName, Geometry geom, double bufferDistance, String attributeFilter,
                                                    String[] fields, int maxFeatures, int fromIndex, int toIndex, PrjCoordSys targetPrj, boolean hasGeometry) {
            readLock.lock();
            try {
                DatasetVector dataset = getDatasetVector(datasetName);
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                // Buffer queries reject the three 3D vector types.
                if (dataset.getType().equals(com.torrerio.data.DatasetType.POINT3D) || dataset.getType().equals(com.torrerio.data.DatasetType.LINE3D) || dataset.getType().equals(com.torrerio.data.DatasetType.REGION3D)) {
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.GETFEATURE_DATASET3D_UNSUPPORTED_BUFFERQUERY.name(), datasetName));
                }
                return getFeaturesByBuffer(dataset, geom, bufferDistance, attributeFilter, fields, maxFeatures, fromIndex, toIndex, targetPrj, hasGeometry);
            } finally {
                readLock.unlock();
            }
        }

        
        public GetFeatureResult getFeature(String datasetName, Rectangle2D bounds, String attributeFilter, String[] fields, int maxFeatures) {
            readLock.lock();
            try {
                DatasetVector dataset = getDatasetVector(datasetName);
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                return getFeaturesByBounds(dataset, null, bounds, attributeFilter, fields, maxFeatures, null, 0, 0, true);
            } finally {
                readLock.unlock();
            }
        }

        
        public GetFeatureResult getFeature(String datasetName, PrjCoordSys sourcePrj, Rectangle2D bounds, String attributeFilter,
                                           String[] fields, int maxFeatures, PrjCoordSys targetPrj, int fromIndex, int toIndex, boolean hasGeometry) {
            readLock.lock();
            try {
                DatasetVector sourceDataset = getDatasetVector(datasetName);
                if (!sourceDataset.isOpen()) {
                    sourceDataset.open();
                }
                return getFeaturesByBounds(sourceDataset, sourcePrj, bounds, attributeFilter, fields, maxFeatures, targetPrj, fromIndex, toIndex, hasGeometry);
            } finally {
                readLock.unlock();
            }
        }

        
        public GetFeatureResult getFeature(String datasetName, Geometry geom, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields, int maxFeatures, PrjCoordSys targetPrj, int fromIndex, int toIndex, boolean hasGeometry, String orderBy) {
            readLock.lock();
            try {
                // 若attributeFilter内存在Distance,则使用缓冲区分析
                if ((SpatialQueryMode.CONTAIN.equals(spatialQueryMode) || SpatialQueryMode.DISJOINT.equals(spatialQueryMode)) && attributeFilter != null && attributeFilter.contains("Distance")) {
                    String[] attributeFilterArr = null;
                    double distance = 0;
                    StringBuilder newattributeFilter = new StringBuilder();
                    if (attributeFilter.contains("and")) {
                        attributeFilterArr = attributeFilter.split("\\band\\b");
                    } else {
                        attributeFilterArr = new String[1];
                        attributeFilterArr[0] = attributeFilter;
                    }
                    BufferAnalystParameter parameter = new BufferAnalystParameter();
                    for (int i = 0; i < attributeFilterArr.length; i++) {
                        // Parentheses are stripped from every part before it is examined or
                        // rejoined.
                        attributeFilterArr[i] = attributeFilterArr[i].replaceAll("\\(", "").replaceAll("\\)", "").trim();
                        if (attributeFilterArr[i].contains("Distance")) {
                            attributeFilterArr[i] = attributeFilterArr[i].replaceAll("\\s", "");
                            String distanceStr = attributeFilterArr[i].split("=")[1];
                            distance = Double.valueOf(distanceStr);
                        } else {
                            // 剩余的条件重新以 and 连接
                            if (newattributeFilter.length() > 0) {
                                newattributeFilter.append(" and ");
                            }
                            newattributeFilter.append(attributeFilterArr[i]);
                        }
                    }
                    // The same distance is used on both sides of the buffer.
                    parameter.setLeftDistance(distance);
                    parameter.setRightDistance(distance);
                    // 先对geom做缓冲区分析
                    com.torrerio.data.Geometry geometry = BufferAnalystGeometry.createBuffer(CommontypesConversion.getUGOGeometry(geom), parameter);
                    geom = CommontypesConversion.getGeometry(geometry);
                    attributeFilter = newattributeFilter.toString();
                }

                DatasetVector dataset = getDatasetVector(datasetName);
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                // Spatial queries reject the three 3D vector types.
                if (dataset.getType().equals(com.torrerio.data.DatasetType.POINT3D) || dataset.getType().equals(com.torrerio.data.DatasetType.LINE3D) || dataset.getType().equals(com.torrerio.data.DatasetType.REGION3D)) {
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.GETFEATURE_DATASET3D_UNSUPPORTED_SPATIALQUERY.name(), datasetName));
                }
                return getFeaturesBySpatialQuery(dataset, geom, spatialQueryMode, attributeFilter, fields, maxFeatures, targetPrj, fromIndex, toIndex, hasGeometry, orderBy);
            } finally {
                readLock.unlock();
            }
        }

        
        /**
         * LINE queries the named dataset and POINT its child dataset; any other type returns null.
         */
        List<Feature> queryFeaturesByType(QueryParameter queryParam, GeometryType type) {
            readLock.lock();
            try {
                List<Feature> featureList = null;
                DatasetVector dataset = getDatasetVector(queryParam.name);
                if (type == GeometryType.LINE) {

                    if (!dataset.isOpen()) {
                        dataset.open();
                    }
                    featureList = queryFeatures(dataset, queryParam);

                } else if (type == GeometryType.POINT) {
                    DatasetVector pointDataset = dataset.getChildDataset();
                    if (!pointDataset.isOpen()) {
                        pointDataset.open();
                    }
                    featureList = queryFeatures(pointDataset, queryParam);
                }
                return featureList;
            } finally {
                readLock.unlock();
            }
        }

        
        public List<Feature> getFeature(QueryParameter queryParam) {
            return this.getFeature(queryParam, -1, null, 0, 0, true).features;
        }

        public GetFeatureResult getFeature(QueryParameter queryParam, int maxFeatures, PrjCoordSys prjCoordsys, int fromIndex, int toIndex, boolean hasGeometry) {
            readLock.lock();
            try {
                DatasetVector dataset = getDatasetVector(queryParam.name);
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                return getFeaturesByParameter(dataset, queryParam, maxFeatures, prjCoordsys, fromIndex, toIndex, hasGeometry);
            } finally {
                readLock.unlock();
            }
        }

        
        public GetFeatureResult getFeature(GetFeatureParameters params) {
            // Both the type field and the runtime class must match; any mismatch falls through to
            // null.
            if (GetFeatureParameters.Type.ID.equals(params.type) && params instanceof GetFeatureParameters.IDParameters) {
                GetFeatureParameters.IDParameters parameters = (GetFeatureParameters.IDParameters) params;
                return queryFeatures(parameters.datasetName, parameters.ids, parameters.fields, parameters.fromIndex, parameters.toIndex, parameters.targetPrj, parameters.hasGeometry);
            } else if (GetFeatureParameters.Type.SQL.equals(params.type) && params instanceof GetFeatureParameters.SQLParameters) {
                // SQL queries take their limit, output system and index range from the common
                // parameter fields.
                return this.getFeature(((GetFeatureParameters.SQLParameters) params).queryParam, params.maxFeatures, params.targetPrj, params.fromIndex, params.toIndex, params.hasGeometry);
            } else if (GetFeatureParameters.Type.BOUNDS.equals(params.type) && params instanceof GetFeatureParameters.BoundsParameters) {
                GetFeatureParameters.BoundsParameters parameters = (GetFeatureParameters.BoundsParameters) params;
                return this.getFeature(parameters.datasetName, parameters.sourcePrj, parameters.bounds, parameters.attributeFilter, parameters.fields, parameters.maxFeatures, params.targetPrj, params.fromIndex, params.toIndex, parameters.hasGeometry);
            } else if (GetFeatureParameters.Type.BUFFER.equals(params.type) && params instanceof GetFeatureParameters.BufferParameters) {
                GetFeatureParameters.BufferParameters parameters = (GetFeatureParameters.BufferParameters) params;
                return getFeatureByBuffer(parameters.datasetName, parameters.geometry, parameters.bufferDistance, parameters.attributeFilter, parameters.fields, parameters.maxFeatures, parameters.fromIndex, parameters.toIndex, parameters.targetPrj, parameters.hasGeometry);
            } else if (GetFeatureParameters.Type.SPATIAL.equals(params.type) && params instanceof GetFeatureParameters.SpatialParameters) {
                GetFeatureParameters.SpatialParameters parameters = (GetFeatureParameters.SpatialParameters) params;
                return getFeature(parameters.datasetName, parameters.geometry, parameters.spatialQueryMode, parameters.attributeFilter, parameters.fields, parameters.maxFeatures, params.targetPrj, parameters.fromIndex, parameters.toIndex, parameters.hasGeometry, parameters.orderBy);
            }
            // 不存在的查询类型，直接返回 null
            return null;
        }

        
        public double statistic(String datasetName, int fieldIndex, StatisticMode mode) {
            return computeStatistic(datasetName, mode, null, fieldIndex, false);
        }

        public double statistic(String datasetName, String field, StatisticMode mode) {
            return computeStatistic(datasetName, mode, field, -1, true);
        }

        /**
         * Checks mode, existence and vector type in that order; the mode is mapped to the UGO enum
         * by name, and the statistic is taken by field name or by index.
         */
        private double computeStatistic(String datasetName, StatisticMode statisticMode, String field, int fieldIndex, boolean byFieldName) {
            readLock.lock();
            try {
                if (statisticMode == null) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.STATISTIC_STATISTICMODE_NULL.name()));
                }
                DatasetVector dataset = null;
                Datasets datasets = this.datasource.getDatasets();
                if (!datasets.contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), datasetName));
                }
                Dataset targetDataset = datasets.get(datasetName);
                if (isVectorDataset(targetDataset)) {
                    dataset = (DatasetVector) targetDataset;
                } else {
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.STATISTIC_DATASET_NOTVECTOR.name()));
                }
                com.torrerio.data.StatisticMode mode = (com.torrerio.data.StatisticMode) com.torrerio.data.StatisticMode.parse(com.torrerio.data.StatisticMode.class, statisticMode.name());
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                return byFieldName ? dataset.statistic(field, mode) : dataset.statistic(fieldIndex, mode);
            } finally {
                readLock.unlock();
            }
        }
		
		private DatasetVector getDatasetVector(String name) {
			if (!datasource.getDatasets().contains(name)) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						UGCDataProviderResource.GETFEATURE_DATASETNAME_NOTEXIST.name(),
						name));
			}
			Dataset dataset = datasource.getDatasets().get(name);
			if (!isVectorDataset(dataset)) {
                throw new NotSupportedException(resourceManager.getMessage(
                						UGCDataProviderResource.GETFEATURE_DATASET_NOTVECTOR.name(),
                						name));
            }
			return (DatasetVector) dataset;
		}


		private GetFeatureResult getFeaturesBySpatialQuery(
				DatasetVector datasetVector, Geometry geometry,
				SpatialQueryMode spatialQueryMode, String attributeFilter,
				String[] fields, int maxFeatures, PrjCoordSys prjCoordSys, int start, int end, boolean returnContent, String orderBy) {
			if (datasetVector != null && geometry != null && spatialQueryMode != null) {
				Geometry projectedGeometry = projectGeometry(geometry, datasetVector.getPrjCoordSys());
				com.torrerio.data.QueryParameter queryParameter = new com.torrerio.data.QueryParameter();
				queryParameter.setCursorType(CursorType.STATIC);
				queryParameter.setSpatialQueryObject(CommontypesConversion.getUGOGeometry(projectedGeometry));
				queryParameter.setHasGeometry(returnContent);
				if (StringUtils.isNotEmpty(orderBy)) {
					queryParameter.setOrderBy(new String[]{orderBy});
				}
				queryParameter.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode) com.torrerio.data.SpatialQueryMode.parse(
						com.torrerio.data.SpatialQueryMode.class, spatialQueryMode.name()));
				if (attributeFilter != null) {
					queryParameter.setAttributeFilter(attributeFilter);
				}
				if (fields != null) {
					for (int i = 0; i < fields.length; i++) {
						// Field names lose any table prefix in place, changing the caller's array;
						// e.g. T.NAME becomes NAME.
						fields[i] = stripTablePrefix(fields[i]);
					}
					QueryHelper.setReturnFieldNames(null, fields,
							datasetVector, queryParameter);
				}
				Recordset recordset = datasetVector.query(queryParameter);
				// The total is the full match count, taken before start, end and the limit trim
				// the returned list.
				int totalCount = recordset.getRecordCount();
				com.torrerio.data.PrjCoordSys outputCoordSys = CommontypesConversion
						.getUGOPrjCoordSys(prjCoordSys);

				String[] excludeFields = getExcludedFields(datasetVector.getName());
				List<Feature> features = convertRecordsetToFeatures(
						outputCoordSys, recordset, start, end, fields, -1,
						resolveMaxFeatures(maxFeatures), excludeFields, returnContent);
				GetFeatureResult result = new GetFeatureResult(totalCount)
						.features(features);
				// Disposed only on success; QueryHelper has already closed and disposed the recordset
				// while reading its features.
				queryParameter.dispose();
				return result;
			} else {
				throw new IllegalArgumentException(
						resourceManager
								.getMessage(UGCDataProviderResource.GETFEATUREBYSPATIALQUERY_INPUT_NULL
										.name()));
			}
		}

		private int computeEndIndex(int start, int end, int maxFeatures) {
			// Caps the end index by the limit: start 10, end 30 and maxFeatures 5 give 15, while
			// end 12 gives 12.
			return Math.min(maxFeatures, end - start) + start;
		}

		private Geometry projectGeometry(Geometry geometry,
				com.torrerio.data.PrjCoordSys prjCoordSys) {
			// A geometry with no system, or with EPSG 0 and a user-defined type, is used as is;
			// otherwise it is converted when its system differs from the dataset's.
			boolean hasCoordSys = geometry.prjCoordSys != null;
			boolean isAxis = hasCoordSys && geometry.prjCoordSys.epsgCode == 0
					&& geometry.prjCoordSys.type == PrjCoordSysType.PCS_USER_DEFINED;
			if (hasCoordSys && !isAxis) {
				PrjCoordSys outPrjCoordSys = CommontypesConversion
						.getPrjCoordSys(prjCoordSys);
				if (!outPrjCoordSys.equals(geometry.prjCoordSys)) {
					geometry = CoordinateConversionToolUseUGO.convert(geometry,
							geometry.prjCoordSys,
							outPrjCoordSys);
				}

			}
			return geometry;
		}

		private GetFeatureResult getFeaturesByBuffer(DatasetVector vector, Geometry geometry, double bufferDistance, String attributeFilter, String[] fields, int maxFeatures, int start, int end, PrjCoordSys prjCoordSys, boolean returnContent) {
			// A zero or negative distance, or a null dataset or geometry, throws
			// GETFEATUREBYBUFFER_INPUT_NULL.
			if (vector != null && geometry != null && !(bufferDistance <= 0)) {
				Geometry projectedGeometry = projectGeometry(geometry, vector.getPrjCoordSys());
				com.torrerio.data.Geometry geom2D = CommontypesConversion.getUGOGeometry(projectedGeometry);
				UGCProviderTool.convertGCSToPCS(geom2D, vector.getPrjCoordSys());
				Recordset recordset;
				// Without a filter the query overload that takes no attribute filter is used.
				if (attributeFilter == null) {
					recordset = vector.query(geom2D, bufferDistance, CursorType.STATIC);
				} else {
					recordset = vector.query(geom2D, bufferDistance,
							attributeFilter, CursorType.STATIC);
				}
				GetFeatureResult result = new GetFeatureResult(recordset.getRecordCount());
				String[] excludeFields = getExcludedFields(vector.getName());
				List<Feature> features = convertRecordsetToFeatures(
						CommontypesConversion.getUGOPrjCoordSys(prjCoordSys), recordset,
						start, end, fields, -1, resolveMaxFeatures(maxFeatures), excludeFields, returnContent);
				return result.features(features);
			} else {
				throw new IllegalArgumentException(
						resourceManager.getMessage(UGCDataProviderResource.GETFEATUREBYBUFFER_INPUT_NULL.name()));
			}
		}

		private GetFeatureResult getFeaturesByBounds(DatasetVector vector, PrjCoordSys boundsPrjCoordSys, Rectangle2D bounds, String attributeFilter, String[] fields, int maxFeatures, PrjCoordSys prjCoordSys, int start, int end, boolean returnContent) {
			// Network datasets query their child point dataset and the lines separately; totals
			// are added and the lists joined with points first, each list limited on its own.
			if (vector.getType().equals(com.torrerio.data.DatasetType.NETWORK) && vector.getChildDataset() != null) {
				GetFeatureResult resultPoint = queryFeaturesByBounds(vector.getChildDataset(), boundsPrjCoordSys, bounds, attributeFilter, fields, maxFeatures, prjCoordSys, start, end, returnContent);
				GetFeatureResult resultLine = queryFeaturesByBounds(vector, boundsPrjCoordSys, bounds, attributeFilter, fields, maxFeatures, prjCoordSys, start, end, returnContent);
				GetFeatureResult result = new GetFeatureResult(resultPoint.totalCount + resultLine.totalCount);
				List<Feature> list = new ArrayList<Feature>();
				list.addAll(resultPoint.features);
				list.addAll(resultLine.features);
				result.features(list);
				return result;
			}
			return queryFeaturesByBounds(vector, boundsPrjCoordSys, bounds, attributeFilter, fields, maxFeatures, prjCoordSys, start, end, returnContent);
		}

		private GetFeatureResult queryFeaturesByBounds(DatasetVector vector, PrjCoordSys boundsPrjCoordSys, Rectangle2D bounds, String attributeFilter, String[] fields, int maxFeatures, PrjCoordSys prjCoordSys, int start, int end, boolean returnContent) {
			if (bounds == null) {
				throw new IllegalArgumentException(
						resourceManager.getMessage(UGCDataProviderResource.GETFEATUREBYBOUNDS_BOUNDS_NULL.name()));
			}
			if (!bounds.isValid()) {
				throw new IllegalArgumentException(
						resourceManager.getMessage(UGCDataProviderResource.GETFEATUREBYBOUNDS_BOUNDS_INVALID.name()));
			}
			// The rectangle becomes a geometry carrying the request's system so projectGeometry
			// can reproject it, and the bounds of the result are queried.
			Geometry geometry = Geometry.fromRect2D(bounds);
			geometry.prjCoordSys = boundsPrjCoordSys;
			Geometry projectedGeometry = projectGeometry(geometry, vector.getPrjCoordSys());
			com.torrerio.data.Rectangle2D ugoRect2D = CommontypesConversion.getUGOGeometry(projectedGeometry).getBounds();

			Recordset recordset;
			if (attributeFilter == null) {
				recordset = vector.query(ugoRect2D, CursorType.STATIC);
			} else {
				recordset = vector.query(ugoRect2D, attributeFilter, CursorType.STATIC);
			}
			int maxFeatureCount = maxFeatures;
			// default limits when no maximum is given
			if (maxFeatures == 0) {
				// Point datasets default to 2000 features, every other type to 200.
				if (vector.getType().equals(com.torrerio.data.DatasetType.POINT)) {
					maxFeatureCount = 2000;
				} else {
					maxFeatureCount = 200;
				}
			}
			GetFeatureResult result = new GetFeatureResult(recordset.getRecordCount())
					.features(convertRecordsetToFeatures(
							CommontypesConversion.getUGOPrjCoordSys(prjCoordSys), recordset,
							start, end, fields, -1, maxFeatureCount, getExcludedFields(vector.getName()), returnContent));
			return result;
		}

		private List<Feature> queryFeatures(DatasetVector datasetVector,
				QueryParameter parameters) {
			GetFeatureResult result = getFeaturesByParameter(datasetVector,
					parameters, -1, null, 0, 0, true);

			return result.features;
		}

		private GetFeatureResult getFeaturesByParameter(
				DatasetVector datasetVector, QueryParameter parameters, int maxFeatures,
				PrjCoordSys prjCoordSys, int start, int end, boolean returnContent) {
			Recordset recordset = queryRecordset(datasetVector, parameters,
					CursorType.STATIC);
			GetFeatureResult result = new GetFeatureResult(
					recordset.getRecordCount());

			// Prefixes are stripped only after the query, which has already used the field names
			// as given; the conversion then works with the bare names.
			stripFieldPrefixes(parameters);

			com.torrerio.data.PrjCoordSys outputCoordSys = CommontypesConversion
					.getUGOPrjCoordSys(prjCoordSys);
			String[] excludeFields = getExcludedFields(datasetVector.getName());
			result.features(convertRecordsetToFeatures(outputCoordSys,
					recordset, start, end, parameters.fields, -1,
					resolveMaxFeatures(maxFeatures), excludeFields, returnContent));
			return result;
		}

		/**
		 * Releases a UGO coordinate system; null is ignored.
		 */
		private void disposeCoordSys(com.torrerio.data.PrjCoordSys prjCoordSys) {
			if (prjCoordSys != null) {
				prjCoordSys.dispose();
			}
		}

		private com.torrerio.data.PrjCoordSys toUgoCoordSys(
				PrjCoordSys prjCoordSys) {
			com.torrerio.data.PrjCoordSys ugoPrjCoord = CommontypesConversion
					.getUGOPrjCoordSys(prjCoordSys);
			if (ugoPrjCoord == null) {
				throw new IllegalArgumentException("prjCoordSys not valid ");
			}
			return ugoPrjCoord;
		}

		private Recordset queryRecordset(DatasetVector datasetVector,
				QueryParameter queryParam, CursorType cursorType) {
			checkNotNull(queryParam, "queryParam");

			// Builds a UGO query parameter from the common one, forces the requested cursor type
			// and return fields, and disposes the UGO parameter once the query has run.
			com.torrerio.data.QueryParameter ugoQueryParam = QueryHelper
					.getQueryParameter(queryParam, datasetVector);
			Recordset recordset = null;
			try {
				if (ugoQueryParam.getCursorType() != cursorType) {
					ugoQueryParam.setCursorType(cursorType);
				}
				QueryHelper.setReturnFieldNames(queryParam.joinItems,
						queryParam.fields, datasetVector, ugoQueryParam);
				recordset = datasetVector.query(ugoQueryParam);
				return recordset;
			} finally {
				ugoQueryParam.dispose();
			}
		}

		private void stripFieldPrefixes(QueryParameter queryParam) {
			// Only when no join items are given, each field loses everything up to the first dot,
			// e.g. T.NAME becomes NAME; with join items the names are kept as given.
			if (queryParam.joinItems == null || queryParam.joinItems.length == 0) {
				String[] fields = queryParam.fields;
				if (fields == null || fields.length == 0) {
					return;
				}
				for (int i = 0; i < fields.length; i++) {
					if (fields[i] != null && !fields[i].equals("") && fields[i].contains(".")) {
						int j = fields[i].indexOf('.');
						fields[i] = fields[i].substring(j + 1);
					}
				}
			}
		}

		private String stripTablePrefix(String field) {
			if (field == null) {
				return null;
			}
			// A name without a dot comes back unchanged, since indexOf gives -1 and substring(0)
			// is the whole string.
			int index = field.indexOf('.');
			return field.substring(index + 1);
		}

		private GetFeatureResult getFeaturesByIds(
				DatasetVector datasetVector, int[] ids, String[] fields,
				int start, int end, PrjCoordSys prjCoordSys, boolean returnContent) {

			checkNotNull(datasetVector, "datasetVector");
			checkNotNull(ids, "ids");

			Recordset recordset = datasetVector.query(ids, CursorType.STATIC);
			GetFeatureResult featureResult = new GetFeatureResult(recordset.getRecordCount());

			String[] excludeFields = getExcludedFields(datasetVector.getName());
			// Uses the provider-wide maxFeatures field rather than a per-call limit.
			List<Feature> features = convertRecordsetToFeatures(
					CommontypesConversion.getUGOPrjCoordSys(prjCoordSys), recordset,
					start, end, fields, -1, maxFeatures, excludeFields, returnContent);
			// The recordset is disposed here once its features are converted.
			recordset.dispose();

			return featureResult.features(features);
		}

		private List<Feature> convertRecordsetToFeatures(
				com.torrerio.data.PrjCoordSys outputCoordSys,
				Recordset recordset, int start, int end, String[] fields,
				int limit, int maxFeatures, String[] excludeFields, boolean returnContent) {
			List<Feature> features = null;
			try {
				// Without an output system features are read straight from the recordset; with
				// one, the reprojecting reader gets the end index capped by computeEndIndex and
				// the limit argument.
				features = outputCoordSys == null ?
						QueryHelper.getFeatures(recordset, start, end,
								fields, true, returnContent, maxFeatures, excludeFields):
						QueryHelper.getFeaturesEx(recordset, start,
								computeEndIndex(start, end, maxFeatures), fields, true,
								returnContent, limit, outputCoordSys,excludeFields);
			} finally {
				// The output system is disposed in every case, so callers pass one converted for
				// this call.
				disposeCoordSys(outputCoordSys);
			}
			return features;
		}


		private Rectangle2D unionBounds(List<Feature> features) {
			// Null features, null geometries and geometries whose bounds fail leave null slots in
			// the array given to Rectangle2D.union.
			Rectangle2D[] rect2Ds = new Rectangle2D[features.size()];
			for (int i = 0; i < features.size(); i++) {
				if (features.get(i) != null && features.get(i).geometry != null) {
					try{
						rect2Ds[i] = features.get(i).geometry.getBounds();
					}catch (Exception e){
						logger.warn("Geometry.getBounds.nopoints");
					}

				}
			}
			return Rectangle2D.union(rect2Ds);
		}


		private boolean updateFeatureFields(Feature feature, Recordset resultSet) {
			if (feature == null || resultSet == null) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						UGCDataProviderResource.UPDATEFIELDINFO_INPUT_NULL
								.name()));
			}
			FieldInfos infos = resultSet.getFieldInfos();
			if (infos == null) {
				logger.debug(resourceManager.getMessage(
						UGCDataProviderResource.UPDATEFIELDINFO_UGOFIELDINFOS_NULL
								.name()));
				return false;
			}
			// A feature with no values changes no fields and counts as success.
			if (feature.fieldValues == null) {
				return true;
			}
			
			// Names and values are paired by index and must have equal lengths.
			if(feature.fieldValues.length!=feature.fieldNames.length)
			{
				throw new IllegalArgumentException("the number of \'fieldNames\' and \'fieldValues\' are not equal");
			}

			for (int i = 0; i < feature.fieldValues.length; i++) {
				String fieldName = feature.fieldNames[i];
				// Empty names are skipped, as are reserved names starting with sm other than
				// smuserid.
				if (fieldName == null || fieldName.length() <= 0) {
					continue;
				}
				String lowerCase = fieldName.toLowerCase();
				if (lowerCase.startsWith("sm")
						&& !lowerCase.equals("smuserid")) {
					continue;
				}

				// oldValue holds the value supplied by the feature and newValue the value
				// currently stored in the record; the field is left alone when they match.
				String oldValue = feature.fieldValues[i];
				String newValue = null;
				// A field missing from the record leaves newValue null and is logged at debug.
				if (infos.indexOf(fieldName) != -1) {
					Object newObj = resultSet.getFieldValue(fieldName);
					if (newObj != null) {
						newValue = newObj.toString();
					}
				} else {
					logger.debug(resourceManager
							.getMessage(
									UGCDataProviderResource.UPDATEFIELDINFO_UGOFIELDINFOS_FIELD_NOTEXIST
											.name(), fieldName));
				}
				com.torrerio.data.FieldInfo ugoFieldInfo = infos
						.get(fieldName);
				if (ugoFieldInfo == null) {
					continue;
				}

				// The stored date is normalized before comparing: the fifth space-separated token
				// is removed, the rest parsed, and the date formatted as yyyy-MM-dd HH:mm:ss.
				// Example: Mon Jan 05 10:20:30 GMT 2015 loses GMT before Date.parse.
				if ((com.torrerio.data.FieldType.DATETIME.equals(ugoFieldInfo.getType()))) {
					if(null != newValue){
						// drop the time zone token before parsing
						String[] arraySpace = newValue.split(" ");
						String temp = arraySpace[4];
						long timeValue = Date.parse(newValue.replace(temp,""));
						Date checkInDate = new Date(timeValue);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						newValue = sdf.format(checkInDate);
					}
				}

				// Both null means nothing to write, and an equal pair means no change.
				if (oldValue != null || newValue != null) {
					if (oldValue != null && oldValue.equals(newValue)) {
						continue;
					}
				} else {
					continue;
				}

				// A required field cannot be set to null; the whole feature fails.
				if (ugoFieldInfo.isRequired() && oldValue == null) {
					logger.debug(resourceManager
							.getMessage(
									UGCDataProviderResource.UPDATEFIELDINFO_UGOFIELDINFOS_REQUIREDFIELD_NOVALUE
											.name()));
					return false;
				}

				// An empty string is rejected for a text field that disallows zero length.
				if (ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.TEXT)
						&& !ugoFieldInfo.isZeroLengthAllowed() && oldValue != null && oldValue.length() == 0) {
					logger.debug(resourceManager
							.getMessage(
									UGCDataProviderResource.UPDATEFIELDINFO_UGOFIELDINFOS_FIELDLENGTH_ZERO
											.name()));
					return false;
				}

				try {
					// For these numeric and text types a blank value is written as null instead of
					// being passed as text.
					boolean isSupportEmptyValue =
                            ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.DOUBLE)
                            || ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.INT16)
                            || ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.INT32)
                            || ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.INT64)
                            || ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.TEXT);

					boolean res;
					// The labelled block lets the explicit-pattern date branch leave early with
					// break res once its value is set.
					res:{
						// Dates: null or empty clears the field; when the fifth space token is a
						// known time zone ID the text goes through Date.parse without it, and any
						// other text is parsed with a pattern built from its separators. Example:
						// 2015/01/05 10:20:30 uses yyyy/MM/dd HH:mm:ss and 2015-01-05 uses
						// yyyy-MM-dd.
						if (ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.DATETIME)){
							if (oldValue == null || oldValue.equals("")){
								res = resultSet.setFieldValue(fieldName, null);
							}else{
								String tempDate ="";
								// tempDate stays empty unless the text has more than two
								// space-separated parts.
								if(oldValue.split(" ").length>2)
                                {
                                    tempDate = oldValue.split(" ")[4];
                                }

								// An empty tempDate is not a time zone ID, so short date strings
								// take the pattern branch.
								if (!datasetNameList.contains(tempDate)){
									StringBuilder dateFormatSB = new StringBuilder();
									if(oldValue.indexOf('/') != -1){
										dateFormatSB.append("yyyy/MM/dd");
									}else{
										dateFormatSB.append("yyyy-MM-dd");
									}
									if(oldValue.indexOf(':') != -1){
										dateFormatSB.append(" ");
										dateFormatSB.append("HH:mm:ss");
									}
                                    res = resultSet.setFieldValue(fieldName, new SimpleDateFormat(dateFormatSB.toString()).parse(oldValue));
                                    break res;
								}else{
									long timeValue = Date.parse(oldValue.replace(tempDate, ""));
									Date checkInDate = new Date(timeValue);
									res =resultSet.setFieldValue(fieldName,checkInDate );
								}

							}

						}else if (ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.LONGBINARY) && oldValue != null){
							// Binary fields take the text's bytes in the platform default charset.
							res = resultSet.setLongBinary(fieldName, oldValue.getBytes());
						}else if(isSupportEmptyValue && oldValue != null && "".equals(oldValue.trim())){    //专门处理double、int这些类型传空字符串
							res = resultSet.setFieldValue(fieldName, null);
						}else if(ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.BOOLEAN)) {
							// Boolean.valueOf gives true only for the text true in any letter
							// case; anything else, including null, gives false.
							res = resultSet.setFieldValue(fieldName, Boolean.valueOf(oldValue));
						}else{
							// Any other type is written as text, and an exception there counts as
							// a failed write.
							try{
								res = resultSet.setFieldValue(fieldName, oldValue);
							}catch (Exception e){
								res = false;
							}
						}
					}

					// The first field that fails stops the loop and fails the whole feature.
					if (!res) {
						logger.debug(resourceManager.getMessage(
								UGCDataProviderResource.UPDATEFIELDINFO_UPDATEFIELD_FAILED
										.name(), fieldName));
						return false;
					}
				} catch (Exception e) {
					// Other exceptions, such as a date that does not parse, are logged at debug
					// and also fail the feature.
					logger.debug(e.getMessage(), e);
					return false;
				}
			}
			return true;
		}
		

		

		private boolean isVectorDatasetType(com.torrerio.data.DatasetType type) {
			boolean isVectorDataset = false;
			// Fifteen types, including tabular, network, CAD, the EPS types, model and the 3D
			// types, count as editable vector datasets.
			if (ArrayUtils.contains(new com.torrerio.data.DatasetType[] { com.torrerio.data.DatasetType.POINT, com.torrerio.data.DatasetType.LINE,
					com.torrerio.data.DatasetType.REGION, com.torrerio.data.DatasetType.TEXT, com.torrerio.data.DatasetType.CAD,
					com.torrerio.data.DatasetType.TABULAR, com.torrerio.data.DatasetType.NETWORK, com.torrerio.data.DatasetType.POINTEPS, com.torrerio.data.DatasetType.LINEEPS,
					com.torrerio.data.DatasetType.REGIONEPS,com.torrerio.data.DatasetType.TEXTEPS,com.torrerio.data.DatasetType.MODEL,com.torrerio.data.DatasetType.REGION3D, 
					com.torrerio.data.DatasetType.POINT3D,com.torrerio.data.DatasetType.LINE3D}, type)) {
				isVectorDataset = true;
			}
			return isVectorDataset;
		}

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

			// The requested name must be usable as given; a name the datasource would alter is
			// rejected rather than replaced.
			if (info.name != null) {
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

			// The type is mapped to the UGO enum by its string form; a null type throws.
			if (info.type != null) {
				svInfo.setType((com.torrerio.data.DatasetType) com.torrerio.data.DatasetType.parse(com.torrerio.data.DatasetType.class, info.type.toString()));
			} else {
				throw new IllegalArgumentException(resourceManager
						.getMessage(UGCDataProviderResource.CREATEDATASETVECTOR_VECINFO_TYPE_NULL.name()));
			}
			Dataset dataset = datasets.create(svInfo);
			if (dataset != null) {
				result = true;
			}
			// The UGO info is released after the create call, whether or not a dataset came back.
			svInfo.dispose();
			return result;
		}

		public Dataset getUGODataset(String datasourceConnectionName, String datasetName) {
			// Looks up by name across the whole workspace, so it can reach datasources other than
			// this provider's own.
			Datasource datasource = workspace.getDatasources().get(datasourceConnectionName);
			if (datasource == null) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						UGCDataProviderResource.GETUGODATASET_GETDATASOURCE_NULL.name(), datasourceConnectionName));
			}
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
				// Names of two or more characters starting with SM in any case are dropped,
				// single-character names are kept, and empty names are dropped. Example: SmArea is
				// dropped, while S and POP are kept.
				if ((field.name.length() > 1 && !field.name.substring(0, 2).equalsIgnoreCase("SM"))
						|| field.name.length() == 1) {

					com.torrerio.data.FieldInfo fi = CommontypesConversion.toFieldInfo(field);
					fieldInfos.add(fi);
					// The UGO field info is disposed right after it is added.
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
			// Every non-SM field of the dataset is collected and then removed, leaving only the SM
			// fields.
			for (int k = 0; k < originField.getCount(); k++) {
				if ((originField.get(k).getName().length() > 1)
						&& !originField.get(k).getName().substring(0, 2).equalsIgnoreCase("SM")
						|| (originField.get(k).getName().length() == 1)) {
					removeList.add(originField.get(k).getName());
				}
			}
			for (String name : removeList) {
				originField.remove(name);
			}
			for (int i = 0; i < targetField.getCount(); i++) {
				com.torrerio.data.FieldInfo field = targetField.get(i);
				// A target field is added only when no field of that name remains; eFlag keeps the
				// last add's result, and -1 records the field as failed.
				if (originField.get(field.getName()) == null) {
					eFlag = originField.add(field);
				}

				if (eFlag == -1) {
					fieldInfoFailed.add(field);
				}

			}

			// Failed names are joined with commas, the trailing comma cut so A,B, becomes A,B, and
			// reported in one IllegalArgumentException.
			if (fieldInfoFailed.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (com.torrerio.data.FieldInfo fieldInfo : fieldInfoFailed) {
					sb.append(fieldInfo.getName());
					sb.append(",");
				}
				String fieldInfoString = sb.toString();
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
			// The file-cache flag is always applied; the charset only when given, mapped by name.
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
				oldImage.setPalette(new Colors(newImageInfo.palette.toArray(new java.awt.Color[newImageInfo.palette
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
			com.torrerio.data.DatasetType type = dataset.getType();

			// Attachment and metadata tables are hidden from dataset listings before the type
			// test.
			if (attachmentManager.isAttachmentDataset(dataset)) {
				return false;
			}
			if (featureMetadataManager.isMetadataTable(dataset)) {
				return false;
			}
			if (isVectorDataset(dataset) || com.torrerio.data.DatasetType.GRID.equals(type) || com.torrerio.data.DatasetType.IMAGE.equals(type)) {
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
			// Example: an 800 by 700 cell request is 560,000 values and throws.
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
			this.attachmentManager.dispose();
			// The metadata manager only has its listener removed here.
			this.featureMetadataManager.unregisterListener();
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
			// No configuration or a blank dataset name gives null, meaning no field is excluded.
			if (this.excludedFields == null) {
				return null;
			}
			String[] result = null;
			ExcludedFieldsInDataset[] excludedFieldsInDatasets = excludedFields.getExcludedFieldsInDatasets();
			if (ArrayUtils.isEmpty(excludedFieldsInDatasets) || StringUtils.isBlank(datasetName)) {
				return null;
			}
			// The last matching entry wins; its comma-separated list is upper-cased and split
			// without trimming, e.g. name,Code gives NAME and CODE.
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
			// The cluster master user takes precedence over the plain user; no context gives null,
			// and a context with neither gives a UserInfo without an ID.
			SecurityContext context = SecurityContext.current();
			if (context == null) {
				return null;
			}
			UserInfo user = new UserInfo();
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
			// Example with a configured limit of 1,000: 50 stays 50, -1 stays -1, and 0 or -5
			// become 1,000.
			if (maxFeatures > 0) {
				return maxFeatures;
			} else if (maxFeatures == -1) {
				return -1;
			} else {
				return this.maxFeatures;
			}
		}

    }

	private final ConcurrentHashMap<String, Object> lockObjects = new ConcurrentHashMap<String, Object>();

	/**
	 * 内部UGCDataProviderFactory
	 */
	class InnerUGCDataProviderFactory {
		private boolean delayEnabled;
		private DelayTaskManagerFactory.DelayTaskManager delayTaskManager;
		private DelayTaskTimer delayTaskTimer;
		private String cachePath;
		private boolean logEntireErrorMsg;

		/**
		 * A null setting disables delayed commit: no task store or timer is created and every
		 * provider is a plain InnerUGCDataProvider.
		 */
		InnerUGCDataProviderFactory(DataProviderDelayCommitSetting setting) {
			if (setting == null) {
				this.delayEnabled = false;
			} else {
				this.delayEnabled = setting.isEnabled();
				this.cachePath = setting.getCachePath();
				this.logEntireErrorMsg = setting.isLogEntireErrorMsg();
			}
			if (delayEnabled) {
				this.delayTaskTimer = new DelayTaskTimerFactory().createTimer(setting);
				this.delayTaskManager = new DelayTaskManagerFactory().newInstance(providerName2, cachePath);
				// The count proxy is only added in INTERVALUPDATE mode with a positive
				// countToCommit, so in cron mode the count setting has no effect.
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
			if (!delayEnabled) {
				// Both kinds receive the same workspace, feature limit, excluded fields and
				// filter; only the delayed kind gets the task store and log switch.
				inner = new InnerUGCDataProvider(workspace, datasources.get(datasourceName), setting.getMaxFeatures(),
						setting.getExcludedFieldsInDatasources(datasourceName), filterDatasourceInfo);
			} else {
				DelayInnerUGCDataProvider delayInner = new DelayInnerUGCDataProvider(workspace, datasources.get(datasourceName),
						setting.getMaxFeatures(), setting.getExcludedFieldsInDatasources(datasourceName), filterDatasourceInfo);
				delayInner.setDelayTaskManager(delayTaskManager);
				delayInner.setLogEntireErrorMsg(logEntireErrorMsg);
				inner = delayInner;
			}
			// The metadata manager's switch follows the setting for both kinds.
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

		/**
		 * Called from dispose; destroys the task store first and then the timer, which cancels
		 * every scheduled commit.
		 */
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
			/**
			 * Counts tasks saved through this proxy minus those removed; a commit is due once it
			 * exceeds countToCommit. Example: with countToCommit 100, the 101st pending task
			 * submits one.
			 */
			volatile AtomicInteger pendingCount = new AtomicInteger();
			/**
			 * A single thread, so only one commit pass runs at a time for this proxy.
			 */
			private ExecutorService commitExecutor;
			private CommitTaskRunnable commitTask;

			DelayTaskManagerProxy(DelayTaskManagerFactory.DelayTaskManager delayTaskManager, int countToCommit) {
				this.delegate = delayTaskManager;
				this.countToCommit = countToCommit;
				commitTask = new CommitTaskRunnable();
				commitExecutor = Executors.newFixedThreadPool(1, new NamedThreadFactory(providerName2 + "DelayCommit"));
			}

			/**
			 * Commits every configured datasource while the count is above the threshold, then
			 * resubmits itself if saves made during the pass kept it above.
			 */
			private class CommitTaskRunnable implements Runnable {
				volatile AtomicBoolean running = new AtomicBoolean(false);

				@Override
				public void run() {
					running.set(true);
					try {
						if (shouldCommit()) {
							// commitDelayTasks goes through getInnerProvider, so a datasource
							// without a provider has one created here.
							for (String datasourceName : names) {
								commitDelayTasks(datasourceName);
							}
						}
					} finally {
						running.set(false);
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
					// Checked in finally so a commit is considered even when the save throws; the
					// running flag keeps a second copy from being queued while one runs.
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
				// Only successful removals lower the count.
				boolean remove = delegate.remove(datasourceName, key);
				if (remove) {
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
						// shutdownNow interrupts a commit in progress; any failure here is only
						// logged.
						commitExecutor.shutdownNow();
					}
				} catch (Exception e) {
					logger.warn(e.getMessage(), e);
				}
			}

		}
	}

}
