/*
 * JAX-RS resource that pages through binary data IDs and routes /{dataID} to
 * BinaryDataInfoResurce. It keeps the creating request so that the template variables come from
 * it.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetsContent;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

public class BinaryDatasResource extends JaxrsResourceBase {

    private DataCatalog dataCatalog;
    private HttpServletRequest request;

    public BinaryDatasResource(DataCatalog dataStore, HttpServletRequest request) {
        this.dataCatalog = dataStore;
        this.request = request;
    }

    @Path("/{dataID}")
    public BinaryDataInfoResurce datas(@Context HttpServletRequest req) {
        return new BinaryDataInfoResurce(dataCatalog, req);
    }

    @GET
    @Template(name = "binarydatas.ftl")
    public Object getBinaryDataIds(@Context HttpServletRequest req) {
        DatasetsContent datasets = new DatasetsContent();
        // Paging defaults to indexes 1 through 10 when the parameters are absent; how the bounds
        // are applied is up to getDataIds.
        int startIndex = DataCatalogRestUtil.getIntParameter(req, "startIndex", 1);
        int endIndex = DataCatalogRestUtil.getIntParameter(req, "endIndex", 10);
        List<String> dataIds = dataCatalog.getDataIds(startIndex, endIndex, DataStoreType.BINARY);
        List<String> childList = new ArrayList<String>();
        List<String> nameList = new ArrayList<String>();
        String resourceURL = getResourceURL(req);
        if (dataIds != null && dataIds.size() > 0) {
            for (String id : dataIds) {
                // The ID is appended to the resource URL with no separator added.
                childList.add(resourceURL + id);
                nameList.add(id);
            }
        }
        datasets.childUriList = childList;
        // This is the total number of binary IDs in the catalog, not the size of the current page.
        datasets.datasetCount = dataCatalog.getDataIdsCount(DataStoreType.BINARY);
        datasets.datasetNames = nameList;
        return datasets;
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        return GetDataSourceInfoUtil.getCustomvariable(request);
    }

}
