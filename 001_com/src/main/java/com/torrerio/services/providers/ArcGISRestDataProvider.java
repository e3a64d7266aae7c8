/*
 * Exposes one ArcGIS REST feature service as a single datasource whose datasets are the service's
 * layers. setProviderContext reads the settings and calls initialize, which picks the protocol,
 * fetches the service capabilities and builds the datasource info plus one dataset info per layer
 * with its record count. Queries and edits look the layer up by name, then build a query or edit
 * client on restServiceRootURL + "/" + layer id carrying the token and referer. After adds,
 * deletes with returned ids and clears, the cached record count is fetched again. Operations that
 * change schema or datasource metadata throw UnsupportedOperationException.
 */
package com.torrerio.services.providers;

import com.torrerio.services.agsrest.commontypes.ArcGISDatasetVectorInfo;
import com.torrerio.services.agsrest.commontypes.FeatureLayerInfo;
import com.torrerio.services.agsrest.commontypes.FeatureServerInfo;
import com.torrerio.services.agsrest.commontypes.SecurityParameter;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.agsrest.util.FeatureLayerEditClient;
import com.torrerio.services.agsrest.util.FeatureLayerQueryClient;
import com.torrerio.services.agsrest.util.FeatureServerClient;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.resource.ArcGISRestDataProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

/**
 * ArcGIS REST 数据服务数据接口
 * 使用方法请参考{@link ArcGISRestDataProviderSetting}
 */
public class ArcGISRestDataProvider implements DataProvider, ProviderContextAware {

    /**
     * Shared by all instances to look up the localized log and exception messages.
     */
    private static ResourceManager resourceManager = new TypedResourceManager(ArcGISRestDataProviderResource.class);

    private LocLogger logger = LogUtil.getLocLogger(ArcGISRestDataProvider.class, resourceManager);

    private ArcGISRestDataProviderSetting setting;

    /**
     * Capabilities returned by the service; its layers array is what findLayerInfo searches by
     * name.
     */
    private FeatureServerInfo serverInfo;

    private DatasourceInfo datasourceInfo;

    /**
     * Built once in initialize; refreshRecordCount later updates the recordCount of entries in
     * place.
     */
    private List<DatasetInfo> datasetInfos;

    /**
     * Only a default; initialize replaces it with the protocol of restServiceRootURL.
     */
    private String protocol = "http";

