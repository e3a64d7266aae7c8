/*
 * Routes every data operation to a DataProvider chosen by datasource name, and adds edit gating,
 * capability checks and a fallback vector-tile encoder on top of the providers. Providers come
 * either from a ComponentContext (set through setComponentContext) or from the list taken out of a
 * DataContext (deprecated constructor). When a context is present it takes precedence in provider
 * lookups. Write operations first call checkEditable, so nothing is forwarded unless a DataConfig
 * has enabled editing. Optional features such as batch edit, grid values, attachments, metadata,
 * string ids, coordinate transfer and MVT are found by instanceof checks against capability
 * interfaces. A missing capability either throws or returns an empty, false or null value,
 * depending on the operation.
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
import com.torrerio.services.components.commontypes.CoordinateType;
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
import com.torrerio.services.components.commontypes.GridValue;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.ImageValue;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.resource.DataImplResource;
import com.torrerio.services.components.spi.AttachmentCapabilities;
import com.torrerio.services.components.spi.BatchEditCapability;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.FeatureMetadataCapabilities;
import com.torrerio.services.components.spi.GridValueCapabilities;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.StringIDGetFeatureEnabled;
import com.torrerio.services.components.vectortile.VectorFeatureGenerator;
import com.torrerio.services.components.vectortile.VectorGeometryConverter;
import com.torrerio.services.rest.encoders.MVTConverterFactory;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.wdtinc.mapbox_vector_tile.VectorTile;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerBuild;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerProps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * Registers this class as the "Data" component serving DataProvider providers; each public
 * operation below resolves its provider through getProvider.
 */
@Component(providerTypes = { DataProvider.class }, nameMapping = DatasourceNameMaping.class, type = "Data")
class DefaultDataImpl implements DataImpl.DataComponent {
    // Shared localized message bundle; message keys are DataImplResource enum names, and some
    // carry the datasource name as an argument.
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.DataImplResource");
    // Only dispose logs through this logger, to report a provider that failed to close.
    private static LocLogger logger = LogUtil.getLocLogger(DefaultDataImpl.class, resourceManager);
    // Once set, this context wins over the providers field in getProvider, getDatasourceInfos and
    // getCoordTransferProvider; it stays null when the deprecated DataContext constructor is used.
    private ComponentContext componentContext;
    // Starts as an empty list so dispose and findProviderByName can loop before any
    // initialization; initFromDataContext replaces it with the DataContext's list.
    private List<DataProvider> providers = new ArrayList<DataProvider>();
    private DataContext dataContext;
    // Defaults to false, so every edit is refused until a DataConfig enables editing;
    // getDatasetInfo also reports its negation as isReadOnly.
    private boolean editable;

    // Set from DataConfig or the disableQueryCache property and only read back through
    // isDisableQueryCache.
    private boolean queryCacheDisabled;

    // Page size for the feature-paging fallback in getVectorTile.
    private final int batchSize = 10000;

    // Leaves editable false and componentContext null until setComponentContext is called.
    public DefaultDataImpl() {
    }

    // Rejects a null context with a localized DataException before copying providers and flags out
    // of it.
    @Deprecated
    public DefaultDataImpl(DataContext con) throws DataException {
        if (con == null) {
            throw new DataException(resourceManager.getMessage(DataImplResource.CONSTRUCT_CONTEXT_NULL.name()));
        }
        this.dataContext = con;
        initFromDataContext();
    }

    @Override
    public boolean createDataset(String datasourceName, DatasetInfo newDatasetInfo) throws DataException {
        // The edit check runs before provider lookup, so a read-only instance fails with
        // NotSupportedEditException even for an unknown datasource name.
        checkEditable();
        return getProvider(datasourceName).createDataset(datasourceName, newDatasetInfo);
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) throws DataException {
        checkEditable();
        return getProvider(datasourceName).deleteDataset(datasourceName, datasetName);
    }

    @Override
    public boolean copyDataset(String sourceDatasourceName, String sourceDatasetName, String destinationDatasourceName,
                    String destinationDatasetName) throws DataException {
        checkEditable();
        // The provider is resolved from the destination datasource name and is handed both source
        // and destination names.
        return getProvider(destinationDatasourceName).copyDataset(sourceDatasourceName, sourceDatasetName,
                        destinationDatasourceName, destinationDatasetName);
    }

