/*
 * Serves Thiessen polygon analysis on a 2D point dataset over REST. The constructor passes the
 * dataset and its single supported type to SpatialAnalystBaseResource, from which the info and
 * analyst fields used below are inherited. POST wraps the body in a new
 * ProximityAnalystPostParameter under paramKey and hands it to the inherited Post, tagged with
 * resultType. createChild reads that key, validates it, fills a
 * ProximityAnalystParameterForDatasetInput from the dataset and the post, and calls
 * createThiessenPolygon. GET on an id fetches the stored result from the repository by the same
 * resultType, so the tag must stay identical in both places.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ProximityAnalystPostParameter;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.restlet.data.MediaType;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/** 包含对数据集进行泰森多边形分析的服务。 */
public class DatasetThiessenPolygonResource extends SpatialAnalystBaseResource {
	/** 参数标识 */
	private static final String paramKey = "proximityAnalystPostParameter";
	/** 邻域分析参数类型标识 */
	private static final String resultType = "DATASET_THIESSENPOLYGON_RESULT";
	/**
	 * The messages for every exception thrown here, and the logger's localized output, come from
	 * this bundle.
	 */
	private static ResourceManager resourceManager23 = new ResourceManager("resource.SpatialAnalystRestResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager23);
	static LocLogger logger = loggerFactory.getLocLogger(DatasetThiessenPolygonResource.class);
	/**
	 * Only POINT datasets are passed to the base class as supported.
	 */
	private static final List<DatasetType> supportedTypes = Arrays.asList(DatasetType.POINT);

	public DatasetThiessenPolygonResource(SpatialAnalyst spatialAnalyst, DatasetInfo dInfo) {
		super(spatialAnalyst, dInfo, supportedTypes, SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE.name());
	}

	/**
	 * GET便于浏览器上直接访问时打开表单
	 * <p>
	 * 该方法请勿被重载
	 * </p>
	 * 
	 * @return 表单生成模板
	 */
	@GET
	@Template(name = "datasetThiessenResults.ftl")
	public Object getPostForm() {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("datasourceName", this.info.dataSourceName);
		// 获得数据集的二维范围
		if (this.info.bounds == null || !this.info.bounds.isValid()) {
			return info;
		}
		// 将数据集范围缩小至原始的1/4
		Rectangle2D rect = new Rectangle2D(this.info.bounds.getLeft() / 4.0, this.info.bounds.getBottom() / 4.0,
				this.info.bounds.getRight() / 4.0, this.info.bounds.getTop() / 4.0);
		// 将数据集范围得到的Geometry对象转换为json
		String str = null;
		try {
			str = new JsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, Geometry.fromRect2D(rect)).getText();
		} catch (Exception e) {
			// Encoding failures are only logged; the null text is then replaced by an empty
			// string, so clipRegion is always present once valid bounds were found.
			logger.warn(Tool.getExceptionMsg("error", e));
		}
		if (str == null) {
			str = "";
		}
		info.put("clipRegion", str);
		return info;
	}

	public Object createChild(Map<String, Object> params) {
		ProximityAnalystPostParameter proximityAnalystPostParameter = (ProximityAnalystPostParameter) params
				.get(paramKey);
		// A map without this key, or with a null value under it, is rejected with the localized
		// POSTENTITY_ARGUMENT_NULL message.
		if (proximityAnalystPostParameter == null) {
			throw new IllegalArgumentException(resourceManager23
					.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
		}
		// At least one output is required: returning the region, creating a result dataset, or
		// both.
		if (!proximityAnalystPostParameter.returnResultRegion && !proximityAnalystPostParameter.createResultDataset) {
			throw new IllegalArgumentException(resourceManager23 
					.getMessage(SpatialAnalystRestResource.THIESSENPOLYGONRESULTSRESOURCE_MUSTRETURN_REGIONORDATASET));

		}
		ProximityAnalystParameterForDatasetInput proximityAnalystParameterForDatasetInput = new ProximityAnalystParameterForDatasetInput();
		proximityAnalystParameterForDatasetInput.inputDatasetName = info.name;
		proximityAnalystParameterForDatasetInput.inputDatasourceName = info.dataSourceName;
		// The filter query is rebuilt from the posted one through QueryParameter's constructor,
		// and left unset when absent.
		if (proximityAnalystPostParameter.filterQueryParameter != null) {
			proximityAnalystParameterForDatasetInput.filterQueryParameter = new QueryParameter(
					proximityAnalystPostParameter.filterQueryParameter);
		}
		if (proximityAnalystPostParameter.clipRegion != null) {
			proximityAnalystParameterForDatasetInput.clipRegion = proximityAnalystPostParameter.clipRegion;
		}
		// The result dataset name and source are copied even when createResultDataset is false.
		proximityAnalystParameterForDatasetInput.createResultDataset = proximityAnalystPostParameter.createResultDataset;
		proximityAnalystParameterForDatasetInput.resultDatasetName = proximityAnalystPostParameter.resultDatasetName;
		proximityAnalystParameterForDatasetInput.resultDatasourceName = proximityAnalystPostParameter.resultDatasourceName;
		proximityAnalystParameterForDatasetInput.returnResultRegion = proximityAnalystPostParameter.returnResultRegion;
		// 调用空间分析组件进行泰森多边形分析
		ProximityAnalystResult proximityAnalystResult = analyst.createThiessenPolygon(proximityAnalystParameterForDatasetInput);
		// A null analysis result is reported as an IllegalArgumentException rather than returned.
		if (proximityAnalystResult == null) {
			throw new IllegalArgumentException(resourceManager23 
					.getMessage(SpatialAnalystRestResource.DATASETTHIESSENPOLYGONRESOURCE_CREATETHIESSENPOLYGON_RETURN_NULL));

		}
		return proximityAnalystResult;
	}

	/**
	 * 获取新建泰森多边形结果资源
	 * 
	 * @param postEntity
	 * @return Response
	 */
	@POST
	public Response createThiessenPolygon(@Context HttpServletRequest request,
			ProximityAnalystPostParameter postEntity) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (postEntity == null) {
			throw new IllegalArgumentException(resourceManager23
					.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
		}
		// The stored value is a new ProximityAnalystPostParameter built from the body, and
		// resultType tags it for the later repository lookup.
		params.put(paramKey, new ProximityAnalystPostParameter(postEntity));
		return super.Post(request, params, resultType);
	}

	/**
	 * 根据资源Id，获取泰森多边形结果资源
	 * 
	 * @param newResourceID
	 * @return ProximityAnalystResult
	 */
	@GET
	@Path("{id}")
	@Template(name = "datasetThiessenResult.ftl")
	public ProximityAnalystResult getResult(@PathParam("id") String newResourceID) {
		// Looks up by the same resultType used in POST; an unknown id gives HTTP 404 with the id
		// in the message.
		Object arithResult = getRepository().getArithResult(resultType, newResourceID);
		if (arithResult == null) {
			throw new HttpException(404,
					resourceManager23 
							.getMessage(
									SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST,
									new Object[] { newResourceID }));
		}
		return (ProximityAnalystResult) arithResult;
	}

}
