/*
 * JAX-RS entry point for relationship datastore operations. A GET renders relationship.ftl from
 * resource info built from the request's URL and a fixed list of child names, and
 * getCustomVariables adds a datastore availability flag. The @Path methods are sub-resource
 * locators: each builds a new child per request and hands it the same DataCatalog.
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

public class RelationshipResource extends JaxrsResourceBase {

    private DataCatalog dataCatalog;

    public RelationshipResource(DataCatalog datastore) {
        this.dataCatalog = datastore;
    }

    @GET
    @Template(name = "relationship.ftl")
    public Object rsdatasets(@Context HttpServletRequest httpRequest) {
        // Only these three names go to the resource info; datasources and dataexport can still be
        // reached by path but are not in this list.
        @SuppressWarnings("SpellCheckingInspection")
        List<String> urls = Lists.newArrayList("dataimport", "datasets", "datas");
        return GetDataSourceInfoUtil.getResourceInfo(getResourceURL(httpRequest), urls);
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        Map<String, Object> params = new HashMap<>();
        // The catalog is asked on every call, not cached, so the flag follows its current state.
        boolean available = dataCatalog.isDatastoreAvailable(DataStoreType.RELATIONSHIP);
        params.put("isDatastoreAvailable", available);
        return params;
    }

    @Path("/datasets")
    public RsDatasetsResource datasets(@Context HttpServletRequest request) {
        // Unlike the other locators, this child is built without the request.
        return new RsDatasetsResource(dataCatalog);
    }

    @Path("/dataimport")
    public RsImportDataResource datasetimports(@Context HttpServletRequest request) {
        return new RsImportDataResource(dataCatalog, request);
    }

    @Path("/datasources")
    public RsDatasourcesResource datasources(@Context HttpServletRequest request) {
        return new RsDatasourcesResource(dataCatalog, request);
    }

    @Path("/datas")
    public ImportDatasResultResource datas(@Context HttpServletRequest request) {
        return new ImportDatasResultResource(dataCatalog, request);
    }

    @Path("/dataexport")
    public RsExportDataResource exportdata(@Context HttpServletRequest request) {
        return new RsExportDataResource(dataCatalog, request);
    }

}
