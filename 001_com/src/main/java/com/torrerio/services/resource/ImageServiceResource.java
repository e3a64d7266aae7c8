package com.torrerio.services.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * cal10n keys for the image service, read from the resource.ImageServiceResource bundle as UTF-8,
 * with zh_CN as the only declared locale. The constant name is the bundle key, so the Javadoc on
 * each entry describes the message, while the bundle holds the text that is actually shown.
 * Renaming an entry means renaming its bundle key too. Several entries come in pairs that split a
 * two-step operation, such as the FIRSTTIME and SECONDTIME pairs for SetImageContent and
 * OutputMap. The first covers an empty read of the source file and the second an empty write to
 * the temporary file. Keep both, so a failure can be traced to the step that caused it. Entries
 * that give two different keys the same description, such as SETMAPSTATUS_INITLAYER_FAILD and
 * ADDLAYER_GETLAYER_FAILD, are still separate keys and each needs its own bundle entry.
 */
@BaseName("resource.ImageServiceResource")
@LocaleData(defaultCharset = "UTF-8", //
        value = { @Locale("zh_CN") })
public enum ImageServiceResource {
    /**
     * 验证服务权限失败
     */
    LICENSE_CHECK_FAILED,
    /**
     * 参数为空
     */
    CHECKPARAMETER_NULL,

    /**
     * 获取实现失败
     */
    GETPROVIDER_FAIL,
    /**
     * 设置provider context失败：config == null || context == null
     */
    SETPROVIDERCONTEXT_CONFIG_NULL,
    /**
     * GetExtent() 失败，未设置数据源
     */
    DATASOURCE_NULL,
    /**
     * 使用动态投影必须提供有效的地理坐标系
     */
    MAPPING_UTIL_ENSURE_DYNANMIC_PROJECTION_VOLID_NO_GEO_COORD_SYS,
    /**
     * 对应的 地理坐标系/投影坐标系 当前版本不支持动态投影
     */
    MAPPING_UTIL_ENSURE_DYNANMIC_PROJECTION_VOLID_UNSUPPORTED,
    /**
     * 动态投影只支持球面坐标系
     */
    MAPPING_UTIL_GEODETIC,

    /**
     * mapping 相关函数输入参数为空
     */
    PARAM_NULL,

    /**
     * 无法获取指定比例尺下空间索引格网对应的最小外包矩形
     */
    GET_TILE_BOUNDS_FAILED,
    /**
     * 无效的 Bounds： 空间参考系 SpatialReference 为空；或 空间参考系与 scales 顺序不同；或 Bounds非地理范围
     */
    IMAGE_IMPL_PARAMETER_BOUNDS_INVALID,
    /**
     * 切片大小 zoom level 大于图层的比例尺大小，请检查风格设置或索引范围
     */
    TILE_IMAGE_ZXY_ERROR,
    /**
     * 渲染参数设置不正确
     */
    TILE_IMAGE_RENDERING_RULE_ERROR,
    /**
     * 无法获取匹配比例尺下指定地理范围的最小外包矩形，请检查指定的地理范围是否符合：1、左下 (left bottom)
     * 和右上坐标是否可以构成地理范围；2、空间参考系 SpatialReference 是否有效，非空
     */
    GETMAPIMAGE_VIEWBOUNDS_INVALID,
    /**
     * 无法为当前图层设置剪裁区域：剪裁功能不支持index-tiles 类型图层
     */
    SETMAPSTATUS_CLIPREGIONENABLED_TYPE_ERROR,
    /**
     * 无法创建图层，请核查图层信息是否设置正确。
     */
    SETMAPSTATUS_INITLAYER_FAILD,
    /**
     * 无法设置是否启用可见比例尺，请检查设置的图层是否支持此属性。
     */
    INITIALIZE_USE_VISIBLESCALES,
    /**
     * GetMapStatus 速度优化参数为空
     */
    GETMAPSTATUS_RECTIFYTYPE_NULL,
    /**
     * GetMapStatus 中：指定地理范围的左下和右上坐标不能构成有效的地理范围或者空间参考系为空
     */
    GETMAPSTATUS_VIEWBOUNDS_INVALID,
    /**
     * SetImageContent 第一次读取文件为空。
     */
    SETIMAGECONTENT_FIRSTTIME_FAIL,
    /**
     * SetImageContent 第二次写入临时文件内容为空。
     */
    SETIMAGECONTENT_SECONDTIME_FAIL,
    /**
     * SetImage 创建图片失败。
     */
    SETIMAGECONTENT_FAILD,

