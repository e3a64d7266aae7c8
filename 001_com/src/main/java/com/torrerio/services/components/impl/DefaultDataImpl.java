/*
 * Implements the Data component by finding the DataProvider that serves each datasource name and
 * forwarding the call to it. Providers come from the ComponentContext when one has been set,
 * otherwise from the list taken from a DataContext by the deprecated constructor. Each method that
 * changes datasets, features, infos or attachments first passes checkEditable, which rejects the
 * call unless a DataConfig marked the component editable. Batch adds, attachments and feature
 * metadata are used only when the chosen provider implements the matching capability interface.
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
 * Declared as a Data component whose providers are DataProviders; an instance built with the
 * no-argument constructor gets its providers and editability only through setComponentContext.
 */
@Component(nameMapping = DatasourceNameMaping.class, providerTypes = DataProvider.class, type = "Data")
class DefaultDataImpl implements DataImpl.DataComponent
{

    /**
     * Resolves DataImplResource message keys into the texts used for exceptions and log entries;
     * static, so one instance is shared by every DefaultDataImpl.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.DataImplResource");
    /**
     * Localised logger; dispose is the only method that writes to it, when a provider fails to
     * dispose.
     */
    private static LocLogger logger = LogUtil.getLocLogger(DefaultDataImpl.class, resourceManager);

    /**
     * Used only when no ComponentContext is set; starts empty and is replaced only in
     * initFromContext, and it is the only list dispose walks.
     */
    private List<DataProvider> providers = new ArrayList<DataProvider>();

    /**
     * When non-null it takes precedence over the providers list, both in getProvider and in
     * getDatasourceInfos.
     */
    private ComponentContext componentContext;

    /**
     * Read once, in initFromContext, to fill providers and editable; nothing else uses it.
     */
    @Deprecated
    private DataContext dataContext;
    /**
     * Defaults to false, so every changing method fails until a DataConfig with editable set
     * arrives through setComponentContext or the deprecated constructor.
     */
    private boolean editable;

    /**
     * Leaves the component with no providers and not editable until setComponentContext is called.
     */
    public DefaultDataImpl()
    {
    }

    /**
     * Validates the context and copies its providers and editability into this instance; the
     * component context stays null, so lookups go through findProvider.
     */
    @Deprecated
    public DefaultDataImpl(DataContext context) throws DataException
    {
        if (context == null)
        {
            throw new DataException(resourceManager.getMessage(DataImplResource.CONSTRUCT_CONTEXT_NULL.name()));
        }
        this.dataContext = context;
        initFromContext();
    }

    @Override
    public boolean createDataset(String datasourceName, DatasetInfo info) throws DataException
    {
        // Checked before the provider lookup, so a non-editable component rejects the call even
        // for an unknown datasource.
        checkEditable();

        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.createDataset(datasourceName, info);
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) throws DataException
    {
        checkEditable();

        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.deleteDataset(datasourceName, datasetName);
    }

    @Override
    public boolean copyDataset(String sourceDatasourceName, String sourceDatasetName, String targetDatasourceName,
            String targetDatasetName) throws DataException
    {
        checkEditable();

        // The provider is chosen by the target datasource; the source datasource name is passed
        // through unchanged and is not resolved here.
        DataProvider dataProvider = getProvider(targetDatasourceName);
        return dataProvider.copyDataset(sourceDatasourceName, sourceDatasetName, targetDatasourceName, targetDatasetName);
    }

    @Override
    public boolean renameDataset(String datasourceName, String datasetNameSrc, String datasetNameDest)
            throws DataException
    {
        checkEditable();

        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.renameDataset(datasourceName, datasetNameSrc, datasetNameDest);
    }

