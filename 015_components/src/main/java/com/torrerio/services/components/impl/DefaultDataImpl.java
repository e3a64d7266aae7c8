/*
 * Serves data requests by routing each call to the DataProvider that publishes the named
 * datasource. Providers come from one of two sources: a ComponentContext set through
 * setComponentContext, which takes precedence and is queried with a DatasourceNameSelector per
 * call, or a list read from a DataContext by the deprecated constructor. Most methods first
 * resolve the provider through getProvider, which throws DataException when no provider publishes
 * the name, and then forward the call. Editing methods call checkEditable first, and the editable
 * flag comes from a DataConfig in either source. Batch editing, attachments and feature metadata
 * are used only when the provider implements the matching capability interface.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.DataContext;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NotSupportedEditException;
import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.components.commontypes.AttachmentInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FeatureMetadata;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.resource.DataImplResource;
import com.torrerio.services.components.spi.AttachmentCapabilities;
import com.torrerio.services.components.spi.BatchEditCapability;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.FeatureMetadataCapabilities;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * DatasourceNameMaping, defined above, is the class this annotation names for turning a Data
 * component into its list of datasource names.
 */
@Component(providerTypes = DataProvider.class, nameMapping = DatasourceNameMaping.class, type = "Data")
class DefaultDataImpl implements DataImpl.DataComponent {
	/**
	 * This is the message bundle keyed by DataImplResource constant names; both exception texts
	 * and the logger below use it.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.components.DataImplResource");

	private static LocLogger logger = LogUtil.getLocLogger(DefaultDataImpl.class, resourceManager);

	/**
	 * Once set, this takes precedence over the providers list for provider lookups and for
	 * getDatasourceInfos, but dispose still walks only the providers list.
	 */
	private ComponentContext componentContext;

	/**
	 * Starts empty and is replaced wholesale by the DataContext's list in loadFromDataContext;
	 * findProvider and dispose read it.
	 */
	private List<DataProvider> providers = new ArrayList<DataProvider>();

	private DataContext dataContext;

	/**
	 * Defaults to false, so every guarded edit fails until a DataConfig with editable set to true
	 * arrives through setComponentContext or the DataContext.
	 */
	private boolean editable;

	/**
	 * Leaves both provider sources unset, so setComponentContext must be called first; until then
	 * getProvider scans the empty list and throws DataException.
	 */
	public DefaultDataImpl() {

	}

	/**
	 * 使用{@link DataContext}构造一个DefaultDataImpl
	 *
	 * @param context
	 *            <code>DataContext</code>
	 *
	 * @deprecated
	 * @throws DataException
	 *             抛出此异常
	 */

	@Deprecated
	public DefaultDataImpl(DataContext context) throws DataException {
		// A null context is rejected with the localized construct message before any state is set.
		if (context == null) {
			throw new DataException(resourceManager.getMessage(DataImplResource.CONSTRUCT_CONTEXT_NULL.name()));
		}
		this.dataContext = context;
		// Must run after dataContext is assigned, because loadFromDataContext reads it.
		loadFromDataContext();
	}

