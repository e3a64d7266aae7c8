/*
 * Holds shared constants: a date pattern, a query connector, a context key, coordinate reference
 * URIs, media types, index field names, asset categories and numeric limits and defaults.
 */
package com.torrerio.services.components;

public class Constants {

    /**
     * Private so the class is never instantiated; it only serves its static fields.
     */
    private Constants() {

    }

    // 格式化时间
    public final static String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    // 类like where AND
    public final static String AND = " AND ";
    // 分辨率映射在上下文中的键
    public final static String RESOLUTIONMAP_CONTEXT_KEY = "resolutionMap";

    /**
     * The OGC CRS84 URI, the WGS 84 reference system with longitude before latitude.
     */
    public final static String DEFAULT_CRS84 = "http://www.opengis.net/def/crs/OGC/1.3/CRS84";  
    /**
     * OPENGIS 坐标系 EPSG前缀"http://www.opengis.net/def/crs/EPSG/0/"
     */
    public final static String OPENGIS_CRS_EPSG_PREFIX = "http://www.opengis.net/def/crs/EPSG/0/";

    // ************************* 3dcaches缓存相关** --start--
    public final static String JSON_SUFFIX = ".json";
    public final static String TIFF_SUFFIX = ".tif";
    /**
     * GeoTIFF is identified by the image/tiff type with an application parameter, not by a
     * separate type.
     */
    public final static String MEDIA_TYPE_TIFF = "image/tiff; application=geotiff";
    public final static String MEDIA_TYPE_PNG = "image/png";
    public final static String MEDIA_TYPE_WEBP = "image/webp";
    public final static String MEDIA_TYPE_XML = "text/xml";
    /**
     * The only media type here that carries a charset parameter.
     */
    public final static String MIME_YAML = "text/x-yaml;charset=utf-8";

    // ************************* 3dcaches缓存相关** --end--
    // ************************* FIELDS --start--

    /**
     * 索引唯一标识.
     */
    public final static String FIELD_SMID = "SmID";
    /**
     * 用户ID。
     */
    public final static String FIELD_SMUSERID = "SmUserID";
    /**
     * 元数据，json格式。
     */
    public final static String FIELD_SMINFO = "SmInfo";
    /**
     * 几何字段.
     */
    public final static String FIELD_SMGEOMETRY = "SmGeometry";
    /**
     * 文件hash
     */
    public final static String FIELD_SMFILEHASH = "SmFileHash";
    /**
     * 文件路径.
     */
    public final static String FIELD_SMPATH = "SmPath";
    /**
     * 文件名.
     */
    public final static String FIELD_SMFILENAME = "SmFileName";
    /**
     * 快视图路径.
     */
    public final static String FIELD_THUMBNAIL = "Thumbnail";
    /**
     * 文件更新时间.
     */
    public final static String SM_IMAGETIME = "ImageTime";
    /**
     * 文件添加时间.
     */
    public final static String SM_ADDTIME = "AddTime";

    /*
     * 资产分类.
     */
    public final static String ASSETS_TYPE_DATA = "data";
    /**
     * Asset category strings used alongside ASSETS_TYPE_DATA.
     */
    public final static String ASSETS_TYPE_THUMBNAIL = "thumbnail";
    public final static String ASSETS_TYPE_OVERVIEW = "overview";
    public final static String ASSETS_TYPE_METADATA = "metadata";


    /**
     * Plain numeric limits; each is used as-is by the code that reads it.
     */
    public final static int CACHE_MAX_COUNT = 100;
    public final static int IMAGEPOOL_MAX_SIZE = 64;
    public final static int TILE_MAX_LEVEL = 23;

    public final static int DEFAULT_DPI = 96;

    public final static int LEGEND_CELL_HEIGHT = 20;
    public final static int LEGEND_CELL_WIDTH = 20;
    /**
     * Default number of status managers to create.
     */
    public final static int DEFAULT_STATUSMANAGER_COUNT = 64;// 默认创建数量
}
