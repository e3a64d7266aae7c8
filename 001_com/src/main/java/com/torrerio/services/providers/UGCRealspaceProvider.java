/*
 * Serves 3D realspace data, configuration, versions, model and vector indexes and scene info by
 * routing each request to one of a list of inner per-scene providers built from a workspace
 * setting. A name is tried first as a data name, then as a layer name, which is rewritten to that
 * layer's data name; when the setting publishes all datasets, a last fallback reads a dataset or
 * map straight from the workspace through a reader. createProviders fills providers, workspace and
 * setting, and must run before the cache directory, the data info cache or the dataset reader are
 * used. Most request methods run between requestArrive and requestFinished on a shared refresh
 * lock. The nested WorkspaceDataRefresh reacts to workspace events by calling pause, refresh and
 * finished, so providers are rebuilt between blockRequest and continueRequest.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetCreatedEvent;
import com.torrerio.data.DatasetCreatedListener;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceCreatedEvent;
import com.torrerio.data.DatasourceCreatedListener;
import com.torrerio.data.DatasourceOpenedEvent;
import com.torrerio.data.DatasourceOpenedListener;
import com.torrerio.data.Datasources;
import com.torrerio.data.Maps;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DDataset;
import com.torrerio.services.components.commontypes.Layer3DMap;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.RelativePathType;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.TerrainLayer;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RealspaceProvider;
import com.torrerio.services.providers.util.RealspaceReaderForDatasetContainer;
import com.torrerio.services.providers.util.UGC3DMapRealspaceReader;
import com.torrerio.services.providers.util.UGORealspaceDataReader;
import com.torrerio.services.providers.util.VectorIndexGetter;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * UGC 的 三维服务提供者类。
 */
public class UGCRealspaceProvider implements Disposable, ProviderContextAware, RealspaceProvider, WorkspaceRefreshable {

    /**
     * 用以区分栅格图层和地形图层的后缀字符串。
     */
    private static final String terrainSuffix = "_Terrain";

    /**
     * Looks up localized messages by key for exception texts and log lines; the key and its
     * arguments are passed to getMessage.
     */
    private volatile ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCRealspaceProvider");

    /**
     * 内部具体的 UGC 三维服务提供者集合。
     */
    private List<InnerUGCRealspaceProvider> providers;

    /**
     * 多语支持消息提供者。
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    /**
     * 多语支持日志提供者。
     */
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    /**
     * 日志输出接口。
     */
    static LocLogger logger = loggerFactory.getLocLogger(UGCRealspaceProvider.class);

    /**
     * Set by createProviders only when the workspace is opened through WorkspaceContainer; the
     * XML-parse branch leaves it as it was. The publish-all fallbacks, getDataReader and
     * getTilesRevisionInfo read data from it.
     */
    private Workspace workspace;

    /**
     * The setting object as passed in, kept so that refreshWorkspace can rebuild the providers
     * from it; inner providers receive settingCopy instead.
     */
    private com.torrerio.services.providers.UGCRealspaceProviderSetting setting;

    /**
     * Stored by initContext and read by getCacheAccessKey and isSecurityEnabled; while it is null
     * those two fall back to their defaults.
     */
    private ProviderContext providerContext;

    /**
     * Message key used when a name matches no provider, dataset or map; the unmatched name is
     * passed as the message argument.
     */
    private final static String dataNotExistKey = "RealspaceProviderHelper.getDataVersion.data.notExist";

    /**
     * Message key for a null argument; the argument's name is passed as the message argument.
     */
    private final static String argumentNullKey = "argument.null";

    /**
     * Shared by the request methods, which bracket their work with requestArrive/requestFinished,
     * and by the refresh path, which calls blockRequest in pauseForRefreshWorkspace and
     * continueRequest in refreshWorkspaceFinished.
     */
    private WorkspaceRefreshLock refreshLock = new WorkspaceRefreshLock();

    /**
     * Cached result of getDataInfos; refreshWorkspace sets it to null so the next call rebuilds it
     * from the new providers.
     */
    private List<RealspaceDataInfo> dataInfos;

    /**
     * Workspace event listener created on the first workspace open and re-pointed with
     * setWorkspace on later rebuilds, so one listener object serves every rebuild.
     */
    private WorkspaceDataRefresh dataRefresh;

    /**
     * Builds readers for datasets found directly in the workspace; created after createProviders
     * because it needs the workspace and the cache output directory.
     */
    private RealspaceReaderForDatasetContainer datasetReader;

    /**
     * Workspace type codes for which createProviders rewrites the workspace path in settingCopy
     * through Tool.getApplicationPath.
     */
    private static final String[] workspaceTypes = {"SXW", "SMW", "SXWU", "SMWU"};

    /**
     * Copy of the setting made in createProviders and handed to every inner provider; it may carry
     * the rewritten workspace path while setting keeps the path as given.
     */
    private UGCRealspaceProviderSetting settingCopy;

    /**
     * default constructor
     */
    public UGCRealspaceProvider() {
        // The no-argument constructor only checks the license; providers, workspace and setting
        // stay unset until setProviderContext runs initContext.
        if (!LicenseChecker.isAllowed(LicenseType.SPACE)) {
            throw new InvalidLicenseException(resourceManager.getMessage("UGCRealspaceProvider.create.LicenseChecker.fail"));
        }
    }

    /**
     * 可公开调用的用户使用的构造方法。
     * @param setting
     */
    public UGCRealspaceProvider(UGCRealspaceProviderSetting setting) {
        // Order matters: createProviders sets workspace and setting, getDataInfos fills the data
        // info cache from the new providers, and getCacheOutputDir reads setting while the reader
        // takes the workspace.
        this.providers = createProviders(setting);
        this.dataInfos = getDataInfos();
        datasetReader = new RealspaceReaderForDatasetContainer(this.workspace, getCacheOutputDir());
    }


