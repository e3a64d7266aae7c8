/*
 * Shared constants: database table names, the properties key for the schema version, localized tag
 * and default layer-title strings read from the IPortalResource messages, and default vector
 * styling values. The styling values are fill and stroke colors, point radius, stroke widths,
 * opacities, line cap and dash style for points, lines and polygons. All members are public static
 * fields read directly by other code.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.ResourceManager;

public class Constant {

    /**
     * Declared before the message-backed constants on purpose: static initializers run in textual
     * order, so moving this field below them would leave it null while SYSTEM_SERVICE_TAG and the
     * others call getMessage on it.
     */
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    /**
     *  数据库表名
     */
    public static final String TABLENAME_USERINFOS = "user_infos";
    /**
     * Table names are literal strings of mixed case, such as serviceMapList and dataItems; the
     * exact spelling is the name used.
     */
    public static final String TABLENAME_MAPS = "maps";
    public static final String TABLENAME_LAYERS = "layers";
    public static final String TABLENAME_SERVICEROOTURLS = "servicerooturls";
    public static final String TABLENAME_SERVICES = "services";
    public static final String TABLENAME_SERVICEMAPLIST = "serviceMapList";
    public static final String TABLENAME_APPS = "apps";
    public static final String TABLENAME_TAGMAPSERVICES = "tag_map_services";
    public static final String TABLENAME_PERMISSION = "permission";
	public static final String TABLENAME_HOMECONFIGS = "homeconfigs";
    public static final String TABLENAME_PROPERTIES = "properties";

    /**
     * Tables for data items and the services published from them.
     */
    public static final String TABLENAME_DATAITEMS = "dataItems";
    public static final String TABLENAME_DATAITEMSERVICES = "dataItemServices";

    /**
     * Tables for groups, their members, join applications and invitations.
     */
    public static final String TABLENAME_GROUPINFOS = "groupinfos";
    public static final String TABLENAME_GROUPMEMBERS = "groupmembers";
    public static final String TABLENAME_GROUPAPPLYINFO = "groupapplyinfo";
    public static final String TABLENAME_GROUPINVITEINFO = "groupinviteinfo";

    public static final String TABLENAME_MAPVISITDETAIL = "mapvisitdetail";

    public static final String TABLENAME_MESSAGE = "message";
    
    public static final String TABLENAME_SCENES = "scenes";
    public static final String TABLENAME_SERVICESCENELIST = "servicescenelist";
    /**
     * Tables for directories and the resources assigned to them.
     */
    public static final String TABLENAME_DIRECTORYINFOS = "directoryinfos";
    public static final String TABLENAME_DIRECTORYRESOURCES = "directoryresources";

    /**
	 * 数据库表版本信息
	 */
	public static final String PROPERTIES_DBVERSION = "dbVersion";
	
    /**
     *  服务缩略图标签
     */
    public static final String SYSTEM_SERVICE_TAG = resourceManager
            .getMessage(IPortalResource.SYSTEM_SERVICE_TAG);
    /**
     * Resolved once when the class initializes; because they come from a method call they are not
     * compile-time constants, so readers see the loaded value rather than an inlined literal.
     */
    public static final String SYSTEM_MAP_TAG = resourceManager
            .getMessage(IPortalResource.SYSTEM_MAP_TAG);
    public static final String LAYER_DEFAULT_TITLE = resourceManager
            .getMessage(IPortalResource.LAYER_DEFAULT_TITLE);
    public static final String SYSTEM_SCENE_TAG = resourceManager
            .getMessage(IPortalResource.SYSTEM_SCENE_TAG);
    
    /**
     * 默认样式下点对象的填充颜色
     */
    public static final String POINT_DEFAULT_FILLCOLOR = "#1abd9c";
    /**
     * 默认样式下点对象的描边颜色
     */
    public static final String POINT_DEFAULT_STROKECOLOR = "#3498db";
    /**
     * 默认样式下点对象的半径
     */
    public static final double POINT_DEFAULT_RADIUS = 6.0;
    /**
     * 默认样式下点对象的描边宽度
     */
    public static final double POINT_DEFAULT_STROKEWIDTH = 1.0;
    
    /**
     * 默认样式下线对象的描边颜色
     */
    public static final String LINE_DEFAULT_STROKECOLOR = "#3498db";
    /**
     * 默认样式下线对象的描边宽度
     */
    public static final double LINE_DEFAULT_STROKEWIDTH = 1.5;
    /**
     * 默认样式下线对象的填充透明度
     */
    public static final double LINE_DEFAULT_FILLOPACITY = 0.0;
    
    /**
     * 默认样式下面对象的填充颜色
     */
    public static final String POLYGON_DEFAULT_FILLCOLOR = "#1abd9c";
    /**
     * 默认样式下面对象的描边颜色
     */
    public static final String POLYGON_DEFAULT_STROKECOLOR = "#3498db";
    /**
     * 默认样式下面对象的描边宽度
     */
    public static final double POLYGON_DEFAULT_STROKEWIDTH = 1.0;
    
    /*********************  用户编辑地图(制图) 等相关参数  **************************/
    /**
     * 默认样式下面对象的渲染透明度
     */
    public static final double VECTOR_DEFAULT_OPACITY = 1.0;
    /**
     *  默认样式下面对象的渲染效果为显示为圆角
     */
    public static final String VECTOR_DEFAULT_LINECAP = "round";
    /**
     * 默认样式下面对象的渲染样式为solid
     */
    public static final String VECTOR_DEFAULT_DASHSTYLE = "solid";
}
