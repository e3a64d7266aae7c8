/*
 * Lists message keys grouped by prefix: POSTGISDATAPROVIDER settings and connection entries,
 * SHAPEFILEDATAPROVIDER file access, one SHAPEFILEMAPPROVIDE rename entry, a large
 * ABSTRACTGEOTOOLSDATAPROVIDER set for dataset and feature operations, and QUERY_CONDITION_ERROR.
 * Each constant is a cal10n key whose text comes from the properties bundle named by @BaseName for
 * the zh_CN locale, decoded as UTF-8.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * cal10n builds the bundle path from this base name plus the locale suffix, so moving the
 * properties file means changing this string.
 */
@BaseName("com.torrerio.services.providers.GeoToolsDataProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum GeoToolsDataProviderResource {

    // Lookup uses the constant's name, not its position, so keys can be reordered freely but
    // cannot be renamed without editing every bundle.
    POSTGISDATAPROVIDER_CONNPOSTGIS_EXCEPTION,//连接pg库异常
    POSTGISDATAPROVIDER_SETTING_NULL,//配置为空
    POSTGISDATAPROVIDER_USERNAME_NULL,//用户名为空
    POSTGISDATAPROVIDER_DATABASE_NULL,//数据库名为空
    POSTGISDATAPROVIDER_IP_NULL,//ip为空
    POSTGISDATAPROVIDER_PASSWORD_NULL,//密码为空
    POSTGISDATAPROVIDER_PORT_ILLEAGAL,//端口非法

    SHAPEFILEDATAPROVIDER_SHAPE_FILE_NOT_EXSITED,//数据集文件不存在
    SHAPEFILEDATAPROVIDER_CREATE_DATASOURCE_FAILED,//创建shape文件源失败
    SHAPEFILEDATAPROVIDER_READ_PRJ_FAILED, //读取坐标系文件 失败

    SHAPEFILEMAPPROVIDE_RENAME_FAIL,//重命名失败
    ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_CREATE_DATASET,     // 当前类型的数据源不支持创建数据集
    ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_DELETE_DATASET,     // 当前类型的数据源不支持删除数据集
    ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_RENAME_DATASET,     // 当前类型的数据源不支持重命名数据集
    ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_COPY_DATASET,       // 当前类型的数据源不支持复制数据集
    ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_UPDATE_DATASOURCEINFO, // 当前类型的数据源不支持更新数据源信息
    ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_UPDATE_DATASETINFO, // 当前类型的数据源不支持更新数据集信息
    ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_UPDATE_FIELDINFO,   // 当前类型的数据源不支持更新字段信息
    ABSTRACTGEOTOOLSDATAPROVIDER_UNSUPPORT_TO_STATISTIC,          // 当前类型的数据源不支持统计分析
    ABSTRACTGEOTOOLSDATAPROVIDER_ADD_FEATURE_FAILED,              // 添加几何对象失败
    ABSTRACTGEOTOOLSDATAPROVIDER_DELETE_FEATURE_FAILED,           // 删除几何对象失败
    ABSTRACTGEOTOOLSDATAPROVIDER_GET_FEATURE_FAILED,              // 获取几何对象失败
    ABSTRACTGEOTOOLSDATAPROVIDER_UPDATE_FEATURE_FAILED,           // 更新几何对象失败
    ABSTRACTGEOTOOLSDATAPROVIDER_CLEAR_FEATURE_FAILED,            // 清空数据集几何对象失败
    ABSTRACTGEOTOOLSDATAPROVIDER_GET_FIELD_DOMAINS_FAILED,        // 获取字段域失败
    ABSTRACTGEOTOOLSDATAPROVIDER_GET_FIELDINFOS_FAILED,           // 获取字段信息失败
    ABSTRACTGEOTOOLSDATAPROVIDER_GET_DATASETINFO_FAILED,          // 获取针对几何对象的编辑或其中一种几何对象的编辑的数据集信息失败
    ABSTRACTGEOTOOLSDATAPROVIDER_DATASET_NOT_EXSITED,             // 数据集不存在
    ABSTRACTGEOTOOLSDATAPROVIDER_GET_DSINFO_FAILED,               // 获取部分数据源信息失败
    QUERY_CONDITION_ERROR,                                        // 查询条件错误

}
