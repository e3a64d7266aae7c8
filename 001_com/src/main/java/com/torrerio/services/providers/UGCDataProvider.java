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

public class UGCDataProvider implements AttachmentCapabilities, BatchEditCapability, CoordTransferCapabilities,
		DataProvider, Disposable, FeatureMetadataCapabilities, GetFeatureSupportDynamicProj, GridValueCapabilities, MVTSupportedProvider,
        ProviderContextAware, WorkspaceRefreshable {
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
	private static final FeatureEditedListener featureEditedListener = EventUtils
			.getDelegate(FeatureEditedListener.class);
	private static List<String> datasetNameList = new ArrayList<String>();
	/**
	 * The values are either an InnerUGCDataProvider or a FutureTask that is still creating one. No
	 * other types are stored.
	 */
	private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();
	/**
	 * This lock lets data requests run alongside each other while a workspace refresh waits until
	 * they have finished.
	 */
	private final WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
	private boolean disposed = false;
	protected UGCDataProviderSetting setting;
	protected IWorkspace workspace;
	private String providerName2 = providerName;
	private List<String> names = new ArrayList<>();
	private List<FilteredDatasourceInfo> filteredDatasources;
	private InnerUGCDataProviderFactory innerProviderFactory;
	private ExecutorService executorService;

	// 所有可用的时区ID
	static {
		String[] availableIDs = TimeZone.getAvailableIDs();
		Collections.addAll(datasetNameList, availableIDs);
	}

	public UGCDataProvider() {
		
	}

	public UGCDataProvider(UGCDataProviderSetting providerSetting) {
		init(providerSetting);
	}

	private void initialize() {
		// The field disposed holds the result of the ENTERPRISE license check. The edit methods
		// throw InvalidLicenseException while it is false.
		disposed = LicenseChecker.isAllowed(LicenseType.ENTERPRISE);
		IDatasources datasources = workspace.getDatasources();
		// Aliases are filled in only when names is still empty, so a list that is already
		// populated is kept as it is. Each entry is an alias, so lookups by datasource name match
		// on aliases.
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
		// This throws IllegalArgumentException with a localized message that names the parameter.
		if (null == obj) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(UGCDataProviderResource.PARAMINPUT_NULL.name(), parameterName));
		}
	}

	/**
	 * Builds the inner provider for one datasource. It runs inside a FutureTask stored in cache,
	 * so the factory is called once per datasource name.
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
			InnerUGCDataProvider provider = innerProviderFactory.createInnerProvider(datasourceName,
					datasourceFilter);
			// This replaces the FutureTask entry with the finished provider, so later lookups no
			// longer go through the task.
			cache.put(datasourceName, provider);
			// Delayed providers are handed to the factory's timer only when the factory has one.
			// Without a timer no delayed task is registered.
			if (provider instanceof DelayInnerUGCDataProvider &&
					innerProviderFactory.getDelayTaskTimer() != null) {
				innerProviderFactory.getDelayTaskTimer().addTask(datasourceName, (DelayInnerUGCDataProvider) provider);
			}
			return provider;
		}
	}

	private InnerUGCDataProvider getInnerProvider(String datasourceName) {
		return getOrCreateInnerProvider(datasourceName, true);
	}

	/**
	 * Returns the cached inner provider for a datasource, creating it at most once even when
	 * several threads ask at the same time. The cache holds either a finished provider or a
	 * FutureTask that is still building one. If createIfAbsent is false and nothing is cached yet,
	 * the result is null. Names missing from names are rejected before the cache is touched.
	 */
	private InnerUGCDataProvider getOrCreateInnerProvider(String datasourceName, boolean createIfAbsent) {
		if (!names.contains(datasourceName)) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(UGCDataProviderResource.GETINNERPROVIDER_DATASOURCE_NOTEXIST.name(),
							datasourceName));
		}

		Object rtn = cache.get(datasourceName);
		if (rtn instanceof InnerUGCDataProvider) {
			return (InnerUGCDataProvider) rtn;
		}

		FutureTask<InnerUGCDataProvider> innerProviderTask = null;
		// Another thread has already stored a creation task. Waiting on that task keeps a second
		// provider from being built for the same datasource.
		if (rtn instanceof FutureTask) {
			innerProviderTask = (FutureTask<InnerUGCDataProvider>) rtn;
		} else if (createIfAbsent){
			FilteredDatasourceInfo filterDatasourceInfo = findFilteredDatasourceInfo(datasourceName);

			innerProviderTask = new FutureTask<InnerUGCDataProvider>(
					new CreateInnerProviderTask(datasourceName, filterDatasourceInfo));
			// putIfAbsent decides which thread builds the provider. Only the thread whose task was
			// stored runs it. Any other thread waits on the task that won, or returns the provider
			// that is already cached.
			Object existingTask = cache.putIfAbsent(datasourceName, innerProviderTask);
			if (existingTask instanceof InnerUGCDataProvider) {
				return (InnerUGCDataProvider) existingTask;
			} else if (existingTask instanceof FutureTask) {
				innerProviderTask = (FutureTask<InnerUGCDataProvider>) existingTask;
			} else {
				// The task runs on the calling thread. When it finishes,
				// CreateInnerProviderTask.call puts the provider itself into the cache in place of
				// the task, so later lookups take the instanceof branch above and skip the
				// FutureTask.
				innerProviderTask.run();
			}
		}

		// This is reached only when createIfAbsent is false and nothing was cached.
		if (innerProviderTask == null) {
			return null;
		}

		// Every thread that shares a task blocks here until the first caller's run() completes. An
		// interrupt or a creation failure is turned into a null result. The failed FutureTask
		// stays in the cache, so later calls for the same name reach get() again and also receive
		// null.
		try {
			return innerProviderTask.get();
		} catch (InterruptedException e) {
			return null;
		} catch (ExecutionException e) {
			return null;
		}
	}
	
	/**
	 * Finds the filter entry for a datasource. An entry matches by its datasourceName first, then
	 * by connInfo.alias. A null or empty name, or having no filters, gives null, and the provider
	 * is then created without a filter.
	 */
	private FilteredDatasourceInfo findFilteredDatasourceInfo(String datasourceName) {
		if (StringUtils.isEmpty(datasourceName)) return null;
		if (filteredDatasources == null || filteredDatasources.size() == 0) return null;

		for (FilteredDatasourceInfo datasourceInfo : filteredDatasources) {
			// Null entries in the filter list are skipped rather than failing the lookup.
			if (datasourceInfo == null) {
				continue;
			}
			// An entry whose name is empty can still match through its connection alias below.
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
		// addFeatures and createDataset check the license again before editing. The other edit
		// methods use the value stored by the last check.
		disposed = LicenseChecker.isAllowed(LicenseType.ENTERPRISE);
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		// Every public call is bracketed by requestArrive and requestFinished. The finally block
		// releases the request even if the inner provider throws, which keeps a workspace refresh
		// from waiting forever.
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			// When no inner provider is found, an empty EditResult is returned and nothing is
			// edited.
			EditResult editResult = innerDataProvider == null ? new EditResult()
					: innerDataProvider.addFeatures(datasetName, targetFeatures);
			// The operation log is written only when the inner provider returned a result.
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
	 * This commits pending delayed edits only for providers that collect them. Other provider
	 * types ignore the call.
	 */
	void commitDelayTasks(String datasourceName) {
		InnerUGCDataProvider dataProvider = getInnerProvider(datasourceName);
		if (dataProvider instanceof DelayInnerUGCDataProvider) {
			((DelayInnerUGCDataProvider) dataProvider).commitAllDelayTask();
		}
	}

	public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
		// This uses the license result stored by the last check and does not check again.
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
			// The result is passed straight to the operation log and returned to the caller.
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
			// The copy is carried out by the destination datasource's provider, which receives the
			// source names as arguments.
			InnerUGCDataProvider innerDataProvider = getInnerProvider(destDatasourceName);
			// A missing destination provider is reported as false, and that result is still
			// logged.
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
		disposed = LicenseChecker.isAllowed(LicenseType.ENTERPRISE);
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			// When no provider is found the result is false, and the operation is still logged
			// with that value.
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
			// Only the success flag is logged here, without the datasource name.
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
			List<DatasourceInfo> rtn = new ArrayList<>();
			// Inner providers are built in the order of names, so the first call may create every
			// provider.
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
			// Passing 0 and 0 as the range is the form this class uses when no from/to index is
			// given.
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
			// The value -1 is passed as the feature limit, and 0, 0 as the range. The overloads
			// below pass the same -1 for their limit.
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
			return innerDataProvider == null ? new ArrayList<Feature>() : innerDataProvider.getFeature(parameter);
		} finally {
			refreshLock.requestFinished();
		}
	}

	@Override
	public GetFeatureResult getFeature(GetFeatureParameters parameter) {
		refreshLock.requestArrive();
		try {
			// The datasource comes from the parameter object, so parameter must not be null.
			InnerUGCDataProvider innerDataProvider = getInnerProvider(parameter.datasourceName);
			return innerDataProvider == null ? new GetFeatureResult() : innerDataProvider.getFeature(parameter);
		} finally {
			refreshLock.requestFinished();
		}
	}
	
	public GridValue getGridValue(String datasourceName,String datasetName, Point2D point2D) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			return innerDataProvider == null ? new GridValue() : innerDataProvider.getGridValue(datasetName, point2D);
		} finally {
			refreshLock.requestFinished();
		}		
	}

	public ImageValue getImageValue(String datasourceName, String datasetName, Point2D point2D) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerDataProvider = getInnerProvider(datasourceName);
			// Unlike the other getters, this one returns null instead of an empty value when no
			// provider exists.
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

}
