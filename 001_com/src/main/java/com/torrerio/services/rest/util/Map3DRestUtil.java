/*
 * Resolves scene, layer and data names taken from REST requests against a Realspace component
 * found in the resource's RestContext, and answers questions about whether those names exist. Each
 * lookup starts with getRealspaceComponent; when no component is set, the queries return false,
 * null or empty lists instead of failing. Request names are matched as decoded first, then with
 * their last dot suffix removed, then as a numeric index into the supported-names list. A
 * RealspaceException from the component is usually rethrown as an HttpException with status 503
 * (400 in isLayerExist), though the existence checks on layer names only log it.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.GeneralSymbol;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.restlet.Request;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class Map3DRestUtil {
    public static final String RANDOMCONTAINERKEY = "randomContainerKey";
    public static final String COMPRESSTYPEKEY = "compressType";
    /**
     * The parameter is read both as a URL query parameter and as a request path attribute in
     * getCompressTypeByRequest.
     */
    public static final String fileExtensionParamName = "fileExtension";
    public static final String PARAM_NULL = "param.null";
    /**
     * The logger is built on a cal10n message conveyor for the JVM default locale and is used only
     * for debug and warn output.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(Map3DRestUtil.class);
    /**
     * Supplies localized texts for exception messages. Instance field initializers run before the
     * constructor body, so the constructor can already use it.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/RealspaceResources");
    private ResourceBase resourceBase;

    /**
     * A null resource, or one without a RestContext, is rejected here because every later lookup
     * reads the context through resourceBase without checking it again.
     */
    public Map3DRestUtil(ResourceBase innerResource) {
        if (innerResource == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("param.null", "innerResource"));
        }
        if (innerResource.getRestContext() == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("Map3DRestUtil.create.getRestContext.null"));
        }
        this.resourceBase = innerResource;
    }

    /**
     * The "RealspaceComponent" context entry is preferred. If it is absent or not a Realspace, the
     * "components" list is scanned without breaking, so the last match wins. For example,
     * [Realspace A, other, Realspace B] yields B. Gives null when nothing matches.
     */
    public final Realspace getRealspaceComponent() {
        Realspace realspace = null;
        RestContext restContext = resourceBase.getRestContext();
        Object component = restContext.get("RealspaceComponent");
        if (!(component instanceof Realspace)) {
            List componentList = (List) restContext.get("components");
            if (componentList != null) {

                for (Object o : componentList) {
                    if (o instanceof Realspace) {
                        realspace = (Realspace) o;
                    }
                }
            }
        } else {
            realspace = (Realspace) component;
        }
        return realspace;
    }

    /**
     * Only the "components" list is searched. The last GeneralSymbol in it wins, and null is
     * returned when there is none.
     */
    public final GeneralSymbol getSymbolComponent() {
        GeneralSymbol symbol = null;
        List componentList = (List) resourceBase.getRestContext().get("components");
        if (componentList != null) {
            for (Object o : componentList) {
                if (o instanceof GeneralSymbol) {
                    symbol = (GeneralSymbol) o;
                }
            }
        }
        return symbol;
    }

    /**
     * Both sides are trimmed before comparing, so " Scene1 " matches "Scene1". A null name throws
     * IllegalArgumentException. A missing component or a null name list gives false.
     */
    public final boolean isSceneExist(String sceneName) throws RealspaceException {
        boolean isSceneExist = false;
        if (sceneName == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(PARAM_NULL, "sceneName"));
        }
        Realspace realspace = getRealspaceComponent();
        List<String> sceneNames = null;
        if (realspace != null) {
            sceneNames = realspace.getSceneNames();
        }
        if (sceneNames != null) {
            for (String s : sceneNames) {
                s = s.trim();
                sceneName = sceneName.trim();
                if (s.equals(sceneName)) {
                    isSceneExist = true;
                    break;
                }
            }
        }
        return isSceneExist;
    }

    /**
     * Tries getDataInfo first, which already covers exact data names and layers mapped to known
     * data. If that finds nothing, isDataAvaliableUseLayerName still returns true for a layer
     * whose own data name has no info entry.
     */
    public final boolean isDataExist(String dataName) {
        if (dataName == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(PARAM_NULL, "dataName"));
        }

        RealspaceDataInfo dataInfo = getDataInfo(dataName);
        if (dataInfo != null) {
            return true;
        } else {
            return isDataAvaliableUseLayerName(dataName);
        }

    }

    /**
     * An exact data-name match wins. Otherwise the name is treated as a layer name and mapped to
     * that layer's dataName.
     */
    public final RealspaceDataInfo getDataInfo(String dataName) {

        RealspaceDataInfo dataInfo = findDataInfo(dataName);
        if (dataInfo == null) {
            dataInfo = findDataInfoByLayerName(dataName);
        }
        return dataInfo;
    }

    /**
     * Stored names are trimmed but the query is not. A stored " roads " therefore matches "roads",
     * while a query " roads" matches nothing. Entries with null names are skipped. Any exception,
     * including runtime ones, becomes a 503 HttpException.
     */
    private RealspaceDataInfo findDataInfo(String dataName) {
        // 如果数据不存在，不能报错，应该返回空
        RealspaceDataInfo dataInfo = null;
        try {
            Realspace realspace = getRealspaceComponent();
            List<RealspaceDataInfo> dataInfos = null;
            if (realspace != null) {
                dataInfos = realspace.getDataInfos();
            }
            if (dataInfos != null) {
                for (RealspaceDataInfo tempDataInfo : dataInfos) {
                    String tempDataName = tempDataInfo.dataName;
                    if (tempDataName == null) {
                        continue;
                    }
                    tempDataName = tempDataName.trim();
                    if (tempDataName.equals(dataName)) {
                        return tempDataInfo;
                    }
                }
            }
            return dataInfo;
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
        }
    }

    /**
     * Scans scenes in the order the component returns them and their layers in order, and stops at
     * the first layer whose name equals dataName.
     */
    private RealspaceDataInfo findDataInfoByLayerName(String dataName) {

        try {
            Realspace realspace = getRealspaceComponent();
            List<String> sceneNames = null;
            if (realspace != null) {
                sceneNames = realspace.getSceneNames();
            }
            if (sceneNames != null) {
                for (String tempSceneName : sceneNames) {
                    SceneInfo sceneInfo = realspace.getSceneInfo(tempSceneName);
                    if (sceneInfo != null && sceneInfo.layers != null) {
                        for (Layer3D tempImfo : sceneInfo.layers) {
                            if (tempImfo != null && tempImfo.name != null && tempImfo.name.equals(dataName)) {
                                // The search ends at this first matching layer even if its
                                // dataName has no info entry, in which case null is returned.
                                return findDataInfo(tempImfo.dataName);
                            }
                        }
                    }
                }
            }
        } catch (RealspaceException e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
        }
        return null;
    }

    // 获取所有图层
    public final List<Layer3D> getLayers(String sceneName) throws RealspaceException {
        // Returns null when there is no component or no such scene. The MapLayer to ImageFileLayer
        // rewrite is applied to the object returned by copy(), not to the scene info the component
        // handed back.
        Realspace realspace = getRealspaceComponent();
        SceneInfo sceneInfo = null;
        if (realspace != null) {
            sceneInfo = realspace.getSceneInfo(sceneName);
        }
        if (sceneInfo == null) {
            return null;
        }
        sceneInfo = sceneInfo.copy();
        for (Layer3D layer3D : sceneInfo.layers) {
            if (layer3D == null) {
                continue;
            }
            if (layer3D.layer3DType.equals(Layer3DType.MapLayer)) {
                layer3D.layer3DType = Layer3DType.ImageFileLayer;
            }
        }
        return sceneInfo.layers;
    }

    /**
     * 是否已设置 Realspace 组件．
     *
     * @return 如果已设置为 true，否则为 false．
     */
    public boolean isRealspaceComponentInitialized() {
        return getRealspaceComponent() != null;
    }

    public boolean isSymbolComponentInitialized() {
        return getSymbolComponent() != null;
    }

    /**
     * The sceneName path attribute is required; without it an IllegalStateException is thrown. For
     * example, "Scene%201.json" decodes to "Scene 1.json". If that is not a supported name, it
     * becomes "Scene 1". If it is still unmatched and consists only of digits, such as "2" with
     * three scenes, names.get(2) is returned. A name that still matches nothing is returned as it
     * is, not rejected.
     */
    public String getExpectedSceneName(Request request) {
        String tempSceneName = (String) request.getAttributes().get("sceneName");
        if (tempSceneName == null) {
            throw new IllegalStateException(resourceManager.getMessage(PARAM_NULL, "tempSceneName"));
        }
        tempSceneName = Reference.decode(tempSceneName);
        List<String> names = getSupportedSceneNames();
        boolean hasSupport = containsName(tempSceneName, names);

        // Only the last suffix is dropped, so "a.b.c" becomes "a.b", and the shortened name is
        // checked again.
        if (!hasSupport && tempSceneName.indexOf('.') != -1) {
            tempSceneName = tempSceneName.substring(0, tempSceneName.lastIndexOf('.'));
            hasSupport = containsName(tempSceneName, names);
        }

        // An index outside 0..size-1 leaves the digit string itself as the result.
        if (!hasSupport && tempSceneName.matches("\\d*")) {
            int sceneIndex = Integer.parseInt(tempSceneName);
            if (sceneIndex > -1 && sceneIndex < names.size()) {
                tempSceneName = names.get(sceneIndex);
            }
        }

        // This can only trigger when the names list holds a null at the chosen index.
        if (tempSceneName == null) {
            throw new IllegalStateException(resourceManager.getMessage(PARAM_NULL, "tempSceneName"));
        }

        return tempSceneName;
    }

    /**
     * The match is exact and case-sensitive, and null entries in the list are skipped.
     */
    private boolean containsName(String sceneName, List<String> names) {
        for (String name : names) {
            if (name != null && name.equals(sceneName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the request has no layerName attribute. Otherwise it also resolves the
     * scene from the same request, which throws if sceneName is missing, and matches against that
     * scene's layer names. Unlike scene resolution, the stripped name is not re-checked.
     * "roads.png" therefore becomes "roads" whether or not that layer exists, and "3.png" becomes
     * "3" and then the fourth layer name if the scene has at least four layers.
     */
    public String getExceptedLayerName(Request request) {
        String layerName = (String) request.getAttributes().get("layerName");
        if (layerName == null) {
            return null;
        }
        layerName = Reference.decode(layerName);
        String sceneName = getExpectedSceneName(request);

        List<String> names = getLayerNamesInScene(sceneName);
        boolean hasSupport = containsName(layerName, names);

        if (!hasSupport && layerName.indexOf('.') != -1) {
            layerName = layerName.substring(0, layerName.lastIndexOf('.'));
        }

        if (!hasSupport && layerName.matches("\\d*")) {
            int sceneIndex = Integer.parseInt(layerName);
            if (sceneIndex > -1 && sceneIndex < names.size()) {
                layerName = names.get(sceneIndex);
            }
        }

        // Reached only if the layer-name list holds null at the chosen index; getLayerNamesInScene
        // adds layer names without filtering nulls.
        if (layerName == null) {
            throw new IllegalStateException(resourceManager.getMessage(PARAM_NULL, "tempLayerName"));
        }

        return layerName;
    }

    /**
     * Reads dataName from the given parameter map. dataNameDecoded=true skips Reference.decode, so
     * a value that was already decoded is not percent-decoded a second time. Like the layer
     * lookup, the stripped name is not re-checked, and an unmatched name is returned rather than
     * rejected.
     */
    public String getExpectedDataName(Map params, boolean dataNameDecoded) {
        String dataName = (String) params.get("dataName");
        if (dataName == null) {
            throw new IllegalStateException(resourceManager.getMessage(PARAM_NULL, "dataName"));
        }
        if (!dataNameDecoded) {
            dataName = Reference.decode(dataName);
        }
        List<String> names = getSupportedDataNames();
        boolean hasSupport = containsName(dataName, names);

        if (!hasSupport && dataName.indexOf('.') != -1) {
            dataName = dataName.substring(0, dataName.lastIndexOf('.'));
        }

        if (!hasSupport && dataName.matches("\\d*")) {
            int sceneIndex = Integer.parseInt(dataName);
            if (sceneIndex > -1 && sceneIndex < names.size()) {
                dataName = names.get(sceneIndex);
            }
        }
        // The result is trimmed, which fits findDataInfo comparing against trimmed stored names.
        return dataName.trim();
    }

    /**
     * Gives an empty list when no component is set; otherwise it returns whatever list the
     * component returns. Component failures become 503.
     */
    public List<String> getSupportedSceneNames() {
        Realspace realspace = getRealspaceComponent();
        List<String> sceneNames = new ArrayList<String>();
        if (realspace != null) {
            try {
                sceneNames = realspace.getSceneNames();
            } catch (RealspaceException e) {
                throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
            }
        }
        return sceneNames;
    }

    /**
     * Gives an empty list when the scene is unknown. A RealspaceException during the existence
     * check is only logged, and the scene is still fetched, where a failure becomes 503. Null
     * layers are skipped, but null layer names are added, and containsName ignores them.
     */
    private List<String> getLayerNamesInScene(String sceneName) {
        List<String> res = new ArrayList<String>();
        try {
            if (!isSceneExist(sceneName)) {
                return res;
            }
        } catch (RealspaceException e) {
            logger.debug("the scean of " + sceneName + "is not exits.");
        }
        SceneInfo scene = null;
        try {
            Realspace realspace = getRealspaceComponent();
            if (realspace != null) {
                scene = realspace.getSceneInfo(sceneName);
            }
        } catch (RealspaceException e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
        }
        if (scene == null) {
            return res;
        }

        scene = scene.copy();
        for (Layer3D layer3D : scene.layers) {
            if (layer3D == null) {
                continue;
            }
            res.add(layer3D.name);
        }

        return res;
    }

    /**
     * Names keep the component's order and are not trimmed, so an index chosen in
     * getExpectedDataName maps to a raw name that is trimmed only on return. Null entries are
     * skipped.
     */
    public List<String> getSupportedDataNames() {
        List<String> res = new ArrayList<String>();
        List<RealspaceDataInfo> datas = null;
        try {
            Realspace realspace = getRealspaceComponent();
            if (realspace != null) {
                datas = realspace.getDataInfos();
            }
        } catch (RealspaceException e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
        }

        if (datas == null) {
            return res;
        }

        for (RealspaceDataInfo data : datas) {
            if (data == null) {
                continue;
            }
            res.add(data.dataName);
        }

        return res;
    }

    /**
     * Failures are logged at warn level and treated as "not found". A scene whose info cannot be
     * read is skipped, and the search continues with the next one. Layer names must match exactly,
     * without trimming.
     */
    public boolean isDataAvaliableUseLayerName(String layerName) {
        Realspace realspace = getRealspaceComponent();
        if (realspace == null) {
            return false;
        }
        List<String> tempSceneNames = null;
        try {
            tempSceneNames = realspace.getSceneNames();
        } catch (RealspaceException e) {
            logger.warn(e.getMessage(), e);
        }
        if (tempSceneNames == null || tempSceneNames.size() == 0) {
            return false;
        }
        for (String tempSceneName : tempSceneNames) {
            try {
                SceneInfo sceneInfo = realspace.getSceneInfo(tempSceneName);
                if (sceneInfo == null || sceneInfo.layers == null) {
                    continue;
                }
                for (Layer3D tempLayer : sceneInfo.layers) {
                    if (tempLayer != null && tempLayer.name != null) {
                        if (tempLayer.name.equals(layerName)) {
                            return true;
                        }
                    }
                }
            } catch (RealspaceException e) {
                logger.warn(e.getMessage(), e);
            }

        }
        return false;
    }

    /**
     * Here a component failure is reported as 400, not 503. A missing scene, or a scene without
     * layers, gives false.
     */
    public boolean isLayerExist(String sceneName, String layerName) {
        SceneInfo scene = null;
        try {
            Realspace realspace = getRealspaceComponent();
            if (realspace != null) {
                scene = realspace.getSceneInfo(sceneName);
            }
        } catch (RealspaceException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

        if (scene == null) {
            return false;
        }

        if (scene.layers == null) {
            return false;
        }

        for (Layer3D layer3D : scene.layers) {
            if (layer3D != null && layer3D.name != null) {
                if (layer3D.name.equals(layerName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 根据 HTTP 访问地址中的变量获取压缩类型．
     *
     * @param resource 当前资源，用于读取 URL 参数和请求属性
     * @return CompressType 数据压缩格式，默认为 "NONE" 不压缩
     */
    public CompressType getCompressTypeByRequest(ResourceBase resource) {
        // NONE is the result when neither a "jpg_png" extension nor a compressType parameter is
        // present.
        CompressType compressType = CompressType.NONE;
        Map parameterMap = resource.getURLParameter();
        // 要同时支持路径方式和参数方式
        String fileExtension = (String) parameterMap.get(Map3DRestUtil.fileExtensionParamName);
        if (fileExtension == null) {
            fileExtension = (String) resource.getRequest().getAttributes().get(Map3DRestUtil.fileExtensionParamName);
        }
        // "jpg_png" returns MIX at once, and any compressType parameter is then ignored.
        if (fileExtension != null && fileExtension.equals("jpg_png")) {
            return CompressType.MIX;
        }
        String compressTypeValue = (String) parameterMap.get(Map3DRestUtil.COMPRESSTYPEKEY);
        // An empty or absent compressType keeps NONE.
        if (compressTypeValue != null && !compressTypeValue.equals("")) {
            try {
                compressTypeValue = compressTypeValue.trim();
                // 多端 zip 不统一，为了广泛支持 zip 暂时做如此处理
                if ("zip".equalsIgnoreCase(compressTypeValue)) {
                    compressTypeValue = "ZIP";
                }
                compressType = CompressType.valueOf(compressTypeValue);
            } catch (Exception ex) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(PARAM_NULL, "tempLayerName"), ex);
            }
        }
        return compressType;
    }


}
