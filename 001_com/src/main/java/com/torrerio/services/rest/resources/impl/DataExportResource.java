/*
 * Streams the binary export of the catalog dataset named by the dataId query parameter straight
 * into the servlet response. When the id is unknown, a MethodResult JSON error is written to the
 * same stream in UTF-8 and status 400 is set. An IOException sets status 500 instead. The output
 * stream is closed in every case. getCustomVariables derives extra template variables from the
 * request given at construction.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.JsonConverter;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;

public class DataExportResource extends JaxrsResourceBase {
    private DataCatalog dataCatalog;
    
    private HttpServletRequest servletRequest;
    
    public DataExportResource(DataCatalog dataCatalog, HttpServletRequest servletRequest) {
        this.dataCatalog = dataCatalog;
        this.servletRequest = servletRequest;
    }
    
    @GET
    @Path("/")
    public Response exportData(@Context HttpServletRequest request, @QueryParam("dataId") String dataId,
            @Context HttpServletResponse response) {
        ServletOutputStream outputStream = null;
        try {
            outputStream = response.getOutputStream();
            dataCatalog.exportBinaryData(dataId, outputStream);
        } catch (DataIdNotExistsException e) {
            if (outputStream != null) {
                MethodResult result = new MethodResult();
                result.setError(new HttpError(400, e.getMessage()));
                String error = JsonConverter.toJson(result);
                try {
                    // A failure to write the error body is ignored so that status 400 is still
                    // set.
                    IOUtils.write(error, outputStream, "utf-8");
                } catch (IOException e1) {
                    // ignore
                }
            }
            response.setStatus(400);
        } catch (IOException e) {
            response.setStatus(500);
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
        return Response.ok().build();
    }
    
    @Override
    public Map<String, Object> getCustomVariables() {
        return GetDataSourceInfoUtil.getCustomvariable(servletRequest);
    }
}