    @Override
    public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) {
        // Dataset creation, deletion, renaming, copying, field and info updates and domain lookup
        // are all unsupported and throw with the same localized message.
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ArcGISRestDataProviderResource.UNSUPPORTED_OPERATION));
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ArcGISRestDataProviderResource.UNSUPPORTED_OPERATION));

    }

    @Override
    public boolean renameDataset(String datasourceName, String oldName, String newName) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ArcGISRestDataProviderResource.UNSUPPORTED_OPERATION));
    }

    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDatasourceName,
                               String destDatasetName) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ArcGISRestDataProviderResource.UNSUPPORTED_OPERATION));
    }

    @Override
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> newFieldInfos) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ArcGISRestDataProviderResource.UNSUPPORTED_OPERATION));
    }

    public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ArcGISRestDataProviderResource.UNSUPPORTED_OPERATION));

    }

    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo newDatasetInfo) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ArcGISRestDataProviderResource.UNSUPPORTED_OPERATION));

    }

    @Override
    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ArcGISRestDataProviderResource.UNSUPPORTED_OPERATION));
    }

    @Override
    public boolean containsDataset(String datasourceName, String datasetName) {
        // The datasource name must match first; the dataset is then found among the service
        // layers, not among the cached dataset infos.
        if (!datasourceInfo.name.equals(datasourceName)) {
            return false;
        }
        return findLayerInfo(datasetName) != null;
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) {
        if (!datasourceInfo.name.equals(datasourceName)) {
            return new ArrayList<DatasetInfo>();
        }
        // The cached list itself is returned, so record counts refreshed later show up in it.
        return datasetInfos;
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        if (!datasourceInfo.name.equals(datasourceName)) {
            return null;
        }
        return findDatasetInfo(datasetName);
    }

    /**
     * @see FeatureLayerEditClient#addFeatures(List)
     */
    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> features) {

        EditResult editResult = createEditClient(datasourceName, datasetName).addFeatures(features);
        // The count is fetched again only when the edit returned ids; a null or empty ids array
        // skips the extra request.
        if (ArrayUtils.isNotEmpty(editResult.ids)) {
            refreshRecordCount(datasourceName, datasetName);
        }
        return editResult;
    }

    /**
     * @see FeatureLayerEditClient#delete(int[])
     */
    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) {
        EditResult editResult = createEditClient(datasourceName, datasetName).delete(ids);
        if (ArrayUtils.isNotEmpty(editResult.ids)) {
            refreshRecordCount(datasourceName, datasetName);
        }
        return editResult;

    }

    /**
     * @see FeatureLayerEditClient#updateFeatures(List)
     */
    @Override
    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> features) {
        // Updates do not change how many features exist, so no count refresh follows.
        return createEditClient(datasourceName, datasetName).updateFeatures(features);
    }

    /**
     * 由{@link FeatureLayerEditClient#deleteAll()} 实现
     */
    @Override
    public boolean clearFeatures(String datasourceName, String datasetName) {
        EditResult clearResult = createEditClient(datasourceName, datasetName).deleteAll();
        // The count is refreshed whatever the outcome, before the success flag is returned.
        refreshRecordCount(datasourceName, datasetName);
        return clearResult.succeed;
    }

    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds,
                                    String attributeFilter, String[] fields) {
        // Throws IllegalArgumentException for an unknown datasource or dataset before any request
        // is built.
        validateDataset(datasourceName, datasetName);
        QueryParameter queryParmeter = new QueryParameter();
        queryParmeter.name = datasetName;
        queryParmeter.attributeFilter = attributeFilter;
        // The caller's fields array is copied, so adding the object id field below never touches
        // it.
        queryParmeter.fields = ArrayUtils.clone(fields);
        FeatureLayerInfo layerInfo = findLayerInfo(datasetName);
        if (layerInfo == null) {
            return new ArrayList<Feature>();
        }
        appendObjectIdField(queryParmeter, layerInfo);
        FeatureLayerQueryClient queryClient = new FeatureLayerQueryClient(
                setting.restServiceRootURL + "/" + layerInfo.id, protocol);
        queryClient.securityInfo(createSecurityParameter());
        // The rectangle is turned into a geometry that serves as the spatial filter of the query.
        queryClient.geometry(Geometry.fromRect2D(bounds));
        queryClient.queryParameter(queryParmeter);
        return queryFeatures(queryClient);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields,
                                    int fromIndex, int toIndex) {

        // fromIndex and toIndex are ignored; every requested id is queried.
        return getFeature(datasourceName, datasetName, ids, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) {
        validateDataset(datasourceName, datasetName);
        QueryParameter queryParameter = new QueryParameter();
        queryParameter.name = datasetName;
        queryParameter.fields = ArrayUtils.clone(fields);
        queryParameter.ids = ArrayUtils.clone(ids);
        FeatureLayerInfo layerInfo = findLayerInfo(datasetName);
        if (layerInfo == null) {
            return new ArrayList<Feature>();
        }
        appendObjectIdField(queryParameter, layerInfo);
        FeatureLayerQueryClient queryClient = new FeatureLayerQueryClient(
                setting.restServiceRootURL + "/" + layerInfo.id, protocol);
        queryClient.securityInfo(createSecurityParameter());
        queryClient.queryParameter(queryParameter);
        return queryFeatures(queryClient);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double distance,
                                    String attributeFilter, String[] fields) {
        // Buffer queries by distance are not supported by this provider.
        throw new UnsupportedOperationException("distance parameter not supported!");
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
                                    SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {

        validateDataset(datasourceName, datasetName);
        QueryParameter queryParmeter = new QueryParameter();
        queryParmeter.name = datasetName;
        queryParmeter.attributeFilter = attributeFilter;
        queryParmeter.fields = ArrayUtils.clone(fields);
        FeatureLayerInfo layerInfo = findLayerInfo(datasetName);
        if (layerInfo == null) {
            return new ArrayList<Feature>();
        }
        // No security parameter is set here; queryFeatures adds it before the request.
        FeatureLayerQueryClient queryClient = new FeatureLayerQueryClient(
                setting.restServiceRootURL + "/" + layerInfo.id, protocol);
        appendObjectIdField(queryParmeter, layerInfo);
        queryClient.geometry(geometry);
        queryClient.queryParameter(queryParmeter);
        queryClient.spatialQueryMode(spatialQueryMode);
        return queryFeatures(queryClient);

    }

    /**
     * @see FeatureLayerQueryClient#query()
     */
    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam) {

        // With neither ids nor a filter, the filter becomes "1=1" so the query matches every
        // feature; this changes the caller's queryParam.
        if (ArrayUtils.isEmpty(queryParam.ids) && StringUtils.isBlank(queryParam.attributeFilter)) {
            queryParam.attributeFilter = "1=1";
        }

        // datasourceName is not checked in this overload; the layer is chosen by queryParam.name
        // alone, and an unknown name gives an empty list.
        FeatureLayerInfo layerInfo = findLayerInfo(queryParam.name);
        if (layerInfo == null) {
            return new ArrayList<Feature>();
        }
        appendObjectIdField(queryParam, layerInfo);
        FeatureLayerQueryClient queryClient = new FeatureLayerQueryClient(
                setting.restServiceRootURL + "/" + layerInfo.id, protocol);
        queryClient.queryParameter(queryParam);
        return queryFeatures(queryClient);

    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures) {
        // maxFeatures is ignored; the full result of the query is returned.
        return getFeature(datasourceName, queryParam);
    }

    @Override
    public GetFeatureResult getFeature(GetFeatureParameters parameters) {
        // Dispatches on the parameter type, which must also match the concrete parameter subclass;
        // any other combination returns null.
        if (GetFeatureParameters.Type.ID.equals(parameters.type)
                && (Object) parameters instanceof GetFeatureParameters.IDParameters) {
            GetFeatureParameters.IDParameters parameters1 = (GetFeatureParameters.IDParameters) (Object) parameters;

            return new GetFeatureResult(getFeature(parameters1.datasourceName, parameters1.datasetName(), parameters1.ids,
                    parameters1.fields, parameters1.fromIndex, parameters1.toIndex));
        }
        if (GetFeatureParameters.Type.SQL.equals(parameters.type)
                && parameters instanceof GetFeatureParameters.SQLParameters) {
            GetFeatureParameters.SQLParameters parameters1 = (GetFeatureParameters.SQLParameters) parameters;
            return new GetFeatureResult(getFeature(parameters1.datasourceName, parameters1.queryParam,
                    parameters.maxFeatures));
        }
        if (GetFeatureParameters.Type.BOUNDS.equals(parameters.type)
                && parameters instanceof GetFeatureParameters.BoundsParameters) {
            GetFeatureParameters.BoundsParameters parameters1 = (GetFeatureParameters.BoundsParameters) parameters;
            return new GetFeatureResult(getFeature(parameters1.datasourceName, parameters1.datasetName, parameters1.bounds,
                    parameters1.attributeFilter, parameters1.fields));
        }
        if (GetFeatureParameters.Type.BUFFER.equals(parameters.type)
                && (Object) parameters instanceof GetFeatureParameters.BufferParameters) {
            GetFeatureParameters.BufferParameters parameters1 = (GetFeatureParameters.BufferParameters) (Object) parameters;
            return new GetFeatureResult(getFeature(parameters1.datasourceName, parameters1.datasetName, parameters1.geometry,
                    parameters1.bufferDistance, parameters1.attributeFilter, parameters1.fields));
        }
        if (GetFeatureParameters.Type.SPATIAL.equals(parameters.type)
                && parameters instanceof GetFeatureParameters.SpatialParameters) {
            GetFeatureParameters.SpatialParameters parameters1 = (GetFeatureParameters.SpatialParameters) parameters;
            return new GetFeatureResult(getFeature(parameters1.datasourceName, parameters1.datasetName, parameters1.geometry,
                    parameters1.spatialQueryMode, parameters1.attributeFilter, parameters1.fields));
        }
        return null;
    }

    @Override
    public List<DatasourceInfo> getDatasourceInfos() {
        // The service always forms exactly one datasource.
        return Arrays.asList(datasourceInfo);
    }

    public DatasourceInfo getDatasourceInfo(String datasourceName) {
        // Returns null when the name differs from the service's datasource name.
        if (!datasourceName.equals(datasourceInfo.name)) {
            return null;
        }
        return datasourceInfo;
    }

    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {
        validateDataset(datasourceName, datasetName);
        FeatureLayerInfo layerInfo = findLayerInfo(datasetName);
        if (layerInfo == null) {
            return new ArrayList<FieldInfo>();
        }
        // The layer's field definitions are converted into the common FieldInfo type.
        return Arrays.asList(ArcGISCommontypesConversion.getFieldInfos(layerInfo.fields));

    }

    @Override
    public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode) {
        validateDataset(datasourceName, datasetName);
        // fieldIndex indexes the converted field list; an index outside it throws
        // IndexOutOfBoundsException from List.get.
        String fieldName = getFieldInfos(datasourceName, datasetName)
                .get(fieldIndex).name;
        return statistic(datasourceName, datasetName, fieldName, statisticMode);
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode) {
        validateDataset(datasourceName, datasetName);
        FeatureLayerInfo layerInfo = findLayerInfo(datasetName);
        if (layerInfo == null) {
            // A missing layer yields 0 rather than an exception.
            return 0;
        }
        FeatureLayerQueryClient queryClient = new FeatureLayerQueryClient(
                setting.restServiceRootURL + "/" + layerInfo.id, protocol);
        queryClient.securityInfo(createSecurityParameter());
        return queryClient.statistic(fieldName, statisticMode);
    }

    @Override
    public void setProviderContext(ProviderContext context) {
        // In the SOLE_EXTEND_MODULE start mode the provider refuses to start.
        if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
            throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name()
                    + " is not found. Please makde sure the license is correctly configured");
        }
        this.setting = context
                .getConfig(ArcGISRestDataProviderSetting.class);
        // initialize reads setting, so the setting must be assigned first.
        initialize();
    }

    private List<Feature> queryFeatures(FeatureLayerQueryClient queryClient) {

        QueryResult queryResult;
        try {
            queryClient.securityInfo(createSecurityParameter());
            // Encoding and JSON failures are rethrown as IllegalArgumentException wrapping the
            // cause.
            queryResult = queryClient.query();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Only the features of the first recordset are returned.
        return Arrays.asList(queryResult.recordsets[0].features);
    }

    private FeatureLayerInfo findLayerInfo(String layerName) {
        // Exact, case-sensitive name match; the first layer with that name wins, and null means
        // none matched.
        for (FeatureLayerInfo layerInfo : serverInfo.layers) {
            if (layerInfo.name.equals(layerName)) {
                return layerInfo;
            }
        }
        return null;
    }

    private void validateDataset(String datasourceName, String datasetName) {
        // Throws IllegalArgumentException with a localized message for a wrong datasource name,
        // then for a dataset the service does not have.
        if (!datasourceName.equals(datasourceInfo.name)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(ArcGISRestDataProviderResource.DATASOURCE_NOT_EXIST, datasourceName));
        }
        if (!containsDataset(datasourceName, datasetName)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(ArcGISRestDataProviderResource.DATASET_NOT_EXIST, datasetName));
        }
    }

    private DatasetInfo findDatasetInfo(String datasetName) {
        for (DatasetInfo datasetInfo : datasetInfos) {
            if (datasetInfo.name.equals(datasetName)) {
                return datasetInfo;
            }
        }
        return null;
    }

    /**
     * Makes sure a query returns the layer's object id field: empty fields become "*", a list
     * holding "*" or the object id field stays as is, and any other list gets the object id field
     * appended, so ["NAME"] with objectIdField "OBJECTID" becomes ["NAME", "OBJECTID"].
     */
    private void appendObjectIdField(QueryParameter parameter, FeatureLayerInfo layerInfo) {
        String any = "*";

        if (ArrayUtils.isEmpty(parameter.fields)) {
            parameter.fields = new String[]{any};
            return;
        }

        String[] orignFields = parameter.fields;

        if (ArrayUtils.contains(orignFields, any)) {
            return;
        }
        if (ArrayUtils.contains(orignFields, layerInfo.objectIdField)) {
            return;
        }

        // The array is sized one larger than the original so toArray fills it in place.
        String[] fields = new String[orignFields.length + 1];
        List<String> fieldList = new ArrayList<String>();

        fieldList.addAll(Arrays.asList(orignFields));
        fieldList.add(layerInfo.objectIdField);
        parameter.fields = fieldList.toArray(fields);
    }

    private FeatureLayerEditClient createEditClient(String datasourceName, String datasetName) {
        validateDataset(datasourceName, datasetName);
        FeatureLayerInfo layerInfo = findLayerInfo(datasetName);
        if (layerInfo == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(ArcGISRestDataProviderResource.DATASET_NOT_EXIST, datasetName));
        }
        // The edit client gets the layer URL, the converted field infos and the object id field
        // name; getFieldInfos validates the dataset a second time.
        FeatureLayerEditClient editClient = new FeatureLayerEditClient(
                setting.restServiceRootURL + "/" + layerInfo.id,
                getFieldInfos(datasourceName, datasetName), layerInfo.objectIdField);
        editClient.securityInfo(createSecurityParameter());
        return editClient;
    }

    private void initialize() {

        try {
            // The protocol is taken from the URL; a malformed URL falls back to a prefix check, so
            // "https..." gives "https" and anything else "http".
            protocol = new URL(setting.restServiceRootURL).getProtocol();
        } catch (MalformedURLException e) {
            logger.warn(e.getMessage());
            if (StringUtils.startsWith(setting.restServiceRootURL, "https")) {
                protocol = "https";
            } else {
                protocol = "http";
            }
        }

        FeatureServerClient client = new FeatureServerClient(setting.restServiceRootURL, protocol);
        client.securityInfo(createSecurityParameter());
        try {
            // On a JSON failure the error is logged, with the stack trace only at debug level, and
            // initialization stops, leaving serverInfo, datasourceInfo and datasetInfos unset.
            serverInfo = client.requestCapabilities();
        } catch (JSONException e) {
            logger.error(resourceManager.getMessage(ArcGISRestDataProviderResource.INIT_FAILED, e.getMessage()));
            logger.debug(resourceManager.getMessage(ArcGISRestDataProviderResource.INIT_FAILED, e.getMessage()),e);
            return;
        }

        datasourceInfo = ArcGISCommontypesConversion.getDataSourceInfo(serverInfo);
        List<DatasetInfo> datasetInfos = new ArrayList<DatasetInfo>();
        // ArrayUtils.getLength gives 0 for a null layers array, so such a service yields no
        // datasets.
        for (int i = 0; i < ArrayUtils.getLength(serverInfo.layers); i++) {
            FeatureLayerInfo layerInfo = serverInfo.layers[i];
            ArcGISDatasetVectorInfo datasetInfo = ArcGISCommontypesConversion.getDatasetInfo(layerInfo, datasourceInfo);
            FeatureLayerQueryClient queryClient = new FeatureLayerQueryClient(
                    setting.restServiceRootURL + "/" + layerInfo.id, protocol);
            queryClient.securityInfo(createSecurityParameter());
            // One count request is sent per layer while initializing.
            datasetInfo.recordCount = queryClient.queryCount();
            datasetInfos.add(datasetInfo);
        }
        this.datasetInfos = datasetInfos;
    }

    private SecurityParameter createSecurityParameter() {
        // Built fresh on each call from the configured token and referer.
        return new SecurityParameter(setting.token, setting.httpReferer);
    }

    private void refreshRecordCount(String datasourceName, String datasetName) {
        // The cast holds because initialize fills datasetInfos with ArcGISDatasetVectorInfo
        // objects.
        ArcGISDatasetVectorInfo datasetInfo = (ArcGISDatasetVectorInfo) getDatasetInfo(datasourceName, datasetName);
        // This count request sends the security parameter, like the other requests.
        FeatureLayerQueryClient queryClient = new FeatureLayerQueryClient(
                setting.restServiceRootURL + "/" + datasetInfo.id,
                protocol);
        queryClient.securityInfo(createSecurityParameter());
        // The cached dataset info is updated in place, so the list from getDatasetInfos shows the
        // new count.
        datasetInfo.recordCount = queryClient.queryCount();
    }

    /**
     * @see FeatureLayerEditClient#delete(int[])
     */
    @Override
    public EditResult deleteFeatures(String datasourceName, QueryParameter queryParam) {
        // Features matched by the query are deleted by their ids through the id-based
        // deleteFeatures, which also refreshes the record count; null entries in the result are
        // skipped.
        List<Feature> features = getFeature(datasourceName, queryParam);
        int[] ids = new int[features.size()];
        int index = 0;
        for (int i = 0; i < features.size(); i++) {
            Feature feature = features.get(i);
            if (feature != null) {
                ids[index++] = feature.getID();
            }
        }
        return deleteFeatures(datasourceName, queryParam.name, ids);
    }

    /**
     * Names follow the order of the cached dataset infos; any other datasource name gives an empty
     * list.
     */
    public List<String> getDatasetNames(String datasourceName) {
        if (!datasourceInfo.name.equals(datasourceName)) {
            return new ArrayList<String>();
        }
        List<String> datasetnames = new ArrayList<String>();
        for (int i = 0; i < datasetInfos.size(); i++) {
            datasetnames.add(datasetInfos.get(i).name);
        }
        return datasetnames;
    }

}
