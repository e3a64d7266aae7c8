/*
 * JAX-RS resource for the binary datastore that lists its "dataimport" and "datas" children. It
 * also routes dataimport, datas and dataexport to sub-resources that share the same DataCatalog.
 * Its template receives whether the binary datastore is available.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

public class BinaryResource extends JaxrsResourceBase {

    private DataCatalog dataCatalog;

    public BinaryResource(DataCatalog dataStore) {
        this.dataCatalog = dataStore;
    }

    @GET
    @Template(name = "binary.ftl")
    public Object binary(@Context HttpServletRequest req) {
        String resourceURL = getResourceURL(req);
        // "dataexport" is routable below but is left out of this listed child set.
        List<String> path = Lists.newArrayList("dataimport", "datas");
        return GetDataSourceInfoUtil.getResourceInfo(resourceURL, path);
    }

    @Path("/dataimport")
    public DataImportResource dataimport(@Context HttpServletRequest req) {
        if (!dataCatalog.isDatastoreAvailable(DataStoreType.BINARY)) {
            // The import sub-resource is withheld when the binary datastore is unavailable; datas
            // and dataexport have no such check.
            return null;
        }
        return new DataImportResource(dataCatalog, req);
    }

    @Path("/datas")
    public BinaryDatasResource datas(@Context HttpServletRequest req) {
        return new BinaryDatasResource(dataCatalog, req);
    }

    @Path("/dataexport")
    public DataExportResource dataexport(@Context HttpServletRequest req) {
        return new DataExportResource(dataCatalog, req);
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        Map<String, Object> map = new HashMap<>();
        map.put("isDatastoreAvailable", dataCatalog.isDatastoreAvailable(DataStoreType.BINARY));
        return map;
    }
}
