package com.torrerio.services.providers;
import com.torrerio.data.BoundingBox;
import com.torrerio.data.Dataset;
import com.torrerio.data.Datasource;
import com.torrerio.data.Point3D;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.components.commontypes.AttachmentInfo;
import com.torrerio.services.components.commontypes.BoundingBox3D;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FeatureMetadata;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.GeoModel;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.AttachmentCapabilities;
import com.torrerio.services.components.spi.BatchEditCapability;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.FeatureMetadataCapabilities;
import com.torrerio.services.components.spi.GetFeatureSupportDynamicProj;
import com.torrerio.services.components.spi.GridValueCapabilities;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.event.DatasetEditedListener;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.providers.resource.UGCDataProviderResource;
import com.torrerio.services.providers.util.AbstractUGCMVTLayerQuery;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.providers.util.DefaultMVTGenerator;
import com.torrerio.services.providers.util.DefaultPrjCoordSysGetter;
import com.torrerio.services.providers.util.MVTQueryParameterAlterForDataProvider;
import com.torrerio.services.providers.util.QueryExpectCountGetter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.FilenameUtils;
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
	/**
	 * datasetEditedListener 用于编辑操作时的通知
	 */
	private static final DatasetEditedListener datasetEditedListener = EventUtils.getDelegate(DatasetEditedListener.class);
	private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();
	private final WorkspaceRefreshLock refreshLock = new WorkspaceRefreshLock();
	private boolean disposed = false;
	protected IWorkspace workspace;
	private List<String> names = new ArrayList<>();
	protected UGCDataProviderSetting setting;
	private String providerName2 = "UGCDataProvider";
	private InnerUGCDataProviderFactory innerProviderFactory;
	private List<FilteredDatasourceInfo> filteredDatasources;
	private ExecutorService executorService;

	@Override
	public double statistic(String name, String datasetName, int field, StatisticMode statisticMode) {
		// Every call here is rejected until the disposed flag is true, and only updateFeatures
		// sets it, from the enterprise license check.
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		// Every requestArrive is paired with requestFinished in a finally block, so a workspace
		// refresh waiting in blockRequest is never left waiting on a request that threw.
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerProvider = getInnerProvider(name);
			// An unknown datasource name yields 0 rather than an error, and that 0 is logged like
			// any real result.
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
			// String.valueOf of a NaN double is "NaN", so a NaN statistic is logged as NaN but
			// returned to the caller as -1.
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
		// This is the only place the license result is stored; the other edit and statistic
		// methods read the stored value and never query the checker themselves.
		disposed = LicenseChecker.isAllowed(LicenseType.ENTERPRISE);
		if (!disposed) {
			throw new InvalidLicenseException(
					resourceManager.getMessage(UGCDataProviderResource.DATAEDIT_LICENCE_ERROR.name()));
		}
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerProvider = getInnerProvider(name);
			// With no provider for the name, an empty EditResult is returned, so the log shows its
			// default succeed value.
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
		// Passing false asks for an existing inner provider only, so disposing does not create
		// providers for datasources that were never opened.
		for (String name : names) {
			InnerUGCDataProvider provider = getOrCreateInnerProvider(name, false);
			if (provider != null) {
				provider.dispose();
			}
		}
		// Inner providers are disposed before the workspace that holds their datasources.
		if (workspace != null) {
			workspace.dispose();
		}
		if (innerProviderFactory != null) {
			innerProviderFactory.destroy2();
		}
		if (executorService != null) {
			executorService.shutdown();
		}
	}

	@Override
	public void setProviderContext(ProviderContext context) {
		// In the sole-extend-module start mode, this provider refuses to start at all.
		if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
			throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name()
					+ " is not found. Please makde sure the license is correctly configured");
		}
		UGCDataProviderSetting setting = context.getConfig(UGCDataProviderSetting.class);
		if (setting == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(UGCDataProviderResource.SETPROVIDERCONTEXT_CONFIG_NULL.name()));
		}
		// An optional ProviderName property replaces the default name only when it is not blank.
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
		checkParameterNull(providerSetting, "providerSetting");
		ExcludedFieldsInDatasource[] sources = providerSetting.getExcludedFieldsInDatasources();
		checkExcludedFieldsInDatasources(sources);
		// The license is checked and its verify task is scheduled before any workspace is opened.
		LicenseChecker.checkLicenseAndScheduleVerifyTask();
		String path = providerSetting.getWorkspacePath();
		filteredDatasources = providerSetting.getDatasourceInfos();
		// With no workspace path, the datasource list must be non-empty; the datasources are then
		// opened directly, without a workspace file.
		if (StringUtils.isEmpty(path)) {
			if (filteredDatasources == null || filteredDatasources.size() == 0) {
				throw new IllegalArgumentException("workspacePath and datasourceInfos are both null");
			}
			OnlyContainDatasourceWorkspace onlyContainDatasourceWorkspace =
					new OnlyContainDatasourceWorkspace(filteredDatasources, false);
			boolean opened = onlyContainDatasourceWorkspace.open();
			if (opened) {
				workspace = onlyContainDatasourceWorkspace;
			} else {
				// On a failed open, the partial workspace is disposed before throwing, so the
				// opened connections are released.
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
				logger.debug(resourceManager.getMessage(UGCDataProviderResource.OpenWorkspaceSucceed.name(),
						FilenameUtils.normalize(new File(path).getAbsolutePath())));
			} catch (Exception e) {
				throw new InvalidWorkspaceException(resourceManager.getMessage(
						UGCDataProviderResource.DATAPROVIDERFACTORY_WORKSPACE_OPEN_FAILED.name(), path), e);
			}
			if (ugoWorkspace == null) {
				// workspace is null
				throw new IllegalArgumentException(
						resourceManager.getMessage(UGCDataProviderResource.CONSTRUCT_WORKSPACEORDATASOURCE_NULL.name()));
			}
			workspace = new UGOWorkspaceWraped(ugoWorkspace, this);
		}

		// Names are replaced, not merged, so a refresh that calls init again drops datasources
		// that are no longer configured.
		names.clear();
		names.addAll(providerSetting.getDatasourceNames());
		// initialize runs after the workspace and the names are set, and the factory is built
		// after that; setting is stored last, so a failed init leaves the previous setting for
		// refreshWorkspace.
		initialize();
		createFactory(providerSetting.getDataProviderDelayCommitSetting());
		this.setting = providerSetting;
	}

	/**
	 * Rejects duplicate datasource names, and duplicate dataset names within one datasource;
	 * entries with an empty name are counted but never compared. For example, names a, a and an
	 * empty name give 1 distinct name + 1 empty = 2, which is not 3, so the method throws.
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
					// The count of distinct names plus empty names equals the array length only
					// when no non-empty name repeats.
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

	protected List<Feature> getFeature(String datasourceName, QueryParameter parameter, GeometryType geoType) {
		refreshLock.requestArrive();
		try {
			InnerUGCDataProvider innerProvider = getInnerProvider(datasourceName);
			return null == innerProvider ? new ArrayList<>() : innerProvider.queryFeaturesByType(parameter, geoType);
		} finally {
			refreshLock.requestFinished();
		}
	}

	/**
	 * Blocks new requests until refreshWorkspaceFinished is called; the caller must pair the two.
	 */
	@Override
	public void pauseForRefreshWorkspace() {
		refreshLock.blockRequest();
	}

	@Override
	public void refreshWorkspaceFinished() {
		refreshLock.continueRequest();
	}

	@Override
	public void refreshWorkspace() {
		// The cache is cleared only after init succeeds; if init throws, the old cache entries
		// remain.
		init(setting);
		// 清空cache
		cache.clear();
	}

	public List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int featureID) {
		// When attachments are disabled, each attachment method returns its empty value (an empty
		// list, null or false) instead of an error.
		if (!setting.isAttachmentsEnabled()) {
			return Collections.emptyList();
		}
		if (getInnerProvider(datasourceName) != null) {
			return getInnerProvider(datasourceName).attachmentManager.getAttachmentInfos(datasetName, featureID);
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

	/**
	 * Only these vector-like types support attachments and feature metadata.
	 */
	private boolean isSupportedDatasetType(String datasourceName, String datasetName) {
		DatasetType[] types = {DatasetType.POINT, DatasetType.LINE, DatasetType.REGION,
				DatasetType.TEXT, DatasetType.NETWORK, DatasetType.LINEM, DatasetType.CAD};
		DatasetType type = getDatasetInfo(datasourceName, datasetName).type;
		return ArrayUtils.contains(types, type);
	}

	public boolean supportFeatureMetadatas(String datasourceName, String datasetName) {
		return setting.isFeatureMetadatasEnabled() && isSupportedDatasetType(datasourceName, datasetName);
	}

	public FeatureMetadata getFeatureMetadata(String datasourceName, String datasetName, int id) {
		if (!setting.isFeatureMetadatasEnabled()) {
			return null;
		}
		// Unlike the attachment methods, this one does not check for a null inner provider.
		return getInnerProvider(datasourceName).featureMetadataManager.getFeatureMetadata(datasetName, id);
	}

	void setWorkspace(IWorkspace workspace) {
		this.workspace = workspace;
	}

	@Deprecated
	public static com.torrerio.data.Geometry getUGOGeometryForEdit(com.torrerio.data.Geometry oldGeometry,
																   Geometry geometry) {
		com.torrerio.data.Geometry newGeometry = null;
		// A model geometry is edited in place on the existing model object, which keeps the data
		// not carried by the commontypes model; any other geometry is converted to a new object.
		if ((Object) geometry instanceof GeoModel && oldGeometry instanceof com.torrerio.data.GeoModel) {
			newGeometry = oldGeometry;
			copyGeoModel((com.torrerio.data.GeoModel) newGeometry, (GeoModel) (Object) geometry);
		} else {
			newGeometry = CommontypesConversion.getUGOGeometry(geometry);
		}
		return newGeometry;
	}

	private static void copyGeoModel(com.torrerio.data.GeoModel newGeometry, GeoModel geometry) {
		if (newGeometry == null || geometry == null) {
			return;
		}
		// A null name keeps the existing name, and a negative id keeps the existing ID.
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

	/**
	 * The box must be non-null, and so must both of its corners.
	 */
	private static BoundingBox toBoundingBox(BoundingBox3D box) {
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
			return provider.getDatasetNames();
		} finally {
			refreshLock.requestFinished();
		}
	}

	public List<Geometry> coordtransfer(Geometry[] geometries, PrjCoordSys srcPrjCoorSys, PrjCoordSys descPrjCoorSys) {
		List<Geometry> datas = new ArrayList<>();
		for (int i = 0; i < geometries.length; i++) {
			datas.add(CoordinateConversionToolUseUGO.convert(geometries[i], srcPrjCoorSys, descPrjCoorSys));
		}
		return datas;
	}

	public byte[] getMVTTile(VectorTileParameter param) {
		refreshLock.requestArrive();
		try {
			final InnerUGCDataProvider innerProvider = getInnerProvider(param.name);
			DefaultMVTGenerator generator = new DefaultMVTGenerator(param, new MVTQueryParameterAlterForDataProvider(
					param, this), new AbstractUGCMVTLayerQuery(executorService) {
				@Override
				public Recordset getRecordset(Rectangle2D bounds, QueryParameter parameter, String datasetName,
											  String dataSourceName, QueryParameterSet parameterSet, String displayFilter) {
					Dataset dataset = innerProvider.getUGODataset(dataSourceName, datasetName);
					com.torrerio.data.Rectangle2D ugoBounds = new com.torrerio.data.Rectangle2D(bounds.getLeft(),
							bounds.getBottom(), bounds.getRight(), bounds.getTop());
					// The display filter is ANDed onto the caller's attribute filter, and this
					// changes the parameter object itself. For example, "A=1" with the display
					// filter "B=2" becomes "A=1 AND B=2".
					if (StringUtils.isNotBlank(displayFilter)) {
						if (StringUtils.isBlank(parameter.attributeFilter)) {
							parameter.attributeFilter = displayFilter;
						} else {
							parameter.attributeFilter += (" AND " + displayFilter);
						}
					}
					return queryByBoundsFromDataset(dataset, ugoBounds, dataset.getPrjCoordSys(), false,
							parameter.attributeFilter, parameter.ids, parameterSet);
				}
			}, new QueryExpectCountGetter() {
				// A value of -1 means no expected record count is given to the generator.
				public int getExpectCount() {
					return -1;
				}
			}, new PrjCoordSysGetter(param, this));
			return generator.generate();
		} finally {
			refreshLock.requestFinished();
		}
	}

	/**
	 * The projection of every tile is taken from the dataset of the first layer, so param.layers
	 * must hold at least one layer.
	 */
	private class PrjCoordSysGetter implements DefaultPrjCoordSysGetter {
		private DatasetInfo datasetInfo;

		public PrjCoordSysGetter(VectorTileParameter param, DataProvider provider) {
			// 取第一个图层所在数据集的信息
			datasetInfo = provider.getDatasetInfo(param.name, param.layers[0].name);
		}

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

	public class DelayInnerUGCDataProvider extends InnerUGCDataProvider implements DelayCommitCapabilities {
		/**
		 * 200 * 1024 * 1024 = 209,715,200 bytes (200 MB), which still fits in an int before the
		 * value is widened to long.
		 */
		private static final long maxBatchSize = 200 * 1024 * 1024;

		private static final String saveDelayFailedMessage = "Save delay task failed!";
		DelayTaskManagerFactory.DelayTaskManager delayTaskManager;
		String datasourceAlias;
		boolean dirty;
		private Object lock = new Object();

		public DelayInnerUGCDataProvider(IWorkspace workspace, Datasource ugoDatasource, int maxRecordset,
										 ExcludedFieldsInDatasource excludedFields, FilteredDatasourceInfo filterDatasourceInfo) {
			super(workspace, ugoDatasource, maxRecordset, excludedFields, filterDatasourceInfo);
			// The alias is stored when the provider is built, so it does not follow a later rename
			// of the datasource.
			this.datasourceAlias = ugoDatasource.getAlias();
		}

		public void setDelayTaskManager(DelayTaskManagerFactory.DelayTaskManager delayTaskManager) {
			this.delayTaskManager = delayTaskManager;
		}


	}

}
