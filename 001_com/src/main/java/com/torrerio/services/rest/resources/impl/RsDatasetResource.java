/*
 * Serves one dataset of the relationship data-store type from a DataCatalog, named by a
 * datasetName path parameter. GET returns the dataset's info together with a link to its fields
 * child. DELETE removes the dataset after checking that it exists. The /fields path hands off to
 * RsFieldsResource over the same catalog.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Maps;
import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.server.config.Named;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetContent;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

/**
 * 资源层：处理大数据数据集，获取单个指定数据集需要的请求信息和处理删除方法
 */
public class RsDatasetResource extends JaxrsResourceBase {
    /**
     * Catalog given to the constructor; the fields subresource reuses it.
     */
    private DataCatalog dataCatalog;
    private static final String RESULT_KEY = "result";

    public RsDatasetResource(DataCatalog datastore) {
        this.dataCatalog = datastore;
    }

    /**
     * 获取指定数据集的字段信息
     */
    @Path("/fields")
    public RsFieldsResource fields(
            @Context HttpServletRequest httpRequest,
            @PathParam("datasetName") String datasetName) throws DataException {
        // Subresource locator: the new resource gets this catalog and the RELATIONSHIP type.
        return new RsFieldsResource(this.dataCatalog, DataStoreType.RELATIONSHIP);
    }

    /**
     * 获取大数据数据集信息
     */
    @GET
    @Template(name = "bigdatadataset.ftl")
    public Object getdatasetInfo(
            @Context HttpServletRequest request,
            @PathParam("datasetName") String datasetName) {
        DatasetContent datasetContent = new DatasetContent();
        List<String> childUriList = new ArrayList<>();
        String resourceURL = getResourceURL(request);
        // "fields" is appended with no separator, so the link matches the /fields route only when
        // the resource URL ends with "/".
        childUriList.add(resourceURL + "fields");
        datasetContent.childUriList = childUriList;
        Named info = dataCatalog.getDatasetInfo(DataStoreType.RELATIONSHIP, datasetName);
        // A name the catalog doesn't know gives 404; otherwise the result is cast to DatasetInfo.
        if (info == null) {
            throw new HttpException(
                    HttpURLConnection.HTTP_NOT_FOUND, datasetName + "  dataset not exist!");
        }
        datasetContent.datasetInfo = (DatasetInfo) info;
        return datasetContent;
    }

    /**
     * 删除指定数据集
     */
    @DELETE
    @Template(name = "bigdatadeleteResult.ftl")
    public Object deleteDataset(
            @Context HttpServletRequest request,
            @PathParam("datasetName") String datasetName) throws DataException {
        // Checking first turns an unknown name into a 404 rather than a delete failure.
        if (!isResourceExist(datasetName)) {
            throw new HttpException(HttpURLConnection.HTTP_NOT_FOUND, datasetName + "  dataset not exist!");
        }
        Map<String, Object> dataMap = Maps.newHashMap();
        MethodResult result = new MethodResult();
        try {
            dataCatalog.deleteDataset(DataStoreType.RELATIONSHIP, datasetName);
            result.setSucceed(true);
        } catch (DataException e) {
            // A DataException from the catalog becomes an HttpException with a fixed message, and
            // the cause is not attached.
            throw new HttpException("delete dataset failed");
        }
        dataMap.put(RESULT_KEY, result);
        return dataMap;
    }

    /**
     * Any exception from the catalog, not only DataException, counts as "not found", so
     * deleteDataset answers 404 in that case.
     */
    public final boolean isResourceExist(String datasetName) {
        try {
            return dataCatalog.containsDataset(DataStoreType.RELATIONSHIP, datasetName);
        } catch (Exception e) {
            return false;
        }
    }
}