    /**
     * <pre>
     * 无法生成输出目录。请检查输出结果目录是否有效。
     * </pre>
     */
    OUTPUTMAP_CREATEFILEDIR_FAILD,
    /**
     * OutputMap 第一次读取文件为空。
     */
    OUTPUTMAP_FIRSTTIME_FAIL,
    /**
     * OutputMap 第二次写入临时文件内容为空。
     */
    OUTPUTMAP_SECONDTIME_FAIL,
    /**
     * OutputMap 创建图片失败。
     */
    OUTPUTMAP_RETURN_FALSE,
    /**
     * OutputImage 输出路径为空。
     */
    OUTPUTIMAGE_PATH_NULL,
    /**
     * OutputMap 输出图片失败。
     */
    OUTPUTIMAGE_EXCEPTION,
    /**
     * 无法创建图层，请核查图层信息是否设置正确。
     */
    ADDLAYER_GETLAYER_FAILD,
    /**
     * 无法打开地图对象。请检查输入数据源是否有效。
     */
    MAP_OPEN_FAIL,
    /**
     * 图层所指定的 SubLayers 数量与当前服务支持的图层数量不匹配。
     */
    SUBLAYERS_SIZE_DIFFERENT,
    /**
     * SetDPI 失败。
     */
    SET_DPI_FAIL,
    /**
     * 将图像二进制数据保存到文件中失败。
     */
    BYTEARRAY_TOFILE_FAIL,
    /**
     * 读取索引文件失败。
     */
    READ_INDEXFILE_FAIL,
    /**
     * 新建文件失败。
     */
    CREATE_NEWFILE_FAIL,
    /**
     * 创建索引文件目录失败。
     */
    CREATE_INDEXFILE_FAIL,
    /**
     * 反序列化索引文件失败
     */
    DESERIALIZE_INDEXFILE_FAIL,
    /**
     * 将图片二进制文件读取到内存失败。
     */
    READ_IMAGEBINARY_FAIL,
    /**
     * ImageIO 写入图片失败。
     */
    IMAGEIO_WRITEIMAGE_FAIL,
    /**
     * Image 转换为 byte 字节数组失败。
     */
    IMAGE_TO_BYTEARRAY_FAIL,

    /**
     * 删除数据集失败。
     */
    DELETE_DATASET_FAIL,
    /**
     * 执行用户任务失败。
     */
    EXECUTION_TASK_FAIL,
    /**
     * 二进制转换，读取list文件失败。
     */
    READ_LISTFILE_FAIL,
    /**
     * 从数据集初始化图像失败。
     */
    INIT_FROMDATASET_FAIL,
    /**
     * 查询文件夹遍历所有文件失败。
     */
    FIND_FOLDERFILES_FAIL,
    /**
     * 创建裁剪后的镶嵌集失败。
     */
    CREATE_DATASETMOSAIC_FAIL,
    /**
     * 无法获取当前图层的配置文件，无法删除配置项。
     */
    REMOVE_COLLECTION_CONFIG,
    /**
     * 无法释放请求资源。
     */
    DISPOSE_PROVIDER_FAIL,
    /**
     * 构造bounds失败，请检查基础配置文件中是否包含了图像出图中所涉及到的所有参数。
     */
    VIEWBOUNDS_ARGUMENTS_UNVALID,
    /**
     * 颜色表设置不正确
     */
    PARSE_RENDERINGRULE_COLORTABLE_ERROR,
    /**
     * 颜色方案设置不正确
     */
    PARSE_RENDERINGRULE_COLORSCHEME_ERROR,
    /**
     * 特殊值设置不正确
     */
    PARSE_RENDERINGRULE_SPECIALVALUE_ERROR,
    /**
     * 显示波段设置不正确
     */
    PARSE_RENDERINGRULE_DISPLAYBANDS_ERROR,
    /**
     * 解析自定义变量失败。
     */
    GETCUSTOMVARIABLEMAP_FAIL,
    /**
     * 请求数据集的地理范围错误，无法进行切片。
     */
    GET_GLOBALBOUNDS_ERROR,
    /**
     * 无法获取数据集默认切片层级，无法进行切片。
     */
    GET_DEFAULTLEVEL_ERROR,
}
