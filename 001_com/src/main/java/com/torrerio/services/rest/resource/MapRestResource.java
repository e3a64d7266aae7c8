package com.torrerio.services.rest.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 
 * MapRestResourceProperties
 * 
 */
@BaseName("resource.MappingResources")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum MapRestResource {
    // ClearCacheResource
    /**
     * 数组中没有边界参数
     */
    ClearCacheResourceBoundsInparamsNotFound,
    // HighlightImageResource
    /**
     * 实体不存在
     */
    HighlightImageResourceHighlightTargetHasNoGeometry,
    /**
     * 输入参数为空
     */
    HighlightImageResourceParamsNull,
    /**
     * 传入的实体对象必须是QueryResultSet类型
     */
    HighlightImageResourceParamHighlightTargetSetIDEntityNotList,
    /**
     * 传入的实体对象必须是QueryResultSet类型
     */
    HighlightImageResourceParamQueryResultIDEntityNotExit,
    // HighlightTargetSetResource
    /**
     * 传入的实体对象必须是 HighlightTarget 类型或传入的实体对象必须是 HighlightTarget 数组类型
     */
    HighlightTargetSetResourceParamRequestEntityNotHighlightTarget,
    /**
     * 传入的实体对象必须是 List 类型
     */
    HighlightTargetSetResourceParamRequestEntityNotList,
    // ImageResourceBase
    /**
     * ImageOutputOption：获取默认地图参数失败
     */
    ImageResourceBaseGetDefaultMapParameterByMapNameFail,
    /**
     * 代数运算结果输出图片格式为空
     */
    ImageResourceBaseRunArithMeticGetImageResourceTypeNull,
    // LayerResource
    /**
     * 图层名称不能修改
     */
    LayerResourceLayerNameNotCompared,
    /**
     * 不支持新增一级图层操作
     */
    LayerResourceCreateFirstLevelLayerNotAdded,
    /**
     * 不支持删除一级图层操作
     */
    LayerResourceDeleteFirstLevelLayerNotDeleted,
    /**
     * updateLayerisIsDeleteLayer:parentLayer为空
     */
    LayerResourceLayerParentLayerNull,
    /**
     * 不支持删除含有子图层的图层
     */
    LayerResourceLayerHasChildLayerNotAdded,
    /**
     * 不支持删除非UGC图层类型类型图层
     */
    LayerResourceLayerTypeNotUGCLayer,
    /**
     * 不支持更新非UGC图层可查询属性
     */
    LayerResourceUpdateLayerQueryableNotSupported,
    // LayerStyleResource
    /**
     * MapLayerStyleResource不支持的setResourceContent
     */
    LayerStyleResourceGetResourceContentSetStyleNotSupported,
    // LayersResource
    /**
     * 不支持添加图层到一级图层集
     */
    LayersResourceAddResourceContentNotSupported,
    /**
     * 保存图层设置失败
     */
    LayersResourceGetResourceContentSaveResourceStatusManagerFail,
    // LegendResource
    /**
     * 根据请求URL中的参数获取图例配置失败：放大系数和宽高度必须同时存在
     */
    LegendResourceCheckWidthAndHeightFail,
    /**
     * OuputToStreamFile：创建读取URL为：{0} 的文件流失败
     */
    LegendResourceGetBufferedImageURLopenStreamError,
    /**
     * OuputToStreamFile：关闭URL为：{0} 的文件输出流失败
     */
    LegendResourceGetBufferedImageCloseStreamError,
    /**
     * OuputToStreamFile：文件读取失败，URL为：{0}
     */
    LegendResourceGetBufferedImageReadStreamError,
    /**
     * LegendResource::getImageData
     * WriteBufferedImagetoOutputStream函数写图片时候失败
     */
    LegendResourceGetImageDataWriteBufferedImageToOutputStreamError,
    /**
     * Png Tiff Jpg Gif FileToGIF 获取资源失败 当前图层为空
     */
    LegendResourceGetResourceContentCurrentLayerNull,
    /**
     * Png Tiff Jpg Gif FILETOGIF 获取资源失败 mapComponent为空
     */
    LegendResourceGetResourceContentMapComponentGetResourceFail,
    /**
     * LegendResource::getThemeItemsResource
     * 资源目录中不存在ID为{0}的主题图层
     */
    LegendResourceGetThemeItemsResourceParameterItemIDUnFound,
    /**
     * LegendResource::getThemeItemsResource
     * 传入参数itemID非法
     */
    LegendResourceGetThemeItemsResourceParameterItemIDUnValid,
    /**
     * 获取文件URL失败
     */
    LegendResourcePathToURLError,
    // MapResource
    /**
     * getResourceContent获取地图参数失败
     */
    MapResourceGetResourceContentException,
    /**
     * 方法不被允许
     */
    MapResourceMethodNotSupport,
    // MappingUtil
    /**
     * MappingUtil.ensureDynanmicProjectionVolid({0}):地图未设置坐标系，无法支持动态投影
     */
    MappingUtilEnsureDynanmicProjectionVolidNoGeoCoordSys,
    /**
     * 服务器配置不支持：MappingUtil.ensureDynanmicProjectionVolid({0})
     */
    MappingUtilEnsureDynanmicProjectionVolidUnsupported,
    // MapRestService
    /**
     * 发生错误的URL:...\n方法:...\n参数...\n
     */
    MapRestServiceIdentifierSelectParamURLShowMapis,
    /**
     * 发生错误的URL:...\n方法:...\n参数...\n*/
   
    MapRestServiceIdentifierSelectParamsIs,
    // MappingUtil getMapPrjCoordSys
    /**
     * 将地图配置文件转换成Document对象失败。name:地图名称为...
     */
    MappingUtilGetMapPrjCoordSysParseXMLToDocumentFail,
    // MappingUtil getOutputParam
    /**
     * 要添加的图层不是一个图层集,不能作为子节点
     */
    MappingUtilGetOutputParamFormRequestLayrsIDNotArrayList,
    /**
     * 添加的图层ID必须已经存在
     */
    MappingUtilGetOutputParamFormRequestLayrsIDNotExist,
    // MappingUtil getTempObjectHoldTime
    /**
     * 结果保存受允许的最大时间{2}秒，超过了{2}的一半{1}秒，您设置的用户代数运算参数结果保存时间{0}小于{1}秒
     */
    MappingUtilGetTempObjHoldtimeAlgorithmResultSaveTimeTooLong,
    /**
     * 不存在epsgCode为...的投影坐标系统。
     */
    MappingUtilGetPrjCoordSysByEpsgCodeNotExit,
    MappingUtilGetRequestPrjcoordSysPARAMNOTVALIDJSON,
    // MapsService
    /**
     * MapsResourcegetDefaultMapComponentInf:mapComponents为空
     */
    MapsResourceCreateGetMapComponentsNull,
    // MeasureResourceBase
    /**
     * 节点必须大于2
     */
    MeasureResourceBaseRunArithMeticParamPoint2DsUnvalid,
    // QueryResultSetResource
    /**
     * 请求查询结果集信息资源传递的实体对象{0}不能为空并且参数必须为QueryParam或QueryParam数组的任意之一。
     */
    QueryResultSetResourceCheckRequestEntityObjectValidQueryParamNull,
    // SymbolResource
    /**
     * SymbolResource::runArithMetic 图层的数据集为空
     */
    SymbolResourceRunArithMeticMapComponentGetResourceUnvalid,
    /**
     * runArithMetic:传入参数resourceType：{0}无效
     */
    SymbolResourceRunArithMeticParamResourceTypeNotExist,
    /**
     * 参数错误
     */
    SymbolResourceRunArithMeticUrlParamStyleAndResourceTypeNull,
    // TempLayerStyleResource
    /**
     * 临时图层不支持的setResourceContent
     */
    TempLayerStyleResourceSetTempLayerStyleNotSupported,
    /**
     * 临时图层不支持getResourceContent
     */
    TempLayerStyleResourceGetResourceContentSetTempLayerStyleNotSupported,
    // TempLayersResource
    /**
     * 未传入图层或者传入的图层对象为空
     */
    TempLayersResourceCheckRequestEntityObjectValidParamLayerNull,
    /**
     * 不允许的请求方式！只能是POST或者是DELETE！
     */
    TempLayersResourceInitTempObjRepositoryMethodPOSTAndDELETENotAllowed,
    /**
     * 服务未初始化,不允许使用
     */
    TempLayersResourceInitTempObjRepositoryRestContextNotInited,
    /**
     * 创建服务端的临时图层集资源失败
     */
    TempLayersResourceUpdateUdpateTempLayersFail,
    // TempLayerSetResource
    /**
     * 未传入图层信息
     */
    TempLayersSetResourceCreateChildParamLayerError,
    /**
     * 地图服务{0}不是专题图或GMS服务
     */
    TempLayersSetResourceCreateChildMapserviceNotUGCEngine,
    // TileImageResource
    /**
     * 当前请求中无法解析出{0}
     */
    TileImageResourceGetMapParameterForCurrentRequestParamParseIntFail,
    /**
     * 当前请求中的图层ID：{0} 无效
     */
    TileImageResourceGetMapParameterForCurrentRequestParamParseLayersID_Wrong,
    // updateMapParameter
    /**
     * 地图参数跟新：图层ID为null
     */
    MappingUtilUpdateMapParameterLayersIDNull,
    /**
     * MapParameter:图层列表为null
     */
    MappingUtilUpdateMapParameterMapLayersNull,
    /**
     * 不是有效的图层ID：...,图层ID缺少','
     */
    MappingUtilUpdateMapParameterLayersID_NoComma,
    /**
     * 不是有效的图层ID：...,图层ID缺少索引
     */
    MappingUtilUpdateMapParameterLayersIDNoLayerIndex,
    /**
     * 是有效的图层ID：...,图层索引超过范围
     */
    MappingUtilUpdateMapParameterLayersIDOutofBounds,
    /*
     * 以下为其他错误
     */
    boundsXvalueError,
    boundsYvalueError,
    boundsLeftBottomNull,
    boundsRightTopNull,
    imageFormatNotValid,
    mapComponentGetDefaultMapParameterError,
    mapNameInMapResourceNotFound,
    methodPOSTNotSupported,
    paramMapNameNotExist,
    paramMapNameNull,
    paramNull,
    paramUnvalid,
    repositoryNotInited,
    resourceGetRestContextNull,
    restContextGetResourceStatusManagerNull,
    saveAsynchronizedResultFailed,
    getTileBoundsFailed,
    MapResourceGetResourceContentExceptionOfTdt,
    MappingUtilGeodetic,
    MappingUtilProjectionUnsupport,
    MapResourcegetRequestEntityParamInfoIllegal,
    LayerBoundsNotValid,
    PARAM_PARSEINT_FAILED,
    SQLNOTVALID
}
