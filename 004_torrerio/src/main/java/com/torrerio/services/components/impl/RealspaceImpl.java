/*
 * Routes three-dimensional scene and data requests to whichever RealspaceProvider holds the named
 * scene, layer or data item. Providers come from one of two sources: the list taken from a
 * RealspaceContext in the constructor, or a ComponentContext set through setComponentContext. The
 * data-name and scene-and-layer lookups use the context whenever it is set, through a
 * DataNameSelector or SceneNameSelector. The scene-name lookup instead prefers a non-empty field
 * list. Single-item operations check their arguments and find a provider; when none matches they
 * log a warning and throw RealspaceException, and otherwise they forward the call unchanged, while
 * listing and availability methods gather results across providers.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.RealspaceConfig;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.RealspaceContext;
import com.torrerio.services.components.spi.RealspaceProvider;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 三维数据服务
 */
@Component(providerTypes = RealspaceProvider.class, optional = false, nameMapping = RealspaceNameMapping.class, type = "Realspace")
public class RealspaceImpl implements ComponentContextAware, Realspace, Disposable {
    /**
     * Set only through setComponentContext; while it is null, lookups use only the providers
     * field.
     */
    private ComponentContext context;
    /**
     * Resolves the localized messages for log lines and exceptions. It is declared before logger
     * because the static logger initializer reads it, and Java runs static initializers in textual
     * order.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.Realspace");
    /**
     * Provider list used when no context is set; it stays empty with the no-argument constructor
     * and is replaced by the context's list in the other constructor.
     */
    private List<RealspaceProvider> providers = new ArrayList<RealspaceProvider>();
    private static LocLogger logger = LogUtil.getLocLogger(RealspaceImpl.class, resourceManager);
    /**
     * Passed as the parameter name inside argument-null messages, not used to look up data.
     */
    private static final String dataNameKey = "dataName";
    /**
     * Message key for the not-found error raised by every data-name and scene-and-layer lookup in
     * this class.
     */
    private static final String dataNotExistKey = "RealspaceImpl.getData.data.notExist";
    /**
     * Message key for the error raised when getCacheAccessKey or isSecurityEnabled has no provider
     * to ask.
     */
    private static final String providersCountZeroKey = "RealSpaceImpl.providers.count.zero";

    /**
     * Leaves providers empty, so a usable instance depends on setComponentContext being called
     * before any lookup.
     */
    public RealspaceImpl() {

    }

    /**
     * Rejects a null context with IllegalArgumentException before reading its providers.
     */
    public RealspaceImpl(RealspaceContext context) {
        checkNotNull(context, "context");

        providers = context.getProviders();
    }