    @Override
    public boolean renameDataset(String datasourceName, String sourceDatasetName, String destinationDatasetName)
                    throws DataException {
        checkEditable();
        return getProvider(datasourceName).renameDataset(datasourceName, sourceDatasetName, destinationDatasetName);
    }

    @Override
    public boolean containsDataset(String datasourceName, String datasetName) throws DataException {
        // A read-only query, so no editable check is made.
        return getProvider(datasourceName).containsDataset(datasourceName, datasetName);
    }

    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> features)
                    throws DataException {
        checkEditable();
        return getProvider(datasourceName).addFeatures(datasourceName, datasetName, features);
    }

    @Override
    public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> features)
        throws DataException {
        checkEditable();
        DataProvider provider = getProvider(datasourceName);
        // Batch insert is forwarded only to providers that implement BatchEditCapability; all
        // others get a NotSupportedEditException that names the datasource.
        if (provider instanceof BatchEditCapability) {
            ((BatchEditCapability)provider).batchAddFeatures(datasourceName, datasetName, features);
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
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fieldNames)
                    throws DataException {
        DataProvider provider = getProvider(datasourceName);
        // The provider receives a copy of ids, so any change it makes to the array does not reach
        // the caller; a null ids array throws NullPointerException here.
        int[] target = new int[ids.length];
        System.arraycopy(ids, 0, target, 0, ids.length);
        return provider.getFeature(datasourceName, datasetName, target, fieldNames);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String[] fieldNames)
                    throws DataException {
        // Runs a bounds-only query by calling the provider's filtered overload with a null
        // attribute filter.
        return getProvider(datasourceName).getFeature(datasourceName, datasetName, bounds, null, fieldNames);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds,
                    String attributeFilter, String[] queryFields) throws DataException {
        return getProvider(datasourceName).getFeature(datasourceName, datasetName, bounds, attributeFilter,
                        queryFields);

    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double radius,
                    String[] fieldNames) throws DataException {
        // Runs a buffer query with a null attribute filter through the provider's filtered
        // overload.
        return getProvider(datasourceName)
                        .getFeature(datasourceName, datasetName, geometry, radius, null, fieldNames);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double radius,
                    String attributeFilter, String[] queryFields) throws DataException {
        return getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, radius, attributeFilter,
                        queryFields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
                    SpatialQueryMode spatialQueryMode, String[] fieldNames) throws DataException {
        // Runs a spatial-mode query with a null attribute filter through the provider's filtered
        // overload.
        return getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, spatialQueryMode, null,
                        fieldNames);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
                    SpatialQueryMode spatialQueryMode, String attributeFilter, String[] queryFields)
                    throws DataException {
        return getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, spatialQueryMode,
                        attributeFilter, queryFields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam) throws DataException {
        return getProvider(datasourceName).getFeature(datasourceName, queryParam);

    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures)
            throws DataException {
        return getProvider(datasourceName).getFeature(datasourceName, queryParam, maxFeatures);

    }

    @Override
    public GetFeatureResult getFeature(GetFeatureParameters getFeatureParameters) throws DataException {
        // The datasource name carried inside the parameters object selects the provider.
        return getProvider(getFeatureParameters.datasourceName).getFeature(getFeatureParameters);
    }

    @Override
    public List<DatasourceInfo> getDatasourceInfos() throws DataException {
        // Merges datasource infos from all providers, and the first entry seen for a name wins.
        // For example, provider A listing x,y and provider B listing y,z yields x, y (from A), z.
        List<DatasourceInfo> datasourceInfos = new ArrayList<DatasourceInfo>();

        // This local variable shadows the providers field; the context's list is preferred
        // whenever a context is set.
        List<DataProvider> providers = null;
        if (componentContext != null) {
            providers = componentContext.getProviders(DataProvider.class);
        } else if (this.providers != null) {
            providers = this.providers;
        }
        if (providers == null) {
            // With no provider source at all, callers get an empty list rather than an exception.
            return datasourceInfos;
        }

        // 按数据源名称过滤重复的数据源
        List<String> existDatasourceName = new ArrayList<String>();

        for (DataProvider provider : providers) {
            if (provider == null) {
                continue;
            }
            List<DatasourceInfo> dataSources = provider.getDatasourceInfos();
            for (DatasourceInfo datasourceInfo : dataSources) {
                // Null entries are skipped. A null name is recorded like any other, so only the
                // first info with a null name is kept.
                if (datasourceInfo != null && !existDatasourceName.contains(datasourceInfo.name)) {
                    datasourceInfos.add(datasourceInfo);
                    existDatasourceName.add(datasourceInfo.name);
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
    public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) throws DataException {
        checkEditable();
        getProvider(datasourceName).updateDatasourceInfo(datasourceName, newDatasourceInfo);
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) throws DataException {
        return getProvider(datasourceName).getDatasetInfos(datasourceName);
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) throws DataException {
        // The provider's own isReadOnly value is always overwritten by the instance's edit flag; a
        // null info from the provider throws NullPointerException at this assignment.
        DatasetInfo datasetInfo = getProvider(datasourceName).getDatasetInfo(datasourceName, datasetName);
        // 将可编辑的值取反即为是否只读
        datasetInfo.isReadOnly = !editable;
        return datasetInfo;
    }

    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo newDatasetInfo) throws DataException {
        checkEditable();
        getProvider(datasourceName).updateDatasetInfo(datasourceName, datasetName, newDatasetInfo);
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
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> newFieldInfos)
            throws DataException {
        checkEditable();
        getProvider(datasourceName).updateFieldInfos(datasourceName, datasetName, newFieldInfos);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, int index, StatisticMode statisticType)
            throws DataException {
        // Statistic by field index; the overload below does the same by field name.
        return getProvider(datasourceName).statistic(datasourceName, datasetName, index, statisticType);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticType)
            throws DataException {
        return getProvider(datasourceName).statistic(datasourceName, datasetName, fieldName, statisticType);
    }

    @Override
    public void dispose() {
        // Only the providers field is walked, and entries that are null or not Disposable are
        // skipped.
        for (DataProvider provider : providers) {
            if (provider == null) {
                continue;
            }
            if (!(provider instanceof Disposable)) {
                continue;
            }
            Disposable disposable = (Disposable)provider;
            try {
                // The exception is caught inside the loop, so the remaining providers are still
                // disposed after one of them fails.
                disposable.dispose();
            } catch (Exception e) {
                // disposable.dispose()如果出现异常，不影响程序的关闭
                logger.warn(DataImplResource.DISPOSE_EXCEPTION, e.getMessage());
            }
        }
    }

    @Override
    public void setComponentContext(ComponentContext context) {
        // The context is stored before the config is read, so later lookups go through it even
        // when no DataConfig exists; in that case editable keeps its previous value.
        this.componentContext = context;
        // 获取配置文件
        DataConfig dataConfig = context.getConfig(DataConfig.class);
        if (dataConfig != null) {
            this.editable = dataConfig.isEditable();
            applyConfig(context, dataConfig);
        }
    }

    private void applyConfig(ComponentContext context, DataConfig dataConfig) {
        // A disableQueryCache property that parses as true (case-insensitive, for example "TRUE")
        // forces the cache off. A missing property or "false" yields false through
        // Boolean.valueOf, and then the DataConfig value is used.
        boolean propDisableQueryCache = Boolean.valueOf(context.getProperty("disableQueryCache"));
        if (!propDisableQueryCache) {
            this.queryCacheDisabled = dataConfig.isDisableQueryCache();
        } else {
            // This branch is reached only when the property parsed as true, so it always stores
            // true.
            this.queryCacheDisabled = Boolean.valueOf(context.getProperty("disableQueryCache"));
        }
    }

    @Override
    public List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int featureId) {
        // Attachment reads degrade quietly: a provider without AttachmentCapabilities gives an
        // empty list, false or null. An unknown datasource surfaces as IllegalArgumentException
        // from getAttachmentCapabilities.
        AttachmentCapabilities impl = getAttachmentCapabilities(datasourceName);
        if (null == impl) {
            // Arrays.asList over an empty array gives a fixed-size empty list, so callers cannot
            // add to it.
            return Arrays.asList(new AttachmentInfo[0]);
        }
        return impl.getAttachmentInfos(datasourceName, datasetName, featureId);
    }

    @Override
    public boolean supportAttachments(String datasourceName, String datasetName) {
        AttachmentCapabilities impl = getAttachmentCapabilities(datasourceName);
        if (null == impl) {
            return false;
        }
        return impl.supportAttachments(datasourceName, datasetName);
    }

    @Override
    public Attachment getAttachement(String datasourceName, String datasetName, int featureId, int attachmentId) {
        AttachmentCapabilities impl = getAttachmentCapabilities(datasourceName);
        if (null == impl) {
            return null;
        }
        return impl.getAttachement(datasourceName, datasetName, featureId, attachmentId);
    }

    @Override
    public AttachmentInfo addAttachment(String datasourceName, String datasetName, int featureId,
            Attachment attachment) {
        // The edit check comes before the capability lookup; an editable instance whose provider
        // lacks attachment support returns null instead of throwing.
        checkEditable();
        AttachmentCapabilities impl = getAttachmentCapabilities(datasourceName);
        if (null == impl) {
            return null;
        }
        return impl.addAttachment(datasourceName, datasetName, featureId, attachment);
    }

    @Override
    public boolean deleteAttachment(String datasourceName, String datasetName, int featureId, int attachmentId) {
        // Returns false, not an exception, when the provider has no attachment support.
        checkEditable();
        AttachmentCapabilities impl = getAttachmentCapabilities(datasourceName);
        if (null == impl) {
            return false;
        }
        return impl.deleteAttachment(datasourceName, datasetName, featureId, attachmentId);
    }

    @Override
    public boolean supportFeatureMetadatas(String datasourceName, String datasetName) {
        // Without FeatureMetadataCapabilities this reports false rather than throwing.
        FeatureMetadataCapabilities impl = getFeatureMetadataCapabilities(datasourceName);
        if (null == impl) {
            return false;
        }
        return impl.supportFeatureMetadatas(datasourceName, datasetName);
    }

    @Override
    public GridValue getGridValue(String datasourceName, String datasetName, Point2D point) throws DataException {
        DataProvider provider = getProvider(datasourceName);
        // Unlike attachments, the grid and image value methods throw NotSupportedException when
        // the provider lacks GridValueCapabilities.
        if (provider instanceof GridValueCapabilities) {
            return ((GridValueCapabilities)provider).getGridValue(datasourceName, datasetName, point);
        } else {
            throw new NotSupportedException("getGridValue not Support");
        }
    }

    @Override
    public GridValues getGridValues(String datasourceName, String datasetName, Geometry geometry) throws DataException {
        DataProvider provider = getProvider(datasourceName);
        // Same capability check as getGridValue, applied to a geometry instead of a point.
        if (provider instanceof GridValueCapabilities) {
            return ((GridValueCapabilities)provider).getGridValues(datasourceName, datasetName, geometry);
        } else {
            throw new NotSupportedException("getGridValues not Support");
        }
    }

    @Override
    public ImageValue getImageValue(String datasourceName, String datasetName, Point2D point) throws DataException {
        DataProvider provider = getProvider(datasourceName);
        // Image values at a point also need GridValueCapabilities on the provider.
        if (provider instanceof GridValueCapabilities) {
            return ((GridValueCapabilities)provider).getImageValue(datasourceName, datasetName, point);
        } else {
            throw new NotSupportedException("getImageValue not Support");
        }
    }

    @Override
    public ImageValues getImageValues(String datasourceName, String datasetName, Geometry geometry)
            throws DataException {
        DataProvider provider = getProvider(datasourceName);
        // Image values over a geometry follow the same check as the other three grid methods.
        if (provider instanceof GridValueCapabilities) {
            return ((GridValueCapabilities)provider).getImageValues(datasourceName, datasetName, geometry);
        } else {
            throw new NotSupportedException("getImageValues not Support");
        }
    }

    @Override
    public FeatureMetadata getFeatureMetadata(String datasourceName, String datasetName, int featureId) {
        // Returns null for providers without metadata support, and for an unknown datasource
        // throws IllegalArgumentException.
        FeatureMetadataCapabilities impl = getFeatureMetadataCapabilities(datasourceName);
        if (null == impl) {
            return null;
        }
        return impl.getFeatureMetadata(datasourceName, datasetName, featureId);
    }


    // The checked DataException from getProvider is rethrown as IllegalArgumentException because
    // the attachment methods declare no checked exceptions; a provider without the capability
    // gives null.
    private AttachmentCapabilities getAttachmentCapabilities(String datasourceName) {
        DataProvider impl = null;
        try {
            impl = getProvider(datasourceName);
            if (impl instanceof AttachmentCapabilities) {
                return (AttachmentCapabilities)impl;
            }
            return null;
        } catch (DataException e) {
            throw new IllegalArgumentException(e);
        }
    }
    // Works like getAttachmentCapabilities, but for FeatureMetadataCapabilities.
    private FeatureMetadataCapabilities getFeatureMetadataCapabilities(String datasourceName) {
        DataProvider impl = null;
        try {
            impl = getProvider(datasourceName);
            if (impl instanceof FeatureMetadataCapabilities) {
                return (FeatureMetadataCapabilities)impl;
            }
            return null;
        } catch (DataException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // NotSupportedEditException is thrown here without a throws clause, and callers such as
    // addAttachment declare none, so it is unchecked.
    private void checkEditable() {
        if (!this.editable) {
            throw new NotSupportedEditException(resourceManager.getMessage(DataImplResource.NOTEDITABLE.name()));
        }
    }

    // Takes the provider list and both flags straight from the DataContext; unlike applyConfig, no
    // disableQueryCache property override is applied here.
    private void initFromDataContext() throws DataException {
        this.providers = this.dataContext.getProviders();
        DataConfig dataConfig = this.dataContext.getConfig();
        if (dataConfig != null) {
            this.editable = dataConfig.isEditable();
            this.queryCacheDisabled = dataConfig.isDisableQueryCache();
        }
    }

    // With a context, the lookup is delegated to the context using a single DatasourceNameSelector
    // for the name. Without one, the local list is scanned. Either way, a null result becomes a
    // DataException carrying the name.
    private DataProvider getProvider(String datasorceName) throws DataException {
        DataProvider provider;
        if (this.componentContext != null) {
            DatasourceNameSelector datasourceNameSelector = new DatasourceNameSelector(datasorceName);
            List selectors = new ArrayList();
            selectors.add(datasourceNameSelector);
            provider = componentContext.getProvider(DataProvider.class, selectors);
        } else {
            provider = findProviderByName(this.providers, datasorceName);
        }

        if (provider == null) {
            throw new DataException(resourceManager.getMessage(DataImplResource.GETPROVIDER_NULL.name(), datasorceName));
        }
        return provider;
    }

    // The loop never breaks, so the last provider listing the name wins. If A and B both report
    // "world", B is returned; if none matches, the result is null.
    private DataProvider findProviderByName(List<DataProvider> providers, String datasourceName) {
        DataProvider provider = null;
        List<DatasourceInfo> temp = new ArrayList<DatasourceInfo>();
        List<String> tempName = new ArrayList<String>();
        for (DataProvider dp : providers) {
            // The temp and tempName buffers are reused for each provider and must be cleared, or
            // names from earlier providers would match for later ones.
            temp.clear();
            temp.addAll(dp.getDatasourceInfos());
            tempName.clear();
            for (DatasourceInfo info : temp) {
                tempName.add(info.name);
            }
            for (String name : tempName) {
                // Null datasource names are skipped, and a null datasourceName argument never
                // matches anything.
                if (name != null && name.equals(datasourceName)) {
                    provider = dp;
                }
            }
        }
        return provider;
    }

    @Override
    public List<String> getDatasetNames(String datasourceName) throws DataException {
        DataProvider provider = getProvider(datasourceName);
        // The provider is resolved by name and then asked for its dataset names.
        return provider.getDatasetNames(datasourceName);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fieldNames,
                    int fromIndex, int toIndex) throws DataException {
        DataProvider provider = getProvider(datasourceName);
        // Same defensive copy as the unpaged id query; fromIndex and toIndex are passed to the
        // provider unchanged.
        int[] target = new int[ids.length];
        System.arraycopy(ids, 0, target, 0, ids.length);
        return provider.getFeature(datasourceName, datasetName, target, fieldNames, fromIndex, toIndex);
    }

    /*
     * 此接口要求DataProvider实现CoordTransferCapabilities接口
     */
    @Override
    public List<Geometry> coordtransfer(Geometry[] sourcegeometrys, PrjCoordSys srcPrjCoorSys, PrjCoordSys tarPrjCoorSys)
            throws DataException {
        // Not tied to any datasource: the first provider with the capability does the work. If
        // none has it, provider is null, the instanceof test fails, and NotSupportedException is
        // thrown.
        DataProvider provider = getCoordTransferProvider();
        if (provider instanceof CoordTransferCapabilities) {
            return ((CoordTransferCapabilities)provider).coordtransfer(sourcegeometrys, srcPrjCoorSys, tarPrjCoorSys);
        } else {
            throw new NotSupportedException("coordtransfer not Support");
        }
    }

    // Uses the context's providers when that list is non-empty, otherwise the local list. A
    // DataException is thrown only when both are empty or absent.
    private DataProvider getCoordTransferProvider() throws DataException {
        DataProvider provider = null;
        List<DataProvider> providerList = null;
        if (this.componentContext != null) {
            providerList = componentContext.getProviders(DataProvider.class);
        }
        if (providerList != null && providerList.size() > 0) {
            provider = findCoordTransferProvider(providerList);
        } else if (this.providers != null && this.providers.size() > 0) {
            provider = findCoordTransferProvider(this.providers);
        } else {
            throw new DataException(resourceManager.getMessage(DataImplResource.GETPROVIDER_NULL.name()));
        }
        return provider;
    }

    // Searches in list order and stops at the first CoordTransferCapabilities provider; returns
    // null when none qualifies.
    private DataProvider findCoordTransferProvider(List<DataProvider> providerList) {
        DataProvider provider = null;
        DataProvider temp = null;
        for (int i = 0; i < providerList.size(); i++) {
            temp = providerList.get(i);
            if (temp instanceof CoordTransferCapabilities) {
                provider = temp;
                break;
            }
        }
        return provider;
    }

    @Override
    public boolean isDisableQueryCache() {
        // Reports the flag chosen by applyConfig or initFromDataContext.
        return this.queryCacheDisabled;
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, String[] ids, String[] fieldNames)
            throws DataException {
        DataProvider provider = getProvider(datasourceName);
        // Providers with StringIDGetFeatureEnabled receive the string ids as given; for all other
        // providers each id must parse as an int.
        if (provider instanceof StringIDGetFeatureEnabled) {
            return ((StringIDGetFeatureEnabled)provider).getFeature(datasourceName, datasetName, ids, fieldNames);
        } else {
            int[] id = parseIds(ids);
            return provider.getFeature(datasourceName, datasetName, id, fieldNames);
        }
    }

    // Each entry goes through Integer.parseInt. "12" becomes 12, while "a1", "3000000000" or a
    // null entry raises IllegalArgumentException wrapping the NumberFormatException, and
    // conversion stops at the first bad entry.
    private int[] parseIds(String[] ids) {
        int[] id = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            try {
                id[i] = Integer.parseInt(ids[i]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("ids must be int", e);
            }
        }
        return id;
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, String[] ids) throws DataException {
        // The edit check runs before any id parsing, so a read-only instance rejects the call even
        // when the ids are malformed.
        checkEditable();
        DataProvider provider = getProvider(datasourceName);
        if (provider instanceof StringIDGetFeatureEnabled) {
            return ((StringIDGetFeatureEnabled)provider).deleteFeatures(datasourceName, datasetName, ids);
        } else {
            int[] id = parseIds(ids);
            return provider.deleteFeatures(datasourceName, datasetName, id);
        }
    }


    @Override
    public VectorTileData getVectorTile(VectorTileParameter vtParams) throws DataException {
        // Only the first requested layer is used; its name is the dataset and vtParams.name is the
        // datasource.
        String datasourceName = vtParams.name;
        String datasetName = vtParams.layers[0].name;
        DataProvider provider = getProvider(datasourceName);
        // A provider with native MVT support builds the tile bytes itself, and the fallback below
        // is skipped.
        if (provider instanceof MVTSupportedProvider) {
            VectorTileData vectorTileData = new VectorTileData();
            vectorTileData.tileData = ((MVTSupportedProvider)provider).getMVTTile(vtParams);
            return vectorTileData;
        } else {
            // Fallback path: pages features inside the tile bounds and encodes them into a single
            // MVT layer.
            GetFeatureParameters.BoundsParameters boundsParams = new GetFeatureParameters.BoundsParameters();
            boundsParams.datasetName = datasetName;
            boundsParams.datasourceName = datasourceName;
            boundsParams.bounds = vtParams.bounds;
            boundsParams.fields = vtParams.layers[0].fields;
            boundsParams.fromIndex = 0;
            boundsParams.toIndex = batchSize;
            // The first page covers indexes [0, 10000) and also returns totalCount, which sizes
            // the remaining pages.
            GetFeatureResult result = getFeature(boundsParams);
            int total = result.totalCount;
            int circle = 0;
            // Counts the extra pages after the first. For total 25000 that is floor(2.5) = 2,
            // fetching [10000,20000) and [20000,30000); total 10000 gives 0 and total 10001 gives
            // 1.
            if (total > batchSize) {
                circle = (int)Math.floor(total / (double)batchSize);
            }
            // The tile rectangle is the viewer size in pixels, and its width later becomes the
            // layer extent.
            Rectangle tileSize = new Rectangle(0, 0, vtParams.viewer.getWidth(), vtParams.viewer.getHeight());
            DatasetInfo datasetInfo = getDatasetInfo(datasourceName, datasetName);
            double scale = vtParams.scale;
            // The scale is converted to ground units per pixel at 96 DPI in the dataset's
            // coordinate unit; getDatasetInfo here goes through the provider a second time.
            double resolution = TileTool.scaleToResolution(scale, 96, datasetInfo.prjCoordSys.coordUnit);
            double extent = tileSize.getWidth();

            // Pixel coordinates are measured from the top-left corner of viewBounds at that
            // resolution, and compressTolerance is passed to the converter.
            VectorGeometryConverter converter = new VectorGeometryConverter(resolution, new Point2D(vtParams.viewBounds.getLeft(),
                    vtParams.viewBounds.getTop()), vtParams.compressTolerance);
            // One generator is built for the whole tile and reused for every feature; it clips to
            // the query bounds and emits pixel coordinates.
            VectorFeatureGenerator generator = new VectorFeatureGenerator(vtParams.layers[0].fieldTypes,
                    boundsParams.bounds, vtParams.returnCutEdges, vtParams.returnAttributes, converter, CoordinateType.Pixel);

            // The layer is named dataset@datasource, for example Roads@World for dataset Roads in
            // datasource World.
            VectorTile.Tile.Layer.Builder layerBuilder = MvtLayerBuild.newLayerBuilder(datasetName + "@" + datasourceName,
                    new MvtLayerParams());
            // Property values from every page accumulate in this one props table and are written
            // once, after all pages are added.
            MvtLayerProps props = new MvtLayerProps();
            MVTConverterFactory mvtConverterFactory = new MVTConverterFactory();
            MVTConverterFactory.MVTConverter mvtConverter = mvtConverterFactory.createConverter(null, vtParams);
            addFeaturesToLayer(result.features, layerBuilder, generator, props, mvtConverter);
            // Each page is dropped as soon as it is encoded, so only one page of features is held
            // at a time.
            result = null;
            for (int i = 0; i < circle; i++) {
                // Shifts the window forward by batchSize, so each page starts where the previous
                // one ended.
                boundsParams.fromIndex = boundsParams.toIndex;
                boundsParams.toIndex = boundsParams.toIndex + batchSize;
                result = getFeature(boundsParams);
                addFeaturesToLayer(result.features, layerBuilder, generator, props, mvtConverter);
                result = null;
            }
            List<VectorTile.Tile.Layer> layers = new ArrayList<>();
            // The extent equals the viewer width; a 512-pixel-wide viewer gives extent 512.
            layerBuilder.setExtent((int)extent);
            // The props must be written before build, otherwise the features' tag indexes would
            // point at missing keys and values.
            MvtLayerBuild.writeProps(layerBuilder, props);
            layers.add(layerBuilder.build());
            VectorTile.Tile.Builder tileBuilder = VectorTile.Tile.newBuilder();
            for (VectorTile.Tile.Layer layer : layers) {
                tileBuilder.addLayers(layer);
            }
            VectorTileData vectorTileData = new VectorTileData();
            // Wraps the single layer in a tile and serializes it to bytes for the caller.
            vectorTileData.tileData = tileBuilder.build().toByteArray();
            return vectorTileData;
        }
    }

    // Each feature is loaded into the shared generator with setFeature followed by reload, and
    // then turned into a VectorFeature.
    private void addFeaturesToLayer(List<Feature> result, VectorTile.Tile.Layer.Builder layerBuilder,
                                    VectorFeatureGenerator generator, MvtLayerProps props,
                                    MVTConverterFactory.MVTConverter mvtConverter) {
        for (Feature feature : result) {
            generator.setFeature(feature);
            generator.reload();
            VectorFeature vectorFeature = generator.toVectorFeature();
            // Features for which the generator yields no vector feature are left out of the layer.
            if (vectorFeature == null) {
                continue;
            }
            // The converter's output for one vector feature is appended with addAllFeatures, and
            // its attribute keys and values are registered in the shared props.
            layerBuilder.addAllFeatures(mvtConverter.getFeature(vectorFeature, props));
        }
    }

}