    /**
     *获取切图服务数据。
     * @param dataParam
     * @return
     * @throws RealspaceException
     */
    public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {
        // requestArrive comes before the try so that requestFinished in the finally block is
        // paired with it on every path, including the exceptions thrown below.
        this.refreshLock.requestArrive();
        // Works on a copy so that rewriting dataName for a layer match does not change the
        // caller's parameter object; the lookups still use the original name.
        RealspaceDataParam param = dataParam.copy();

        try {

            /** 注意：先用数据名查找服务。*/
            InnerUGCRealspaceProvider provider = this.findProvider(dataParam.dataName, MatchMode.BYDATANAME);

            if (provider == null) {

                /** 如果用数据名没有找到指定的服务， 再用图层名查找服务。 */
                provider = findProvider(dataParam.dataName, MatchMode.BYLAYERNAME);

                if (provider == null) {
                    /** 如果也没有找到图层， 则在发布全部数据集时直接从工作空间查找数据。*/
                    if (null != this.setting && this.setting.isPublishAllDatasets()){
                        // Fallback when no inner provider knows the name: reads the dataset or map
                        // from the workspace and returns null if the name resolves to neither.
                        return getDataByName(dataParam.dataName, dataParam);
                    }else {
                        throw new IllegalArgumentException(resourceManager.getMessage
                                (dataNotExistKey,
                                        dataParam.dataName));
                    }
                }

                // A layer name maps to the first non-blank data name in provider order; if none is
                // found, param keeps the layer name and the provider receives it unchanged.
                List<String> dataNames = getDataNamesByLayerName(dataParam.dataName);
                if (null != dataNames && dataNames.size() > 0) {
                    param.dataName = dataNames.get(0);
                }
            }


            /** 如果通过数据名或图层名找到服务，
             * 则直接调取 getData 方法,*/
            return provider.getData(param);
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    /**
     * 获取和指定图层相关的栅格集or影像数据集
     * @param sceneName
     * @param layerName
     * @param dataParam
     * @return
     * @throws RealspaceException
     */
    public RealspaceDataResult getData(String sceneName, String layerName, RealspaceDataParam dataParam) throws RealspaceException {
        this.refreshLock.requestArrive();

        // Unlike the data-name lookup, the layer name is passed on as is; no rewriting to a data
        // name happens here.
        String newDataName = layerName;

        try {
            // The scene name is tried first; only when no provider has that scene is the layer
            // name used to pick a provider.
            InnerUGCRealspaceProvider provider = this.findProvider(sceneName, MatchMode.BYSCENENAME);
            if (provider == null) {
                provider = this.findProvider(layerName, MatchMode.BYLAYERNAME);
            }
            if (provider == null) {
                throw new IllegalArgumentException(resourceManager.getMessage(dataNotExistKey,
                        sceneName));
            }
            return provider.getDataByLayerName(newDataName, dataParam);
        } finally {
            this.refreshLock.requestFinished();
        }
    }


    /**
     * Resolves the provider by scene and then by layer like getData(sceneName, layerName, ...),
     * and hands the layer name and output parameters to it; there is no workspace fallback here.
     */
    public RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName, Output3DDataToMemoryParam outputParam)
            throws RealspaceException {
        this.refreshLock.requestArrive();
        try {
            InnerUGCRealspaceProvider provider = this.findProvider(sceneName, MatchMode.BYSCENENAME);
            if (provider == null) {
                provider = this.findProvider(layerName, MatchMode.BYLAYERNAME);
                if (provider == null) {
                    throw new IllegalArgumentException(resourceManager.getMessage(dataNotExistKey,
                            sceneName));
                }
            }
            return provider.outputDataToMemory(layerName, outputParam);
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    /**
     * Returns null, not an exception, when the name resolves to neither a dataset nor a map in the
     * workspace.
     */
    private RealspaceDataResult getDataByName(String dataName, RealspaceDataParam param) throws RealspaceException {
        UGORealspaceDataReader dataReader = getDataReader(dataName);
        if (dataReader == null) {
            return null;
        }
        return dataReader.getData(param);
    }

    /**
     * Yields the directory for readers' cache output: "output" plus separator plus "cacheOutput"
     * by default, or the configured output path with "cacheOutput" appended. It reads setting, so
     * createProviders must have run first.
     */
    private String getCacheOutputDir() {
        String outputDir = "output";
        if (this.setting.getOutput() != null) {
            outputDir = Tool.getOutputPath(this.setting.getOutput());
        }
        return outputDir + File.separator + "cacheOutput";
    }

    /**
     * Returns null only when providers is unset; otherwise a list, possibly empty, of each
     * provider's non-blank data name for the layer, in provider order.
     */
    private List<String> getDataNamesByLayerName(String layerName) {
        if (this.providers == null) {
            return null;
        }

        List<String> dataNames = new ArrayList<>();

        for (InnerUGCRealspaceProvider providerTemp : this.providers) {

            String dataName = providerTemp.getDataNameByLayerName(layerName);

            if (StringUtils.isNotBlank(dataName)) {
                dataNames.add(dataName);
            }
        }

        return dataNames;
    }

    /**
     * 获取三维服务数据。
     * @param dataName 数据集名称。
     * @param relativePath 三维服务资源相对路径。
     * @return
     * @throws RealspaceException
     */
    public RealspaceDataResult getData(String dataName, String relativePath) throws RealspaceException {

        // Builds a path-based request and goes through the same data-name, layer-name and
        // workspace lookup as getData(RealspaceDataParam).
        RealspaceDataParam param = new RealspaceDataParam();
        param.dataFindType = DataFindType.FINDBYPATH;
        param.dataName = dataName;
        param.relativePath = relativePath;
        return getData(param);
    }

    /**
     * 获取三维服务数据。
     * @param dataName 数据集名称。
     * @param relativePath 三维服务资源相对路径。
     * @param pathType 三维服务资源相对路径类型。
     * @return
     * @throws RealspaceException
     */
    public RealspaceDataResult getData(String dataName, String relativePath, RelativePathType pathType)
            throws RealspaceException {

        // Same as the two-argument form, but also carries the relative path type for the provider
        // or reader to interpret.
        RealspaceDataParam param = new RealspaceDataParam();
        param.dataFindType = DataFindType.FINDBYPATH;
        param.dataName = dataName;
        param.relativePath = relativePath;
        param.relativePathType = pathType;
        return getData(param);
    }

    /**
     * 获取三维服务配置信息。
     * @param dataName 数据集名称。
     * @return
     * @throws RealspaceException
     */
    @Override
    public byte[] getDataConfig(String dataName) throws RealspaceException {
        // Shorthand for an uncompressed configuration.
        return getDataConfig(dataName, CompressType.NONE);

    }

    /**
     * 获取三维服务配置信息。
     * @param dataName 数据集名称。
     * @param compressType 数据压缩类型。
     * @return
     * @throws RealspaceException
     */
    @Override
    public byte[] getDataConfig(String dataName, CompressType compressType) throws RealspaceException {

        // The license check runs before the lock, so a failed check throws without touching the
        // refresh lock.
        if (!LicenseChecker.isAllowed(LicenseType.SPACE)) {
            throw new InvalidLicenseException(resourceManager.getMessage("UGCRealspaceProvider.create.LicenseChecker.fail"));
        }
        this.refreshLock.requestArrive();
        try {
            InnerUGCRealspaceProvider provider = this.findProvider(dataName, MatchMode.BYDATANAME);
            String newDataName = dataName;
            if (provider == null) {
                 /** 注意：若 dataName 为 图层名， 则按图层名在子服务 providers 中查找。 */
                provider = this.findProvider(dataName, MatchMode.BYLAYERNAME);
                if (provider == null) {
                    if (null != setting &&  setting.isPublishAllDatasets()) {
                        // Workspace fallback: an unknown name or a failed file read gives an empty
                        // byte array rather than an exception.
                        return readConfigBytes(dataName, compressType);
                    }
                    throw new IllegalArgumentException(resourceManager.getMessage(dataNotExistKey,
                            dataName));
                }
                // Uses the first data name found for the layer; this lookup runs only after a
                // provider has matched the layer.
                List<String> dataNames = getDataNamesByLayerName(dataName);
                newDataName = dataNames.get(0);
            }
            return provider.getDataConfig(newDataName, compressType);
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    /**
     * Asks the reader for the configuration file in the requested compression and returns its
     * whole content as bytes.
     */
    private byte[] readConfigBytes(String dataName, CompressType compressType) throws RealspaceException {
        UGORealspaceDataReader dataReader = getDataReader(dataName);
        if (dataReader == null) {
            return new byte[0];
        }
        File configFile = dataReader.getConfig(compressType);
        try {
            // Any IOException while reading is swallowed and an empty array is returned, so
            // callers cannot tell a read failure from an empty file.
            return FileUtils.readFileToByteArray(configFile);
        } catch (IOException e) {
            return new byte[0];
        }
    }


    /**
     * Decides whether a grid-backed name is served as terrain or as imagery: only names ending in
     * the terrain suffix whose base name exists in the workspace are DEM. Example:
     * "dem@World_Terrain" becomes "dem@World"; if that resolves, the type is DEM, otherwise IMG.
     */
    private RealspaceDataType getDataType(String dataName) {

        // 不以 _Terrain 结尾的按影像数据处理
        if (!dataName.endsWith(terrainSuffix)) {
            return RealspaceDataType.IMG;
        }

        // 去掉 _Terrain 后缀得到基础数据集名称
        String dataset = dataName.substring(0, dataName.lastIndexOf(terrainSuffix));

        // Only the existence of the base name matters; a map opened by the lookup is closed and
        // disposed at once, before the null test.
        Object dataset2 = getdataSetFromWorkspace(workspace, dataset);
        releaseMap(dataset2);

        if (dataset2 == null) {
            return RealspaceDataType.IMG;
        } else {
            return RealspaceDataType.DEM;
        }

    }

    /**
     * 获取数据信息集合。
     * @return
     */
    @Override
    public List<RealspaceDataInfo> getDataInfos() {

        // The whole build runs under the refresh lock; isDataAvailable calls this method while it
        // already holds the lock.
        this.refreshLock.requestArrive();
        try {
            // A set removes duplicate entries reported by several providers or added by the
            // workspace scan; this relies on RealspaceDataInfo equality.
            Set<RealspaceDataInfo> dataInfos = new HashSet<RealspaceDataInfo>();
            // Returns null, not an empty list, when no providers have been created yet.
            if (this.providers == null) {
                return null;
            }

            // Once built, the cached list is returned until refreshWorkspace clears it, so
            // workspace changes show up only after a refresh.
            if (this.dataInfos != null) {
                return this.dataInfos;
            }

            for (InnerUGCRealspaceProvider provider : this.providers) {
                List<RealspaceDataInfo> temp = provider.getDataInfos();
                dataInfos.addAll(temp);
            }

            // With publish-all enabled, every workspace map and every supported dataset is added
            // on top of what the scene providers report.
            if (null != setting && setting.isPublishAllDatasets()) {
                addAllDatasets(dataInfos);
            }

            List<RealspaceDataInfo> ret = new ArrayList<RealspaceDataInfo>();
            ret.addAll(dataInfos);
            this.dataInfos = ret;
            return ret;
        } finally {
            this.refreshLock.requestFinished();
        }

    }

    /**
     * Adds workspace maps first, then datasets from every datasource, so a map name already
     * reported by a provider is not added again.
     */
    private void addAllDatasets(Set<RealspaceDataInfo> dataInfos) {
        if (this.workspace != null) {
            Maps maps = this.workspace.getMaps();
            Datasources datasources = this.workspace.getDatasources();


            // 首先把地图发布为图层
            if (maps != null && maps.getCount() > 0) {
                for (int index = 0; index < maps.getCount(); index++) {
                    // A map is added only if no existing entry has the same data name; the type of
                    // that entry is not compared.
                    if (dataInfos.size() != 0) {
                        boolean flag = false;
                        for (RealspaceDataInfo dataInfo : dataInfos) {
                            if (dataInfo.dataName.equals(maps.get(index))) {
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            continue;
                        } else {
                            addMapInfo(index, maps, dataInfos);
                            continue;
                        }
                    } else {
                        addMapInfo(index, maps, dataInfos);
                        continue;
                    }
                }
            }

            // 再添加各数据源中的数据集
            if (datasources != null && datasources.getCount() > 0) {
                // Datasets are added through addDatasetInfo, which skips unsupported types and
                // datasets without an earth coordinate system.
                for (int index = 0; index < datasources.getCount(); index++) {
                    Datasource datasource = datasources.get(index);
                    if (datasource != null) {
                        Datasets datasets = datasource.getDatasets();
                        if (datasets != null && datasets.getCount() > 0) {
                            for (int i = 0; i < datasets.getCount(); i++) {
                                Dataset dataset = datasets.get(i);
                                addDatasetInfo(dataset, dataInfos);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Entries are named "dataset@datasourceAlias", so the same dataset name in two datasources
     * gives two distinct entries.
     */
    private void addDatasetInfo(Dataset dataset, Set<RealspaceDataInfo> dataInfos) {

        // Datasets whose projection is of the non-earth type are logged at debug level and not
        // published.
        if (dataset.getPrjCoordSys().getType().equals(PrjCoordSysType.PCS_NON_EARTH)) {
            logger.debug(dataset.getName() + "@" + dataset.getDatasource().getAlias() + "has no prjcoordsys.");
            return;
        }

        RealspaceDataInfo info = new RealspaceDataInfo();
        DatasetType type = dataset.getType();
        String datasetAlias = dataset.getName() + "@" + dataset.getDatasource().getAlias();
        info.dataName = datasetAlias;

        // Point, line, region and text datasets are published as vector data; image datasets as
        // imagery; every other type except grid is skipped.
        if (type.equals(DatasetType.POINT) || type.equals(DatasetType.LINE) || type.equals(DatasetType.REGION) || type.equals(DatasetType.TEXT)) {
            info.dataType = RealspaceDataType.VECTOR;
        } else if (type.equals(DatasetType.IMAGE)) {
            info.dataType = RealspaceDataType.IMG;
        } else if (type.equals(DatasetType.GRID)) {

            // A grid is published twice: once as imagery under its plain name and once as terrain
            // under the name with the suffix. Example: "dem@World" gives IMG "dem@World" and DEM
            // "dem@World_Terrain".
            RealspaceDataInfo img = new RealspaceDataInfo();
            img.dataType = RealspaceDataType.IMG;
            img.dataName = datasetAlias;

            if (!dataInfos.contains(img)) {
                dataInfos.add(img);
            }

            // 栅格数据集另外作为地形数据发布
            info.dataType = RealspaceDataType.DEM;
            // The suffix is what getDataType later checks to tell the terrain entry from the
            // imagery entry of the same grid.
            info.dataName = info.dataName + terrainSuffix;
        } else {
            return;
        }

        if (!dataInfos.contains(info)) {
            dataInfos.add(info);
        }

    }

    /**
     * Publishes the map at the given index as imagery under the map's name; the caller has already
     * checked that the name is not yet present.
     */
    private void addMapInfo(int index, Maps maps, Set<RealspaceDataInfo> dataInfos) {
        RealspaceDataInfo info = new RealspaceDataInfo();
        String name = maps.get(index);
        info.dataName = name;
        info.dataType = RealspaceDataType.IMG;
        dataInfos.add(info);
    }

    /**
     * 获取数据版本号。
     * @param dataName
     * @param xIndex
     * @param yIndex
     * @param level
     * @param fileExtension
     * @return
     * @throws RealspaceException
     */
    @Override
    public String getDataVersion(String dataName, int xIndex, int yIndex, int level, String fileExtension) throws
            RealspaceException {

        // Builds an index-based request and hands it to getDataVersion(RealspaceDataParam) for the
        // usual lookup.
        RealspaceDataParam param = new RealspaceDataParam();
        param.dataName = dataName;
        param.xIndex = xIndex;
        param.yIndex = yIndex;
        param.level = level;
        param.fileExtension = fileExtension;

        return getDataVersion(param);
    }


    /**
     * 获取数据版本号。
     * @param dataName
     * @param relativePath
     * @return
     * @throws RealspaceException
     */
    @Override
    public String getDataVersion(String dataName, String relativePath) throws RealspaceException {
        // Builds a path-based request for the same lookup as the index-based form.
        RealspaceDataParam param = new RealspaceDataParam();
        param.dataFindType = DataFindType.FINDBYPATH;
        param.dataName = dataName;
        param.relativePath = relativePath;
        return getDataVersion(param);
    }

    /**
     * 获取数据版本号。
     * @param dataParam
     * @return
     * @throws RealspaceException
     */
    public String getDataVersion(RealspaceDataParam dataParam) throws RealspaceException {
        // Follows the same lookup order as getData: data name, then layer name, then the workspace
        // when all datasets are published.
        this.refreshLock.requestArrive();

        // The copy absorbs the layer-to-data-name rewrite so that the caller's parameter is left
        // unchanged.
        RealspaceDataParam param = dataParam.copy();

        try {
            InnerUGCRealspaceProvider provider = this.findProvider(dataParam.dataName, MatchMode.BYDATANAME);
            if (provider == null) {
                provider = this.findProvider(dataParam.dataName, MatchMode.BYLAYERNAME);
                if (provider == null) {
                    if ( null != this.setting &&  this.setting.isPublishAllDatasets()) {
                        // Existence check only; any map the lookup opened is released right away.
                        Object dataset = getdataSetFromWorkspace(this.workspace, dataParam.dataName);
                        releaseMap(dataset);

                        if (null != dataset) {

                            // Data served straight from the workspace reports this fixed version
                            // string, whatever its content.
                            return "0000";
                        } else {
                            throw new IllegalArgumentException(resourceManager.getMessage(dataNotExistKey,
                                    dataParam.dataName));
                        }
                    }
                    throw new IllegalArgumentException(resourceManager.getMessage(dataNotExistKey,
                            dataParam.dataName));
                }

                List<String> dataNames = getDataNamesByLayerName(dataParam.dataName);
                if (null != dataNames && dataNames.size() > 0) {
                    param.dataName = dataNames.get(0);
                }
            }

            return provider.getDataVersion(param);
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    /**
     * 获取模型索引文件。
     * @param dataName
     * @return
     * @throws RealspaceException
     */
    public byte[] getModelIndex(String dataName) throws RealspaceException {
        // Resolves by data name and then by layer name; there is no workspace fallback, so an
        // unknown name always throws.
        this.refreshLock.requestArrive();
        try {
            InnerUGCRealspaceProvider provider = this.findProvider(dataName, MatchMode.BYDATANAME);
            String newDataName = dataName;
            if (provider == null) {
                provider = this.findProvider(dataName, MatchMode.BYLAYERNAME);
                if (provider == null) {
                    throw new IllegalArgumentException(resourceManager.getMessage(dataNotExistKey,
                            dataName));
                }

                List<String> dataNames = getDataNamesByLayerName(dataName);
                newDataName = dataNames.get(0);
            }
            return provider.getModelIndex(newDataName);
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    /**
     * 获取VectorIndex文件。
     * @param dataName
     * @return
     * @throws RealspaceException
     */
    public byte[] getVectorIndex(String dataName) throws RealspaceException {
        // Resolves the same way as getModelIndex, but with publish-all enabled an unknown name is
        // read from the workspace instead of throwing.
        this.refreshLock.requestArrive();

        try {
            InnerUGCRealspaceProvider provider = this.findProvider(dataName, MatchMode.BYDATANAME);
            String newDataName = dataName;
            if (provider == null) {
                provider = this.findProvider(dataName, MatchMode.BYLAYERNAME);
                if (provider == null) {
                    if (null != this.setting &&  this.setting.isPublishAllDatasets()) {
                        return readVectorIndex(dataName);
                    }
                    throw new IllegalArgumentException(resourceManager.getMessage(dataNotExistKey,
                            dataName));
                }
                List<String> dataNames = getDataNamesByLayerName(dataName);
                newDataName = dataNames.get(0);
            }
            return provider.getVectorIndex(newDataName);
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    /**
     * Returns an empty array when the name resolves to nothing or the reader cannot supply a
     * vector index; only readers implementing VectorIndexGetter are asked.
     */
    private byte[] readVectorIndex(String dataName) throws RealspaceException {
        UGORealspaceDataReader dataReader = getDataReader(dataName);
        if (dataReader == null) {
            return new byte[0];
        }
        if (dataReader instanceof VectorIndexGetter) {
            VectorIndexGetter getter = (VectorIndexGetter) dataReader;
            return getter.getVectorIndex();
        }
        return new byte[0];
    }

    /**
     * 获取场景信息。
     * @param sceneName
     * @return
     * @throws RealspaceException
     */
    @Override
    public SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
        // The license check runs before the lock is requested, as in getDataConfig.
        if (!LicenseChecker.isAllowed(LicenseType.SPACE)) {
            throw new InvalidLicenseException(this.resourceManager.getMessage("UGCRealspaceProvider" +
                    ".create.LicenseChecker.fail"));
        }

        this.refreshLock.requestArrive();
        try {
            InnerUGCRealspaceProvider provider = this.findProvider(sceneName, MatchMode.BYSCENENAME);
            if (provider == null) {
                // An unknown scene, or a scene without layers, gives null instead of an exception.
                return null;
            }
            SceneInfo sceneInfo = provider.getSceneInfo(sceneName);
            if (sceneInfo == null || sceneInfo.layers == null) {
                return null;
            }
            // Clears the dataset, grid and map references on the layer objects the inner provider
            // returned, so the result carries no such workspace object references.
            for (Layer3D layer : sceneInfo.layers) {
                if (layer instanceof Layer3DDataset) {
                    ((Layer3DDataset) layer).dataset = null;
                } else if (layer instanceof TerrainLayer) {
                    ((TerrainLayer) layer).datasetGrid = null;
                } else if (layer instanceof Layer3DMap) {
                    ((Layer3DMap) layer).map = null;
                }
            }
            return sceneInfo;
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    /**
     * 获取场景名称集合。
     * @return
     * @throws RealspaceException
     */
    @Override
    public List<String> getSceneNames() throws RealspaceException {
        // Returns null when no providers exist; otherwise each provider's names in provider order,
        // with no duplicate removal.
        this.refreshLock.requestArrive();
        try {
            if (this.providers == null) {
                return null;
            }

            List<String> result = new ArrayList<String>();
            for (InnerUGCRealspaceProvider provider : this.providers) {
                List<String> names = provider.getSceneNames();
                result.addAll(names);
            }

            return result;
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    /**
     * 判断指定数据是否可用。
     * @param dataName
     * @return
     * @throws RealspaceException
     */
    @Override
    public boolean isDataAvailable(String dataName) throws RealspaceException {
        this.refreshLock.requestArrive();
        try {

            // A match by data name answers at once; otherwise the name must equal the data name of
            // an entry in the cached info list, which includes the publish-all entries.
            InnerUGCRealspaceProvider provider = this.findProvider(dataName, MatchMode.BYDATANAME);
            if (provider == null) {
                boolean flag = false;
                // getDataInfos takes the refresh lock again while this method already holds it.
                List<RealspaceDataInfo> dataInfos = this.getDataInfos();
                if (dataInfos == null || dataInfos.size() == 0) {
                    return false;
                }
                for (RealspaceDataInfo info : dataInfos) {
                    if (info == null) {
                        continue;
                    }
                    if (info.dataName.equals(dataName)) {
                        flag = true;
                        break;
                    }
                }
                return flag;
            }
            return true;
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    /**
     * 判断指定的场景是否可用。
     * @param sceneName
     * @return
     * @throws RealspaceException
     */
    @Override
    public boolean isSceneAvailable(String sceneName) throws RealspaceException {
        this.refreshLock.requestArrive();
        try {
            // True when any inner provider reports the scene; maps and datasets in the workspace
            // are not considered.
            InnerUGCRealspaceProvider provider = this.findProvider(sceneName, MatchMode.BYSCENENAME);
            return provider != null;
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    /**
     * 获取配置信息。
     * @return
     */
    UGCRealspaceProviderSetting getSettingCopy() {
        // Returns the copy made by the last createProviders call, or null if it has never run.
        return this.settingCopy;
    }

    /**
     * 该方法对配置类进行解析，创建内部的服务对象。
     * @param setting
     * @return
     */
    private List<InnerUGCRealspaceProvider> createProviders(UGCRealspaceProviderSetting setting) {
        // Builds one inner provider per scene, either from the scene nodes of the workspace XML
        // file or from the scenes of a workspace opened through WorkspaceContainer. A scene whose
        // provider cannot be created is logged as a warning and skipped, so the list can be
        // shorter than the scene count.
        List<InnerUGCRealspaceProvider> result = new ArrayList<InnerUGCRealspaceProvider>();

        if (setting == null) {
            throw new IllegalArgumentException(this.resourceManager.getMessage(argumentNullKey, "setting"));
        }

        // A fresh copy is made on every call, including refreshes, and it is this copy that the
        // inner providers receive.
        settingCopy = new UGCRealspaceProviderSetting(setting);
        String wsPath = setting.getWorkspacePath();
        WorkspaceConnectionInfo wsinfo = WorkspaceConnectionInfo.parse(wsPath);

        if (wsPath == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCRealspaceProvider.getProviders" +
                    ".UGCRealspaceProviderSetting.workspacePath.null"));
        }

        // The parsed connection's server field is used as the workspace file name both for reading
        // the XML and in messages.
        String wsFileName = wsinfo.server;

        // Only for the listed workspace types is the copy's path rewritten; the original setting
        // keeps the path as given.
        if (ArrayUtils.contains(workspaceTypes, wsinfo.type)) {
            this.settingCopy.setWorkspacePath(Tool.getApplicationPath(wsFileName));
        }

        Element docuemntElement = null;
        // The XML branch reads scenes from the file without opening a workspace, so workspace and
        // dataRefresh are left as they were.
        if (setting.isXmlParse()) {
            File file = new File(wsFileName);
            try (FileInputStream in = new FileInputStream(file);) {
                docuemntElement = XMLTool.parse(in).getDocumentElement();
            } catch (FileNotFoundException e) {
                throw new IllegalArgumentException(this.resourceManager.getMessage("UGCRealspaceProvider.getProviders" +
                        ".UGCRealspaceProviderSetting.workspaceFile.notExist", wsFileName), e);

            } catch (IOException e) {
                // Other I/O errors are only printed; if no root element was read, the null check
                // below turns that into an IllegalArgumentException.
                e.printStackTrace();
            }

            if (docuemntElement == null) {
                throw new IllegalArgumentException(this.resourceManager.getMessage("UGCRealspaceProvider.getProviders" +
                        ".UGCRealspaceProviderSetting.workspaceFile.docunentElement.null", wsFileName));
            }

            // Scenes are taken from the "sml:Scene" children of the "sml:Scenes" element; with no
            // such children the result is an empty list.
            Element scenesEle = (Element) XMLTool.getChildNode(docuemntElement, "sml:Scenes");
            Node[] sceneNodes = XMLTool.getChildNodes(scenesEle, "sml:Scene");
            if (sceneNodes != null && sceneNodes.length != 0) {
                for (int index = 0; index < sceneNodes.length; index++) {
                    Node element = sceneNodes[index];
                    InnerUGCRealspaceProvider provider = null;
                    try {
                        provider = new InnerUGCRealspaceProvider(element, this.settingCopy);
                    } catch (RealspaceException ex) {
                        UGCRealspaceProvider.logger.warn(ex.getMessage(), ex.getCause());
                        continue;
                    }

                    result.add(provider);

                }
            }
        } else {
            // WorkspaceContainer receives this provider together with the connection info, and
            // dispose later passes the same pair to WorkspaceContainer.remove.
            Workspace tempWorkspace = WorkspaceContainer.get(wsinfo, this);

            if (tempWorkspace == null) {
                throw new IllegalArgumentException(this.resourceManager.getMessage
                        ("UGCRealspaceProvider.getProviders.getWorkspace.fail", wsFileName));
            }

            // On a rebuild the existing listener is moved to the newly returned workspace, which
            // removes it from the old one's datasources and datasets.
            if (dataRefresh == null) {
                dataRefresh = new WorkspaceDataRefresh(tempWorkspace, this);
            } else {
                dataRefresh.setWorkspace(tempWorkspace);
            }
            UGCRealspaceProvider.logger.debug(this.resourceManager.getMessage("OpenWorkspaceSucceed",
                    FilenameUtils.normalize(new File(wsFileName).getAbsolutePath())));
            // The workspace and setting fields are assigned only after the listener has been set,
            // both in the early return below and after the scene loop.
            int sceneCount = tempWorkspace.getScenes().getCount();
            // With no scenes, this assigns workspace and setting and returns an empty list.
            if (sceneCount == 0) {
                String info = resourceManager.getMessage("UGCRealspaceProvider.getProviders.sceneCount.zero", wsFileName);
                UGCRealspaceProvider.logger.info(info);
                this.workspace = tempWorkspace;
                this.setting = setting;
                return result;
            }

            for (int i = 0; i < sceneCount; i++) {
                InnerUGCRealspaceProvider provider = null;
                String sceneName = tempWorkspace.getScenes().get(i);
                try {
                    // Inner providers get the open workspace and settingCopy; a RealspaceException
                    // from one scene does not stop the others.
                    provider = new InnerUGCRealspaceProvider(sceneName, tempWorkspace, this.settingCopy);
                } catch (RealspaceException ex) {
                    UGCRealspaceProvider.logger.warn(ex.getMessage(), ex.getCause());
                    continue;
                }
                result.add(provider);
            }
            this.workspace = tempWorkspace;
        }


        // Stored only after parsing succeeds, so a failed rebuild keeps the previous setting,
        // while providers is replaced only if this method returns.
        this.setting = setting;

        return result;
    }

    /**
     * 该方法根据查找方式以及场景或数据集名称查找指定的服务。
     * @param nameOrScene
     * @param matchMode
     * @return
     * @throws RealspaceException
     */
    private InnerUGCRealspaceProvider findProvider(String nameOrScene, MatchMode matchMode) throws
            RealspaceException {
        // Returns the first provider, in list order, whose check for the given mode is true, or
        // null when none matches; null entries in the list are passed over.
        InnerUGCRealspaceProvider targetProvider = null;
        boolean find = false;
        for (InnerUGCRealspaceProvider provider : this.providers) {
            if (provider != null) {
                if (matchMode.equals(MatchMode.BYSCENENAME)) {
                    find = provider.isSceneAvailable(nameOrScene);
                } else if (matchMode.equals(MatchMode.BYDATANAME)) {
                    find = provider.isDataAvailable(nameOrScene);
                } else if (matchMode.equals(MatchMode.BYLAYERNAME)) {
                    find = provider.isLayerAvailable(nameOrScene);
                }
            }

            if (find) {
                targetProvider = provider;
                break;
            }
        }
        return targetProvider;
    }

    /**
     * ProviderContextAware 接口，设置 ProviderContext.
     * @param context
     */
    @Override
    public void setProviderContext(ProviderContext context) {
        // A null context is rejected before anything is read from it or assigned.
        if (context == null) {
            throw new IllegalArgumentException(this.resourceManager.getMessage(argumentNullKey, "context"));
        }

        this.initContext(context);

    }

    /**
     * 读取配置信息。
     * @param context
     */
    private void initContext(ProviderContext context) {
        // The configuration comes from the context; without one the provider cannot be built and
        // an exception is thrown.
        UGCRealspaceProviderSetting configuration = context.getConfig(UGCRealspaceProviderSetting.class);
        if (configuration == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("InnerUGCRealspaceProvider.init" +
                    ".providerContext.config.null"));
        }

        this.providerContext = context;
        this.providers = createProviders(configuration);
        // Created after createProviders, which supplies the workspace and, through setting, the
        // cache output directory. Unlike the setting constructor, the data info cache is not
        // filled here but on first use.
        datasetReader = new RealspaceReaderForDatasetContainer(workspace, getCacheOutputDir());
    }

    /**
     * 释放资源
     */
    @Override
    public void dispose() {
        // Disposes every inner provider, removes the workspace listeners, hands the workspace back
        // to WorkspaceContainer and disposes the dataset reader, in that order.
        if (this.providers != null && this.providers.size() != 0) {
            for (InnerUGCRealspaceProvider serviceItem : this.providers) {
                if (serviceItem == null) {
                    continue;
                }
                serviceItem.dispose();
            }
        }

        if (this.dataRefresh != null) {
            // Listeners are removed from the workspace the listener currently tracks, which is the
            // one set by the last rebuild.
            this.dataRefresh.unregisterListeners(this.dataRefresh.workspace);
        }
        if (this.workspace != null) {
            WorkspaceContainer.remove(this.workspace, this);
        }
        datasetReader.dispose();
    }

    @Override
    public void refreshWorkspace() {
        // Rebuilds the providers from the stored original setting and clears the info cache, so
        // the next getDataInfos recomputes it against the new providers.
        this.providers = createProviders(this.setting);
        this.dataInfos = null;
    }

    @Override
    public void refreshWorkspaceFinished() {
        // Pairs with blockRequest in pauseForRefreshWorkspace; WorkspaceDataRefresh calls it in a
        // finally block so it runs even when the rebuild throws.
        this.refreshLock.continueRequest();
    }

    @Override
    public void pauseForRefreshWorkspace() {
        // The lock is blocked before the old providers are disposed, and it stays blocked until
        // refreshWorkspaceFinished.
        this.refreshLock.blockRequest();
        if (this.providers == null || this.providers.size() == 0) {
            return;
        }

        for (InnerUGCRealspaceProvider serviceItem : this.providers) {
            if (serviceItem == null) {
                continue;
            }
            serviceItem.dispose();
        }
    }

    @Override
    public String getCacheAccessKey() {
        // Returns null without a context. With a context, a missing or empty
        // "realspaceCacheAccessKey" property gives a fixed constant string; otherwise the property
        // value is decrypted with DESUtil.
        if (providerContext != null) {
            String encryptValue = providerContext.getProperty("realspaceCacheAccessKey");
            if (encryptValue == null || encryptValue.equals("")) {
                return "CACHE_ACCESS_KEY_PLACEHOLDER";
            }else {
                return DESUtil.decryptString(encryptValue);
            }
        }
        return null;
    }

    @Override
    public boolean isSecurityEnabled() {
        // Security defaults to enabled when there is no context or the property is absent;
        // otherwise only a case-insensitive "true" enables it, so "TRUE" gives true and "yes"
        // gives false.
        if (providerContext == null || providerContext.getProperty("realspaceSecurityEnabled") == null) {
            return true;
        }

        return providerContext.getProperty("realspaceSecurityEnabled").equalsIgnoreCase("true");
    }

    @Override
    public boolean cleanCacheData(String dataName) throws RealspaceException {
        refreshLock.requestArrive();
        try {
            // Only the data-name lookup is tried; layer names are not resolved. A name known to no
            // provider is cleaned through a workspace reader, and a RealspaceException is thrown
            // if there is none.
            InnerUGCRealspaceProvider provider = this.findProvider(dataName, MatchMode.BYDATANAME);
            if (provider == null) {
                UGORealspaceDataReader dataReader = getDataReader(dataName);
                if (dataReader == null) {
                    throw new RealspaceException("Data not found");
                }
                return dataReader.cleanCacheData();
            } else {
                return provider.cleanCacheData(dataName);
            }
        } finally {
            refreshLock.requestFinished();
        }
    }

    /**
     * Selects which availability check findProvider applies to each inner provider.
     */
    private enum MatchMode {
        /**
         * 该枚举值表示根据场景名称进行。
         */
        BYSCENENAME,

        /**
         * 该枚举值表示根据数据名称进行。
         */
        BYDATANAME,

        /**
         * 该枚举值表示根据图层名称进行。
         */
        BYLAYERNAME
    }

    @Override
    public List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String layerName) throws RealspaceException {
        refreshLock.requestArrive();
        try {
            // Only the scene name selects the provider; an unknown scene gives null, and the layer
            // name is passed on for the provider to resolve.
            InnerUGCRealspaceProvider provider = this.findProvider(sceneName, MatchMode.BYSCENENAME);
            if (provider == null) {
                return null;
            }
            return provider.getOfflineDataPaths(layerName);
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    /**
     * Package-level access to the workspace listener shared across rebuilds.
     */
    WorkspaceDataRefresh getDataRefresh() {
        return dataRefresh;
    }

    void setDataRefresh(WorkspaceDataRefresh dataRefresh) {
        this.dataRefresh = dataRefresh;
    }

    /**
     * Listens for datasources being created or opened and datasets being created in the workspace,
     * and answers every such event with a full provider refresh.
     */
    public static class WorkspaceDataRefresh implements DatasetCreatedListener, DatasourceCreatedListener,
            DatasourceOpenedListener {

        private WorkspaceRefreshable provider;

        private Workspace workspace;

        /**
         * Listeners are registered right away on the workspace's datasource collection and on the
         * dataset collection of each datasource present now.
         */
        public WorkspaceDataRefresh(Workspace workspace, WorkspaceRefreshable provider) {
            this.provider = provider;
            this.workspace = workspace;
            registerListeners(workspace);
        }

        /**
         * Unregisters from the old workspace before switching, so events from a replaced workspace
         * no longer trigger refreshes through this listener.
         */
        public void setWorkspace(Workspace workspace) {
            unregisterListeners(this.workspace);
            this.workspace = workspace;
            this.registerListeners(this.workspace);
        }

        /**
         * Removes the datasource listeners first, then the dataset listener from each datasource's
         * dataset collection.
         */
        private void unregisterListeners(Workspace workspace) {
            Datasources datasources = workspace.getDatasources();
            this.removeDatasourceListeners(datasources);
            int count = datasources.getCount();
            for (int i = 0; i < count; i++) {
                Datasource datasource = datasources.get(i);
                Datasets datasets = datasource.getDatasets();
                this.removeDatasetListener(datasets);
            }
        }

        private void registerListeners(Workspace workspace) {
            Datasources datasources = workspace.getDatasources();
            this.addDatasourceListeners(datasources);
            int count = datasources.getCount();
            for (int i = 0; i < count; i++) {
                Datasource datasource = datasources.get(i);
                Datasets datasets = datasource.getDatasets();
                this.addDatasetListener(datasets);
            }
        }

        @Override
        public void datasourceCreated(DatasourceCreatedEvent e) {
            // A datasource created after registration gets its dataset listener here, so datasets
            // added to it later also trigger refreshes.
            this.addDatasetListener(e.getDatasource().getDatasets());
            refreshProvider();
        }

        @Override
        public void datasourceOpened(DatasourceOpenedEvent e) {
            // Same as for a created datasource: the opened datasource's datasets are listened to
            // before the refresh.
            this.addDatasetListener(e.getDatasource().getDatasets());
            refreshProvider();
        }

        @Override
        public void datasetCreated(DatasetCreatedEvent e) {
            refreshProvider();
        }

        private void addDatasourceListeners(Datasources datasources) {
            datasources.addCreatedListener(this);
            datasources.addOpenedListener(this);
        }

        private void removeDatasourceListeners(Datasources datasources) {
            datasources.removeCreatedListener(this);
            datasources.removeOpenedListener(this);
        }

        private void addDatasetListener(Datasets datasets) {
            datasets.addCreatedListener(this);
        }

        private void removeDatasetListener(Datasets datasets) {
            datasets.removeCreatedListener(this);
        }

        /**
         * Calls pause, rebuild and finished in that order. Any exception from the first two is
         * logged as a warning and not rethrown, and refreshWorkspaceFinished runs in finally so
         * the lock is released in every case.
         */
        private void refreshProvider() {
            try {
                this.provider.pauseForRefreshWorkspace();
                this.provider.refreshWorkspace();
            } catch (Exception ex) {
                UGCRealspaceProvider.logger.warn(ex.getMessage());
            } finally {
                this.provider.refreshWorkspaceFinished();
            }
        }

    }

    @Override
    public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long revisionNumber) {
        try {
            InnerUGCRealspaceProvider provider = this.findProvider(dataName, MatchMode.BYDATANAME);
            if (provider == null) {
                Object dataSet = getdataSetFromWorkspace(workspace, dataName);
                if (dataSet instanceof Dataset) {
                    // Datasets found directly in the workspace get a reader with no data type,
                    // unlike getDataReader, which derives one for grids.
                    UGORealspaceDataReader dataReader = datasetReader.getDataReader((Dataset) dataSet, null);
                    if (dataReader == null){
                        return null;
                    }
                    return dataReader.getTilesRevisionInfo(revisionNumber);
                } else {
                    // A map opened by the lookup is closed and disposed, since revision info is
                    // read only for datasets.
                    releaseMap(dataSet);
                    return null;
                }
            } else {
                return provider.getTilesRevisionInfo(dataName, revisionNumber);
            }
        } catch (RealspaceException e) {
            return null;
        }
    }

    /**
     * Resolves a name to a dataset first, then to a map; a map found here is newly opened and the
     * caller must release it with releaseMap.
     */
    public Object getdataSetFromWorkspace(Workspace workspace, String dataName) {

        Object obj = null;
        Datasources datasources = workspace.getDatasources();
        String datasetName = dataName;

        if (datasources != null && datasources.getCount() > 0) {
            for (int index = 0; index < datasources.getCount(); index++) {
                Datasource datasource = datasources.get(index);
                // 去掉 "@数据源别名" 部分，得到数据集名称
                if (dataName.contains(datasource.getAlias()) && dataName.lastIndexOf(datasource.getAlias()) > 0) {
                    datasetName = dataName.substring(0, dataName.lastIndexOf(datasource.getAlias()) - 1);
                }
                // The first datasource that holds a dataset of that name wins, in datasource
                // order.
                Dataset dataset = datasource.getDatasets().get(datasetName);
                if (dataset != null) {
                    obj = dataset;
                    break;
                }
            }
        }

        // Maps are searched only when no dataset matched, and the full name, with any alias, is
        // compared to the map names.
        if (obj == null) {
            Maps maps = workspace.getMaps();
            if (maps != null && maps.getCount() > 0) {
                for (int index = 0; index < maps.getCount(); index++) {
                    if (dataName.equals(maps.get(index))) {
                        // If several maps match, the map opened for an earlier match is released
                        // before the next one is opened, so only the last one stays open.
                        releaseMap(obj);
                        Map map = new Map(workspace);
                        map.open(dataName);
                        obj = map;
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Has no effect for anything that is not a Map, so it can be called on null or on a dataset.
     */
    private void releaseMap(Object obj) {
        if (obj instanceof Map) {
            ((Map) obj).close();
            ((Map) obj).dispose();
        }
    }


    /**
     * Returns null without a workspace or when the name matches neither a dataset nor a map.
     */
    private UGORealspaceDataReader getDataReader(String dataName) {
        if (workspace == null) {
            return null;
        }
        Object object = getdataSetFromWorkspace(workspace, dataName);
        if (object instanceof Dataset) {
            Dataset dataset = (Dataset) object;
            RealspaceDataType dataType = null;
            // Only grid datasets get a data type, derived from the terrain suffix of the name;
            // other datasets get a null type.
            if (dataset instanceof DatasetGrid) {
                dataType = getDataType(dataName);
            }
            return datasetReader.getDataReader(dataset, dataType);
        }

        if (object instanceof Map) {
            // The opened map is handed to the new reader together with the cache output directory
            // and is not closed here.
            UGC3DMapRealspaceReader dataReader = new UGC3DMapRealspaceReader(workspace);
            dataReader.setOutputDir(getCacheOutputDir());
            dataReader.setMap((Map) object);
            return dataReader;
        }

        return null;
    }

    @Override
    public PrjCoordSys getLayerPrj(String sceneName, String layerName) throws RealspaceException {
        this.refreshLock.requestArrive();

        String newLayerName = layerName;

        try {
            InnerUGCRealspaceProvider provider = this.findProvider(sceneName, MatchMode.BYSCENENAME);
            if (provider == null) {
                provider = this.findProvider(layerName, MatchMode.BYLAYERNAME);
            }
            if (provider == null) {
                throw new IllegalArgumentException(resourceManager.getMessage(dataNotExistKey,
                        sceneName));
            }
            return provider.getLayerPrj(newLayerName);
        } finally {
            this.refreshLock.requestFinished();
        }
    }

    @Override
    public String getLayerExtendXML(String sceneName, String layerName) throws RealspaceException {
        this.refreshLock.requestArrive();

        String newLayerName = layerName;

        try {
            InnerUGCRealspaceProvider provider = this.findProvider(sceneName, MatchMode.BYSCENENAME);
            if (provider == null) {
                provider = this.findProvider(layerName, MatchMode.BYLAYERNAME);
            }
            if (provider == null) {
                throw new IllegalArgumentException(resourceManager.getMessage(dataNotExistKey,
                        sceneName));
            }
            return provider.getLayerExtendXML(newLayerName);
        } finally {
            this.refreshLock.requestFinished();
        }
    }

}
