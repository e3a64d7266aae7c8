/*
 * Exposes one dataset as a REST resource and lists only the spatial analyses that suit its type.
 * The constructor looks up the dataset info through the analyst and rejects unknown datasets.
 * getContent and getDatasetResourceContent both build the listing in buildChildResourceInfos and
 * differ only in how entries are named. The @Path locator methods create the sub-resource for each
 * analysis, passing on the same analyst and dataset info. Each listed path ends with the same
 * constant that its locator's @Path uses.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.DatasetResourceContent;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.HttpUtil;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public class SpatialAnalystDatasetResource extends JaxrsResourceBase {

	// 每类空间分析结果资源子资源标识名
	private static final String bufferName = "buffer";
	private static final String overlayName = "overlay";
	private static final String isolineName = "isoline";
	private static final String densityAnalystName = "densityanalyst";
	private static final String isoregionName = "isoregion";
	private static final String interpolationName = "interpolation";
	private static final String linearReferencingName = "linearreferencing";
	private static final String georelationName = "georelation";
	private static final String thiessenPolygonName = "thiessenpolygon";
	private static final String terrainCalculationName = "terraincalculation";
	private static final String distanceName = "distance";
	private static final String physiognomyName = "physiognomy";
	private static final String minDistanceName = "mindistance";
	private static final String mathAnalystName = "mathanalyst";
	private static final String relativePosition3dName = "relativeposition3d";
	private static final String spatialQuery3dName = "spatialquery3d";
	private static final String sectionName = "section";
	private static final String planeProjectionName = "planeprojection";
	private static final String shadowVolumeName = "shadowvolume";
	private static final String sunlightName = "sunlight";
	private static final String buffer3dName = "buffer3d";
	private static final String borderName = "border";
	private static final String clipName = "clip";
	private static final String extractVector3dName = "extractvector3d";
	private static final String geoBodyName = "geobody";
	// 不同类型数据集支持的分析
	private static final List<DatasetType> bufferTypes = Arrays.asList(DatasetType.LINE, DatasetType.REGION,
			DatasetType.POINT);
	/**
	 * The same list object as bufferTypes, so overlay is offered for exactly the buffer types.
	 */
	private static final List<DatasetType> overlayTypes = bufferTypes;
	/**
	 * Also governs isoregion: both are listed together for GRID and POINT datasets.
	 */
	private static final List<DatasetType> isolineTypes = Arrays.asList(DatasetType.GRID, DatasetType.POINT);
	private static final List<DatasetType> interpolationTypes = Arrays.asList(DatasetType.POINT);
	private static final List<DatasetType> densityAnalystTypes = Arrays.asList(DatasetType.POINT, DatasetType.LINE);
	/**
	 * LINEM is the only type with linear referencing.
	 */
	private static final List<DatasetType> linearReferencingTypes = Arrays.asList(DatasetType.LINEM);
	private static final List<DatasetType> georelationTypes = Arrays.asList(DatasetType.LINE, DatasetType.REGION,
			DatasetType.POINT);
	private static final List<DatasetType> thiessenPolygonTypes = Arrays.asList(DatasetType.POINT);
	private static final List<DatasetType> minDistanceTypes = Arrays.asList(DatasetType.POINT);
	private static final List<DatasetType> sunlightTypes = Arrays.asList(DatasetType.POINT3D, DatasetType.LINE3D,
			DatasetType.REGION3D, DatasetType.MODEL);
	private static final List<DatasetType> buffer3dTypes = Arrays.asList(DatasetType.POINT3D, DatasetType.LINE3D,
			DatasetType.REGION3D, DatasetType.MODEL);
	private static final List<DatasetType> extractVector3dTypes = Arrays.asList(DatasetType.POINT3D,
			DatasetType.LINE3D, DatasetType.REGION3D, DatasetType.POINT, DatasetType.LINE, DatasetType.REGION);
	/**
	 * Only POINT3D datasets get the geobody entry.
	 */
	private static final List<DatasetType> geoBodyTypes = Arrays.asList(DatasetType.POINT3D);

	// 空间分析器对象
	private SpatialAnalyst analyst;
	// 关联数据集的基本信息
	private DatasetInfo datasetInfo;

	// 构造函数 1.参数校验 2.初始化属性
	public SpatialAnalystDatasetResource(SpatialAnalyst analyst, String dataSourceName, String datasetName) {
		// 初始化属性
		this.analyst = analyst;
		// The constructor fails with a null analyst; a dataset that the analyst cannot resolve
		// returns null here and becomes a 400 below.
		datasetInfo = analyst.getDatasetInfo(dataSourceName, datasetName);
		if (datasetInfo == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
	}

	// getContent方法,返回DatasetResourceContent
	@GET
	@Template(name = "spatialDataset.ftl")
	public DatasetResourceContent getContent(@Context HttpServletRequest request) {
		// The trailing slash lets each child name be appended as a path segment. Example:
		// ".../datasets/roads@world" becomes ".../datasets/roads@world/buffer".
		String pathPrefix = request.getRequestURL().append('/').toString();
		// With false, most entries get a display name such as "datasetBufferResults" instead of
		// the segment name.
		return buildChildResourceInfos(pathPrefix, false);
	}

	public DatasetResourceContent getDatasetResourceContent(String pathPrefix) {
		// With true, each entry's name equals its path segment, for example "buffer".
		return buildChildResourceInfos(pathPrefix, true);
	}

	// 根据不同数据集类型，构建子资源信息
	private DatasetResourceContent buildChildResourceInfos(String pathPrefix, boolean content) {
		DatasetResourceContent dataSetResourceContent = new DatasetResourceContent();
		dataSetResourceContent.datasetInfo = datasetInfo;
		// The constructor already rejects a null info, so this branch is normally taken; if it is
		// not, an empty sorted list is returned.
		if (datasetInfo != null) {
			// The type can be null. contains then finds no match in these lists, and the MODEL
			// checks below test for null explicitly.
			DatasetType datasetType = dataSetResourceContent.datasetInfo.type;

			// 缓冲区分析子资源
			if (bufferTypes.contains(datasetType)) {
				ChildResourceInfo resourceInfo = new ChildResourceInfo();
				resourceInfo.name = content ? bufferName : "datasetBufferResults";
				resourceInfo.path = pathPrefix + bufferName;
				dataSetResourceContent.childResourceInfos.add(resourceInfo);
			}

			// 叠加分析子资源
			if (overlayTypes.contains(datasetType)) {
				ChildResourceInfo resourceInfo = new ChildResourceInfo();
				resourceInfo.name = content ? overlayName : "datasetOverlayResults";
				resourceInfo.path = pathPrefix + overlayName;
				dataSetResourceContent.childResourceInfos.add(resourceInfo);
			}

			// 等值线分析和等值区域分析子资源
			if (isolineTypes.contains(datasetType)) {
				ChildResourceInfo resourceInfo = new ChildResourceInfo();
				resourceInfo.name = content ? isolineName : "datasetIsolineResults";
				resourceInfo.path = pathPrefix + isolineName;
				dataSetResourceContent.childResourceInfos.add(resourceInfo);

				ChildResourceInfo regionInfo = new ChildResourceInfo();
				regionInfo.name = content ? isoregionName : "datasetIsoregionResults";
				regionInfo.path = pathPrefix + isoregionName;
				dataSetResourceContent.childResourceInfos.add(regionInfo);
			}

			// 地形分析子资源
			if (DatasetType.GRID.equals(datasetType)) {
				ChildResourceInfo resourceInfo = new ChildResourceInfo();
				resourceInfo.name = terrainCalculationName;
				resourceInfo.path = pathPrefix + terrainCalculationName;
				dataSetResourceContent.childResourceInfos.add(resourceInfo);

				ChildResourceInfo distanceinfo = new ChildResourceInfo();
				distanceinfo.name = distanceName;
				distanceinfo.path = pathPrefix + distanceName;
				dataSetResourceContent.childResourceInfos.add(distanceinfo);

				ChildResourceInfo physiognomyinfo = new ChildResourceInfo();
				physiognomyinfo.name = physiognomyName;
				physiognomyinfo.path = pathPrefix + physiognomyName;
				dataSetResourceContent.childResourceInfos.add(physiognomyinfo);

				ChildResourceInfo mathinfo = new ChildResourceInfo();
				mathinfo.name = mathAnalystName;
				mathinfo.path = pathPrefix + mathAnalystName;
				dataSetResourceContent.childResourceInfos.add(mathinfo);
			}

			// 插值分析子资源
			if (interpolationTypes.contains(datasetType)) {
				ChildResourceInfo resourceInfo = new ChildResourceInfo();
				resourceInfo.name = content ? interpolationName : "datasetInterpolation";
				resourceInfo.path = pathPrefix + interpolationName;
				dataSetResourceContent.childResourceInfos.add(resourceInfo);
			}

			// 密度分析子资源
			if (densityAnalystTypes.contains(datasetType)) {
				ChildResourceInfo resourceInfo = new ChildResourceInfo();
				resourceInfo.name = content ? densityAnalystName : "datasetDensityAnalyst";
				resourceInfo.path = pathPrefix + densityAnalystName;
				dataSetResourceContent.childResourceInfos.add(resourceInfo);
			}

			// 线性参考分析子资源
			if (linearReferencingTypes.contains(datasetType)) {
				ChildResourceInfo resourceInfo = new ChildResourceInfo();
				resourceInfo.name = content ? linearReferencingName : "datasetLinearReferencing";
				resourceInfo.path = pathPrefix + linearReferencingName;
				dataSetResourceContent.childResourceInfos.add(resourceInfo);
			}

			// 空间关系分析子资源
			if (georelationTypes.contains(datasetType)) {
				ChildResourceInfo resourceInfo = new ChildResourceInfo();
				resourceInfo.name = content ? georelationName : "datasetGeorelationResults";
				resourceInfo.path = pathPrefix + georelationName;
				dataSetResourceContent.childResourceInfos.add(resourceInfo);
			}

			// 泰森多边形子资源
			if (thiessenPolygonTypes.contains(datasetType)) {
				ChildResourceInfo resourceInfo = new ChildResourceInfo();
				resourceInfo.name = content ? thiessenPolygonName : "datasetThiessenPolygonResults";
				resourceInfo.path = pathPrefix + thiessenPolygonName;
				dataSetResourceContent.childResourceInfos.add(resourceInfo);
			}

			// 获取最近点距离和方向子资源
			if (minDistanceTypes.contains(datasetType)) {
				ChildResourceInfo resourceInfo = new ChildResourceInfo();
				resourceInfo.name = content ? minDistanceName : "datasetComputeMinDistanceResults";
				resourceInfo.path = pathPrefix + minDistanceName;
				dataSetResourceContent.childResourceInfos.add(resourceInfo);
			}

			// 3D空间分析子资源,只限于模型数据集
			if (datasetType != null && datasetType.equals(DatasetType.MODEL)) {
				ChildResourceInfo returnInfo = new ChildResourceInfo();
				returnInfo.name = content ? relativePosition3dName : "DatasetGetRelativePosition3DResultsResource";
				returnInfo.path = pathPrefix + relativePosition3dName;
				dataSetResourceContent.childResourceInfos.add(returnInfo);
			}

			if (datasetType != null && datasetType.equals(DatasetType.MODEL)) {
				ChildResourceInfo returnInfo = new ChildResourceInfo();
				returnInfo.name = content ? spatialQuery3dName : "DatasetSpatialQuery3DResultsResource";
				returnInfo.path = pathPrefix + spatialQuery3dName;
				dataSetResourceContent.childResourceInfos.add(returnInfo);
			}

			if (datasetType != null && datasetType.equals(DatasetType.MODEL)) {
				ChildResourceInfo returnInfo = new ChildResourceInfo();
				returnInfo.name = content ? sectionName : "DatasetSectionResultsResource";
				returnInfo.path = pathPrefix + sectionName;
				dataSetResourceContent.childResourceInfos.add(returnInfo);
			}

			if (datasetType != null && datasetType.equals(DatasetType.MODEL)) {
				ChildResourceInfo returnInfo = new ChildResourceInfo();
				returnInfo.name = content ? planeProjectionName : "DatasetPlaneProjectionResultsResource";
				returnInfo.path = pathPrefix + planeProjectionName;
				dataSetResourceContent.childResourceInfos.add(returnInfo);
			}

			if (datasetType != null && datasetType.equals(DatasetType.MODEL)) {
				ChildResourceInfo returnInfo = new ChildResourceInfo();
				returnInfo.name = content ? shadowVolumeName : "DatasetShadowVolumeResultsResource";
				returnInfo.path = pathPrefix + shadowVolumeName;
				dataSetResourceContent.childResourceInfos.add(returnInfo);
			}

			// Sunlight and buffer3d share the same four 3D types.
			if (sunlightTypes.contains(datasetType)) {
				ChildResourceInfo returnInfo = new ChildResourceInfo();
				returnInfo.name = content ? sunlightName : "DatasetSunlightResultsResource";
				returnInfo.path = pathPrefix + sunlightName;
				dataSetResourceContent.childResourceInfos.add(returnInfo);
			}

			if (buffer3dTypes.contains(datasetType)) {
				ChildResourceInfo returnInfo = new ChildResourceInfo();
				returnInfo.name = content ? buffer3dName : "DatasetBuffer3DResultsResource";
				returnInfo.path = pathPrefix + buffer3dName;
				dataSetResourceContent.childResourceInfos.add(returnInfo);
			}

			if (datasetType != null && datasetType.equals(DatasetType.MODEL)) {
				ChildResourceInfo returnInfo = new ChildResourceInfo();
				returnInfo.name = content ? borderName : "DatasetBorderResultsResource";
				returnInfo.path = pathPrefix + borderName;
				dataSetResourceContent.childResourceInfos.add(returnInfo);
			}

			if (datasetType != null && datasetType.equals(DatasetType.MODEL)) {
				ChildResourceInfo resultInfo = new ChildResourceInfo();
				resultInfo.name = content ? clipName : "DatasetClipResultsResource";
				resultInfo.path = pathPrefix + clipName;
				dataSetResourceContent.childResourceInfos.add(resultInfo);
			}

			// The only list that mixes 2D and 3D types, so a plain POINT, LINE or REGION dataset
			// also lists extractvector3d.
			if (extractVector3dTypes.contains(datasetType)) {
				ChildResourceInfo resultInfo = new ChildResourceInfo();
				resultInfo.name = content ? extractVector3dName : "DatasetExtractVector3DResultsResource";
				resultInfo.path = pathPrefix + extractVector3dName;
				dataSetResourceContent.childResourceInfos.add(resultInfo);
			}

			if (geoBodyTypes.contains(datasetType)) {
				ChildResourceInfo resultInfo = new ChildResourceInfo();
				resultInfo.name = content ? geoBodyName : "DatasetGeoBodyResultsResource";
				resultInfo.path = pathPrefix + geoBodyName;
				dataSetResourceContent.childResourceInfos.add(resultInfo);
			}

		}
		// 子资源按照name排序
		dataSetResourceContent.childResourceInfos = HttpUtil
				.sortChildResourceInfos(dataSetResourceContent.childResourceInfos);
		return dataSetResourceContent;
	}

	// 缓冲区子资源
	@Path(bufferName)
	public DatasetBufferResultsResource buffer() {
		// Locators do not check the dataset type themselves; only the listing limits which
		// analyses are advertised for a type.
		return new DatasetBufferResultsResource(analyst, datasetInfo);
	}

	// 叠加分析子资源
	@Path(overlayName)
	public DatasetOverlayResultsResource overlay() {
		// Reachable under the same types as buffer, because overlayTypes is the same list.
		return new DatasetOverlayResultsResource(analyst, datasetInfo);
	}

	// 3D空间分析：空间查询子资源
	@Path(spatialQuery3dName)
	public DatasetSpatialQuery3DResultsResource spatialQuery3D() {
		return new DatasetSpatialQuery3DResultsResource(analyst, datasetInfo);
	}

	/**
	 * Reached through the "relativeposition3d" segment, which the listing adds only for MODEL
	 * datasets.
	 */
	@Path(relativePosition3dName)
	public DatasetGetRelativePosition3DResultsResource relativePosition() {
		// Like every locator here, it passes the dataset info resolved once in the constructor, so
		// sub-resources do not look it up again.
		return new DatasetGetRelativePosition3DResultsResource(analyst, datasetInfo);
	}

	// 3D空间分析：剖切子资源
	@Path(sectionName)
	public DatasetSectionResultsResource section() {
		return new DatasetSectionResultsResource(analyst, datasetInfo);
	}
	
	// 3D空间分析：阴影体积子资源
	@Path(shadowVolumeName)
	public DatasetShadowVolumeResultsResource shadowVolume() {
		// Listed only for MODEL datasets.
		return new DatasetShadowVolumeResultsResource(analyst, datasetInfo);
	}	
	
	// 3D空间分析：日照分析子资源
	@Path(sunlightName)
	public DatasetSunlightResultsResource sunlightAnalysis() {
		// Listed for POINT3D, LINE3D, REGION3D and MODEL datasets.
		return new DatasetSunlightResultsResource(analyst, datasetInfo);
	}	
	
	// 3D空间分析：三维缓冲区子资源
	@Path(buffer3dName)
	public DatasetBuffer3DResultsResource buffer3D() {
		return new DatasetBuffer3DResultsResource(analyst, datasetInfo);
	}	
	
	// 3D空间分析：提取边界子资源
	@Path(borderName)
	public DatasetBorderResultsResource extractBorder() {
		return new DatasetBorderResultsResource(analyst, datasetInfo);
	}	
	
	// 3D空间分析：提取矢量子资源
	@Path(extractVector3dName)
	public DatasetExtractVector3DResultsResource extractVector3D() {
		// Listed for both 2D and 3D point, line and region datasets.
		return new DatasetExtractVector3DResultsResource(analyst, datasetInfo);
	}	
	
	// 3D空间分析：地质体子资源
	@Path(geoBodyName)
	public DatasetGeoBodyResultsResource geoBody() {
		return new DatasetGeoBodyResultsResource(analyst, datasetInfo);
	}		
	
	// 3D空间分析：模型裁剪子资源
	@Path(clipName)
	public DatasetClipResultsResource modelClip() {
		// Listed only for MODEL datasets.
		return new DatasetClipResultsResource(analyst, datasetInfo);
	}	
	
	// 3D空间分析：构建平面投影 
	@Path(planeProjectionName)
	public DatasetPlaneProjectionResultsResource planeProjection() {
		return new DatasetPlaneProjectionResultsResource(analyst, datasetInfo);
	}	
	
	// 等值线子资源
	@Path(isolineName)
	public DatasetIsolineResource isoline() {
		// Listed for GRID and POINT datasets, together with isoregion.
		return new DatasetIsolineResource(analyst, datasetInfo);
	}

	// 等值面子资源
	@Path(isoregionName)
	public DatasetIsoregionResource isoregion() {
		return new DatasetIsoregionResource(analyst, datasetInfo);
	}

	// 地形分析子资源
	@Path(terrainCalculationName)
	public TerrainCalculationResource terrainCalculation() {
		// The terrain, distance, physiognomy and math entries are listed only for GRID datasets.
		return new TerrainCalculationResource(analyst, datasetInfo);
	}

	// 距离分析子资源
	@Path(distanceName)
	public DistanceAnalystRootResource distanceAnalystResource() {
		return new DistanceAnalystRootResource(analyst, datasetInfo);
	}

	// 坡度\坡向分析子资源
	@Path(physiognomyName)
	public PhysiognomyAnalystRootResource physiognomyAnalystResource() {
		return new PhysiognomyAnalystRootResource(analyst, datasetInfo);
	}

	// 插值分析子资源
	@Path(interpolationName)
	public InterpolationResource interpolate() {
		return new InterpolationResource(analyst, datasetInfo);
	}

	// 密度分析子资源
	@Path(densityAnalystName)
	public DensityAnalystResource density() {
		return new DensityAnalystResource(analyst, datasetInfo);
	}

	// 线性参考分析子资源
	@Path(linearReferencingName)
	public LinearReferencingResource linearReferencing() {
		// Listed only for LINEM datasets.
		return new LinearReferencingResource(analyst, datasetInfo);
	}

	// 空间关系分析子资源
	@Path(georelationName)
	public GeoRelationResource geoRelation() {
		return new GeoRelationResource(analyst, datasetInfo);
	}

	// 泰森多边形子资源
	@Path(thiessenPolygonName)
	public DatasetThiessenPolygonResource createThiessenPolygon() {
		return new DatasetThiessenPolygonResource(analyst, datasetInfo);
	}

	// 获取最近点距离和方向子资源
	@Path(minDistanceName)
	public DatasetMinDistanceResource computeMinDistance() {
		// Listed only for POINT datasets, as is thiessenpolygon.
		return new DatasetMinDistanceResource(analyst, datasetInfo);
	}

	// 栅格运算子资源
	@Path(mathAnalystName)
	public GridMathExpressionResource expression(@Context HttpServletRequest request) {
		// Registered under "mathanalyst", which the listing adds only for GRID datasets.
		return new GridMathExpressionResource(analyst, datasetInfo);
	}
}
