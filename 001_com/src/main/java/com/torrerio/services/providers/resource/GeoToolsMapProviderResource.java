/*
 * Lists cal10n message keys for the GeoTools map providers, grouped by prefix: a large
 * ABSTRACTGEOTOOLSMAPPROVIDER set first, then SHAPEFILEMAPPROVIDE entries and one
 * POSTGISMAPPROVIDER entry. Each constant's name is looked up in the UTF-8 properties bundle for
 * zh_CN at the @BaseName path.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * The base name must match the bundle's package path, because cal10n appends the locale suffix to
 * it to find the file.
 */
@BaseName("com.torrerio.services.providers.GeoToolsMapProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum GeoToolsMapProviderResource {

    // Constants are resolved by name only, so their order here can change freely. A new constant
    // needs an entry in each bundle to have text, and the trailing comma after the last constant
    // lets more keys be appended.
    ABSTRACTGEOTOOLSMAPPROVIDER_ANALYSIS_LABEL_NOT_SUPPORTED,     // 当前类型的数据源不支持解析label
    ABSTRACTGEOTOOLSMAPPROVIDER_FIND_EMPTY_DATASOURCENAME,        // 样式中的数据源英文名称为空
    ABSTRACTGEOTOOLSMAPPROVIDER_FOUND_REQUIRED_FONT,              // 本地不存在所需字体
    ABSTRACTGEOTOOLSMAPPROVIDER_GET_IMAGE_FAILED,                 // 获取图片失败
    ABSTRACTGEOTOOLSMAPPROVIDER_LAYER_MAXSCALE_LESS_THAN_CURRENT_SCALE, // 图层标题 ：最大比例尺小于当前比例尺，不可见
    ABSTRACTGEOTOOLSMAPPROVIDER_LAYER_MINSCALE_LARGER_THAN_CURRENT_SCALE, // 图层标题: 最小比例尺大于当前比例尺，不可见
    ABSTRACTGEOTOOLSMAPPROVIDER_MAP_PROVIDER_INIT_FAILED,         // 初始化 MapProvider 失败
    ABSTRACTGEOTOOLSMAPPROVIDER_MBSTYLE_NOT_EXIST_USE_DEFAULTSTYLE, // 地图样式不为空，图层样式为空，使用默认样式
    ABSTRACTGEOTOOLSMAPPROVIDER_NOT_FIND_REQUIRED_FONT,           // 在本地字体库中没有找到样式中要求的字体
    ABSTRACTGEOTOOLSMAPPROVIDER_NOT_SET_MBSTYLE_USE_DEFAULTSTYLE, //样式内容为空，图层样式地址也为空，使用默认样式
    ABSTRACTGEOTOOLSMAPPROVIDER_QUERY_MAP_FAILED,                 // 地图查询失败
    ABSTRACTGEOTOOLSMAPPROVIDER_UNSUPPORT_TO_GET_RESOURCE,        // 当前类型的数据源不支持根据瓦片行列号获取资源
    ABSTRACTGEOTOOLSMAPPROVIDER_UNSUPPORT_TO_MEASURE_DISTANCE,    // 当前类型的数据源暂不支持测量距离
    ABSTRACTGEOTOOLSMAPPROVIDER_UNSUPPORT_TO_MEASURE_AREA,        // 当前类型的数据源暂不支持测量面积
    ABSTRACTGEOTOOLSMAPPROVIDER_UNSUPPORT_TO_CLEAR_CACHE,         // 当前类型的数据源不支持清除缓存
    ABSTRACTGEOTOOLSMAPPROVIDER_MAXDISTANCE_LESSTHAN_ZERO,        // 输入参数错误，设置的 maxDistance 的值应该为大于0的正数
    ABSTRACTGEOTOOLSMAPPROVIDER_UNSUPPORT_TO_GET_VECTORSTYLE,     // 当前类型的数据源不支持获取 VectorStyle 样式
    ABSTRACTGEOTOOLSMAPPROVIDER_GETRESOURCE__FAILED,              // 获取数据源相关信息失败
    ABSTRACTGEOTOOLSMAPPROVIDER_GETINDEXBOUNDS_FAILED,            // 获取基于当前比例尺的地图可浏览的范围失败
    ABSTRACTGEOTOOLSMAPPROVIDER_USE_DEFAULT_FONT,                 // 样式中要求的字体不在本地字体库中，将使用默认字体
    ABSTRACTGEOTOOLSMAPPROVIDER_DATESET_NOT_MATCH_ATALL,          // 数据集均未匹配
    ABSTRACTGEOTOOLSMAPPROVIDER_READ_STYLEFILE_FAILED,            // 读取样式文件失败
    ABSTRACTGEOTOOLSMAPPROVIDER_ANALYSIS_MBSTYLE_FAILED,          // 解析mbstyle失败
    ABSTRACTGEOTOOLSMAPPROVIDER_ACCESS_DATASOURCE_FAILED,         // 访问数据源失败
    ABSTRACTGEOTOOLSMAPPROVIDER_NO_LAYERS,                        // 地图下没有图层，没有进行渲染

    SHAPEFILEMAPPROVIDE_NO_SHAPEFILE, //没有找到匹配的 shapefile 文件
    SHAPEFILEMAPPROVIDE_READ_SHAPEFILE_FAILED,  //读取.shp 文件错误
    SHAPEFILEMAPPROVIDE_SETTING_ILLEGAL,  //MapProviderSetting 为空或错误的参数
    SHAPEFILEMAPPROVIDE_SHAPDIR_EMPTY, // shapefile 目录为空
    SHAPEFILEMAPPROVIDE_SHAPDIR_NOT_EXIST,   //  shapefile 目录不存在
    POSTGISMAPPROVIDER_CONNPOSTGIS_EXCEPTION, //连接 PostGIS 失败


}
