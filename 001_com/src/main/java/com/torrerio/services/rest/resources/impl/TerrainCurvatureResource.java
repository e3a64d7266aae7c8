/*
 * Serves curvature analysis of a grid dataset over REST. A GET on the resource returns an empty
 * model for the terrainCurvature.ftl template. A POST wraps the request body in a map and hands
 * it, with the TerrainAnalyst_CurvatureResults repository name, to the inherited Post.
 * doCreateChild reads the body back under the same key, runs the analyst's curvature calculation
 * and files each returned dataset under plan, profile or average by matching names with
 * isDatasetFit. A GET on an id returns the stored map through the parent's getResult.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.TerrainCurvaturePostParameter;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class TerrainCurvatureResource extends JaxrsResultsResource<Map<String, DatasetSpatialAnalystResult>> {

    /**
     * Passed to the parent constructor and to Post, so results are stored and looked up under this
     * name.
     */
    final protected static String REPOSITORY_NAME = "TerrainAnalyst_CurvatureResults";
    /**
     * Links calculateCurvature to doCreateChild: the body is put and read under this exact string,
     * so both sides must use the same value.
     */
    private static final String postParameterKey = "terrainCurvaturePostParameter";
    protected static final ResourceManager message = new ResourceManager(
            "resource.SpatialAnalystRestResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(message);
    protected static final LocLogger locLogger = loggerFactory.getLocLogger(TerrainCurvatureResource.class);
    protected SpatialAnalyst analyst;
    protected DatasetInfo info;

    protected TerrainCurvatureResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
        super(REPOSITORY_NAME);
        // Only GRID datasets are accepted, so every constructed instance has a grid in info; any
        // other type fails with IllegalArgumentException before any field is set.
        if (!DatasetType.GRID.equals(datasetInfo.type)) {
            throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE, datasetInfo.type.toString()));
        }
        this.analyst = spatialAnalyst;
        this.info = datasetInfo;
    }

    @GET
    @Template(name = "terrainCurvature.ftl")
    public Object getResourceContent() {
        // The template needs no data for the resource page, so an empty map is enough.
        return new HashMap();
    }

    @POST
    public Response calculateCurvature(@Context HttpServletRequest request, TerrainCurvaturePostParameter postParameter) {
        Map<String, Object> parameter = new HashMap<String, Object>();
        // The map is the only channel from the HTTP body to doCreateChild.
        parameter.put(postParameterKey, postParameter);
        return super.Post(request, parameter, REPOSITORY_NAME);
    }

    @Override
    protected Object doCreateChild(Map<String, Object> parameter) {
        TerrainCurvaturePostParameter postParameter = (TerrainCurvaturePostParameter) parameter
                .get(postParameterKey);
        if (postParameter == null) {
            throw new IllegalArgumentException(postParameterNull);
        }
        // DATASET_ONLY asks for result datasets only. The average curvature name travels inside
        // this option, while the profile and plan names are passed as separate arguments below.
        DataReturnOption option = new DataReturnOption();
        option.dataReturnMode = DataReturnMode.DATASET_ONLY;
        option.deleteExistResultDataset = postParameter.deleteExistResultDataset;
        option.dataset = postParameter.averageCurvatureName;
        // The grid is addressed as "name@dataSourceName": a dataset "dem" in source "world"
        // becomes "dem@world".
        List<DatasetSpatialAnalystResult> curvatureResult = analyst.calculateCurvature(info.name + "@"
                        + info.dataSourceName, postParameter.zFactor, postParameter.profileCurvatureName,
                postParameter.planCurvatureName, option);
        Map<String, DatasetSpatialAnalystResult> returnObj = new HashMap<String, DatasetSpatialAnalystResult>();
        // A null list from the analyst is reported to the client as 400 rather than returned as an
        // empty map.
        if (curvatureResult == null) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,
                    message.getMessage(SpatialAnalystRestResource.TERRAINANALYST_CALCULATECURVATURE_RETURN_NULL));
        }
        // Each result is tested against all three requested names independently. If two requested
        // names are equal, one result fills both keys. A later result with the same name
        // overwrites an earlier one. A name left empty never matches, so its key is absent from
        // the map.
        for (DatasetSpatialAnalystResult result : curvatureResult) {
            if (isDatasetFit(postParameter.planCurvatureName, result.dataset)) {
                returnObj.put("planCurvatureResult", result);
            }
            if (isDatasetFit(postParameter.profileCurvatureName, result.dataset)) {
                returnObj.put("profileCurvatureResult", result);
            }
            if (isDatasetFit(postParameter.averageCurvatureName, result.dataset)) {
                returnObj.put("averageCurvatureResult", result);
            }
        }
        return returnObj;
    }

    /**
     * @param expectedName 期望的结果数据集名称，为空时认为不需要
     * @param resultDatasetTag  可能数据集名称
     * @return 两者均不为空，且 resultDatasetTag 中 @ 之前的部分与 expectedName 相等时返回 true，否则返回 false
     */
    public boolean isDatasetFit(String expectedName, String resultDatasetTag) {
        // Example: expectedName "plan" and tag "plan@world" split to "plan" and match. A tag
        // "plan" with no @ is compared whole. A tag "@world" yields "" and never matches a
        // non-empty name.
        if (StringUtils.isEmpty(expectedName) || StringUtils.isEmpty(resultDatasetTag)) {
            return false;
        } else if (!StringUtils.equals(expectedName, resultDatasetTag.split("@")[0])) {
            return false;
        }
        return true;
    }

    @Override
    @Path("{id}")
    @GET
    @Template(name = "terrainCurvatureResult.ftl")
    public Map<String, DatasetSpatialAnalystResult> getResult(@PathParam("id") String newResourceID) {
        // The lookup is the parent's own; the override exists only to bind the {id} path, GET and
        // the result template to it.
        return super.getResult(newResourceID);
    }
}
