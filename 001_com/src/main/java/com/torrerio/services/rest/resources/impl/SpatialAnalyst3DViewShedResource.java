/*
 * Handles view-shed analysis for one scene. GET renders the template with no data. POST puts the
 * posted ViewShedPostParameter3D into a map under a fixed key and passes it to the base Post along
 * with a results key. createChild reads the parameter back from that map and runs the component's
 * viewShed, and getResult loads a stored result by id from the repository under the same results
 * key, so these keys tie the three methods together and must stay in step.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst3D;
import com.torrerio.services.components.commontypes.ViewShedResult3D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ViewShedPostParameter3D;
import com.torrerio.services.rest.resource.SpatialAnalyst3DRestResource;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

public class SpatialAnalyst3DViewShedResource extends SpatialAnalyst3DResourceBase {

	private static final String POST_PARAMETER_KEY = "viewShedPostParameter";	
	private static final String RESULTS_KEY = "SpatialAnalyst3DViewShed_Results";
	
	private SpatialAnalyst3D analyst;
	private String sceneName;

	public SpatialAnalyst3DViewShedResource(SpatialAnalyst3D analyst, String sceneName, HttpServletRequest request, ServletConfig servletConfig) {
		super(request, servletConfig);
		this.analyst = analyst;
		this.sceneName = sceneName;
	}

	@GET
	@Template(name = "spatialAnalyst3DViewshed.ftl")
	public Object handGet() {
		// An empty map lets the template render with no result data.
		return new HashMap<String, String>();
	}

	@POST
	public Object handPost(@Context HttpServletRequest request, ViewShedPostParameter3D para) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(SpatialAnalyst3DViewShedResource.POST_PARAMETER_KEY, para);
		return super.Post(request, values, SpatialAnalyst3DViewShedResource.RESULTS_KEY);
	}

	@Override
	public Object createChild(Map<String, Object> values) {
		// A missing body leaves the map entry null and raises a localized IllegalArgumentException
		// before the component is called.
		ViewShedPostParameter3D paraEntity = (ViewShedPostParameter3D) values.get(SpatialAnalyst3DViewShedResource.POST_PARAMETER_KEY);
		if (paraEntity == null) {
			throw new IllegalArgumentException(message.getMessage(SpatialAnalyst3DRestResource.POSTENTITY_ARGUMENT_NULL));
		}
		// Every parameter field is passed as it is, with no checks in this class.
		ViewShedResult3D resultEntity = analyst.viewShed(this.sceneName, paraEntity.viewPoint, paraEntity.targetPoint,
				paraEntity.headingAngle, paraEntity.pitchAngle, paraEntity.resultDataset, paraEntity.deleteExistResultDataset,
				paraEntity.buildPyramid);
		return resultEntity;
	}

	// 处理分析结果
	@Path("{id}")
	@GET
	@Template(name = "spatialAnalyst3DViewshedResult.ftl")
	public ViewShedResult3D getResult(@PathParam("id") String id) {
		ViewShedResult3D result = (ViewShedResult3D) getRepository().getArithResult(SpatialAnalyst3DViewShedResource.RESULTS_KEY, id);
		// An id with no stored result under RESULTS_KEY gets a 404 with a localized message naming
		// the id.
		if (result == null) {
			throw new HttpException(404, message.getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST, id));
		}
		return result;
	}

}
