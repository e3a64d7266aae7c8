/*
 * Extracts valley lines from a grid dataset as a JAX-RS resource. GET on the root renders the
 * extractValleyLine template with an empty model. POST stores the body in a map under a fixed key
 * and passes it, with the repository name, to the base class Post. createChild takes the parameter
 * back out, requires it and its result grid name to be non-null, and calls the spatial analyst; a
 * null result becomes 400. GET on an id reads the stored result from the same repository and
 * answers 404 when nothing is there.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.PhysiognomyPostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 提取山谷线资源
 * 
 */

public class ExtractValleyLineResource extends SpatialAnalystBaseResource {

    /**
     * Key that links the POST method to createChild; both must use this exact string, or
     * createChild finds no parameter and rejects the request as a null body.
     */
    private static final String postParameterName = "extractValleyLinePostParameter";

    /**
     * Used both when posting and when reading results by id, so getResult finds exactly the
     * results created by this resource.
     */
    protected static final String REPOSITORY_NAME = "ExtractValleyLineResults";

    protected ExtractValleyLineResource(SpatialAnalyst analyst, DatasetInfo datasetInfo) {
        super(analyst, datasetInfo);
    }

    /**
     * Returns an empty model, so the template renders without data values.
     */
    @GET
    @Template(name = "extractValleyLine.ftl")
    public Object getResourceContent() {
        return new HashMap<String, Object>();
    }

    @POST
    public Response extractValleyLine(@Context HttpServletRequest servletRequest,
            PhysiognomyPostParameter postParameter) {
        Map<String, Object> postEntityObject = new HashMap<String, Object>();
        postEntityObject.put(postParameterName, postParameter);
        return super.Post(servletRequest, postEntityObject, REPOSITORY_NAME);
    }

    public Object createChild(Map<String, Object> parameterMap) {
        PhysiognomyPostParameter postParameter = (PhysiognomyPostParameter) parameterMap
                .get(postParameterName);
        // A null body and a null result grid name are rejected separately with
        // IllegalArgumentException; only the second names the offending field in its message.
        if (postParameter == null) {
            throw new IllegalArgumentException(
                    message.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL, new Object[0]));
        }
        if (postParameter.resultGridName == null) {
            throw new IllegalArgumentException(message.getMessage(
                    SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL,
                    new Object[] { "resultGridName" }));
        }
        // gridDataset and analyst are inherited; extractRegion, targetDatasource and
        // deleteExistResultDataset go to the analyst unchecked.
        DatasetSpatialAnalystResult childResource = analyst.extractValleyLine(gridDataset,
                postParameter.extractRegion, postParameter.targetDatasource,
                postParameter.resultGridName, postParameter.deleteExistResultDataset);

        if (childResource == null) {
            throw new HttpException(
                    HttpServletResponse.SC_BAD_REQUEST,
                    message.getMessage(SpatialAnalystRestResource.PHYSIOGNOMYANALYST_EXTRACTVELLEYLINE_RETURN_NULL,
                            new Object[0]));
        }
        return childResource;
    }

    @GET
    @Template(name = "extractValleyLineResult.ftl")
    @Path("{id}")
    public DatasetSpatialAnalystResult getResult(@PathParam("id") String newResourceID) {
        // Looks up by repository name and path id; for example, id "7" reads the entry stored
        // under "7" in ExtractValleyLineResults, and a missing entry gives 404 naming that id.
        DatasetSpatialAnalystResult result = (DatasetSpatialAnalystResult) getRepository().getArithResult(
                REPOSITORY_NAME, newResourceID);
        if (result == null) {
            throw new HttpException(
                    HttpServletResponse.SC_NOT_FOUND,
                    message.getMessage(
                            SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST,
                            new Object[] { newResourceID }));
        }
        return result;
    }

    /**
     * Declared before the logger factory because static initializers run in textual order and the
     * factory is built from this bundle.
     */
    protected static final ResourceManager message = new ResourceManager(
            "resource.SpatialAnalystRestResource");

    /**
     * 本地化日志工厂。
     */
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(message);

    protected static final LocLogger locLogger = locLoggerFactory.getLocLogger(TerrainAspectResource.class);

}