	@Override
	public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) throws DataException {
		// The edit check comes before the provider lookup, so on a read-only component the call
		// fails with NotSupportedEditException even for an unknown datasource.
		checkEditable();
		return getProvider(datasourceName).createDataset(datasourceName, datasetInfo);
	}

	@Override
	public boolean deleteDataset(String datasourceName, String datasetName) throws DataException {
		checkEditable();
		return getProvider(datasourceName).deleteDataset(datasourceName, datasetName);
	}

	/**
	 * The provider is chosen by the target datasource name and receives both the source and the
	 * target names to carry out the copy.
	 */
	@Override
	public boolean copyDataset(String srcDatasourceName, String srcdatasetName, String tardatasourceName,
			String tardatasetName) throws DataException {
		// 此处不做编辑性检查。
		return getProvider(tardatasourceName).copyDataset(srcDatasourceName, srcdatasetName, tardatasourceName,
				tardatasetName);
	}

	@Override
	public boolean renameDataset(String datasourceName, String datasetName, String newDatasetName)
			throws DataException {
		checkEditable();
		return getProvider(datasourceName).renameDataset(datasourceName, datasetName, newDatasetName);
	}

	@Override
	public boolean containsDataset(String datasourceName, String datasetName) throws DataException {
		return getProvider(datasourceName).containsDataset(datasourceName, datasetName);
	}

	@Override
	public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> features)
			throws DataException {
		checkEditable();
		return getProvider(datasourceName).addFeatures(datasourceName, datasetName, features);
	}

	@Override
	public EditResult clearAndAddFeatures(String datasourceName, String datasetName, List<Feature> features)
			throws DataException {
		checkEditable();
		return getProvider(datasourceName).clearAndAddFeatures(datasourceName, datasetName, features);
	}

	@Override
	public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> features)
			throws DataException {
		checkEditable();
		DataProvider dataProvider = getProvider(datasourceName);
		// Batch adding is optional: only providers implementing BatchEditCapability support it,
		// and any other provider causes a NotSupportedEditException naming the datasource.
		if (dataProvider instanceof BatchEditCapability) {
			((BatchEditCapability) dataProvider).batchAddFeatures(datasourceName, datasetName, features);
		} else {
			throw new NotSupportedEditException(
					resourceManager.getMessage(DataImplResource.NOTSUPPORTBATCHEDIT.name(), datasourceName));
		}
	}

	@Override
	public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) throws DataException {
		checkEditable();
		return getProvider(datasourceName).deleteFeatures(datasourceName, datasetName, ids);
	}

	@Override
	public EditResult deleteFeatures(String datasourceName, QueryParameter queryParameter) throws DataException {
		checkEditable();
		return getProvider(datasourceName).deleteFeatures(datasourceName, queryParameter);
	}

	@Override
	public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> features)
			throws DataException {
		checkEditable();
		return getProvider(datasourceName).updateFeatures(datasourceName, datasetName, features);
	}

	@Override
	public boolean clearFeatures(String datasourceName, String datasetName) throws DataException {
		checkEditable();
		return getProvider(datasourceName).clearFeatures(datasourceName, datasetName);
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields)
			throws DataException {
		final DataProvider dataProvider = getProvider(datasourceName);
		// The provider gets a copy of ids, so any change it makes to the array it receives does
		// not reach the caller's array.
		final int[] ids1 = new int[ids.length];
		System.arraycopy(ids, 0, ids1, 0, ids.length);
		return dataProvider.getFeature(datasourceName, datasetName, ids1, fields);
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D rect2d, String[] fields)
			throws DataException {
		// The filterless rectangle, tolerance and spatial-mode queries pass a null filter to the
		// provider's filtered overload, so here null means no filter.
		return getProvider(datasourceName).getFeature(datasourceName, datasetName, rect2d, null, fields);
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D rect2d, String filter,
			String[] fields)
			throws DataException {
		return getProvider(datasourceName).getFeature(datasourceName, datasetName, rect2d, filter, fields);
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double tolerance,
			String[] fields)
			throws DataException {
		return getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, tolerance, null, fields);
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double tolerance,
			String filter,
			String[] fields)
			throws DataException {
		return getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, tolerance, filter, fields);
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
			SpatialQueryMode spatialQueryMode,
			String[] fields) throws DataException {
		return getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, spatialQueryMode, null,
				fields);
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
			SpatialQueryMode spatialQueryMode,
			String filter, String[] fields) throws DataException {
		return getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, spatialQueryMode, filter,
				fields);
	}

	@Override
	public List<Feature> getFeature(String datasourceName, QueryParameter queryParameter) throws DataException {
		return getProvider(datasourceName).getFeature(datasourceName, queryParameter);
	}

	@Override
	public List<Feature> getFeature(String datasourceName, QueryParameter queryParameter, int maxFeatureCount)
			throws DataException {
		return getProvider(datasourceName).getFeature(datasourceName, queryParameter, maxFeatureCount);
	}

	@Override
	public GetFeatureResult getFeature(GetFeatureParameters parameters) throws DataException {
		// The provider is picked by the datasourceName field carried inside parameters.
		return getProvider(parameters.datasourceName).getFeature(parameters);
	}

	@Override
	public List<DatasourceInfo> getDatasourceInfos() throws DataException {
		// Every path returns this list, so the result may be empty but is never null.
		List<DatasourceInfo> datasourceInfos = new ArrayList<DatasourceInfo>();

		List<DataProvider> providerList = null;
		// The component context wins over the local list, which is used only when no context has
		// been set.
		if (this.componentContext != null) {
			providerList = this.componentContext.getProviders(DataProvider.class);
		} else if (providers != null) {
			providerList = providers;
		}
		if (providerList == null) {
			return datasourceInfos;
		}
		// Duplicates are removed by name across providers: the first provider listing a name
		// supplies its info, and later ones are skipped. For example, if A lists world and B lists
		// world and china, the result is A's world followed by B's china.
		List<String> addedNames = new ArrayList<String>();
		for (DataProvider provider : providerList) {
			if (provider == null) {
				continue;
			}
			List<DatasourceInfo> infos = provider.getDatasourceInfos();
			for (DatasourceInfo info : infos) {
				// Null entries are dropped; an info with a null name is kept once, because
				// addedNames.contains(null) then matches any later ones.
				if (info != null && !addedNames.contains(info.name)) {
					datasourceInfos.add(info);
					addedNames.add(info.name);
				}
			}
		}
		return datasourceInfos;
	}

	@Override
	public DatasourceInfo getDatasourceInfo(String datasourceName) throws DataException {
		return getProvider(datasourceName).getDatasourceInfo(datasourceName);
	}

	@Override
	public void updateDatasourceInfo(String datasourceName, DatasourceInfo info) throws DataException {
		checkEditable();
		getProvider(datasourceName).updateDatasourceInfo(datasourceName, info);
	}

	@Override
	public List<DatasetInfo> getDatasetInfos(String datasourceName) throws DataException {
		return getProvider(datasourceName).getDatasetInfos(datasourceName);
	}

	@Override
	public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) throws DataException {
		return getProvider(datasourceName).getDatasetInfo(datasourceName, datasetName);
	}

	@Override
	public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo datasetInfo)
			throws DataException {
		checkEditable();
		getProvider(datasourceName).updateDatasetInfo(datasourceName, datasetName, datasetInfo);
	}

	@Override
	public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) throws DataException {
		return getProvider(datasourceName).getDomainInfos(datasourceName, datasetName);
	}

	@Override
	public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) throws DataException {
		return getProvider(datasourceName).getFieldInfos(datasourceName, datasetName);
	}

	@Override
	public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> fieldInfos)
			throws DataException {
		checkEditable();
		getProvider(datasourceName).updateFieldInfos(datasourceName, datasetName, fieldInfos);
	}

	@Override
	public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode)
			throws DataException {
		return getProvider(datasourceName).statistic(datasourceName, datasetName, fieldIndex, statisticMode);
	}

	@Override
	public double statistic(String datasourceName, String datasetName, String fieldName,
			StatisticMode statisticMode)
			throws DataException {
		return getProvider(datasourceName).statistic(datasourceName, datasetName, fieldName, statisticMode);
	}

	@Override
	public void dispose() {

		// Only the local providers list is disposed; providers obtained from a component context
		// are not visited here.
		for (DataProvider provider : providers) {
			if (provider != null && provider instanceof Disposable) {
				try {
					((Disposable) provider).dispose();
				} catch (Exception e) {
					// 单个provider释放失败时只记录警告，继续释放其余provider
					logger.warn(DataImplResource.DISPOSE_EXCEPTION, e.getMessage());
				}
			}
		}
	}

	@Override
	public void setComponentContext(ComponentContext context) {
		this.componentContext = context;

		// The context's DataConfig sets editable; when the context has none, the previous value,
		// false by default, is kept.
		DataConfig dataConfig = context.getConfig(DataConfig.class);
		if (dataConfig != null) {
			this.editable = dataConfig.isEditable();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Finalization also triggers dispose, after Object's own finalize has run.
		super.finalize();
		this.dispose();
	}

	@Override
	public List<AttachmentInfo> getAttachmentInfos(String datasource, String dataset, final int featureId) {
		AttachmentCapabilities attachmentCapabilities = getAttachmentCapabilities(datasource);
		if (attachmentCapabilities == null) {
			// Arrays.asList() with no arguments gives an empty fixed-size list, so callers cannot
			// add to it.
			return Arrays.asList();
		}
		return attachmentCapabilities.getAttachmentInfos(datasource,
				dataset, featureId);
	}

	@Override
	public boolean supportAttachments(String datasource, String dataset) {
		AttachmentCapabilities attachmentCapabilities = getAttachmentCapabilities(datasource);
		if (attachmentCapabilities == null) {
			return false;
		}
		return attachmentCapabilities.supportAttachments(datasource, dataset);
	}

	@Override
	public Attachment getAttachement(String datasource, String dataset, int featureId,
			final int attachmentId) {
		AttachmentCapabilities attachmentCapabilities = getAttachmentCapabilities(datasource);
		if (attachmentCapabilities == null) {
			return null;
		}
		return attachmentCapabilities.getAttachement(datasource, dataset, featureId,
				attachmentId);
	}

	@Override
	public AttachmentInfo addAttachment(String datasource, String dataset, final int featureID,
			final Attachment attachment) {
		// Editability is checked before the capability lookup, so a read-only component throws
		// NotSupportedEditException even when the provider lacks attachment support.
		checkEditable();
		AttachmentCapabilities attachmentCapabilities = getAttachmentCapabilities(datasource);
		if (attachmentCapabilities == null) {
			return null;
		}
		return attachmentCapabilities.addAttachment(datasource, dataset,
				featureID, attachment);
	}

	@Override
	public boolean deleteAttachment(String datasource, String dataset, int featureID,
			final int attachmentID) {
		// In the same order as addAttachment, a read-only component throws before any provider
		// lookup.
		checkEditable();
		AttachmentCapabilities attachmentCapabilities = getAttachmentCapabilities(datasource);
		if (attachmentCapabilities == null) {
			return false;
		}
		return attachmentCapabilities.deleteAttachment(datasource, dataset,
				featureID, attachmentID);
	}

	@Override
	public boolean supportFeatureMetadatas(String datasource, String dataset) {
		FeatureMetadataCapabilities metadataCapabilities = getFeatureMetadataCapabilities(datasource);
		if (metadataCapabilities == null) {
			return false;
		}
		return metadataCapabilities.supportFeatureMetadatas(datasource, dataset);
	}

	@Override
	public FeatureMetadata getFeatureMetadata(String datasource, String dataset, final int featureId) {
		FeatureMetadataCapabilities metadataCapabilities = getFeatureMetadataCapabilities(datasource);
		if (metadataCapabilities == null) {
			return null;
		}
		return metadataCapabilities.getFeatureMetadata(datasource, dataset, featureId);
	}

	/**
	 * The attachment and metadata methods declare no DataException, so an unpublished datasource
	 * is rethrown as an IllegalArgumentException, while a provider without the capability gives
	 * null and the callers turn that into an empty, false or null result.
	 */
	private AttachmentCapabilities getAttachmentCapabilities(final String datasourceName) {
		AttachmentCapabilities dataProvider = null;
		try {
			DataProvider provider = getProvider(datasourceName);
			if (provider instanceof AttachmentCapabilities) {
				dataProvider = (AttachmentCapabilities) provider;
			}

		} catch (DataException e) {
			throw new IllegalArgumentException(e);
		}
		return dataProvider;
	}

	/**
	 * Follows the same pattern as getAttachmentCapabilities for FeatureMetadataCapabilities: null
	 * when the provider does not implement it, and IllegalArgumentException when no provider
	 * publishes the datasource.
	 */
	private FeatureMetadataCapabilities getFeatureMetadataCapabilities(final String datasourceName) {
		FeatureMetadataCapabilities dataProvider = null;
		try {
			DataProvider provider = getProvider(datasourceName);
			if (provider instanceof FeatureMetadataCapabilities) {
				dataProvider = (FeatureMetadataCapabilities) provider;
			}
		} catch (DataException e) {
			throw new IllegalArgumentException(e);
		}
		return dataProvider;
	}

	/**
	 * NotSupportedEditException must be unchecked, since this method declares no exceptions, so
	 * callers such as addAttachment need no throws clause for it.
	 */
	private void checkEditable() {
		if (!editable) {
			throw new NotSupportedEditException(resourceManager.getMessage(DataImplResource.NOTEDITABLE.name()));
		}
	}

	private void loadFromDataContext() throws DataException {

		// Replaces the default empty list with the DataContext's list; editable changes only when
		// a DataConfig is present.
		providers = this.dataContext.getProviders();
		DataConfig dataConfig = this.dataContext.getConfig();
		if (dataConfig != null) {
			this.editable = dataConfig.isEditable();
		}
	}

	/**
	 * Scans every provider without stopping at a match, so when several providers list the same
	 * datasource the last one wins. For example, with providers A and B both listing world, B is
	 * returned, and with no match the result is null. This is the opposite of getDatasourceInfos,
	 * where the first one wins.
	 */
	private DataProvider findProvider(List<DataProvider> providers, String datasourceName) {
		DataProvider dataProvider = null;
		List<String> datasourceNames = new ArrayList<String>();
		List<DatasourceInfo> datasourceInfos = new ArrayList<DatasourceInfo>();
		for (DataProvider provider : providers) {
			// Both scratch lists are cleared for each provider so that names from earlier
			// providers do not carry over.
			datasourceInfos.clear();
			datasourceInfos.addAll(provider.getDatasourceInfos());
			datasourceNames.clear();
			for (DatasourceInfo datasourceInfo : datasourceInfos) {
				datasourceNames.add(datasourceInfo.name);
			}
			for (String name : datasourceNames) {
				// The null check skips unnamed datasources, so a null datasourceName never
				// matches.
				if (name != null && name.equals(datasourceName)) {
					dataProvider = provider;
				}
			}
		}
		return dataProvider;
	}

	/**
	 * Resolves the provider for datasourceName: with a component context it asks the context using
	 * a single DatasourceNameSelector, and otherwise it scans the local list with findProvider.
	 */
	private DataProvider getProvider(String datasourceName) throws DataException {

		DataProvider dataProvider = null;
		if (this.componentContext != null) {
			ProviderSelector selector = new DatasourceNameSelector(datasourceName);
			List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
			selectors.add(selector);
			dataProvider = this.componentContext.getProvider(DataProvider.class, selectors);
		} else {
			dataProvider = findProvider(this.providers, datasourceName);
		}
		//如果该数据源在此data组件上未发布，直接抛出异常
		if (dataProvider == null) {
			throw new DataException(
					resourceManager.getMessage(DataImplResource.GETPROVIDER_NULL.name(), datasourceName));
		}
		return dataProvider;
	}
}
