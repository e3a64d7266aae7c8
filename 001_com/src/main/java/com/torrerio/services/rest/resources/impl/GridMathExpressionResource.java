/*
 * Runs a grid map-algebra expression through the spatial analyst and keeps each outcome as a child
 * result that can be fetched by id. A GET on the resource itself renders an empty model into its
 * template. A POST puts the request body into a map and hands it to the inherited Post under
 * REPOSITORY_NAME; doCreateChild reads the body back from a map under the same key, runs the
 * analyst and returns its result. getResult serves a stored result by its id through the base
 * class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GridExpressionPostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GridMathExpressionResource extends SpatialAnalystJaxrsResultsResource {
    /**
     * Name passed both to the base constructor and to Post, so created results and later lookups
     * use the same repository.
     */
    protected static final String REPOSITORY_NAME = "TerrainAnalyst_ExecuteExpressionResults";
    /**
     * Key shared by executeExpression, which stores the posted parameter, and doCreateChild, which
     * reads it; if the two differed, doCreateChild would find nothing and reject the request.
     */
    private static final String postParameterKey = "terrainExecuteExpressionPostParameter";

    static protected final ResourceManager message = new ResourceManager("resource.SpatialAnalystRestResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(message);
    static protected final LocLogger locLogger = loggerFactory.getLocLogger(GridMathExpressionResource.class);

    protected GridMathExpressionResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
        super(REPOSITORY_NAME, spatialAnalyst, datasetInfo);
    }

    @GET
    @Template(name = "terrainExpression.ftl")
    public Object getResourceContent() {
        return new HashMap<String, Object>();
    }

    @POST
    public Response executeExpression(@Context HttpServletRequest req, GridExpressionPostParameter postParameter) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(postParameterKey, postParameter);

        return super.Post(req, map, REPOSITORY_NAME);
    }

    @Override
    protected Object doCreateChild(Map<String, Object> postParameter) {

        GridExpressionPostParameter postinfo = (GridExpressionPostParameter) postParameter.get(postParameterKey);
        // A parameter missing under the key is rejected before the analyst is called.
        if (postinfo == null) {
            throw new IllegalArgumentException(postParameterNull);
        }

        // Every option of the posted parameter is passed through unchanged, so defaults and
        // validation of those fields rest with the analyst.
        DatasetSpatialAnalystResult result = analyst.executeMathAnalystExpression(postinfo.expression, postinfo.extractRegion,
                postinfo.isZip, postinfo.ignoreNoValue, postinfo.targetDatasource, postinfo.resultGridName,
                postinfo.deleteExistResultDataset);

        // A null result from the analyst becomes an HTTP 400 with a localized message instead of a
        // null child result.
        if (result == null) {
            throw new HttpException(400, message.getMessage(SpatialAnalystRestResource.TERRAINANALYST_MATHEXPRESSION_RETURN_NULL));
        }

        return result;
    }

    @Override
    @Path("{id}")
    @GET
    @Template(name = "terrainExpressionResult.ftl")
    public DatasetSpatialAnalystResult getResult(@PathParam("id") String id) {
        return super.getResult(id);
    }
}
