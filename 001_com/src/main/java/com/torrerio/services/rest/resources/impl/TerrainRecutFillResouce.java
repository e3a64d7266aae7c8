/*
 * Exposes a terrain cut-and-fill calculation as a JAX-RS resource. GET renders an empty model into
 * a template. POST wraps the posted parameter in a map and hands it to the base class's Post
 * together with a repository name. GET on a child id reads a stored result back from that
 * repository. createChild reads the parameter out of that same map by key and runs the analyst's
 * cut-fill on the grid dataset given at construction.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ReverseCutFillPostParameter;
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

public class TerrainRecutFillResouce extends SpatialAnalystBaseResource{

	/**
	 * Key shared by cutFill, which stores the posted parameter, and createChild, which reads it
	 * back; both must use the same value.
	 */
	private static final String RECUT_FILL_PARAMETER_KEY = "recutFillPostParameter";
	/**
	 * Repository under which Post stores results and from which getResult looks them up by id.
	 */
	protected final static String REPOSITORY_NAME = "TerrainCalculation_RecutFillResults";

	protected final static ResourceManager message = new ResourceManager("resource.SpatialAnalystRestResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(message);
	protected final static LocLogger locLogger = loggerFactory.getLocLogger(TerrainRecutFillResouce.class);

	protected TerrainRecutFillResouce(SpatialAnalyst analyst, DatasetInfo datasetGrid) {
		super(analyst, datasetGrid);
	}

	@GET
	@Template(name = "terrainCutFill.ftl")
	public Object getResourceContent() {
		return new HashMap<String, Object>();
	}

	@POST
	public Response cutFill(@Context HttpServletRequest request, ReverseCutFillPostParameter postParameter) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(RECUT_FILL_PARAMETER_KEY, postParameter);
		return super.Post(request, map, REPOSITORY_NAME);
	}
	

	public Object createChild(Map<String, Object> parameters) {
		ReverseCutFillPostParameter postParam = (ReverseCutFillPostParameter) parameters.get(RECUT_FILL_PARAMETER_KEY);
		// A request without a body leaves the key mapped to null, which is rejected here before
		// the analyst is called.
		if (postParam == null) {
			throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
		}
		return analyst.cutFill(datasetGrid, postParam.volume, postParam.isFill, postParam.validRegion);
	}

	@Path("{id}")
	@GET
	@Template(name = "terrainCutFillResult.ftl")
	public Object getResult(@PathParam("id") String newResourceID) {
		return this.getRepository().getArithResult(REPOSITORY_NAME, newResourceID);
	}
}