    /**
     * Concatenates scene names from every provider in list order, keeping duplicates and skipping
     * null or empty lists. With a context only the context's providers are asked; otherwise the
     * field list is used, and a null field list yields null rather than an empty list.
     */
    @Override
    public final List<String> getSceneNames() throws RealspaceException {
        List<String> result = new ArrayList<String>();
        List<String> sceneNames;
        if (context != null) {
            List<RealspaceProvider> providers = context.getProviders(RealspaceProvider.class);
            if (providers != null && providers.size() > 0) {
                for (int i = 0; i < providers.size(); i++) {
                    sceneNames = (providers.get(i)).getSceneNames();
                    if (sceneNames != null && sceneNames.size() > 0) {
                        for (String sceneName : sceneNames) {
                            result.add(sceneName);
                        }
                    }
                }
            }
        } else {
            if (providers == null) {
                return null;
            }
            for (int i = 0; i < providers.size(); i++) {
                sceneNames = providers.get(i).getSceneNames();
                if (sceneNames != null && sceneNames.size() > 0) {
                    for (String sceneName : sceneNames) {
                        result.add(sceneName);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the scene-name lookup, which prefers a non-empty field list over the context; an
     * unknown scene is logged as a warning and raised as RealspaceException with its own message
     * key.
     */
    @Override
    public final SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
        checkNotNull(sceneName, "sceneName");

        RealspaceProvider provider = null;
        provider = findProviderBySceneNameFromContext(sceneName);
        if (provider == null) {
            String msg = resourceManager.getMessage("RealspaceImpl.getSceneInfo.scene.notExist", sceneName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getSceneInfo(sceneName);
    }

    /**
     * Tile-addressed version query: resolves the provider by data name, then passes x, y, z and
     * referer through untouched.
     */
    @Override
    public final String getDataVersion(String dataName, int x, int y, int z, String referer) throws RealspaceException {
        checkNotNull(dataName, dataNameKey);

        RealspaceProvider provider = findProviderByDataName(dataName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, dataName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getDataVersion(dataName, x, y, z, referer);
    }

    /**
     * Path-based version query with the same data-name resolution and not-found handling.
     */
    @Override
    public final String getDataVersion(String dataName, String path) throws RealspaceException {
        checkNotNull(dataName, dataNameKey);

        RealspaceProvider provider = findProviderByDataName(dataName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, dataName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getDataVersion(dataName, path);
    }

    /**
     * Resolves the provider by scene and layer, and reports a miss with the layer name in the
     * data-not-exist message.
     */
    @Override
    public RealspaceDataResult getData(String sceneName, String layerName, RealspaceDataParam param) throws RealspaceException {
        checkNotNull(sceneName, "sceneName");
        checkNotNull(layerName, "layerName");

        RealspaceProvider provider = findProviderBySceneAndLayer(sceneName, layerName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, layerName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getData(sceneName, layerName, param);
    }

    /**
     * Reads dataName straight from param, so param itself must be non-null; only the name is
     * null-checked.
     */
    @Override
    public RealspaceDataResult getData(RealspaceDataParam param) throws RealspaceException {
        checkNotNull(param.dataName, dataNameKey);


        RealspaceProvider provider = findProviderByDataName(param.dataName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, param.dataName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getData(param);
    }

    /**
     * Uncompressed shortcut that delegates with CompressType.NONE.
     */
    @Override
    public final byte[] getDataConfig(String dataName) throws RealspaceException {
        return getDataConfig(dataName, CompressType.NONE);
    }

    @Override
    public byte[] getDataConfig(String dataName, CompressType compressType) throws RealspaceException {
        checkNotNull(dataName, dataNameKey);
        RealspaceProvider provider = findProviderByDataName(dataName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, dataName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getDataConfig(dataName, compressType);
    }

    /**
     * Same data-name resolution and not-found exception as the other data methods, returning the
     * provider's bytes as is.
     */
    @Override
    public final byte[] getModelIndex(String dataName) throws RealspaceException {
        checkNotNull(dataName, dataNameKey);

        RealspaceProvider provider = findProviderByDataName(dataName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, dataName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getModelIndex(dataName);
    }

    @Override
    public byte[] getVectorIndex(String dataName) throws RealspaceException {
        checkNotNull(dataName, dataNameKey);

        RealspaceProvider provider = findProviderByDataName(dataName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, dataName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getVectorIndex(dataName);
    }


    /**
     * Without a context, scans the field list in order and returns the first provider that either
     * reports the name as data or has a layer of that name in one of its scenes. Each provider is
     * tried both ways before moving to the next. With a context, the choice goes to a
     * DataNameSelector and the field list is not read. A null result is turned into
     * RealspaceException by the callers.
     */
    private RealspaceProvider findProviderByDataName(String dataName) throws RealspaceException {
        RealspaceProvider provider = null;
        if (context == null) {
            for (int i = 0; i < providers.size(); i++) {
                if (providers.get(i).isDataAvailable(dataName)) {
                    provider = providers.get(i);
                    break;
                } else if (isDataAvaliableUseLayerName(providers.get(i), dataName)) {
                    provider = providers.get(i);
                    break;
                }
            }
        } else {
            List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
            selectors.add(new DataNameSelector(dataName));
            provider = context.getProvider(RealspaceProvider.class, selectors);
        }
        return provider;
    }

    /**
     * Returns true as soon as any scene of the provider has a layer whose name equals dataName,
     * compared case-sensitively. A failing getSceneNames is logged and gives false, and a failing
     * getSceneInfo is logged and skips only that scene. A null provider, no scenes, or null layer
     * lists all give false.
     */
    public static boolean isDataAvaliableUseLayerName(RealspaceProvider provider, String dataName) {
        if (provider == null) {
            return false;
        }
        //若单独使用图层名，扫描所有图层，获取匹配的数据名
        List<String> list = null;
        try {
            list = provider.getSceneNames();
        } catch (RealspaceException e) {
            logger.warn(e.getMessage(), e);
        }

        if (list == null || list.size() == 0) {
            return false;
        }

        for (String sceneName : list) {
            try {
                SceneInfo sceneInfo = provider.getSceneInfo(sceneName);

                if (sceneInfo == null || sceneInfo.layers == null) {
                    continue;
                }
                for (Layer3D layer : sceneInfo.layers) {
                    if (layer != null && layer.name != null) {
                        if (layer.name.equals(dataName)) {//仅用图层名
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
    * Unlike the lookups, consults both sources whenever present. It appends infos from the field
    * list first and then from the context's providers, and drops null entries.
    */
   @Override
    public final List<RealspaceDataInfo> getDataInfos() throws RealspaceException {
        List<RealspaceDataInfo> result = new ArrayList<RealspaceDataInfo>();
        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) {
                List<RealspaceDataInfo> dataInfos = providers.get(i).getDataInfos();
                if (dataInfos != null && dataInfos.size() != 0) {
                    for (RealspaceDataInfo dataInfo : dataInfos) {
                        if (dataInfo != null) {
                            result.add(dataInfo);
                        }
                    }
                }
            }
        }
        if (context != null) {
            List<RealspaceProvider> providers = context.getProviders(RealspaceProvider.class);
            if (providers != null) {
                for (RealspaceProvider provider : providers) {
                    List<RealspaceDataInfo> dataInfos = provider.getDataInfos();
                    if (dataInfos != null && dataInfos.size() != 0) {
                        for (RealspaceDataInfo dataInfo : dataInfos) {
                            if (dataInfo != null) {
                                result.add(dataInfo);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Searches a non-empty field list by scene name, and asks the context through a
     * SceneNameSelector only when that list is null or empty. A null sceneName is rejected with
     * IllegalArgumentException. Null is returned when no source has the scene or no source is
     * available.
     */
    private RealspaceProvider findProviderBySceneNameFromContext(String sceneName) {
        RealspaceProvider realspaceProvider = null;
        if (sceneName != null) {
            if (providers != null && providers.size() > 0) {
                realspaceProvider = findProviderBySceneName(providers, sceneName);
            } else if (context != null) {
                List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
                selectors.add(new SceneNameSelector(sceneName));
                realspaceProvider = context.getProvider(RealspaceProvider.class, selectors);
            }
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage("RealspaceImpl.getRealspaceProviderBySceneName.argument.sceneName.null"));
        }
        return realspaceProvider;
    }


    /**
     * Checks every provider without stopping at a match, so when several list the same scene the
     * last one in list order is returned. A provider whose getSceneNames throws is logged with the
     * exception's cause and skipped, so the search goes on.
     */
    private RealspaceProvider findProviderBySceneName(List<RealspaceProvider> providers, String sceneName) {
        RealspaceProvider provider = null;
        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) {
                List<String> sceneNames;
                try {
                    sceneNames = providers.get(i).getSceneNames();
                    if (sceneNames != null && sceneNames.size() > 0) {
                        for (String singleSceneName : sceneNames) {
                            if (singleSceneName != null && singleSceneName.equals(sceneName)) {
                                provider = providers.get(i);
                            }
                        }
                    }
                } catch (Exception e) {
                    String msg = Tool.getExceptionMsg("error", e);
                    logger.warn(msg, e.getCause());
                }
            }
        }
        return provider;
    }

    /**
     * True if any provider in the field list, or in the context when it is set, reports the data
     * name. The context is still asked after a field-list hit, though the result cannot change.
     * Only isDataAvailable is consulted here, without the layer-name fallback used by
     * findProviderByDataName.
     */
    @Override
    public final boolean isDataAvailable(String dataName) throws RealspaceException {
        checkNotNull(dataName, dataNameKey);

        boolean result = false;

        if (providers != null) {
            for (RealspaceProvider provider : providers) {
                if (provider.isDataAvailable(dataName)) {
                    result = true;
                    break;
                }
            }
        }

        if (context != null) {
            List<RealspaceProvider> providers = context.getProviders(RealspaceProvider.class);
            for (RealspaceProvider provider : providers) {
                if (provider.isDataAvailable(dataName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same two-source check for scenes: either source reporting the scene makes the result true.
     */
    @Override
    public final boolean isSceneAvailable(String sceneName) throws RealspaceException {
        checkNotNull(sceneName, "sceneName");

        boolean result = false;

        if (providers != null) {
            for (RealspaceProvider provider : providers) {
                if (provider.isSceneAvailable(sceneName)) {
                    result = true;
                    break;
                }
            }
        }

        if (context != null) {
            List<RealspaceProvider> providers = context.getProviders(RealspaceProvider.class);
            if (providers != null) {
                for (RealspaceProvider provider : providers) {
                    if (provider.isSceneAvailable(sceneName)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Once a non-null context is set, the data-name and scene-and-layer lookups switch from the
     * field list to the context.
     */
    @Override
    public void setComponentContext(ComponentContext context) {
        this.context = context;

    }

    /**
     * Shared guard that turns a null argument into IllegalArgumentException, with a localized
     * message naming the parameter.
     */
    private void checkNotNull(Object object, String parameter) {
        if (object == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("argument.null", parameter));
        }

    }

    /**
     * Disposes only the providers in the field list and skips null entries. Each one is cast to
     * Disposable without a check, so a provider that does not implement it raises
     * ClassCastException. Providers that come from the context are not touched here.
     */
    @Override
    public void dispose() {
        if (providers != null && providers.size() != 0) {
            for (RealspaceProvider provider : providers) {
                if (provider == null)
                    continue;
                ((Disposable) provider).dispose();
            }
        }

    }

    /**
     * Answers from the first provider of the active source: the field list without a context, or
     * the context's list with one. An empty source raises RealspaceException rather than returning
     * null.
     */
    @Override
    public String getCacheAccessKey() throws RealspaceException {
        if (context == null) {
            if (providers.size() == 0) {
                throw new RealspaceException(resourceManager.getMessage(providersCountZeroKey));
            }
            return providers.get(0).getCacheAccessKey();
        } else {
            List<RealspaceProvider> providers = context.getProviders(RealspaceProvider.class);
            if (providers.size() == 0) {
                throw new RealspaceException(resourceManager.getMessage(providersCountZeroKey));
            }
            return providers.get(0).getCacheAccessKey();
        }
    }

    /**
     * Same first-provider rule and empty-source exception as getCacheAccessKey.
     */
    @Override
    public boolean isSecurityEnabled() throws RealspaceException {
        if (context == null) {
            if (providers.size() == 0) {
                throw new RealspaceException(resourceManager.getMessage(providersCountZeroKey));
            }
            return providers.get(0).isSecurityEnabled();
        } else {
            List<RealspaceProvider> providers = context.getProviders(RealspaceProvider.class);
            if (providers.size() == 0) {
                throw new RealspaceException(resourceManager.getMessage(providersCountZeroKey));
            }
            return providers.get(0).isSecurityEnabled();
        }
    }

    /**
     * Cache cleanup goes to the single provider found by data name, and its boolean result is
     * returned as is.
     */
    @Override
    public boolean cleanCacheData(String dataName) throws RealspaceException {
        checkNotNull(dataName, dataNameKey);

        RealspaceProvider provider = findProviderByDataName(dataName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, dataName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.cleanCacheData(dataName);
    }

    /**
     * Without a context, compares scene names case-insensitively but calls getSceneInfo with the
     * caller's spelling, then looks for a layer whose name equals layerName exactly. The break
     * leaves only the layer loop, so the scan goes on and the last matching provider wins. With a
     * context, only the scene name drives a SceneNameSelector and layerName is not checked.
     */
    private RealspaceProvider findProviderBySceneAndLayer(String sceneName, String layerName) throws RealspaceException {
        RealspaceProvider provider = null;
        if (context == null) {
            for (int i = 0; i < providers.size(); i++) {
                List<String> sceneNames = providers.get(i).getSceneNames();
                if (sceneNames != null && sceneNames.size() > 0) {
                    for (String scenename : sceneNames) {
                        if (scenename.equalsIgnoreCase(sceneName)) {
                            RealspaceProvider realspaceProvider = providers.get(i);
                            SceneInfo sceneInfo = realspaceProvider.getSceneInfo(sceneName);
                            if (sceneInfo != null && sceneInfo.layers != null) {
                                for (Layer3D layer3D : sceneInfo.layers) {
                                    if (layer3D != null && layer3D.name != null) {
                                        if (layer3D.name.equals(layerName)) {
                                            provider = realspaceProvider;
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        } else {
            List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
            selectors.add(new SceneNameSelector(sceneName));
            provider = context.getProvider(RealspaceProvider.class, selectors);
        }
        return provider;
    }

    /**
     * Same scene-name lookup as getSceneInfo; subTilePath is passed on without a null check.
     */
    @Override
    public List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String subTilePath) throws RealspaceException {
        checkNotNull(sceneName, "sceneName");

        RealspaceProvider provider = findProviderBySceneNameFromContext(sceneName);
        if (provider == null) {
            String msg = resourceManager.getMessage("RealspaceImpl.getSubTileData.scene.notExist", sceneName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getOfflineDataPaths(sceneName, subTilePath);
    }

    /**
     * Reads the cacheCanReuse setting from RealspaceConfig. Boolean.valueOf gives true only for
     * "true" in any letter case, so "yes" or "1" mean false. Without a context, or with an empty
     * setting, the answer is false.
     */
    @Override
    public boolean isCacheCanReuse() {
        if (context != null) {
            String key = context.getConfig(RealspaceConfig.class).getCacheCanReuse();
            if (StringUtils.isEmpty(key)) {
                return false;
            }
            return Boolean.valueOf(key);
        }
        return false;
    }

    /**
     * Hands the caller's currentRevision unchanged to the provider found by data name.
     */
    @Override
    public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long currentRevision) throws RealspaceException {
        checkNotNull(dataName, dataNameKey);

        RealspaceProvider provider = findProviderByDataName(dataName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, dataName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getTilesRevisionInfo(dataName, currentRevision);

    }

    /**
     * Uses the scene-and-layer resolution, so with a context the layer is not verified before the
     * call is delegated.
     */
    @Override
    public PrjCoordSys getLayerPrj(String sceneName, String layerName) throws RealspaceException {
        checkNotNull(sceneName, "sceneName");
        checkNotNull(layerName, "layerName");

        RealspaceProvider provider = findProviderBySceneAndLayer(sceneName, layerName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, layerName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getLayerPrj(sceneName, layerName);
    }

    /**
     * Also null-checks the output parameter, reported under the name "dataParam", before resolving
     * the provider.
     */
    @Override
    public RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName, Output3DDataToMemoryParam parameter) throws RealspaceException {
        checkNotNull(sceneName, "sceneName");
        checkNotNull(layerName, "layerName");
        checkNotNull(parameter, "dataParam");

        RealspaceProvider provider = findProviderBySceneAndLayer(sceneName, layerName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, layerName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.outputDataToMemory(sceneName, layerName, parameter);
    }

    /**
     * Same scene-and-layer resolution; the provider's XML string is returned unmodified.
     */
    @Override
    public String getLayerExtendXML(String sceneName, String layerName) throws RealspaceException {
        checkNotNull(sceneName, "sceneName");
        checkNotNull(layerName, "layerName");

        RealspaceProvider provider = findProviderBySceneAndLayer(sceneName, layerName);
        if (provider == null) {
            String msg = resourceManager.getMessage(dataNotExistKey, layerName);
            logger.warn(msg);
            throw new RealspaceException(msg);
        }
        return provider.getLayerExtendXML(sceneName, layerName);
    }


}
