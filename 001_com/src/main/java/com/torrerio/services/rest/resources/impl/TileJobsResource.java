/*
 * Lists tile jobs, creates new ones through POST, and fills page-template variables that describe
 * what can be cached. A POST body is parsed as JobInfo and checked, and its data connection name
 * is replaced by connection details. The job is then added to the tile master, and its cache
 * settings are pushed back to the source component where the store type allows it. The template
 * variables combine the request time and type parameter with JSON built from the server
 * configuration: qualifying maps per map component, user-defined storages, and realspace scenes
 * with cachable image or terrain layers.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.JobInfo;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.TileJob;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.RealspaceCachableLayerInfo;
import com.torrerio.services.rest.management.RealspaceCachableSceneInfo;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.RemoteTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class TileJobsResource extends ManagerResourceBase {
    static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.rest.management.manageResources");

    static LocLogger logger = LogUtil.getLocLogger(TileJobsResource.class, resourceManager);

    /**
     * Holds one new StorageSetting built from each configured setting whose tile source type is
     * UserDefined. The list is rebuilt for every resource instance and serialized by
     * getCustomVariableMap.
     */
    private List<StorageSetting> userDefinedStorages;

    public TileJobsResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("POST", "GET", "HEAD"));
        buildBaseVariableMap();
    }

    /**
     * 收集自定义存储配置，供模板变量使用
     */
    private void buildBaseVariableMap() {
        // 自定义存储集合
        List<StorageSetting> storageSettings = util.getServerConfiguration().getStorageSettings();
        userDefinedStorages = new ArrayList<StorageSetting>();
        // Settings without a tile source info are skipped before their type is read.
        for (StorageSetting ss : storageSettings) {
            if (ss.tileSourceInfo != null) {
                if (ss.tileSourceInfo.getType() == TileSourceType.UserDefined) {
                    userDefinedStorages.add(new StorageSetting(ss));
                }
            }
        }
    }

    @Override
    public Object getResourceContent() {
        return util.getTileMaster().getTileJobs();
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map m = super.getCustomVariableMap();
        // Formatted with the JVM's default locale and time zone at the moment the variable map is
        // built.
        m.put("TIME", DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
        String defaultType = "default";
        String typeParamkey = "type";
        // URL 中的 type 参数
        Map urlParams = this.getURLParameter();
        // Without a type parameter in the URL, the template sees the value default.
        if (urlParams.containsKey(typeParamkey)) {
            defaultType = (String) urlParams.get(typeParamkey);
        }
        m.put(typeParamkey, defaultType);

        ManagementRestUtil managementRestUtil = new ManagementRestUtil(getRestContext());
        // 可查询地图集合
        String mapsQueryableJson = getMapsQueryableJson(managementRestUtil);
        m.put("mapsQuerable", mapsQueryableJson);
        // 用户自定义存储
        m.put("userDefinedStorages", JSON.toJSONString(userDefinedStorages));
        // 三维组件信息
        m.put("realspaceComponentInfo", getRealspaceComponentJson(managementRestUtil));
        return m;
    }

    /**
     * Builds JSON that maps each map component name to those of its maps whose layers, nested
     * sublayers included, are all theme, vector or plain UGCMapLayer layers. Components that are
     * not maps, or for which getMapNames returns null, are left out. A map component with no
     * qualifying map still appears with an empty list. Example: a component with maps A and B,
     * where B holds a layer of some other class, yields {component: [A]}.
     */
    private String getMapsQueryableJson(ManagementRestUtil managementRestUtil) {
        List<ComponentSetting> componentSettings = util.getServerConfiguration().listComponentSettings();

        Map components = managementRestUtil.getServerManager().getAllComponents();
        Map<String, List<String>> uqnNames = new HashMap<String, List<String>>();

        for (ComponentSetting componentSetting : componentSettings) {
            Object component = components.get(componentSetting.name);
            List<String> mapNames = ManagementUtil.getMapNames(componentSetting.type, component);
            if (mapNames != null && component instanceof com.torrerio.services.components.Map) {
                List<String> mapUqnNames = new ArrayList<String>();
                for (String mapName : mapNames) {
                    boolean hasLayerInqueriable = false;
                    // A map whose default parameter cannot be read is logged and skipped, so one
                    // bad map does not fail the whole list.
                    try {
                        MapParameter mapParameter = ((com.torrerio.services.components.Map) component).getDefaultMapParameter(mapName);
                        hasLayerInqueriable = hasLayerInqueriable(mapParameter);
                    } catch (MapException e) {
                        logger.debug(e.getMessage(), e);
                        continue;
                    }

                    // A null map parameter also leaves this flag false, so such a map is listed.
                    if (!hasLayerInqueriable) {
                        mapUqnNames.add(mapName);
                    }
                }
                uqnNames.put(componentSetting.name, mapUqnNames);
            }
        }
        return JsonConverter.toJson(uqnNames);
    }

    /**
     * Builds JSON that maps each realspace component name to its scenes holding at least one
     * image-file or terrain-file layer that does not use the two-dimensional cache. Each scene
     * lists only those layers. Scenes and components with nothing to list are dropped, so an empty
     * object results when no component qualifies.
     */
    private String getRealspaceComponentJson(ManagementRestUtil managementRestUtil) {
        List<ComponentSetting> componentSettings = util.getServerConfiguration().listComponentSettings();
        Map components = managementRestUtil.getServerManager().getAllComponents();
        Map<String, List<RealspaceCachableSceneInfo>> compAndSceneInfos = new HashMap<String, List<RealspaceCachableSceneInfo>>();
        Object component;
        for (ComponentSetting componentSetting : componentSettings) {
            // The try wraps a whole component. A RealspaceException from any of its scenes drops
            // every scene of that component, and the loop goes on with the next component.
            try {
                component = components.get(componentSetting.name);
                if (!(component instanceof Realspace)) {
                    continue;
                }
                Realspace realspace = (Realspace) component;
                List<RealspaceCachableSceneInfo> sceneInfoList = new ArrayList<RealspaceCachableSceneInfo>();
                List<String> sceneNames = realspace.getSceneNames();
                for (String sceneName : sceneNames) {
                    SceneInfo sceneInfo = realspace.getSceneInfo(sceneName);
                    // 非空并且存在图层
                    if (sceneInfo != null && sceneInfo.layers != null && sceneInfo.layers.size() > 0) {
                        RealspaceCachableSceneInfo cachableSceneInfo = new RealspaceCachableSceneInfo();
                        // The scene entry takes the name from the scene info, while each layer
                        // entry is tagged with the name the scene was requested by.
                        cachableSceneInfo.sceneName = sceneInfo.name;
                        RealspaceCachableLayerInfo layerInfo;
                        for (Layer3D layer3D : sceneInfo.layers) {
                            // 只收集未使用二维缓存的影像文件图层和地形文件图层
                            layerInfo = createLayerInfo(sceneName, layer3D);
                            if (layer3D != null && !layer3D.useTwoDimenCache) {
                                if (layer3D.layer3DType == Layer3DType.ImageFileLayer || layer3D.layer3DType == Layer3DType.TerrainFileLayer) {
                                    cachableSceneInfo.layerInfos.add(layerInfo);
                                }
                            }
                        }
                        if (cachableSceneInfo.layerInfos.size() > 0) {
                            sceneInfoList.add(cachableSceneInfo);
                        }
                    }
                }
                if (sceneInfoList.size() > 0) {
                    compAndSceneInfos.put(componentSetting.name, sceneInfoList);
                }
            } catch (RealspaceException ex) {
                logger.debug(ex.getMessage(), ex);
            }
        }
        return JsonConverter.toJson(compAndSceneInfos);
    }

    /**
     * Copies bounds, type and name from the layer and adds the given scene name. It returns null
     * for a null layer.
     */
    private RealspaceCachableLayerInfo createLayerInfo(String sceneName, Layer3D layer3D) {
        if (layer3D == null) {
            return null;
        }

        RealspaceCachableLayerInfo layerInfo = new RealspaceCachableLayerInfo();
        layerInfo.bounds = layer3D.bounds;
        layerInfo.sceneName = sceneName;
        layerInfo.layerType = layer3D.layer3DType;
        layerInfo.layerName = layer3D.name;
        return layerInfo;
    }

    /**
     * Returns true as soon as a top-level layer, or a layer nested under a theme, vector or plain
     * UGCMapLayer layer, has some other class. A null parameter gives false. getMapsQueryableJson
     * lists only maps for which this is false.
     */
    public boolean hasLayerInqueriable(MapParameter mapParameter) {
        if (mapParameter == null) {
            return false;
        }
        List<Layer> mapLayers = mapParameter.layers;
        if (hasInqueriableLayer(mapLayers)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasInqueriableLayer(List<Layer> mapLayers) {
        for (Layer mapLayer : mapLayers) {
            if (isInqueriableLayer(mapLayer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The exact-class test means a UGCMapLayer subclass that is neither a theme nor a vector layer
     * returns true at once. For the three listed kinds, sublayers are searched depth first.
     * Example: a UGCMapLayer whose second sublayer is of another class returns true; one whose
     * sublayers are all vector layers without sublayers returns false.
     */
    private boolean isInqueriableLayer(Layer mapLayer) {
        if (mapLayer == null) {
            return false;
        }

        if (!((mapLayer instanceof UGCThemeLayer) || (mapLayer instanceof UGCVectorLayer) || mapLayer.getClass().equals(UGCMapLayer.class))) {
            return true;
        }

        if (mapLayer.subLayers.size() > 0) {
            for (int i = 0; i < mapLayer.subLayers.size(); i++) {
                if (isInqueriableLayer(mapLayer.subLayers.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Order matters here. Validation and connection rewriting come before addJob, and the
     * component update follows it because it needs the added job's info. A failed component update
     * is only logged, so the job stays added.
     */
    @Override
    public PostResult createChild(Object createObj) {
        JobInfo jobInfo = (JobInfo) createObj;
        // Read before checkInputJobInfo overwrites the field with connection XML, so
        // deployToComponent receives the component name as the client sent it.
        String dcs = jobInfo.dataConnectionString;
        TileMaster tileMaster = util.getTileMaster();
        // 检查任务信息并将组件名替换为组件连接信息
        checkInputJobInfo(jobInfo);
        TileJob tileJob = null;
        // Rejections from the tile master arrive as IllegalStateException and are returned to the
        // client as 400 Bad Request.
        try {
            tileJob = tileMaster.addJob(jobInfo);
        } catch (IllegalStateException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        // 将缓存配置更新到组件
        deployToComponent(dcs, jobInfo, tileJob);
        return getPostResult(tileJob);
    }

    /**
     * childUrl appends a slash and the job id to the URL given by getRemainingURL; for example, id
     * abc gives that URL followed by /abc.
     */
    protected PostResult getPostResult(TileJob job) {
        PostResult result = new PostResult();
        result.childID = job.id;
        result.customResult = job;
        result.childUrl = getRemainingURL() + "/" + job.id;
        return result;
    }

    /**
     * <p>
     * 将任务的缓存配置更新到组件中，更新失败时只记录日志
     * </p>
     *
     * @param dc 组件名称
     * @param jobInfo 任务信息
     * @param job 已添加的瓦片任务
     */
    protected void deployToComponent(String dc, JobInfo jobInfo, TileJob job) {

        // Any exception inside is logged at debug level and swallowed, so job creation still
        // succeeds when the component cannot be updated.
        try {
            // SVTiles 不更新组件
            if (ArrayUtils.contains(new TileSourceType[]{TileSourceType.SVTiles}, jobInfo.storeConfig.getType())) {
                return;
            }

            // UGCV5、UserDefined、GeoPackage 存储以及三维影像、地形瓦片不更新组件
            boolean deploy = !(jobInfo.storeConfig.getType().equals(TileSourceType.UGCV5)
                    || jobInfo.storeConfig.getType().equals(TileSourceType.UserDefined)
                    || jobInfo.storeConfig.getType().equals(TileSourceType.GeoPackage));

            // 远程存储按其内部存储类型判断
            if (!deploy || jobInfo.tileType.equals(TileType.RealspaceImage) || jobInfo.tileType.equals(TileType.Terrain)) {
                // Realspace image and terrain jobs never update the component, whatever the store
                // type.
                deploy = false;
            } else if (jobInfo.storeConfig instanceof RemoteTileSourceInfo) {
                TileSourceInfo realTileSoureInfo = ((RemoteTileSourceInfo) jobInfo.storeConfig).getInnerTileSourceInfo();
                deploy = !(realTileSoureInfo.getType().equals(TileSourceType.UGCV5) || realTileSoureInfo.getType().equals(TileSourceType.GDP) || realTileSoureInfo.getType().equals(
                        TileSourceType.UserDefined));
            }

            // 更新组件
            if (deploy) {
                // dc is the component name captured in createChild before rewriting, paired with
                // the added job's info.
                util.getMapComponentHelper().updateComponentConfig(dc, job.info, true);
            }
        } catch (Exception e) {
            logger.debug("update component config failed.Please update config manually to use cache:" + dc, e);
        }
    }

    /**
     * Rewrites dataConnectionString in place. For a map or realspace component named by it, the
     * name becomes that component's connection XML unless isPath is true, in which case the name
     * is kept. Names matching neither kind pass through unchanged, and only a null result is
     * rejected.
     */
    protected void checkInputJobInfo(JobInfo jobInfo) {
        // 传入的dataConnectionString是否读取的文件路径 false代表是xml内容 true 代表是路径loadFromXML
        boolean loadFromXML = Boolean.valueOf(getQuery().getValues("isPath"));

        // 检查任务信息非空
        if (jobInfo == null) {
            throw new IllegalArgumentException();
        }

        String mapComponentName = jobInfo.dataConnectionString;
        Object component = util.getServerManager().getAllComponents().get(jobInfo.dataConnectionString);
        if (component instanceof com.torrerio.services.components.Map) {
            // Map jobs need a map name, and realspace jobs need both a scene and a layer name.
            // These checks run before any helper lookup.
            if (jobInfo.mapName == null) {
                throw new IllegalArgumentException("mapName is necessary");
            }
            if (!loadFromXML) {
                mapComponentName = util.getMapComponentHelper().getCompConnInfoAsXML(jobInfo.dataConnectionString);
            }
        } else if (component instanceof Realspace) {
            if (jobInfo.realspaceParameter == null || jobInfo.realspaceParameter.sceneName == null) {
                throw new IllegalArgumentException("sceneName is necessary");
            }
            if (jobInfo.realspaceParameter.layerName == null) {
                throw new IllegalArgumentException("layerName is necessary");
            }
            if (!loadFromXML) {
                // 三维
                mapComponentName = RealspaceComponentHelper.getCompConnInfoAsXML(jobInfo.dataConnectionString);
            }
        }

        if (mapComponentName == null) {
            throw new IllegalArgumentException("component does not contains UGCMaprovider");
        }

        jobInfo.dataConnectionString = mapComponentName;

        if (jobInfo.storeConfig == null) {
            // 存储配置信息没有时，使用默认的
            // 默认使用hazelcast
            jobInfo.storeConfig = new TileSourceInfo(TileSourceType.Hazelcast);
        }
    }

    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, JobInfo.class);
    }

    /**
     * Only cache bounds are checked, and only when present. The component-specific fields are
     * checked later in checkInputJobInfo during createChild.
     */
    public void checkRequestEntityObjectValid(Object obj) {
        if (obj instanceof JobInfo) {
            JobInfo jobInfo = (JobInfo) obj;
            if (jobInfo.cacheBounds != null && !jobInfo.cacheBounds.isValid()) {
                throw new IllegalArgumentException("cacheBounds is inValid");
            }
        }
    }

}
