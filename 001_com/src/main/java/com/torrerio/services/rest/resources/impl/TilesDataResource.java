/*
 * JAX-RS sub-resource for one tiles data entry in the data catalog, identified by the dataId path
 * parameter. GET returns the entry's info rendered with the tilesdataInfo template, DELETE removes
 * it and reports whether the catalog succeeded, and the publishedservices path hands off to a
 * published-services resource for tiles data. A dataId the catalog does not know is reported as
 * 404.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Maps;
import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.TilesDataInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public class TilesDataResource extends JaxrsResourceBase {

    private DataCatalog dataCatalog;
    private HttpServletRequest request;

    private static final String resultKey = "result";

    /**
     * The request kept here is the one getCustomVariables reads; the handler methods receive their
     * own injected request.
     */
    public TilesDataResource(DataCatalog datastore, HttpServletRequest request) {
        this.dataCatalog = datastore;
        this.request = request;
    }


    @GET
    @Template(name = "tilesdataInfo.ftl")
    public TilesDataInfo getImportDataResult(@Context final HttpServletRequest request, @PathParam("dataId") String dataId) {
        try {
            TilesDataInfo tilesDataInfo = dataCatalog.getTilesDataInfo(dataId);
            // A null info is turned into DataIdNotExistsException so that it shares the 404 path
            // below with the catalog's own exception.
            if (tilesDataInfo == null) {
		throw new DataIdNotExistsException(dataId + " resource does not exist!");
            }
            return tilesDataInfo;
        } catch (DataIdNotExistsException e) {
            throw new HttpException(404, e.getMessage());
        }
    }

    @DELETE
    @Template(name = "bigdatadeleteResult.ftl")
    public Response deleteImportDataResult(@Context final HttpServletRequest request, @PathParam("dataId") String dataId) {
        // The response body is a map holding a MethodResult under "result", whose succeed flag is
        // the catalog's return value; the status is 200 whether that flag is true or false.
        Map<String, Object> map = Maps.newHashMap();
        MethodResult methodResult = new MethodResult();
        try {
            methodResult.setSucceed(dataCatalog.deleteTilesDataInfo(dataId));
            map.put(resultKey, methodResult);
        } catch (DataIdNotExistsException e) {
            throw new HttpException(404, e.getMessage());
        }
        return Response.status(200).entity(map).build();
    }

    /**
     * Sub-resource locator: having no HTTP method annotation, it returns the resource that handles
     * requests under publishedservices, scoped to TILES data with this dataId.
     */
    @Path("publishedservices")
    public DataResultPublishedServices addPublishSerives(@Context final HttpServletRequest request, @PathParam("dataId") String dataId) {
        return new DataResultPublishedServices(DataStoreType.TILES, dataCatalog, dataId);
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        return GetDataSourceInfoUtil.getCustomvariable(request);
    }
}
