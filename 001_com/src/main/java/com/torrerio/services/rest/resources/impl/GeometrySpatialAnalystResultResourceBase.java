/*
 * Base for geometry analysis result resources that read stored results from
 * SpatialAnalystRepository under a repository name; GET {id} returns one stored result, and the
 * same name is reported as the algorithm name. getParamObj wraps a parameter under the key given
 * at construction.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

public abstract class GeometrySpatialAnalystResultResourceBase extends JaxrsResultsResource<GeometrySpatialAnalystResult> {
    private String repositoryName;
    private String paramKey;
    protected static ResourceManager resource = new ResourceManager(
            "resource.SpatialAnalystRestResource");

    protected GeometrySpatialAnalystResultResourceBase(String respositoryName) {
        super(respositoryName);
        repositoryName = respositoryName;
    }

    /**
     * getParamObj stores the parameter under this key; with the one-argument constructor it stays
     * null, so the map entry is keyed by null.
     */
    protected GeometrySpatialAnalystResultResourceBase(String respositoryName, String paramKey) {
        super (respositoryName);
        repositoryName = respositoryName;
        this.paramKey = paramKey;
    }

    @Override
    @GET
    @Path("{id}")
    public GeometrySpatialAnalystResult getResult(@PathParam("id") String id) {
        GeometrySpatialAnalystResult result;
        // A missing id gives a 404 whose message includes the id, rather than a null body.
        result = SpatialAnalystRepository.getGeometryResult(repositoryName, id);
        if (result != null) {
            return result;
        } else {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND,
                    resource.getMessage(SpatialAnalystRestResource.GEOMETRYSPATIALANALYSTRESULT_GETRESULT_ID_NOTEXIST,
                            new Object[] {id}));

        }

    }
    public Map<String, Object> getParamObj(Object param) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramKey, param);
        return map;
    }

    public String getAlgorithmName() {
        return repositoryName;
    }

    /**
     * Replaces a null analysis result with an empty one marked not succeeded, so callers get an
     * object to return; a non-null result passes through unchanged.
     */
    public GeometrySpatialAnalystResult isAnalystResultNull(GeometrySpatialAnalystResult analystResult) {
        if (analystResult == null) {
            analystResult = new GeometrySpatialAnalystResult();
            analystResult.succeed = false;
        }

        return analystResult;
    }
}
