/*
 * Extracts ridge lines from a grid dataset as a JAX-RS resource. GET on the root renders the
 * extractRidgeLine template with an empty model. POST wraps the body in a map under a fixed key
 * and hands it to the base class Post together with the repository name. createChild reads the
 * parameter back from that map, requires it and its result grid name to be non-null, and calls the
 * spatial analyst; a null result becomes 400. GET on an id looks the stored result up in the same
 * repository and answers 404 when it is absent.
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
 * 提取山脊线资源
 * 
 */
public class ExtractRidgeLineResource extends SpatialAnalystBaseResource {

    /**
     * Key shared by the POST method and createChild; if the two used different strings,
     * createChild would find no parameter and reject the request as a null body.
     */
    private static final String postParameterName = "extractRidgeLinePostParameter";

    /**
     * The same repository name is used for posting and for reading results by id, which is how
     * getResult finds results created here.
     */
    protected static final String REPOSITORY_NAME = "ExtractRidgeLineResults";

    protected ExtractRidgeLineResource(SpatialAnalyst analyst, DatasetInfo datasetInfo) {
        super(analyst, datasetInfo);
    }

    /**
     * Returns an empty model, so the template renders without data values.
     */
    @GET
    @Template(name = "extractRidgeLine.ftl")
    public Object getResourceContent() {
        return new HashMap<String, Object>();
    }

    @POST
    public Response extractRidgeLine(@Context HttpServletRequest servletRequest,
            PhysiognomyPostParameter postParameter) {
        Map<String, Object> postEntityObject = new HashMap<String, Object>();
        postEntityObject.put(postParameterName, postParameter);
        return super.Post(servletRequest, postEntityObject, REPOSITORY_NAME);
    }

    public Object createChild(Map<String, Object> parameterMap) {
        PhysiognomyPostParameter postParameter = (PhysiognomyPostParameter) parameterMap
                .get(postParameterName);
        // A missing body and a missing result grid name each raise IllegalArgumentException with
        // their own localized message; the grid name is passed as the message argument.
        if (postParameter == null) {
            throw new IllegalArgumentException(
                    message.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL, new Object[0]));
        }
        if (postParameter.resultGridName == null) {
            throw new IllegalArgumentException(message.getMessage(
                    SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL,
                    new Object[] { "resultGridName" }));
        }
        // gridDataset and analyst come from the base class; extractRegion, targetDatasource and
        // deleteExistResultDataset are passed through without checks here.
        DatasetSpatialAnalystResult childResource = analyst.extractRidgeLine(gridDataset,
                postParameter.extractRegion, postParameter.targetDatasource,
                postParameter.resultGridName, postParameter.deleteExistResultDataset);
        if (childResource == null) {
            throw new HttpException(
                    HttpServletResponse.SC_BAD_REQUEST,
                    message.getMessage(SpatialAnalystRestResource.PHYSIOGNOMYANALYST_EXTRACTRIDGELINE_RETURN_NULL,
                            new Object[0]));
        }
        return childResource;
    }

    @GET
    @Template(name = "extractRidgeLineResult.ftl")
    @Path("{id}")
    public DatasetSpatialAnalystResult getResult(@PathParam("id") String newResourceID) {
        // Looks up by repository name and path id; for example, a request for id "3" fetches
        // whatever is stored under "3" in ExtractRidgeLineResults, and null leads to 404 with that
        // id in the message.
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
     * Static fields initialize in textual order, so this bundle exists before the logger factory
     * below is built from it.
     */
    protected static final ResourceManager message = new ResourceManager(
            "resource.SpatialAnalystRestResource");

    /**
     * 本地化日志工厂。
     */
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(message);

    protected static final LocLogger locLogger = locLoggerFactory.getLocLogger(TerrainAspectResource.class);

}
