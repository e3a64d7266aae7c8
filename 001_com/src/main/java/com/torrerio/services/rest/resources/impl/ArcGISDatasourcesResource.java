/*
 * Lists every datasource from all data components and exposes as children only those holding at
 * least one feature-layer dataset, each typed featureServer. The datasource list is gathered once
 * in the constructor; the child map is derived from it when content is built.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.ArcGISDataUtil;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * AGS REST API数据源查询资源。
 */
public class ArcGISDatasourcesResource extends ArcGISResourceBase {

    private com.torrerio.services.util.ResourceManager resourceManager = new TypedResourceManager(AGSResource.class);

    private DataUtil dataUtil;

    private List<DatasourceInfo> datasourceInfos = new ArrayList<DatasourceInfo>();

    public ArcGISDatasourcesResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> supportedOptions = new ArrayList<String>();
        supportedOptions.add("GET");
        supportedOptions.add("HEAD");
        addSupportedOperations(supportedOptions);
        dataUtil = new DataUtil(this);
        List<com.torrerio.services.components.Data> dataComponents = dataUtil.getDataComponents();
        try {
            // A DataException from any one component stops construction with a 500 error, so no
            // partial list is served.
            for (com.torrerio.services.components.Data data : dataComponents) {
                datasourceInfos.addAll(data.getDatasourceInfos());
            }
        } catch (DataException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage(
                    AGSResource.AGSRESOURCE_OPERATE_FAILED, "Query", e.getMessage()), e);
        }

    }

    @Override
    public Object getResourceContent() {
        return super.getResourceContent("{datasourceName}");
    }

    @Override
    protected Map<String, String> createExtraChildResourceTypeMapping() {
        // LinkedHashMap keeps children in the order the datasources were gathered.
        Map<String, String> children = new LinkedHashMap<String, String>();
        if (datasourceInfos == null || datasourceInfos.isEmpty()) {
            return children;
        }
        for (DatasourceInfo datasourceInfo : datasourceInfos) {
            if (hasFeatureDatasets(datasourceInfo)) {
                // 仅支持查询数据源中的要素图层数据集列表
                children.put(datasourceInfo.name, "featureServer");
            }
        }
        return children;
    }

    /**
     * A DataException while reading a datasource's datasets counts as no feature datasets, so that
     * datasource is left out instead of failing the listing.
     */
    private boolean hasFeatureDatasets(DatasourceInfo datasourceInfo) {
        try {
            String datasourceName = datasourceInfo.name;
            com.torrerio.services.components.Data data = dataUtil.getDataComponent(datasourceName);
            List<DatasetInfo> datasetInfos = data.getDatasetInfos(datasourceName);
            if (containsFeatureLayer(datasetInfos)) {
                return true;
            } else {
                return false;
            }
        } catch (DataException e) {
            return false;
        }
    }

    /**
     * True as soon as at least one dataset type is a feature layer per ArcGISDataUtil; a null or
     * empty list is false.
     */
    private boolean containsFeatureLayer(List<DatasetInfo> datasetInfos) {
        if (datasetInfos == null || datasetInfos.isEmpty()) {
            return false;
        }
        List<DatasetInfo> datasets = new ArrayList<DatasetInfo>();
        for (DatasetInfo datasetInfo : datasetInfos) {
            if (ArcGISDataUtil.isFeatureLayer(datasetInfo.type)) {
                datasets.add(datasetInfo);
            }
        }
        if (datasets.isEmpty()) {
            return false;
        }
        return true;
    }
}
