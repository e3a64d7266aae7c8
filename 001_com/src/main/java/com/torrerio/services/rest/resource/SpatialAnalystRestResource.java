package com.torrerio.services.rest.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * SpatialAnalystRestResourceProperties
 * 
 */
@BaseName("resource.SpatialAnalystRestResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum SpatialAnalystRestResource {
	/**
	 * 参数不能为NULL
	 */
	ARGUMENT_ILLEGAL_NULL,
	/**
	 * 成本路径分析,点参数不能为NULL
	 */
	DISTANCEANALYST_COSTPATHLINE_RETURN_NULL,
	/**
	 * 路由测量,点参数不能为NULL
	 */
	ROUTECALCULATEMEASURE_RETURN_NULL,
	/**
	 * 路由定位,点参数不能为NULL
	 */
	ROUTELOCATOR_RETURN_NULL,
	/**
	 * 入参:DateNodeName: {0}、Points不能为Null，请重新设置.
	 */
	TERRAINANALYST_KERNELDENSITY_RETURN_NULL,
	/**
	 * 入参:DateNodeName: {0}、Points不能为Null，请重新设置.
	 */
	TERRAINANALYST_CALCULATEASPECT_RETURN_NULL,
	/**
	 * 入参:DateNodeName: {0}、Points不能为Null，请重新设置.
	 */
	TERRAINANALYST_CALCULATESLOPE_RETURN_NULL,
	/**
	 * 入参:DateNodeName: {0}、Points不能为Null，请重新设置.
	 */
	TERRAINANALYST_CALCULATECURVATURE_RETURN_NULL,
	/**
	 * 入参:DateNodeName: {0}、Points不能为Null，请重新设置.
	 */
	TERRAINANALYST_MATHEXPRESSION_RETURN_NULL,
	/**
	 * -------------------TerrainAnalyst--------------------
	 */

	/**
	 * 填挖方,path参数不能为NULL.
	 */
	TERRAINANALYST_CUTFILL_RETURN_NULL,

	/**
	 * 绘制垂直剖面图,path参数不能为NULL.
	 */
	TERRAINANALYST_PROFILE_RETURN_NULL,

	/**
	 * 计算洪水淹没区域,floodAnalystGeoPoints参数不能为NULL.
	 */
	TERRAINANALYST_FLOOD_RETURN_NULL,

	/**
	 * 提取谷线,region参数不能为NULL.
	 */
	PHYSIOGNOMYANALYST_EXTRACTVELLEYLINE_RETURN_NULL,

	/**
	 * 提取脊线,region参数不能为NULL.
	 */
	PHYSIOGNOMYANALYST_EXTRACTRIDGELINE_RETURN_NULL,

	/**
	 * 请求参数空间数据为空
	 */
	DATASETMIMDISTANCERESOURCE_CHECKREQUEST_REFERENCEDATASET_NOTNULL,

	/**
	 * 传入参数最小距离为负数
	 */
	DATASETMIMDISTANCERESOURCE_CHECKREQUEST_MINDISTANCE_NEGITIVE,
	/**
	 * 传入参数最大距离为负数
	 */
	DATASETMIMDISTANCERESOURCE_CHECKREQUEST_MAXDISTANCE_NEGITIVE,

	/**
	 * 源数据必须是Point2D集合
	 */
	DATASETMIMDISTANCERESOURCE_CHECKREQUEST_SOURCEGEOMETRIES_MUSTPOINT2D,

	/**
	 * computeMinDistance中 参数为空
	 */
	GEOMETRYMINDISTANCERESOURCE_COMPUTEMINDISTANCE_RETURN_NULL,

	/**
	 * 未指定用于输出结果的数据集名称
	 */
	GEOMETRYTHIESSENPOLYGONRESULTSRESOURCE_PARAM_REFERENCEDATASETNAME_ILLEGAL,

	/**
	 * 请求参数不是合法json字符串
	 */
	SPATIALANALYSTRESTRESOURCE_PARAM_NOTVALID_JSONSTRING,

	/**
	 * NULL查询参数
	 */
	ARGUMENT_ILLEGAL_NULL_OR_ZERO_LENGTH,

	/**
	 * 参数ID不存在
	 */
	GEOMETRYEXTRACTRESOURCE_GETRESULT_ID_NOTEXIST,

	/**
	 * 传入点集无可供构成面的点或者空间对象为空值
	 */
	THIESSENPOLYGONRESULTSRESOURCE_MUSTRETURN_REGIONORDATASET,

	GEOMETRYTHIESSENPOLYGONRESULTSRESOURCE_CREATETHIESSENPOLYGON_RETURN_NULL,

	/**
	 * 参数ID不存在
	 */
	GEOMETRYOVERLAYRESULTSRESOURCE_GETRESULT_ID_NOTEXIST,

	/**
	 * 3D空间查询服务未授权
	 */
	GEOMETRYSPATIALQuery3D_LICENSE_ILLEAGAL,

	/**
	 * 传入EntityObject对象为空
	 */
	POSTENTITY_ARGUMENT_NULL,
	/**
	 * 请求参数overlayOperation不能为Null，只能为'XOR',
	 * 'Intersect','Erase','Union','Update','Identity'中的任意值
	 */
	GEOMETRYOVERLAYRESULTSRESOURCE_CREATECHILD_UNKNOWN_OVERLAY_OPERATION,

	/**
	 * newSubjectPoint请求参数空间数据为空
	 */
	DATASETTHIESSENPOLYGONRESOURCE_CREATETHIESSENPOLYGON_RETURN_NULL,

	/**
	 * 不支持数据集类型
	 */
	SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE,

	/**
	 * 服务器端不存在当前数据集，正准备把该数据集做为叠加分析的叠加数据集，但不支持当前数据集叠加分析能力
	 */
	DATASETOVERLAYRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_OVERLAY,

	/**
	 * 服务器端不存在当前数据集，正准备把该数据集做为3D空间查询，但不支持3D空间查询
	 */
	DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery3D,
	
	/**
	* 服务器端不存在当前数据集，正准备把该数据集做为获取给点相对点的三维参数，但不支持该操作
	*/
	DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_GetRelativePosition,
	
	/**
	*服务器端不存在当前数据集，正准备把该数据集做为空间查询，但不支持该操作
	*/
	DATASETSpatialQuery3DRESULTSRESOURCE_CONSTRUCTOR_DATASET_NOT_SUPPORT_SpatialQuery,
	
	/**
     *【DatasetSpatialQuery3DResultsResource】请求参数3D空间查询的叠加参数不能为Null
     */
    DATASETSpatialQuery3DRESULTSRESOURCE_SpatialQuery3D_ARGUMENT_PARAM_NULL,
    
	/**
    * 【DatasetSpatialQuery3DResultsResource】请求参数获取给定相对点的三维参数的叠加参数不能为Null
    */
	DATASETSpatialQuery3DRESULTSRESOURCE_GetRelativePosition_ARGUMENT_PARAM_NULL,
	
	/**
    * 【DatasetSpatialQuery3DResultsResource】请求参数空间查询的叠加参数不能为Null
    */
	DATASETSpatialQuery3DRESULTSRESOURCE_SpatialQuery_ARGUMENT_PARAM_NULL,
	
    /**
     * 3D空间查询服务未授权
     */
    DATASETSpatialQuery3DRESULTSRESOURCE_SpatialQuery3D_LICENSE_ILLEAGAL,

	/**
	 * 该服务下已存在名为{0}的数据集
	 */
	SPATIALANALYSTROOT_GETDATASETS_ADDTOLIST_DATASET_ALREADYEXIST,

	/**
	 * 【DatasetOverlayResultsResource】请求参数叠加参数不能为Null
	 */
	DATASETOVERLAYRESULTSRESOURCE_OVERLAY_ARGUMENT_PARAM_NULL,

	GEOMETRYTHIESSENPOLYGONRESULTSRESOURCE_PARAM_POINTS_LENGTH,

	DATASETBUFFERRESULTSRESOURCE_GETRESULT_ID_NOTEXIST,

	/**
	 * 不支持数据集类型
	 */
	DATASETEXTRACTRESOURCE_NOTSUPPORTDATASETTYLE,

	/**
	 * 未指定用于输出结果的数据集名称
	 */
	GEOMETRYTHIESSENPOLYGONRESULTSRESOURCE_PARAM_RESULTDATASOURCENAME_ILLEGAL,

	/**
	 * JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST
	 */
	JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST,

	/**
	 * 【DatasetOverlayResultsResource】请求参数叠加参数中叠加操作operation不能为空
	 */
	DATASETOVERLAYRESULTSRESOURCE_OVERLAY_PARAM_OPERATION_NULL,

	 /**
     * 【DatasetSpatialQuery3DResultsResource】请求参数3D空间查询的叠加参数中叠加操作operation不能为空
     */
    DATASETSpatialQuery3DRESULTSRESOURCE_SpatialQuery3D_PARAM_OPERATION_NULL,
	/**
	 * 获取分析组件失败，没有空间分析的组件
	 */
	GEOMETRYEXTRACTRESOURCE_GETCOMPONENT_NOSPATIALANALYSTCOMPONENT,

	/**
	 * 获取数据集资源失败,指定名称数据集不存在
	 */
	SPATIALANALYSTROOT_GETDATASETRESOURCE_DATASET_NOT_EXIST,

	/**
	 * GeometrySpatialAnalystResult：指定{0}对象下的结果实体{1}不存在
	 */
	GEOMETRYSPATIALANALYSTRESULT_GETRESULT_ID_NOTEXIST,

	/**
	 * e的结果集对象OverlayAnalyst4子对象overlayOperation值非法，支持如下几种： XOR、Intersect
	 * 、Erase、Union、Update、Identity等
	 */
	DATASETOVERLAYRESULTSRESOURCE_CREATECHILD_UNKNOWN_OVERLAY_OPERATION,

	/**
     * e的结果集对象QueryParams子对象Operation值非法，支持如下几种：
     */
	DATASETSpatialQuery3DRESULTSRESOURCE_CREATECHILD_UNKNOWN_SpatialQuery3D_OPERATION,
	
	/**
	* e的结果集对象QueryParams子对象Operation值非法，支持如下几种：
	*/
	DATASETSpatialQuery3DRESULTSRESOURCE_CREATECHILD_UNKNOWN_GetRelativePosition_OPERATION,

	/**
	 * 需要分析的Points方位点不合法
	 */
	INPUTPOINTS_ILLEGAL,

	/**
	 * 请求参数断面图分析的叠加参数不能为Null
	 */
	DATASETSectionProjectionRESULTSRESOURCE_SectionProjection_ARGUMENT_PARAM_NULL,

	/**
	 * 请求参数平面投影分析的叠加参数不能为Null
	 */
	DATASETPlaneProjectionRESULTSRESOURCE_PlaneProjection_ARGUMENT_PARAM_NULL,

	/**
	 * e的结果集对象sectionProjectionOperation子对象Operation值非法，支持如下几种：
	 */
	DATASETSectionProjectionRESULTSRESOURCE_CREATECHILD_UNKNOWN_SectionProjection_OPERATION,

	/**
	 * e的结果集对象planeProjectionOperation子对象planeProjectionOperation值非法，支持如下几种：
	 */
	DATASETPlaneProjectionRESULTSRESOURCE_CREATECHILD_UNKNOWN_PlaneProjection_OPERATION,
	
}
