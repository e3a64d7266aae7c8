/*
 * Wraps a job build configuration and checks it while it is built: it reads the data connection,
 * registers every provider's data path, builds either a realspace or a map component, and confirms
 * that the named scene and layer, or the named map, exist. When no origin point is given, it is
 * taken from the top-left corner of the target's bounds. Output format defaults to PNG and tile
 * size to 256. Missing names raise IllegalArgumentException, while absent or invalid bounds only
 * call markUnverified.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapBuilder;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.RealspaceBuilder;
import com.torrerio.services.components.WorkerDataManager;
import com.torrerio.services.components.commontypes.CompConnInfo;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobDeploymentStep;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.MapCompConnInfo;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.components.commontypes.RealspaceCompConnInfo;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.ThreadInfos;
import com.torrerio.services.components.commontypes.TileSize;
import com.torrerio.services.rest.resources.impl.CompConnFactory;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 作业的建库配置信息。
 *
 */
public class CheckedJobBuildConfig extends JobBuildConfig
{
    private static final long serialVersionUID = 7035362773432858127L;
    /**
     * Only one of map and realspace is set by the constructor, depending on the connection type;
     * the other stays null.
     */
    public Map map;
    public Realspace realspace;
    /**
     * Used by setDataPath; the no-argument constructor leaves it null.
     */
    private WorkerDataManager dataManager;

    public CheckedJobBuildConfig()
    {
    }

    public CheckedJobBuildConfig(JobBuildConfig jobBuildConfig, MapBuilder mapBuilder, RealspaceBuilder realspaceBuilder, WorkerDataManager dataManager)
    {
        super(jobBuildConfig);
        this.dataManager = dataManager;

        // The progress step is updated before each stage: CREATE_MAP_COMPONENT here, then
        // ENSURE_MAP_EXIST and VERIFY_MAP in the check methods.
        ThreadInfos.update(JobDeploymentStep.CREATE_MAP_COMPONENT);
        CompConnInfo compConnectionInfo = CompConnFactory.getCompConnInfoFromDataXML(dataConnectionString, tileType);
        if (compConnectionInfo != null) {
            setDataPath(Arrays.asList(compConnectionInfo.providerConnectionInfos));
        }

        // A null connection info fails this instanceof test, so it takes the map branch and is
        // passed to mapBuilder.build as null. Any subtype other than RealspaceCompConnInfo is cast
        // to MapCompConnInfo.
        if (compConnectionInfo instanceof RealspaceCompConnInfo) {
            realspace = realspaceBuilder.build((RealspaceCompConnInfo) compConnectionInfo);
            this.checkRealspaceInfo();
        } else {
            map = mapBuilder.build((MapCompConnInfo) compConnectionInfo);
            this.checkMapInfo();
        }
        // Defaults are applied only after the checks, so a check that throws leaves format and
        // tileSize untouched.
        if (format == null) {
            format = OutputFormat.PNG;
        }
        if (tileSize == null) {
            tileSize = TileSize.SIZE_256;
        }
    }

    /**
     * Walks the provider tree depth-first: each provider is registered before its inner providers.
     * Null or empty lists end the recursion.
     */
    private void setDataPath(List<ProviderConnInfo> providerConnectionInfos)
    {
        if (CollectionUtils.isEmpty(providerConnectionInfos)) {
            return;
        }

        for (ProviderConnInfo connectionInfo : providerConnectionInfos) {
            dataManager.setDataPath(connectionInfo);
            setDataPath(connectionInfo.innerProviders);
        }
    }

    private void checkMapInfo()
    {
        this.checkParameterNull(mapName, "mapName");
        // 检查服务里面该地图是否存在
        ThreadInfos.update(JobDeploymentStep.ENSURE_MAP_EXIST);
        // A null name list skips the existence check and marks the job unverified instead of
        // failing.
        List<String> allMapNames = this.map.getMapNames();
        if (allMapNames != null) {
            if (!allMapNames.contains(mapName)) {
                throw new IllegalArgumentException("map " + mapName + " does not exist");
            }
            // 校验地图
            ThreadInfos.update(JobDeploymentStep.VERIFY_MAP);
            MapParameter mapParameter = null;
            try {
                // A failure while reading the map parameters goes to
                // DefaultTileTaskRunner.restart, and the origin point is left unset.
                mapParameter = map.getDefaultMapParameter(mapName);
            } catch (Exception e) {
                DefaultTileTaskRunner.restart(e);
                return;
            }
            // 地图范围无效时不设置原点
            if (mapParameter == null || mapParameter.bounds == null || !mapParameter.bounds.isValid()) {
                DefaultTileTaskRunner.markUnverified();
                return;
            }
            // A caller-supplied origin is kept. Otherwise the bounds' left and top are used; for
            // bounds with left -180 and top 90, the origin becomes (-180, 90).
            if (originalPoint == null) {
                originalPoint = new Point2D(mapParameter.bounds.getLeft(), mapParameter.bounds.getTop());
            }
        } else {
            DefaultTileTaskRunner.markUnverified();
        }
    }

    private void checkRealspaceInfo()
    {
        // 检查服务里面该三维是否存在
        ThreadInfos.update(JobDeploymentStep.ENSURE_MAP_EXIST);
        // realspaceParameter is checked before its fields so that sceneName and layerName can be
        // read without a NullPointerException.
        this.checkParameterNull(this.realspaceParameter, "realspaceParameter");
        this.checkParameterNull(this.realspaceParameter.sceneName, "sceneName");
        this.checkParameterNull(this.realspaceParameter.layerName, "layerName");

        try {
            SceneInfo sceneInfo = this.realspace.getSceneInfo(this.realspaceParameter.sceneName);
            if (sceneInfo == null) {
                throw new IllegalArgumentException("scene " + this.realspaceParameter.sceneName + " does not exist");
            }

            Layer3D layer3D = null;
            // The first layer whose name matches wins. StringUtils.equals treats two nulls as
            // equal and a single null as unequal.
            for (Layer3D current : sceneInfo.layers) {
                if (StringUtils.equals(current.name, realspaceParameter.layerName)) {
                    layer3D = current;
                    break;
                }
            }
            if (layer3D == null) {
                throw new IllegalArgumentException("3Dlayer " + this.realspaceParameter.layerName + " does not exist");
            } else {
                ThreadInfos.update(JobDeploymentStep.VERIFY_MAP);
                if (layer3D.bounds == null || !layer3D.bounds.isValid()) {
                    DefaultTileTaskRunner.markUnverified();
                    return;
                }
                if (originalPoint == null) {
                    originalPoint = new Point2D(layer3D.bounds.getLeft(), layer3D.bounds.getTop());
                }
            }
        } catch (RealspaceException e) {
            // Scene lookup errors are rethrown as IllegalArgumentException, the same type the
            // other checks use.
            throw new IllegalArgumentException(e);
        }
    }

    private void checkParameterNull(Object param, String paramDesc)
    {
        if (param == null) {
            throw new IllegalArgumentException(paramDesc + "cannot be null!");
        }
    }
}