    @Override
    public boolean containsDataset(String datasourceName, String datasetName) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.containsDataset(datasourceName, datasetName);
    }

    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> features) throws DataException
    {
        checkEditable();

        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.addFeatures(datasourceName, datasetName, features);
    }

    @Override
    public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> features) throws DataException
    {
        checkEditable();

        DataProvider dataProvider = getProvider(datasourceName);
        // Only providers implementing BatchEditCapability accept batch adds; addFeatures is not
        // used as a fallback.
        if (dataProvider instanceof BatchEditCapability)
        {
            ((BatchEditCapability) dataProvider).batchAddFeatures(datasourceName, datasetName, features);
        }
        else
        {
            // The message includes the datasource name, so the caller can tell which provider
            // lacks batch support.
            throw new NotSupportedEditException(resourceManager.getMessage(
                    DataImplResource.NOTSUPPORTBATCHEDIT.name(), datasourceName));
        }
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) throws DataException
    {
        checkEditable();

        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.deleteFeatures(datasourceName, datasetName, ids);
    }

    @Override
    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> features)
            throws DataException
    {
        checkEditable();

        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.updateFeatures(datasourceName, datasetName, features);
    }

    @Override
    public boolean clearFeatures(String datasourceName, String datasetName) throws DataException
    {
        checkEditable();

        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.clearFeatures(datasourceName, datasetName);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields)
            throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        // The provider gets a copy, so changes it makes to the id array do not reach the caller's
        // array; a null ids array throws NullPointerException here.
        int[] idsCopy = new int[ids.length];
        System.arraycopy(ids, 0, idsCopy, 0, ids.length);
        return dataProvider.getFeature(datasourceName, datasetName, idsCopy, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String[] fields)
            throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        // Passes null as the expression to the provider's bounds-and-expression query.
        return dataProvider.getFeature(datasourceName, datasetName, bounds, null, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String expression,
            String[] fields) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getFeature(datasourceName, datasetName, bounds, expression, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double distance,
            String[] fields) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        // Same as the overload below, with null as the expression.
        return dataProvider.getFeature(datasourceName, datasetName, geometry, distance, null, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double distance,
            String expression, String[] fields) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getFeature(datasourceName, datasetName, geometry, distance, expression, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
            SpatialQueryMode queryMode, String[] fields) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        // Same as the overload below, with null as the expression.
        return dataProvider.getFeature(datasourceName, datasetName, geometry, queryMode, null, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
            SpatialQueryMode queryMode, String expression, String[] fields) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getFeature(datasourceName, datasetName, geometry, queryMode, expression, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter parameter) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getFeature(datasourceName, parameter);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter parameter, int expectedCount)
            throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getFeature(datasourceName, parameter, expectedCount);
    }

    @Override
    public GetFeatureResult getFeature(GetFeatureParameters getFeatureParam)
            throws DataException
    {
        // The datasource name is read from the parameter object, so a null getFeatureParam throws
        // NullPointerException before any lookup.
        DataProvider dataProvider = getProvider(getFeatureParam.datasourceName);
        return dataProvider.getFeature(getFeatureParam);
    }

    @Override
    public List<DatasourceInfo> getDatasourceInfos() throws DataException
    {
        // Returned as is, empty and never null, when no provider list is available.
        List<DatasourceInfo> result = new ArrayList<DatasourceInfo>();
        List<DataProvider> localProviders = null;
        // With a component context, its providers are the only source; the providers field is read
        // only when the context is null.
        if (componentContext != null)
        {
            localProviders = componentContext.getProviders(DataProvider.class);
        }
        else
        {
            if (providers != null)
            {
                localProviders = providers;
            }
        }

        if (localProviders == null)
        {
            return result;
        }

        // Names already taken. When several providers report a datasource with the same name, the
        // first one keeps it. Example: provider A reports World and China and provider B reports
        // World, so the result holds A's World and A's China.
        List<String> resultNames = new ArrayList<String>();
        for (DataProvider provider : localProviders)
        {
            if (provider == null)
            {
                continue;
            }

            List<DatasourceInfo> infos = provider.getDatasourceInfos();
            for (DatasourceInfo info : infos)
            {
                // Null infos are skipped; the duplicate check is a linear scan of resultNames.
                if (info != null && !resultNames.contains(info.name))
                {
                    result.add(info);
                    resultNames.add(info.name);
                }
            }
        }
        return result;
    }

    @Override
    public DatasourceInfo getDatasourceInfo(String datasourceName) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getDatasourceInfo(datasourceName);
    }

    @Override
    public void updateDatasourceInfo(String datasourceName, DatasourceInfo datasourceInfo) throws DataException
    {
        checkEditable();

        DataProvider dataProvider = getProvider(datasourceName);
        dataProvider.updateDatasourceInfo(datasourceName, datasourceInfo);
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getDatasetInfos(datasourceName);
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getDatasetInfo(datasourceName, datasetName);
    }

    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo datasetInfo)
            throws DataException
    {
        checkEditable();

        DataProvider dataProvider = getProvider(datasourceName);
        dataProvider.updateDatasetInfo(datasourceName, datasetName, datasetInfo);
    }

    @Override
    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getDomainInfos(datasourceName, datasetName);
    }

    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getFieldInfos(datasourceName, datasetName);
    }

    @Override
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> fieldInfos)
            throws DataException
    {
        checkEditable();

        DataProvider dataProvider = getProvider(datasourceName);
        dataProvider.updateFieldInfos(datasourceName, datasetName, fieldInfos);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode)
            throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.statistic(datasourceName, datasetName, fieldIndex, statisticMode);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode)
            throws DataException
    {
        DataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.statistic(datasourceName, datasetName, fieldName, statisticMode);
    }

    @Override
    public void dispose()
    {
        // Walks only the providers field. In an instance built with the no-argument constructor
        // that list stays empty, so providers obtained from the component context are not disposed
        // here.
        for (DataProvider provider : providers)
        {
            if (provider == null)
            {
                continue;
            }

            // Only Disposable providers are disposed. An exception from one is logged with its
            // message and the loop goes on, so one failing provider does not stop the rest.
            if (provider instanceof Disposable)
            {
                try
                {
                    ((Disposable) provider).dispose();
                }
                catch (Exception e)
                {
                    logger.warn(DataImplResource.DISPOSE_EXCEPTION, e.getMessage());
                }
            }
        }
    }

    @Override
    public void setComponentContext(ComponentContext componentContext)
    {
        // Stored before the config is read; a null argument is still assigned, and getConfig on
        // the next line then throws NullPointerException.
        this.componentContext = componentContext;

        DataConfig dataConfig = componentContext.getConfig(DataConfig.class);
        // Without a DataConfig, editable keeps its previous value.
        if (dataConfig != null)
        {
            this.editable = dataConfig.isEditable();
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Runs dispose again when the instance is finalized, so a Disposable provider can have
        // dispose called more than once if the owner also disposes explicitly.
        super.finalize();
        dispose();
    }

    @Override
    public List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int id)
    {
        // An unknown datasource surfaces as IllegalArgumentException from the helper; a provider
        // without attachment support yields a fixed-size empty list.
        AttachmentCapabilities provider = getAttachmentCapabilities(datasourceName);
        if (provider == null)
        {
            return Arrays.asList();
        }

        return provider.getAttachmentInfos(datasourceName, datasetName, id);
    }

    @Override
    public boolean supportAttachments(String datasourceName, String datasetName)
    {
        AttachmentCapabilities provider = getAttachmentCapabilities(datasourceName);
        if (provider == null)
        {
            return false;
        }

        return provider.supportAttachments(datasourceName, datasetName);
    }

    @Override
    public Attachment getAttachement(String datasourceName, String datasetName, int id, int index)
    {
        AttachmentCapabilities provider = getAttachmentCapabilities(datasourceName);
        if (provider == null)
        {
            // Null also when the provider lacks attachment support.
            return null;
        }

        return provider.getAttachement(datasourceName, datasetName, id, index);
    }

    @Override
    public AttachmentInfo addAttachment(String datasourceName, String datasetName, int id, Attachment attachment)
    {
        // Editability is checked before the capability lookup. A non-editable component therefore
        // throws NotSupportedEditException even when the provider has no attachment support; an
        // editable one returns null in that case.
        checkEditable();

        AttachmentCapabilities provider = getAttachmentCapabilities(datasourceName);
        if (provider == null)
        {
            return null;
        }

        return provider.addAttachment(datasourceName, datasetName, id, attachment);
    }

    @Override
    public boolean deleteAttachment(String datasourceName, String datasetName, int featureId, int attachmentId)
    {
        checkEditable();

        AttachmentCapabilities provider = getAttachmentCapabilities(datasourceName);
        if (provider == null)
        {
            // Reports false, not an exception, when the provider lacks attachment support.
            return false;
        }

        return provider.deleteAttachment(datasourceName, datasetName, featureId, attachmentId);
    }

    @Override
    public boolean supportFeatureMetadatas(String datasourceName, String datasetName)
    {
        // A provider without FeatureMetadataCapabilities reports no support instead of failing.
        FeatureMetadataCapabilities provider = getFeatureMetadataCapabilities(datasourceName);
        if (provider == null)
        {
            return false;
        }

        return provider.supportFeatureMetadatas(datasourceName, datasetName);
    }

    @Override
    public FeatureMetadata getFeatureMetadata(String datasourceName, String datasetName, int id)
    {
        FeatureMetadataCapabilities provider = getFeatureMetadataCapabilities(datasourceName);
        if (provider == null)
        {
            return null;
        }

        return provider.getFeatureMetadata(datasourceName, datasetName, id);
    }

    /**
     * Maps the datasource to its provider and narrows it to the attachment interface. The
     * attachment methods declare no checked exceptions, so a DataException from the lookup, such
     * as an unknown datasource, is rethrown wrapped in IllegalArgumentException. A provider that
     * exists but lacks the interface gives null.
     */
    private AttachmentCapabilities getAttachmentCapabilities(String datasourceName)
    {
        DataProvider provider = null;
        try
        {
            provider = getProvider(datasourceName);
            if (!(provider instanceof AttachmentCapabilities))
            {
                return null;
            }

            return (AttachmentCapabilities) provider;
        }
        catch (DataException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Same pattern as getAttachmentCapabilities, for the feature metadata interface: lookup
     * failures become IllegalArgumentException and a missing capability becomes null.
     */
    private FeatureMetadataCapabilities getFeatureMetadataCapabilities(String datasourceName)
    {
        DataProvider provider = null;
        try
        {
            provider = getProvider(datasourceName);
            if (!(provider instanceof FeatureMetadataCapabilities))
            {
                return null;
            }

            return (FeatureMetadataCapabilities) provider;
        }
        catch (DataException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * This method declares no throws clause, so NotSupportedEditException is unchecked and also
     * propagates out of methods that declare no checked exceptions, such as addAttachment.
     */
    private void checkEditable()
    {
        if (!editable)
        {
            throw new NotSupportedEditException(resourceManager.getMessage(
                    DataImplResource.NOTEDITABLE.name()));
        }
    }

    /**
     * Called only from the deprecated constructor, after dataContext has been checked for null.
     * Providers are taken from the context as returned; a missing DataConfig leaves editable
     * false.
     */
    private void initFromContext() throws DataException
    {
        providers = dataContext.getProviders();
        DataConfig dataConfig = dataContext.getConfig();
        if (dataConfig != null)
        {
            editable = dataConfig.isEditable();
        }
    }

    /**
     * Resolves the single provider for a datasource. With a component context the choice is
     * delegated to the context with one DatasourceNameSelector; otherwise findProvider scans the
     * providers list. Either way a null result becomes a DataException naming the datasource, so
     * callers never receive null.
     */
    private DataProvider getProvider(String datasourceName) throws DataException
    {
        DataProvider provider = null;
        if (componentContext != null)
        {
            ProviderSelector selector = new DatasourceNameSelector(datasourceName);
            List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
            selectors.add(selector);
            provider = componentContext.getProvider(DataProvider.class, selectors);
        }
        else
        {
            provider = findProvider(providers, datasourceName);
        }

        if (provider == null)
        {
            throw new DataException(resourceManager.getMessage(DataImplResource.GETPROVIDER_NULL.name(),
                    datasourceName));
        }

        return provider;
    }

    /**
     * Asks every provider for its datasource infos and does not stop at a match, so when several
     * providers list the same name the last one wins. Example: with A and B both listing World, B
     * is returned. With no match the result is null.
     */
    private DataProvider findProvider(List<DataProvider> dataProviders, String datasourceName)
    {
        DataProvider result = null;
        List<String> datasourceNames = new ArrayList<String>();
        List<DatasourceInfo> dsInfos = new ArrayList<DatasourceInfo>();
        for (DataProvider provider : dataProviders)
        {
            // Both lists are reused and cleared on each pass, so only the current provider's names
            // are compared.
            dsInfos.clear();
            dsInfos.addAll(provider.getDatasourceInfos());
            datasourceNames.clear();
            for (DatasourceInfo info : dsInfos)
            {
                datasourceNames.add(info.name);
            }

            for (String tmpDatasourceName : datasourceNames)
            {
                // Null names never match; equals makes the comparison exact and case-sensitive.
                if (tmpDatasourceName != null && tmpDatasourceName.equals(datasourceName))
                {
                    result = provider;
                }
            }
        }

        return result;
    }

}
