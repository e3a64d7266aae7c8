/*
 * Entry resource for spatiotemporal data: GET returns resource info with a single "datasets" child
 * link, and the "datasets" path hands off to SpatiotemporalDatasetsResource over the same catalog,
 * but only while that store type is available.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

public class SpatiotemporalResource extends JaxrsResourceBase {
    private DataCatalog catalog;

    public SpatiotemporalResource(DataCatalog datastore) {
        catalog = datastore;
    }

    @Template(name = "realtime.ftl")
    @GET
    public Object realtileDatas(@Context final HttpServletRequest request) {
        return GetDataSourceInfoUtil.getResourceInfo(getResourceURL(request), Lists.newArrayList("datasets"));
    }

    @Path("/datasets")
    public SpatiotemporalDatasetsResource datasets(@Context final HttpServletRequest request) {
        // When the spatiotemporal store is unavailable no sub-resource is returned.
        if (!catalog.isDatastoreAvailable(DataStoreType.SPATIOTEMPORAL)) return null;
        return new SpatiotemporalDatasetsResource(catalog);
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        Map<String, Object> result = new HashMap<String, Object>();
        // Availability is checked again on every call rather than cached.
        result.put("isDatastoreAvailable", catalog.isDatastoreAvailable(DataStoreType.SPATIOTEMPORAL));
        return result;
    }
}
