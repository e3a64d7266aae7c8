/*
 * Serves one map layer, or a nested sublayer, as a REST resource: at construction it resolves the
 * layer named in the request attributes against the map's layer list and exposes it for reading,
 * replacement, deletion and child creation. Nested names list the addressed layer first and the
 * top-level layer last, joined by "@@", so "a@@b@@Top" means sublayer a inside b inside top-level
 * layer Top. initState splits such a name onto a stack, and initLayer and
 * findParentLayerCollection pop it to reach the layer and the collection that holds it. The layer
 * list comes from the REST context's resource status manager, which is filled from the map's
 * default parameters on first use, and create, update and delete edit that list in memory.
 * Top-level layers can't be created or deleted, and only UGC-type layers can be changed.
 * Projection and vector-tile capabilities loaded at construction feed the template variables and
 * decide which client media types are offered.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.ResourceStatus;
import com.torrerio.services.rest.ResourceStatusManager;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class LayerResource extends ResourceBase {

    /**
     * Joins the segments of a nested layer name; a name that contains it is treated as a sublayer
     * request, and its two-character length is why several substrings start at the separator index
     * plus 2.
     */
    private static final String SEPARATOR = "@@";
    /**
     * 保存常量字符串的资源文件
     */
    private static final ResourceManager resourceManager = new ResourceManager("resource/MappingResources");
    private static final LocLogger logger = LogUtil.getLocLogger(LayerResource.class, resourceManager);
    protected MappingUtil util;
    /**
     * Top-level layers of the map, set by initLayers from the status cache or the map's default
     * parameters; it stays null when no REST context is available, and initLayer then fails with
     * 503.
     */
    protected List<Layer> layers = null;
    //当前请求处的图层名称
    protected String globalLayerName;
    //当前请求处的图层是否为子图层
    protected boolean isSubLayer;
    //当前图层的层级,用于控制图层在包含的子图层中的查找
    protected Stack<String> subLayerNames = new Stack<String>();
    //当前图层的对象表示
    protected Layer currentLayer;
    //当前图层的父图层的子图层集合
    protected LayerCollection parentLayerCollection;
    //地图名称
    protected String mapName;
    //请求图层的ID路径
    private String layerIdPath;
    private static final String SMC_MEDIA_TYPE = "application/smc";
    private static final String SUPERMAPCLOUD_MEDIA_TYPE = "application/supermapcloud";
    private static final String TDT_MEDIA_TYPE = "application/tdt";
    private static final String TIANDITU_MEDIA_TYPE = "application/tianditu";
    /**
     * True when the map's own coordinate system has a coordSystem; published to templates as
     * isSupportedDynPro.
     */
    private boolean supportsDynamicProjection = false;
    //是否包含3857投影
    private boolean containsPrj3857 = false;
    //是否包含4326投影
    private boolean containsPrj4326 = false;
    //是否支持矢量切片
    private boolean supportsVectorTile = false;
    /**
     * Position of the resolved top-level layer in layers, kept as a string; it stays "0" when no
     * layer matches.
     */
    private String topLayerIndex = "0";
    /**
     * Full names of visible child layers, filled only as a side effect of getChildResourceInfos
     * and published as layerVisible.
     */
    private List<String> visibleLayerNames = new ArrayList<String>();

    public LayerResource(Context context, Request request, Response response) {
        super(context, request, response);
        // util must exist before the map name is read, and mapName must be set before initState,
        // which loads parameters and layers for that map.
        this.util = new MappingUtil(this);
        mapName = this.util.getMapName(request);
        initState();

        List<String> methods = new ArrayList();
        methods.add("GET");
        methods.add("HEAD");
        this.addSupportedOperations(methods);
    }

    /**
     * Resolves the request into state in a fixed order: the layer list first, because initLayer
     * throws without it; then the full name and the sublayer flag; then the name stack, which
     * initLayer and the parent lookup consume through clones.
     */
    private void initState() {
        initLayers();
        String layerName = this.getFullLayerName();
        this.globalLayerName = layerName;

        // Clearing ensures the stack holds only the segments of this name.
        subLayerNames.clear();
        isSubLayer = this.hasSubLayerSeparator(layerName);

        loadMapParameters(mapName);
        if (isSubLayer) {
            this.pushSubLayerNames(layerName, subLayerNames);
        }

        //一、初始化currentLayer;
        this.initLayer();

        //二、初始化parentLayerCollection,即当前图层的父图层的子图层集合
        if (isSubLayer) {
            // Cloned because findParentLayerCollection pops entries, and subLayerNames itself
            // should be left unchanged.
            Stack<String> copy = (Stack<String>) subLayerNames.clone();
            // The text after the last separator is the top-level layer name; for "a@@b@@Top" this
            // is "Top".
            String sublayerName = layerName != null ? layerName.substring(layerName.lastIndexOf(SEPARATOR) + 2) : null;
            Layer layer = null;
            // Scans every entry without stopping, so when several names match, the last one wins.
            // A dotted request name also matches the same name written with '#' instead of dots.
            for (Layer l : layers) {
                if (null != l.name && (l.name.equals(sublayerName) || l.name.equals(this.replaceDotsWithHash(sublayerName)))) {
                    layer = l;
                }
            }

            // If no top-level layer matches, parentLayerCollection stays null, and create, update
            // and delete report that as an error.
            if (layer != null) {
                this.parentLayerCollection = this.findParentLayerCollection(layer, copy);
            }
        }
    }

    /**
     * Sets the projection and vector-tile flags for the map. A MapException is logged as a warning
     * and leaves each flag as it was when the exception occurred, which is false by default.
     */
    private void loadMapParameters(String mapName) {
        Map m = util.getMapComponent(mapName);
        try {
            MapParameter mapParameter = m.getDefaultMapParameter(mapName);
            supportsVectorTile = m.support(mapName,MapCapability.VectorTile);
            List<PrjCoordSys> dynamicPrjCoordsyses = m.getDynamicPrjCoordsyses(mapName);
            // A non-empty list whose first entry is not PCS_ALL is checked entry by entry; for
            // example, codes 4326 and 3395 give containsPrj4326 true and containsPrj3857 false.
            if (dynamicPrjCoordsyses.size() > 0 && !dynamicPrjCoordsyses.get(0).type.equals(PrjCoordSysType.PCS_ALL)) {
                for (PrjCoordSys prjCoordSys : dynamicPrjCoordsyses) {
                    if(prjCoordSys.epsgCode == 3857){
                        containsPrj3857 = true;
                    }
                    if(prjCoordSys.epsgCode == 4326){
                        containsPrj4326 = true;
                    }
                }
            } else if (mapParameter.prjCoordSys != null && mapParameter.prjCoordSys.coordSystem != null) {
                containsPrj3857 = true;
                containsPrj4326 = true;
            }else{
                containsPrj3857 = false;
                containsPrj4326 = false;
            }
            if (mapParameter != null && mapParameter.prjCoordSys != null) {
                supportsDynamicProjection = mapParameter.prjCoordSys.coordSystem != null;
            }
        } catch (MapException e) {
            logger.warn(resourceManager.getMessage("LayerResource.MapException"), e);
        }
    }

    @Override
    public boolean isResourceExist() {
        // The resource exists only when construction resolved a layer or sublayer; an empty layer
        // list or an unknown name leaves currentLayer null.
        return (this.currentLayer == null) ? false : true;
    }

    @Override
    public Object getResourceContent() {
        Layer layer = null;
        if (this.currentLayer != null)
            layer = this.currentLayer;
        return layer;
    }

    /**
     * Reports true exactly when isResourceExist does.
     */
    public boolean isUpdate() {
        return isResourceExist();
    }

    /**
     * Get the current 'mapName' attribute.
     */
    private String getMapName() {
        return util.getMapName(this.getRequest());
    }

    private String getFullLayerName() {
        // Builds the full name from the request attributes: subLayerName "a" with layerName "Top"
        // gives "a@@Top", and without a subLayerName the result is the layer name alone.
        String layerName = this.getLayerNameAttribute("layerName", this.getRequest());
        String sublayerName = this.getLayerNameAttribute("subLayerName", this.getRequest());
        if (sublayerName != null)
            layerName = sublayerName + LayerResource.SEPARATOR + layerName;
        return layerName;
    }

    /**
     * Get the layer name stored under the given request attribute.
     */
    private String getLayerNameAttribute(String layerNameAttribute, Request layerNameRequest) {
        String layerName = (String) this.getRequest().getAttributes().get(layerNameAttribute);
        return LayersResourceUtil.getLayerName(layerName);
    }

    /**
     * 获取Layers资源的URL路径
     */
    protected String getLayersPath() {
        //"http://localhost:8090/iserver/services/map-world/rest/maps/World%203/layers/地图#2"
        String resourceUrl = this.getRemainingURL();
        //"iserver/services"
        String rootPath = this.getRestContext().getRestConfig().getRootPath();
        if (rootPath.lastIndexOf('/') == -1)
            rootPath = rootPath + '/';
        // Keeps the URL up to the root path plus one following character, which is the slash after
        // it when one follows. For root path "a/b" and a URL containing "/a/b/m/rest/", the kept
        // part ends in "/a/b/", and "maps/<map>/layers" is appended to it.
        resourceUrl = resourceUrl.substring(0, resourceUrl.indexOf(rootPath) + rootPath.length() + 1);
        resourceUrl = resourceUrl + "maps/" + getMapName() + "/" + "layers";
        return resourceUrl;
    }

    /**
     * Does nothing without a REST context, which leaves layers null.
     */
    protected void initLayers() {
        if (this.getRestContext() != null) {
            ResourceStatusManager resourceStatusManager = this.getRestContext().getResourceStatusManager();
            // The cache key is derived from the layers collection path, so all layer resources of
            // the same map look up the same entry.
            String resourceSign = this.getResourceSign(getLayersPath());

            boolean hasLayers = false;
            if (resourceStatusManager.containKey(resourceSign)) {
                ResourceStatus resourceStatus = resourceStatusManager.getResourceStatus(resourceSign);
                if (null != resourceStatus) {
                    Object statusObject = resourceStatus.getStatusObject();
                    // Only a List status counts as a hit; any other stored object is treated as a
                    // miss and overwritten below.
                    if (statusObject instanceof List) {
                        hasLayers = true;
                        this.layers = (List<Layer>) statusObject;
                    }
                }
            }

            if (!hasLayers) {
                Map mapService = this.util.getMapComponent(this.getMapName());
                try {
                    MapParameter mapParameter = mapService.getDefaultMapParameter(this.getMapName());
                    List<Layer> layers = mapParameter.layers;
                    // Stores the map's default list under the key, so later requests for the same
                    // layers path find it there instead of asking the map component again.
                    resourceStatusManager.putResourceStatus(resourceSign, layers);
                    this.layers = layers;
                } catch (Exception ex) {
                    // Any failure while loading the map, including an unknown map name, becomes a
                    // 404 naming the map.
                    throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                            resourceManager.getMessage(MapRestResource.paramMapNameNotExist.name(), this.getMapName()), ex);
                }
            }
        }
    }

    /**
     * Sets currentLayer and topLayerIndex from globalLayerName. It requires initLayers to have run
     * and, for nested names, the name stack to be filled.
     */
    protected void initLayer() {
        if (layers == null) {
            // A null list means the layers could not be loaded at all, so the error is 503 rather
            // than 404.
            HttpException exception = new HttpException(resourceManager.getMessage(MapRestResource.paramNull.name(), "layers"));
            exception.setErrorStatus(Status.SERVER_ERROR_SERVICE_UNAVAILABLE);
            throw exception;
        }
        // An empty list leaves currentLayer null, so the resource reports itself as missing.
        if (layers.size() == 0) {
            return;
        }

        if (isSubLayer) {
            // Finds the top-level layer by the last segment, then descends through its sublayers
            // by popping a clone of the name stack.
            String sublayerName = globalLayerName.substring(globalLayerName.lastIndexOf(LayerResource.SEPARATOR) + 2);
            int index = this.indexOfLayer(layers, sublayerName);

            Layer layer = null;
            if (index != -1) {
                layer = layers.get(index);
                // topLayerIndex records the top-level position even when the request addresses a
                // sublayer.
                this.topLayerIndex = String.valueOf(index);
            }
            if (null != layer)
                currentLayer = this.findSubLayer(layer, (Stack<String>) this.subLayerNames.clone());
            else
                currentLayer = null;
        } else {
            int index = indexOfLayer(layers, globalLayerName);
            if (index != -1) {
                currentLayer = layers.get(index);
                this.topLayerIndex = String.valueOf(index);
            } else
                currentLayer = null;
        }
    }

    /**
     * Returns the collection that directly contains the addressed layer. Each step pops one name
     * and descends, and when one name remains, the current layer's subLayers is that collection.
     * For Top with stack [a, b] (b on top), b is found in Top's subLayers and b's subLayers is
     * returned; with only [a], Top's subLayers is returned.
     */
    private LayerCollection findParentLayerCollection(Layer curLayer, Stack<String> layerNames) {
        if (curLayer == null || curLayer.subLayers == null || layerNames == null || layerNames.isEmpty()) {
            return null;
        } else if (layerNames.size() == 1) {
            return curLayer.subLayers;
        } else {
            curLayer = this.findLayer(curLayer.subLayers, layerNames.pop());
            if (curLayer != null) {
                return findParentLayerCollection(curLayer, layerNames);
            } else {
                return null;
            }
        }
    }

    private Layer findLayer(LayerCollection layerList, String layerName) {
        int index = indexOfLayerInCollection(layerList, layerName);
        if (index != -1) {
            return layerList.get(index);
        } else {
            return null;
        }
    }

    /**
     * A numeric name is tried first as a position, so a request for "1" returns position 1
     * whenever the collection has at least two entries, even if a sibling is named "1". An
     * out-of-range number falls back to name matching.
     */
    private int indexOfLayerInCollection(LayerCollection layerList, String layerName) {
        int index = -1;

        //优先用编号查找子图层
        index = parseLayerIndex(layerName);
        if (index != -1 && index < layerList.size()) {
            return index;
        }

        //使用名称遍历查找
        Layer subLayer;
        for (index = 0; index < layerList.size(); ++index) {
            subLayer = layerList.get(index);
            if (subLayer != null && subLayer.name != null) {
                // The second test lets a dotted name taken from a URL match a stored name that
                // uses '#'; for example, "Map.2" matches "Map#2".
                if (subLayer.name.equals(layerName) || subLayer.name.equals(replaceDotsWithHash(layerName))) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * 在图层列表中根据图层名称查找图层的位置 （如果图层名为字符串样式的数值编号，要根据编号取子图层）
     */
    private int indexOfLayer(List<Layer> layerList, String subLayerName) {
        int i = 0;

        //优先用编号查找子图层
        int index = parseLayerIndex(subLayerName);
        if (index != -1 && index < layerList.size()) {
            return index;
        }

        //使用名称遍历查找
        Layer layer;
        for (; i < layerList.size(); ++i) {
            layer = layerList.get(i);
            if (layer != null && layer.name != null) {
                if (layer.name.equals(subLayerName) || layer.name.equals(replaceDotsWithHash(subLayerName))) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the decimal value of an all-digit name and -1 for anything else; the argument must
     * not be null.
     */
    private int parseLayerIndex(String str) {
        if (!str.matches("\\d*")) {
            return -1;
        }

        return Integer.parseInt(str);
    }

    /**
     * Maps every '.' to '#', the reverse of the '#' to '.' conversion applied when child URLs and
     * ids are built.
     */
    private String replaceDotsWithHash(String layerName) {
        if (layerName.indexOf(".") != -1) {
            layerName = layerName.replace('.', '#');
        }
        return layerName;
    }

    @Override
    public Object getRequestEntityObject() throws HttpException {
        return this.getRequestEntityObject(Layer.class);
    }

    /**
     * Rejects a body with status 400 when the entity is null, it has no name or type, a PUT names
     * a different layer, a UGC layer has no ugcLayerType, or a UGC vector layer has no dataset
     * name or datasource name.
     */
    public void checkRequestEntityObjectValid(Object requestEntityObject) {

        this.checkRequestEntityObjectNull(requestEntityObject);

        Layer l = (Layer) requestEntityObject;

        if (l.name == null || l.name.equals("")) {
            HttpException exception = new HttpException(resourceManager.getMessage(MapRestResource.paramNull.name(), "layerName"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }

        if (l.type == null) {
            HttpException exception = new HttpException(resourceManager.getMessage(MapRestResource.paramNull.name(), "layerType"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }

        // On PUT the body's name must equal the addressed layer: the whole name for a top-level
        // layer, or the first segment for a sublayer, such as "a" for "a@@Top".
        if (this.getRequest().getMethod().equals(Method.PUT)) {
            String layerName = this.globalLayerName;
            if (this.isSubLayer) {
                layerName = this.getParentLayerName(layerName);
            }
            if (!l.name.equals(layerName)) {
                HttpException exception = new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(MapRestResource.LayerResourceLayerNameNotCompared.name(), layerName));
                throw exception;
            }
        }

        // The subtype checks run only when the declared type and the Java class agree, so a
        // UGC-typed plain Layer skips them.
        if (l.type.equals(LayerType.UGC) && l instanceof UGCLayer) {
            UGCLayer ugcLayer = (UGCLayer) l;
            if (ugcLayer.ugcLayerType == null) {
                HttpException exception = new HttpException(resourceManager.getMessage(MapRestResource.paramNull.name(), "ugcLayerType"));
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw exception;
            }

            if (ugcLayer.ugcLayerType.equals(UGCLayerType.VECTOR) && ugcLayer instanceof UGCVectorLayer) {
                UGCVectorLayer vectorLayer = (UGCVectorLayer) ugcLayer;
                if (vectorLayer.datasetInfo == null
                        || StringUtils.isEmpty(vectorLayer.datasetInfo.name)
                        || StringUtils.isEmpty(vectorLayer.datasetInfo.dataSourceName)) {
                    HttpException exception = new HttpException(resourceManager.getMessage(MapRestResource.paramNull.name(), "datasetInfo"));
                    exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                    throw exception;
                }
            }
        }
    }

    /**
     * Adds the body as a new entry of the collection that holds the addressed sublayer. The checks
     * run in order, so a top-level address is rejected before the body's type is examined.
     */
    public void create(Object requestEntityObject) throws HttpException {

        Layer curLayer = (Layer) requestEntityObject;

        String curLayerName = this.globalLayerName;

        if (this.isSubLayer == false) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    resourceManager.getMessage(MapRestResource.LayerResourceCreateFirstLevelLayerNotAdded.name()));
        } else if (!curLayer.type.equals(LayerType.UGC)) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    resourceManager.getMessage(MapRestResource.LayerResourceLayerTypeNotUGCLayer.name(),
                            curLayer.type.toString()));
        } else if (curLayerName.equals(curLayer.name) || (curLayer.subLayers != null && curLayer.subLayers.size() > 0)) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    resourceManager.getMessage(MapRestResource.LayerResourceLayerHasChildLayerNotAdded.name(),
                            curLayer.name));
        } else if (isSubLayer) {
            if (this.parentLayerCollection == null) {
                HttpException exception = new HttpException(resourceManager.getMessage(MapRestResource.LayerResourceLayerParentLayerNull.name()));
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw exception;
            }

            // Locking the collection serializes this add with replaceLayer and doDelete when they
            // lock the same collection.
            synchronized (parentLayerCollection) {
                this.parentLayerCollection.add(curLayer);
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    resourceManager.getMessage(MapRestResource.LayerResourceCreateFirstLevelLayerNotAdded.name()));
        }
    }

    public void update(Object requestEntityObject) throws HttpException {
        this.replaceLayer(requestEntityObject);
    }

    /**
     * Puts the given layer at the addressed position: in parentLayerCollection for a sublayer,
     * found by the name's first segment, or in layers for a top-level layer, found by the full
     * name. The UGC type test applies to the stored currentLayer, not to the body.
     */
    private void replaceLayer(Object requestEntityObject) {
        String layerName = this.globalLayerName;
        Layer curLayer = (Layer) requestEntityObject;
        if (!currentLayer.type.equals(LayerType.UGC)) {
            HttpException exception = new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    resourceManager.getMessage(MapRestResource.LayerResourceLayerTypeNotUGCLayer.name(),
                            currentLayer.type.toString()));
            throw exception;
        }
        if (isSubLayer) {
            String originLayerName = getParentLayerName(layerName);
            // A missing or empty parent collection is a 400 here, but the same case is a 503 in
            // doDelete.
            if (parentLayerCollection == null || (parentLayerCollection != null && parentLayerCollection.size() == 0)) {
                HttpException exception = new HttpException(resourceManager.getMessage(MapRestResource.LayerResourceLayerParentLayerNull.name()));
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw exception;
            }

            // When the segment is not found, nothing is changed and the method returns normally.
            int index = this.indexOfLayerInCollection(parentLayerCollection, originLayerName);

            if (index != -1) {
                // Grid and image UGC layers can't be made queryable; this check runs before the
                // collection is touched, so a refused request leaves it intact.
                if (((requestEntityObject instanceof UGCGridLayer) || (requestEntityObject instanceof UGCImageLayer))
                        && curLayer.queryable == true) {
                    HttpException exception = new HttpException(resourceManager.getMessage(MapRestResource.LayerResourceUpdateLayerQueryableNotSupported.name()));
                    exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                    throw exception;
                }
                index = this.indexOfLayerInCollection(parentLayerCollection, originLayerName);
                synchronized (parentLayerCollection) {
                    // Removing and then inserting at the same index keeps the replacement in the
                    // old layer's position among its siblings.
                    parentLayerCollection.remove(index);
                    parentLayerCollection.add(index, curLayer);
                }
            }
        } else {
            if (layers != null && layers.size() > 0) {
                int index = this.indexOfLayer(layers, layerName);
                synchronized (layers) {
                    layers.set(index, curLayer);
                }
            }
        }
    }

    /**
     * Removes the addressed sublayer from its parent collection; top-level and non-UGC layers are
     * refused with 405.
     */
    public void doDelete() {
        if (!isSubLayer) {
            HttpException exception = new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    resourceManager.getMessage(MapRestResource.LayerResourceDeleteFirstLevelLayerNotDeleted.name()));
            throw exception;
        }

        if (!currentLayer.type.equals(LayerType.UGC)) {
            HttpException exception = new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    resourceManager.getMessage(MapRestResource.LayerResourceLayerTypeNotUGCLayer.name(),
                            currentLayer.type.toString()));
            throw exception;
        }

        String layerName = this.globalLayerName;

        if (isSubLayer) {
            String originLayerName = getParentLayerName(layerName);
            if (parentLayerCollection == null || (parentLayerCollection != null && parentLayerCollection.size() == 0)) {
                HttpException exception = new HttpException(resourceManager.getMessage(MapRestResource.LayerResourceLayerParentLayerNull.name()));
                exception.setErrorStatus(Status.SERVER_ERROR_SERVICE_UNAVAILABLE);
                throw exception;
            }

            int index = this.indexOfLayerInCollection(parentLayerCollection, originLayerName);
            // An unknown segment is treated as nothing to delete, and the method returns quietly.
            if (index == -1) {
                return;
            }
            if (index != -1) {
                synchronized (parentLayerCollection) {
                    parentLayerCollection.remove(index);
                }
            }
        } else {
            if (layers != null && layers.size() > 0) {
                int index = this.indexOfLayer(layers, layerName);
                if (index != -1) {
                    synchronized (layers) {
                        layers.remove(index);
                    }
                }
            }
        }
    }

    private boolean hasSubLayerSeparator(String layerName) {
        if (layerName == null) {
            return false;
        }
        //“@@”表示某一图层的父图层
        return layerName.contains(LayerResource.SEPARATOR);
    }

    private void pushSubLayerNames(String layerName, Stack<String> subLayerNameList) {
        if (layerName == null) {
            return;
        }

        if (layerName.contains(LayerResource.SEPARATOR)) {
            int separatorIndex = layerName.indexOf(LayerResource.SEPARATOR);
            subLayerNameList.push(layerName.substring(0, separatorIndex).trim()); // 先放入最小的 subLayer

            this.pushSubLayerNames(layerName.substring(separatorIndex + 2), subLayerNameList);
        }
    }

    /**
     * Pops one name per level and descends from parentLayer. It returns null when a level has no
     * sublayers, the names run out, or a name matches neither a sublayer nor an in-range position.
     * Each level appends the value of slayers.indexOf(layerId) and a dot to layerIdPath, so two
     * levels add two numbers, each followed by a dot.
     */
    private Layer findSubLayer(Layer parentLayer, Stack<String> subLayerNames) {
        if (parentLayer == null || parentLayer.subLayers == null || parentLayer.subLayers.size() == 0) {
            return null;
        }

        if (subLayerNames.empty()) {
            return null;
        }

        LayerCollection slayers = parentLayer.subLayers;
        String subLayerName = subLayerNames.pop();

        Layer subLayer = this.findLayer(slayers, subLayerName);
        String layerId;
        if (subLayer != null) {
            layerId = subLayer.name;
        } else {
            //如果子图层查找过程中，查找不到图层名称，则使用子图层编号查找图层
            if (!subLayerName.matches("\\d*")) {
                return null;
            }
            int index = Integer.parseInt(subLayerName);
            if (index >= slayers.size()) {
                return null;
            }
            subLayer = slayers.get(index);
            layerId = subLayer.name;
        }

        //为获取请求图层路径准备
        if (layerIdPath == null) {
            layerIdPath = String.valueOf(slayers.indexOf(layerId)) + ".";
        } else {
            layerIdPath += String.valueOf(slayers.indexOf(layerId)) + ".";
        }

        // Recursion continues while names remain, so the returned layer is the one named by the
        // first segment of the full name.
        if (subLayerNames.size() != 0) {
            return this.findSubLayer(subLayer, subLayerNames);
        }

        return subLayer;
    }

    public List<ChildResourceInfo> getChildResourceInfos() {
        List<ChildResourceInfo> childResources = new ArrayList();

        if (this.currentLayer == null || currentLayer.subLayers == null || currentLayer.subLayers.size() == 0) {
            return childResources;
        }

        //注意此处获取的是编辑后的子图层集合，而不是Map参数默认的图层集合
        LayerCollection subLayers = currentLayer.subLayers;
        //获取图层的URL
        String childResourceUrl = getLayersPath();

        for (int i = 0; i < subLayers.size(); i++) {
            Layer l = subLayers.get(i);

            if (l == null || l.name == null) {
                continue;
            }
            String layerName = l.name;
            if (layerName.indexOf("#") != -1) {
                layerName = layerName.replace('#', '.');
            }
            // This local holds the full layer name, not the map name, and hides the field of the
            // same name.
            String mapName = this.globalLayerName;
            if (mapName.indexOf("#") != -1) {
                mapName = mapName.replace('#', '.');
            }

            String childUrl = childResourceUrl + "/" + layerName + "@@" + mapName;
            ChildResourceInfo info = new ChildResourceInfo();
            info.name = layerName + "@@" + mapName;
            info.path = childUrl;
            info.resourceConfigID = "layer";
            if(l.visible){
                visibleLayerNames.add(info.name);
            }
            childResources.add(info);
        }

        return childResources;
    }

    /**
     * 使用子图层名+xx 拼成URL，所以获取去掉自图层名，之间的字符串
     */
    private String getParentLayerName(String layerName) {
        // Returns the text before the first separator, which for "a@@b@@Top" is "a", the addressed
        // layer itself. Callers use it only when isSubLayer guarantees a separator is present.
        if (layerName == null || layerName.equals("")) {
            return null;
        }

        int separatorIndex = layerName.indexOf(LayerResource.SEPARATOR);
        return layerName.substring(0, separatorIndex);
    }

    public void addResourceContent(Object requestEntityObject) {
        // Always refused with 405, because adding content to this resource directly is not
        // supported.
        HttpException exception = new HttpException(resourceManager.getMessage(MapRestResource.methodPOSTNotSupported.name()));
        exception.setErrorStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
        throw exception;
    }

    public PostResult createChild(Object requestEntityObject) throws HttpException {

        Layer layer = (com.torrerio.services.components.commontypes.Layer) requestEntityObject;

        //目前只支持UGC图层
        if (!layer.type.equals(LayerType.UGC)) {
            HttpException exception = new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    resourceManager.getMessage(MapRestResource.LayerResourceLayerTypeNotUGCLayer.name(),
                            layer.type.toString()));
            throw exception;
        }

        String globalLayerName = this.globalLayerName;

        if (this.currentLayer.subLayers == null)
            this.currentLayer.subLayers = new LayerCollection();

        // Same restriction as create: the body can't reuse the full request name or bring nested
        // sublayers.
        if (globalLayerName.equals(layer.name) || (layer.subLayers != null && layer.subLayers.size() > 0)) {
            HttpException exception = new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                    resourceManager.getMessage(MapRestResource.LayerResourceLayerHasChildLayerNotAdded.name(), layer.name));
            throw exception;
        } else {
            this.currentLayer.subLayers.add(layer);
        }

        PostResult content = new PostResult();
        content.childContent = requestEntityObject;
        String fullLayerName = this.getFullLayerName();
        String childID = (layer.name + SEPARATOR + fullLayerName).replace("#", ".");
        content.childUrl = getLayersPath() + "/" + childID;
        content.childID = childID;
        return content;
    }

    /**
     * 无需该资源的状态，返回null。
     */
    public Object getChildResourceStatus(String childResourceUrl) {
        return null;

    }

    /**
     * 不直接修改添加资源的内容，需要修改PUT方法
     */
    public boolean isAddContent() {
        return false;
    }

    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // For PUT and POST, the whole body is bound to Layer under the field name "layer". Other
        // methods get null, and a null method raises IllegalArgumentException.
        if (method == null) {
            throw new IllegalArgumentException();
        } else if (method.equals(Method.PUT) || method.equals(Method.POST)) {
            RequestEntityParamInfo info = new RequestEntityParamInfo();
            info.indiscerptible = true; // 不可分解
            java.util.Map fieldMapping = new HashMap();
            Class<?> clazz = Layer.class;
            fieldMapping.put("layer", clazz);
            info.fieldMapping = fieldMapping;
            return info;
        }
        return null;
    }

    public Layer getCurrentLayer() {
        return currentLayer;
    }

    @Override
    public java.util.Map<String, Object> getCustomVariableMap() {
        // mapPath drops the trailing "/layers" from the layers path. layerID stays null unless a
        // sublayer lookup ran, and layerVisible holds only names gathered by earlier
        // getChildResourceInfos calls on this instance.
        java.util.Map<String, Object> map = new HashMap<String, Object>();
        map.put("isSupportedDynPro", this.supportsDynamicProjection);
        String path = this.getLayersPath();
        path = path.substring(0, path.lastIndexOf('/'));
        map.put("mapPath", path);
        map.put("layerID", layerIdPath);
        map.put("topLayerIndex", topLayerIndex);
        map.put("layerVisible", visibleLayerNames);
        map.put("containPrj3857",containsPrj3857);
        map.put("containPrj4326",containsPrj4326);
        map.put("supportVectorTile",supportsVectorTile);
        return map;
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        List<MediaType> supportedMediaTypes = super.getSupportedMediaTypes();
        // A hidden layer, or one without bounds, loses the four tile-service types declared as
        // constants and the flash, javascript and silverlight types.
        if (currentLayer != null && (!currentLayer.visible || null == currentLayer.bounds)) {
            supportedMediaTypes.remove(new MediaType(SMC_MEDIA_TYPE));
            supportedMediaTypes.remove(new MediaType(SUPERMAPCLOUD_MEDIA_TYPE));
            supportedMediaTypes.remove(new MediaType(TDT_MEDIA_TYPE));
            supportedMediaTypes.remove(new MediaType(TIANDITU_MEDIA_TYPE));
            supportedMediaTypes.remove(new MediaType("application/flash"));
            supportedMediaTypes.remove(new MediaType("application/javascript"));
            supportedMediaTypes.remove(new MediaType("application/silverlight"));
        } else {
            // Otherwise, when any tile-service type is offered, the first two constants are
            // dropped unless 3857 is available, and the last two unless 4326 is available.
            if (supportedMediaTypes != null && (supportedMediaTypes.contains(new MediaType(SMC_MEDIA_TYPE))||
                    supportedMediaTypes.contains(new MediaType(SUPERMAPCLOUD_MEDIA_TYPE))||
                    supportedMediaTypes.contains(new MediaType(TDT_MEDIA_TYPE)) ||
                    supportedMediaTypes.contains(new MediaType(TIANDITU_MEDIA_TYPE)))) {
				if(!containsPrj3857){
					supportedMediaTypes.remove(new MediaType(SMC_MEDIA_TYPE));
                    supportedMediaTypes.remove(new MediaType(SUPERMAPCLOUD_MEDIA_TYPE));
				}
				if(!containsPrj4326){
					supportedMediaTypes.remove(new MediaType(TDT_MEDIA_TYPE));
                    supportedMediaTypes.remove(new MediaType(TIANDITU_MEDIA_TYPE));
				}
			}
        }
        return supportedMediaTypes;
    }

    protected final void checkRequestEntityObjectNull(Object requestEntityObject) {
        // Shared null check for request bodies; a null entity becomes a 400.
        if (requestEntityObject == null) {
            HttpException exception = new HttpException(resourceManager.getMessage(MapRestResource.paramNull.name(), "requestEntity"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
    }

    protected boolean getRequestEntityBoolean(String paramName) {
        // Falls back to the request attribute only when the body text is null. Boolean.valueOf
        // gives true only for "true" in any letter case, so an empty body or a missing attribute
        // yields false.
        String requestEntity = this.getRequest().getEntityAsText();

        // 请求体为空时从请求属性中读取
        if (requestEntity == null) {
            requestEntity = (String) this.getRequest().getAttributes().get(paramName);
        }

        return Boolean.valueOf(requestEntity);
    }

    protected final Object getLayerVisible() {
        // Returns the boxed flag, or null when no layer was resolved.
        return (currentLayer != null) ? currentLayer.visible : null;
    }


    protected final Object getLayerQueryable() {
        return (currentLayer != null) ? currentLayer.queryable : null;
    }


    protected final Object getLayerStyle() {
        // Only UGC vector layers carry a style here; anything else, including no layer, is a 400
        // naming the layer or an empty name.
        if (currentLayer != null && (currentLayer instanceof UGCVectorLayer)) {
            return ((UGCVectorLayer) currentLayer).style;
        }

        HttpException exception =
                new HttpException(resourceManager.getMessage(
                        MapRestResource.LayerStyleResourceGetResourceContentSetStyleNotSupported.name(),
                        currentLayer != null ? currentLayer.name : ""));
        exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        throw exception;
    }

    protected final void updateLayerStyle(Object resourceStatusObj) {
        // Stores a Style built from the given one on the current vector layer, then writes
        // currentLayer back through replaceLayer, which applies its UGC and queryable checks.
        Style newStyle = (Style) resourceStatusObj;
        if (currentLayer instanceof UGCVectorLayer) {
            UGCVectorLayer vectorLayer = (UGCVectorLayer) currentLayer;
            vectorLayer.style = new Style(newStyle);
            replaceLayer(currentLayer);
            return;
        }
        HttpException exception =
                new HttpException(resourceManager.getMessage(
                        MapRestResource.LayerStyleResourceGetResourceContentSetStyleNotSupported.name(),
                        currentLayer.name));
        exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        throw exception;
    }

    protected final void updateLayerVisible(Object resourceStatusObj) {
        // Sets the flag on currentLayer itself and then stores that same object through
        // replaceLayer.
        Boolean isVisible = (Boolean) resourceStatusObj;
        currentLayer.visible = isVisible;
        replaceLayer(currentLayer);
    }

    protected final void updateLayerQueryable(Object resourceStatusObj) {
        // Works on Layer.copy(), so the new flag goes into a separate object, which replaceLayer
        // stores in the current layer's position; for grid or image layers, a true value is
        // refused there.
        boolean isQueryable = (Boolean) resourceStatusObj;
        Layer targetLayer = currentLayer.copy();
        targetLayer.queryable = isQueryable;
        replaceLayer(targetLayer);
    }
}
