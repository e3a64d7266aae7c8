/*
 * JAX-RS sub-resource for a single binary data item, addressed by the {dataID} path parameter. GET
 * returns the item's BinaryDataInfo, or a MethodResult carrying an HTTP error, instead of
 * throwing. DELETE removes the item through the DataCatalog passed in by BinaryDatasResource.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Maps;
import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.BinaryDataInfo;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

public class BinaryDataInfoResurce extends JaxrsResourceBase {

    private DataCatalog dataCatalog;
    private final static String RESULT_KEY = "result";
    public BinaryDataInfoResurce(DataCatalog dataStore,
                                 HttpServletRequest req) {
        this.dataCatalog = dataStore;
    }

    @GET
    @Template(name = "binarydataInfo.ftl")
    public Object getBinaryDataInfo(@Context HttpServletRequest req, @PathParam("dataID") String dataID,
                                    @Context HttpServletResponse res) {
        BinaryDataInfo binaryData;
        MethodResult result;
        try {
            binaryData = dataCatalog.getBinaryDataInfo(dataID);
            // A returned info whose dataId is null is treated as "not found" and answered with a
            // 404 error result.
            if (binaryData.dataId != null) {
                return binaryData;
            } else {
                result = new MethodResult();
                result.setError(new HttpError(404));
                return result;
            }
        } catch (DataIdNotExistsException e) {
            result = new MethodResult();
            // An unknown ID reported by the catalog becomes a 400 error result carrying the
            // exception message.
            result.setError(new HttpError(400,e.getMessage()));
            return result;
        }
    }

    @DELETE
    @Template(name = "bigdatadeleteResult.ftl")
    public Object deleteBinaryDataInfo(@Context HttpServletRequest request, @PathParam("dataID") String dataID,
                                       @Context HttpServletResponse response) {
        Map<String, Object> map = Maps.newHashMap();
        MethodResult result = new MethodResult();
        dataCatalog.deleteBinaryData(dataID);
        // Success is reported whenever deleteBinaryData returns normally; any exception it throws
        // propagates instead.
        result.setSucceed(true);
        // The result is wrapped under "result", the key the delete template reads.
        map.put(RESULT_KEY, result);
        return map;
    }
}
