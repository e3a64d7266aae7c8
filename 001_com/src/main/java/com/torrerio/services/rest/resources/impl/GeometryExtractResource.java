/*
 * Base class for REST resources that build a result dataset from posted points, z values and a
 * resolution. doCreateChild unpacks the posted parameter and picks a SpatialAnalyst through
 * getComponent, based on the requested result dataset. It stores that analyst in the analyst field
 * and then calls the subclass's runAnalystMethod, which reads the field back through getAnalyst.
 * Each subclass supplies the repository name, which also serves as the algorithm name and the
 * result-builder name. getResult accepts only DatasetSpatialAnalystResult from storage and turns
 * anything else into a 404.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.commontypes.GeometryExtractPostParameter;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public abstract class GeometryExtractResource extends
		JaxrsResultsResource<DatasetSpatialAnalystResult> implements
		GeometrySpatialAnalystInterface<GeometryExtractPostParameter> {

	/**
	 * getParamObj writes the posted parameter under this key and doCreateChild reads it under the
	 * same key, so the two must stay in step.
	 */
	private static final String paramKey = "postGeometryExtractParam";
	private static int resultBuilderId = 15;
	/**
	 * doCreateChild sets this for each request before calling runAnalystMethod. Because it is an
	 * instance field, getAnalyst returns the analyst chosen by the most recent doCreateChild on
	 * this object.
	 */
	private SpatialAnalyst analyst;
	private InterfaceContext interfaceContext;
	private static ResourceManager resourceManager = new ResourceManager(
			"resource.SpatialAnalystRestResource");

	public GeometryExtractResource(String repositoryName,
			InterfaceContext interfaceContext) {
		super(repositoryName);
		this.interfaceContext = interfaceContext;
	}

	@POST
	public Response geometryExtract(@Context HttpServletRequest request,
			GeometryExtractPostParameter postParam) {
		return super.Post(request, getParamObj(postParam), getRepositoryName());
	}

	/**
	 * Picks the analyst that will hold the result dataset. It fails with 404 when there are no
	 * analysts. When resultSetting names a dataset, the choice depends on whether that name
	 * already exists. If nothing matches, or no dataset is named, the first analyst is returned.
	 */
	protected SpatialAnalyst getComponent(InterfaceContext interfaceContext,
			DataReturnOption resultSetting) {
		List<SpatialAnalyst> spatialAnalysts = interfaceContext.getComponents(
				SpatialAnalyst.class);
		if (spatialAnalysts == null || spatialAnalysts.size() == 0) {
			throw new HttpException(HttpServletResponse.SC_NOT_FOUND,
					resourceManager.getMessage(
							SpatialAnalystRestResource.GEOMETRYEXTRACTRESOURCE_GETCOMPONENT_NOSPATIALANALYSTCOMPONENT));
		} else {
			if (resultSetting != null && resultSetting.dataset != null) {
				if (resultSetting.dataset.indexOf('@') != -1) {
					// dataset is given as "datasetName@datasourceName"
					String[] temp = resultSetting.dataset.split("@");
					for (SpatialAnalyst sa : this.filterByDatasource(spatialAnalysts, temp[1])) {
						// When deleteExistResultDataset is set, the first candidate that already
						// holds the dataset is chosen; otherwise the first candidate where the
						// name is not yet taken is chosen.
						if (resultSetting.deleteExistResultDataset) {
							if (sa.getDatasetNames(temp[1]).contains(temp[0])) {
								return sa;
							}
						} else if (!sa
								.getDatasetNames(temp[1]).contains(temp[0])) {
							return sa;
						}
					}
				} else {
					// When no datasource is given, the result is the first analyst with any
					// datasource that lacks the dataset name. Datasources are checked in the order
					// getDatasourceNames returns them.
					for (SpatialAnalyst engine : spatialAnalysts) {
						Iterator iter = engine.getDatasourceNames().iterator();
						while (iter.hasNext()) {
							String datasourceName = (String) iter.next();
							List<String> allResultDatasets = engine
									.getDatasetNames(datasourceName);
							if (!allResultDatasets
									.contains(resultSetting.dataset)) {
								return engine;
							}
						}
					}
				}
			}
		}

		// This fallback covers a null resultSetting, a null dataset, or no candidate matching
		// above.
		return spatialAnalysts.get(0);
	}

	/**
	 * Keeps, in their original order, the analysts whose datasource names include the given one;
	 * the list can be empty.
	 */
	private List<SpatialAnalyst> filterByDatasource(
			List<SpatialAnalyst> spatialAnalysts, String datasourceName) {
		List<SpatialAnalyst> availableSpatialAnalysts = new ArrayList();

		for (SpatialAnalyst component : spatialAnalysts) {
			if (component.getDatasourceNames().contains(datasourceName)) {
				availableSpatialAnalysts.add(component);
			}
		}

		return availableSpatialAnalysts;
	}

	protected abstract DatasetSpatialAnalystResult runAnalystMethod(
			Point2D[] points, double[] zvalues, double reserve, ExtractParameter extractParam, DataReturnOption resultSetting);

	/**
	 * Turns an analysis result into the HTTP method result through a builder keyed by this
	 * resource's repository name and the shared builder id.
	 */
	protected MethodResult buildMethodResult(HttpServletRequest request,
			DatasetSpatialAnalystResult result) {
		SpatialAnalystRestPostResultBuilder builder = new SpatialAnalystRestPostResultBuilder(
				this.getRepositoryName(), resultBuilderId);
		return builder.buildMethodResult(request, result);
	}

	protected void setAnalyst(SpatialAnalyst analyst) {
		this.analyst = analyst;
	}

	protected SpatialAnalyst getAnalyst() {
		return this.analyst;
	}

	@Override
	public DatasetSpatialAnalystResult getResult(@PathParam("id") String resultId) {
		Object obj = super.getResult(resultId);
		// If the stored object for the id is null or of another type, the method throws a 404
		// whose message includes the id.
		if (obj instanceof DatasetSpatialAnalystResult) {
			return (DatasetSpatialAnalystResult) obj;
		} else {
			String errorMessage = resourceManager.getMessage(
					SpatialAnalystRestResource.GEOMETRYEXTRACTRESOURCE_GETRESULT_ID_NOTEXIST,
					resultId);
			throw new HttpException(HttpServletResponse.SC_NOT_FOUND, errorMessage);
		}
	}

	@Override
	public Object doCreateChild(Map<String, Object> params) {
		GeometryExtractPostParameter paramObj = (GeometryExtractPostParameter) params
				.get(paramKey);
		Point2D[] points = paramObj.points;
		double[] zValues = paramObj.zValues;
		double resolution = paramObj.resolution;
		ExtractParameter extractParam = paramObj.extractParameter;
		DataReturnOption resultSetting = paramObj.resultSetting;
		// The chosen analyst must be stored before runAnalystMethod runs, because subclasses fetch
		// it with getAnalyst instead of receiving it as an argument.
		SpatialAnalyst sa = getComponent(interfaceContext, resultSetting);
		this.setAnalyst(sa);
		DatasetSpatialAnalystResult result = new DatasetSpatialAnalystResult();
		result.succeed = false;
		// Whatever the subclass returns is passed on unchanged.
		result = runAnalystMethod(points, zValues, resolution, extractParam, resultSetting);
		return result;
	}

	@Override
	public Map<String, Object> getParamObj(Object postParam) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(paramKey, postParam);
		return map;
	}

	@Override
	public String getAlgorithmName() {
		// The repository name given by the subclass doubles as the algorithm name.
		return this.getRepositoryName();
	}

	@Override
	public Class<GeometryExtractPostParameter> getParamType() {
		return GeometryExtractPostParameter.class;
	}
}
