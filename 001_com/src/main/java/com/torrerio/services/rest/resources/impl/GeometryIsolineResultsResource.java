/*
 * Isoline variant of GeometryExtractResource. The base class handles posting, analyst selection
 * and result lookup. This class supplies its repository name and runs extractIsoline on the
 * analyst that the base class stored for the current request. GET endpoints render an empty form
 * or a stored result through the base class type check.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.Template;

import java.util.HashMap;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

// 系统根据传入的结点集合与对应的数据返回内插的等值线结果
public class GeometryIsolineResultsResource extends GeometryExtractResource {
	private static final String repositoryName = "GEMETRY_ISOLINE_RESULT";

	public GeometryIsolineResultsResource(InterfaceContext interfaceContext) {
		super(repositoryName, interfaceContext);
	}

	@Override
	protected DatasetSpatialAnalystResult runAnalystMethod(Point2D[] points, double[] zValues, double resolution,
			ExtractParameter extractParameter, DataReturnOption resultSetting) {
		// getAnalyst returns the analyst that doCreateChild chose through getComponent just before
		// calling this method, so it is set only when this method is reached that way.
		SpatialAnalyst analyst = this.getAnalyst();
		return analyst.extractIsoline(points, zValues, resolution, extractParameter, resultSetting);
	}

	@GET
	@Template(name = "geometryIsolineResults.ftl")
	public Object getPostForm() {
		return new HashMap<String, String>();
	}

	@GET
	@Template(name = "geometryIsolineResult.ftl")
	@Path("{id}")
	@Override
	public DatasetSpatialAnalystResult getResult(@PathParam("id") String id) {
		return super.getResult(id);
	}
}
