/*
 * Serves one temporary layer set: a list of Layer objects held in the rest context's temp object
 * repository under the key "tempLayers" and the id taken from the URL. The constructor fills the
 * id, the repository and the map name, and every later handler reads these fields. GET returns the
 * stored list. PUT either replaces that list or, with setVisible or setQueryable, copies those
 * flags into the stored layers before saving. DELETE removes the set, and both PUT and DELETE
 * expire cached images for the id. createChild and addResourceContent always throw 405.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class TempLayersResource extends ResourceBase {

    /**
     * Logging goes through a localized logger built on a message conveyor for the JVM default
     * locale.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    private static LocLogger logger = loggerFactory.getLocLogger(TempLayersResource.class);

    private ResourceManager resourceManager = new ResourceManager("resource/MappingResources");

    private MappingUtil mappingUtil = new MappingUtil(this);

    /**
     * Key of the repository bucket; update passes the same literal directly.
     */
    private String repositoryKey = "tempLayers";

    /**
     * Set once in the constructor from the tempLayersID attribute, with its extension removed.
     */
    private String tempLayersId;

    private String mapName;

    /**
     * Stays null when no rest context existed at construction.
     */
    private TempObjRepository tempObjRepository;

    public TempLayersResource(Context context, Request request, Response response) {

        super(context, request, response);

        List<String> list = new ArrayList<String>();
        list.add(Method.GET.getName());
        list.add(Method.HEAD.getName());
        list.add(Method.PUT.getName());
        list.add(Method.DELETE.getName());
        this.addSupportedOperations(list);

        // These three fields are read by every later handler, so they are filled before any
        // handler runs.
        initTempLayersId();
        initRepository();
        this.mapName = mappingUtil.getMapName(request);
    }

    public boolean isResourceExist() {
        // The set exists only when the repository holds an entry for this id and the named map's
        // component supports the TempLayer capability. A null repository gives false without
        // asking the map.
        if (tempObjRepository != null && tempObjRepository.contain(repositoryKey, tempLayersId)) {
            return this.mappingUtil.getMapComponent(this.mapName).support(this.mapName, MapCapability.TempLayer);
        }
        return false;
    }

    private void initTempLayersId() {

        // 获取REST请求url中的id,例如：http://127.0.0.1:8090/iserver/test/maps/map_HelloWorld_2D/tempLayersSet/564d648d.json
        // ，这里得到id为564d648d
        String reqTempLayersId = ((String) this.getRequest().getAttributes().get("tempLayersID")).trim();
        // The cut is made at the last dot, so "a.b.json" becomes "a.b". An id with no dot is kept
        // whole.
        if (reqTempLayersId.indexOf('.') != -1) {
            reqTempLayersId = reqTempLayersId.substring(0, reqTempLayersId.lastIndexOf('.'));
        }
        if (reqTempLayersId != null) {
            this.tempLayersId = reqTempLayersId;
        }
    }

    private void initRepository() {
        TempObjRepository tmpRepository = null;
        RestContext restContext = getRestContext();
        // With no rest context, only a warning is logged and the repository stays null.
        if (restContext == null) {
            String errorMsg =
                    resourceManager
                            .getMessage(MapRestResource.TempLayersResourceInitTempObjRepositoryRestContextNotInited
                                    .name());
            logger.warn(errorMsg);
        } else {
            tmpRepository = restContext.getTempObjRepository();
        }
        this.tempObjRepository = tmpRepository;
    }

    @Override
    public Object getResourceContent() {
        return tempObjRepository.get(repositoryKey, tempLayersId);
    }

    public void doDelete() throws HttpException {
        // After removal, cached images tied to this id are expired through the shared listener.
        tempObjRepository.remove(repositoryKey, tempLayersId);
        ImageResourceBase.cacheClearedListener.expireByTmpLayer(tempLayersId);
    }

    public Object getRequestEntityObject() {

        // Without URL parameters, the layer list stays null and the filter flag stays false.
        Map param = getURLParameter();
        List<Layer> layerList = null;
        boolean isFilterEntity = false;
        if (param != null) {
            // 获取reference
            String reference = (String) param.get("reference");
            String elementRemain = (String) param.get("elementRemain");
            // Filtering is turned on only by the exact text "true" after trimming; "TRUE" does not
            // turn it on.
            if (elementRemain != null && elementRemain.trim().equals("true")) {
                isFilterEntity = true;
            }
            // Without a reference parameter, this set's own layers are used. A reference selects
            // another stored set in the same bucket.
            if (reference == null) {
                reference = tempLayersId;
            }

            if (reference != null) {
                layerList = (List<Layer>) tempObjRepository.get(repositoryKey, reference);
            }
        }
        // The list, which may be null, and the filter flag are turned into the response entity by
        // MappingUtil.
        return mappingUtil.getLayersResourceEntity(getRequest(), layerList, isFilterEntity);
    }

    /**
     * Adding content always fails with 405 Method Not Allowed.
     */
    public void addResourceContent(Object resourceContent) {
        HttpException httpException =
                new HttpException(
                        resourceManager
                                .getMessage(MapRestResource.TempLayersResourceInitTempObjRepositoryMethodPOSTAndDELETENotAllowed
                                        .name()));
        httpException.setErrorStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
        throw httpException;
    }

    public void update(Object updateInfo) {
        // updateInfo is treated as the parsed List of Layer from the PUT body; oldLayers is the
        // list stored for this id.
        List<Layer> updatelayers = (List<Layer>) updateInfo;
        List<Layer> oldLayers = (List<Layer>) getResourceContent();
        Map param = getURLParameter();
        // 是否只设置图层可见性
        boolean isSetVisible = param != null && "true".equalsIgnoreCase((String) param.get("setVisible"));
        if (isSetVisible) {
            this.applyVisibility(updatelayers, oldLayers);
        }
        boolean isSetQueryable = param != null && "true".equalsIgnoreCase((String) param.get("setQueryable"));
        if (isSetQueryable) {
            this.applyQueryability(updatelayers, oldLayers);
        }
        boolean updated;
        // In merge mode the modified stored list is saved and the rest of the body is ignored.
        // Otherwise the body list replaces the stored one as it is.
        if (isSetVisible || isSetQueryable) {
            updated = tempObjRepository.update("tempLayers", tempLayersId, oldLayers);
        } else {
            updated = tempObjRepository.update("tempLayers", tempLayersId, updatelayers);
        }

        // A false return from the repository becomes a 400.
        if (!updated) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    MapRestResource.TempLayersResourceUpdateUdpateTempLayersFail.name()));
        }
        // 根据变化了的tempLayersId清理掉缓存
        ImageResourceBase.cacheClearedListener.expireByTmpLayer(tempLayersId);
    }

    /**
     * 设置图层可见性
     * 
     */
    private void applyVisibility(List<Layer> updatelayers, List<Layer> oldLayers) {
        // Copies visible from each request layer and its direct sub-layers onto the stored layer
        // of the same name. For example, request layer A with visible false and sub-layer B with
        // visible true set stored A to false and stored B to true, whether B is stored at the top
        // level or one level down. Names that are not found are skipped.
        for (Layer updateLayer : updatelayers) {
            Layer layer = findLayerByName(updateLayer.name, oldLayers);
            if (layer != null) {
                layer.visible = updateLayer.visible;
            }
            // 设置子图层
            if (updateLayer.subLayers != null) {
                // Only one level of request sub-layers is applied; deeper levels are not visited.
                for (int i = 0; i < updateLayer.subLayers.size(); i++) {
                    Layer updateChildLayer = updateLayer.subLayers.get(i);
                    Layer childLayer = findLayerByName(updateChildLayer.name, oldLayers);
                    if (childLayer != null) {
                        childLayer.visible = updateChildLayer.visible;
                    }
                }
            }
        }
    }

    /**
     * 设置图层可查询性
     * 
     */
    private void applyQueryability(List<Layer> updatelayers, List<Layer> oldLayers) {
        // Follows the same walk as applyVisibility but copies queryable instead.
        for (Layer updateLayer : updatelayers) {
            Layer layer = findLayerByName(updateLayer.name, oldLayers);
            if (layer != null) {
                layer.queryable = updateLayer.queryable;
            }
            // 设置子图层
            if (updateLayer.subLayers != null) {
                for (int i = 0; i < updateLayer.subLayers.size(); i++) {
                    Layer updateChildLayer = updateLayer.subLayers.get(i);
                    Layer childLayer = findLayerByName(updateChildLayer.name, oldLayers);
                    if (childLayer != null) {
                        childLayer.queryable = updateChildLayer.queryable;
                    }
                }
            }
        }
    }

    /**
     * Searches the stored top-level layers and their direct sub-layers by name and returns null
     * when none match. A top-level match stops the scan at once. A sub-layer match leaves only the
     * inner loop, so the outer scan goes on and a later match replaces it.
     */
    private Layer findLayerByName(String layerName, List<Layer> oldLayers) {
        Layer layer = null;
        for (Layer tmpLayer : oldLayers) {
            // layerName must not be null, because equals is called on it.
            if (layerName.equals(tmpLayer.name)) {
                layer = tmpLayer;
                break;
            } else if (tmpLayer.subLayers != null) {
                for (int i = 0; i < tmpLayer.subLayers.size(); i++) {
                    Layer subLayer = tmpLayer.subLayers.get(i);
                    if (layerName.equals(subLayer.name)) {
                        layer = subLayer;
                        break;
                    }
                }
            }
        }
        return layer;
    }

    public void checkRequestEntityObjectValid(Object requestEntityObject) throws HttpException {

        HttpException hex;
        // A missing entity gives a 400 that names requestEntity.
        if (requestEntityObject == null) {
            hex = new HttpException(resourceManager.getMessage(MapRestResource.paramNull.name(), "requestEntity"));
            hex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw hex;
        }

        List<Layer> layers = (List<Layer>) requestEntityObject;
        String errorMsg = MapRestResource.TempLayersResourceCheckRequestEntityObjectValidParamLayerNull.name();
        // Checking stops at the first bad layer, and the message names the failing field: name,
        // type, ugcLayerType or datasetInfo. An empty list passes.
        for (Layer layer : layers) {
            // 名称为空或类型为空
            if (layer.name == null || layer.name.equals("")) {
                hex = new HttpException(resourceManager.getMessage(errorMsg, "name"));
                hex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw hex;
            }
            if (layer.type == null) {
                hex = new HttpException(resourceManager.getMessage(errorMsg, "type"));
                hex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw hex;
            }
            // 是UGC 图层
            if (layer.type.equals(LayerType.UGC) && layer instanceof UGCLayer) {
                UGCLayer ugcLayer = (UGCLayer) layer;

                if (ugcLayer.ugcLayerType == null) {
                    hex = new HttpException(resourceManager.getMessage(errorMsg, "ugcLayerType"));
                    hex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                    throw hex;
                }
                // 矢量图层，则图层的数据集信息不为空和名称不为空
                if (ugcLayer.ugcLayerType.equals(UGCLayerType.VECTOR) && ugcLayer instanceof UGCVectorLayer) {
                    UGCVectorLayer ugcVectorLayer = (UGCVectorLayer) ugcLayer;
                    // A vector layer needs a datasetInfo whose name is not empty.
                    boolean noDatasetInfo =
                            ugcVectorLayer.datasetInfo == null
                                    || (ugcVectorLayer.datasetInfo != null && (ugcVectorLayer.datasetInfo.name == null || ugcVectorLayer.datasetInfo.name
                                            .equals("")));
                    // 数据源名称也不能为空
                    boolean noDataSourceName =
                            !noDatasetInfo
                                    && (ugcVectorLayer.datasetInfo.dataSourceName == null
                                    || "".equals(ugcVectorLayer.datasetInfo.dataSourceName));
                    if (noDatasetInfo || noDataSourceName) {
                        hex = new HttpException(resourceManager.getMessage(errorMsg, "datasetInfo"));
                        hex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                        throw hex;
                    }
                } // 其他类型的图层不做检查
            }
        }
    }

    /**
     * Creating a child always fails with 405.
     */
    public PostResult createChild(Object object) throws HttpException {
        HttpException httpException =
                new HttpException(resourceManager.getMessage(MapRestResource.methodPOSTNotSupported.name()));
        httpException.setErrorStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
        throw httpException;
    }

    public Object getChildResourceStatus(String id) {
        return null;
    }

    /**
     * Accepts any argument and does nothing.
     */
    public void create(Object createInfo) throws HttpException {}

    public boolean isUpdate() {
        return true;
    }

    public boolean isAddContent() {
        return false;
    }

    /**
     * Describes the PUT body as a single List field named tempLayers, marked indiscerptible. Other
     * methods get null, and a null method throws IllegalArgumentException.
     */
    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        if (method == null) {
            throw new IllegalArgumentException();
        }

        if (method.equals(Method.PUT)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            Map fieldMapping = new HashMap();
            fieldMapping.put("tempLayers", List.class);
            requestEntityParamInfo.indiscerptible = true;
            requestEntityParamInfo.fieldMapping = fieldMapping;
            return requestEntityParamInfo;
        } else {
            return null;
        }
    }

    @Override
    public Map getCustomVariableMap() {
        Map variable = new HashMap();
        // mapURL is the remaining URL cut before the last "/tempLayersSet", so
        // ".../maps/World/tempLayersSet/abc.json" gives ".../maps/World".
        String mapUrl = getRemainingURL();
        mapUrl = mapUrl.substring(0, mapUrl.lastIndexOf("/tempLayersSet"));
        variable.put("mapURL", mapUrl);
        variable.put("tempLayersID", this.tempLayersId);
        return variable;
    }
}
