package com.torrerio.services.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * WMTS messages read from the resource.WMTSResource bundle, UTF-8, with zh_CN declared. Constant
 * names are the lookup keys, so rename a constant only together with its bundle entry. Two entries
 * take arguments, with different placeholder styles. The scale-set entry expects two values,
 * written as %1% and %2%. FEATUREINFORESOURCE_GET_FEATUREINFO_ERROR expects one, written as {0}. A
 * caller must pass the arguments to match each entry's placeholders.
 */
@BaseName("resource.WMTSResource")
@LocaleData(defaultCharset = "UTF-8", value = { @Locale(value = "zh_CN") })
public enum WMTSResource {
    /**
     * 传入参数数据不合法或为空。
     */
    WMTSRESOURCE_ILLEGALARGUMENT,
    /**
     * WMTS 参数错误，无法完成请求。
     */
    WMTSRESOURCE_PARAMETER_INVALID,
    /**
     * WMTSConfig 的 identification 为空。
     */
    WMTSRESOURCE_WMTSCONFIG_IDENTIFICATION_NULL,
    /**
     * WMTSConfig 的 serviceProvider 为空。
     */
    WMTSRESOURCE_WMTSCONFIG_SERVICEPROVIDER_NULL,
    /**
     * WMTSConfig 的 scaleSets 为空。
     */
    WMTSRESOURCE_WMTSCONFIG_SCALESETS_NULL,
    /**
     * 配置文件 WMTSConfig 为空。
     */
    WMTSRESOURCE_WMTSCONFIG_NULL,
    /**
     * 原始出图的地图为空。
     */
    WMTSRESOURCE_MAPEXCEPTION,
    /**
     * 不存在指定的比例尺集合。
     */
    WMTSRESOURCE_WELLKNOWNSCALESET_NOTEXIST,
    /**
     * getMapParameter 为空。
     */
    WMTSRESOURCE_GETMAP_NULL,
    /**
     * 地图单位为度的比例尺集合只能和 WGS84 和 CPP900913 坐标系一起使用，其他投影下的地图单位都是米。
     */
    WMTSRESOURSE_PLANARCRS_SCALESET_UNVALID,
    /**
     * 在指定比例尺 %1%( %2% ) 找不到对应的比例尺名称。请将此比例尺名称修改为所选比例尺集合中任意一个比例尺名称。
     */
    WMTSRESOURCE_WMTSCONFIG_SCALESETNAME_NOT_MATCH_WELLKNOWNSCALE,
    /**
     * 指定的左下角地理范围的经度大于右上角地理范围的经度。
     */
    WMTSRESOURCE_WMTSCONFIG_CUSTOMENTIREBOUNDS_LEFTMORETHANRIGHT,
    /**
     * 指定的左下角地理范围的纬度大于右上角地理范围的纬度。
     */
    WMTSRESOURCE_WMTSCONFIG_CUSTOMENTIREBOUNDS_BOTTOMMORETHANTOP,
    /**
     * 指定的地理范围小于或等于 0。
     */
    WMTSRESOURCE_WMTSCONFIG_CUSTOMENTIREBOUNDS_BBOXUNVALID,
    /**
     * getMapImage 的参数为空。
     */
    WMTSRESOURCE_GETMAPPARAMETER_NULL,
    /**
     * bounds 为空。
     */
    WMTSRESOURCE_BOUNDS_NULL,
    /**
     * 输出图片失败。
     */
    WMTSRESOURCE_GETMAPIMAGE_FAILURE,
    /**
     * GetCapabilities 不支持的 WMTS 服务请求。
     */
    WMTSRESOURCE_SERVICE_NOTSUPPORTED,
    /**
     * KVPActionFactory 不支持的 WMTS 请求类型。
     */
    WMTSRESOURCE_REQUEST_NOTSUPPORTED,
    /**
     * WMTSConfig.xsd 文件获取失败。
     */
    WMTSRESOURCE_GETXSDERROR,
    /**
     * requestParam 参数为空。
     */
    WMTSRESOURCE_REQUESTPARAM_NULL,
    /**
     * 无法初始化自定义配置http请求适配器。
     */
    WMTSRESOURSE_INIT_SERVLETADPATER_FAILD,
    /**
     * xml 转 document 失败。
     */
    WMTSRESOURCE_XMLTODOCUMENTERROR,
    /**
     * map 为空。
     */
    METADATARESOURCE_MAP_NULL,
    /**
     * config 为空。
     */
    METADATARESOURCE_CONFIG_NULL,
    /**
     * baseUri 为空。
     */
    METADATARESOURCE_BASEURI_NULL,
    /**
     * generate capabilities错误。
     */
    METADATARESOURCE_GENERATE_CAPABILITIES_ERROR,
    /**
     * 请求参数错误，无法完成请求。
     */
    TILERESOURCE_REQUESTPARAM_NULL,
    /**
     * 不支持的图片格式。
     */
    TILERESOURCE_FORMAT_INVALID,
    /**
     * 行列号非法。
     */
    TILERESOURCE_COLORROW_INVALID,
    /**
     * 风格非法。
     */
    TILERESOURCE_STYLE_INVALID,
    /**
     * 图层非法。
     */
    TILERESOURCE_LAYER_INVALID,
    /**
     * TileMatrixSet 非法。
     */
    TILERESOURCE_TILEMATRIXSET_INVALID,
    /**
     * TileMatrix 非法。
     */
    TILERESOURCE_TILEMATRIX_INVALID,
    /**
     * 请求参数错误，无法完成请求。
     */
    FEATUREINFORESOURCE_REQUESTPARAM_INVALID,
    /**
     * GetFeatureInfo 中的 {0} 参数错误。
     */
    FEATUREINFORESOURCE_GET_FEATUREINFO_ERROR;
}
