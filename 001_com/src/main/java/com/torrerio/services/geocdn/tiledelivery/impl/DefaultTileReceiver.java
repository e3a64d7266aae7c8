/*
 * Receives tiles or whole files pushed for receive jobs and writes them into a local tile source
 * for each job. deployJob must run before either receive call. It chooses the job's output
 * storage, points the named service's data source at that storage, and saves the job map to
 * TileReceiveJobs.xml. Tile sources are obtained from the shared TileSourceContainer the first
 * time a job receives data, are cached by job id, and are released in dispose.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.geocdn.rest.resources.ServerUtil;
import com.torrerio.services.geocdn.tiledelivery.MethodResult;
import com.torrerio.services.geocdn.tiledelivery.TileReceiveJobInfo;
import com.torrerio.services.geocdn.tiledelivery.TileReceiver;
import com.torrerio.services.providers.LocalRealspaceProviderSetting;
import com.torrerio.services.tilesource.GDPTileSourceInfo;
import com.torrerio.services.tilesource.OSGBTileSourceInfo;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.RealspaceImageTileSourceInfo;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.TerrainTileSourceInfo;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.impl.GDPTileset;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The job map is loaded from disk at init. Open tile sources are kept only in memory, keyed by job
 * id.
 */
public class DefaultTileReceiver implements TileReceiver {

    private static final String CONFIG_DIR = "config/contentdelivery";

    /**
     * 投放job的信息
     */
    private Map<String, TileReceiveJobInfo> jobInfos = new ConcurrentHashMap<>();
    /**
     * Stays null until init. Each save writes the whole jobInfos map.
     */
    private XMLObjectHolder<Map<String, TileReceiveJobInfo>> jobInfosHolder = null;
    /**
     * 服务端瓦片类 TileSource
     * key: jobId
     */
    private Map<String, TileSource<?>> tileSources = new ConcurrentHashMap<>();


    @Override
    public void init() {
        // 初始化任务信息文件
        File configFile = new File(Tool.getConfigPath(), CONFIG_DIR + "/TileReceiveJobs.xml");
        // The root element is "Jobs", and the file is read back as a Map from job id to receive
        // job info.
        this.jobInfosHolder = new XMLObjectHolder<>(new XMLObjectHolder.Parameter(configFile.getAbsolutePath(), "Jobs"), Map.class);

        loadJobs();
    }

    @Override
    public MethodResult deployJob(TileReceiveJobInfo jobInfo) {
        // 修改 tileSourceInfo 输出
        if (jobInfo.localSourceInfo !=null && TileSourceType.GDP.equals(jobInfo.localSourceInfo.getType()))
        {
            // 若 server 端是 gdp 类型切片的缓存
            // 且缓存版本一致，则保存为同一目录
            // 否则，则本地缓存保存为独立目录
            if (jobInfo.tileSourceInfo != null && TileSourceType.GDP.equals(jobInfo.tileSourceInfo.getType()) && StringUtils.equalsIgnoreCase(((GDPTileSourceInfo) jobInfo.localSourceInfo).getCacheVersion() ,
                ((GDPTileSourceInfo) jobInfo.tileSourceInfo).getCacheVersion()))
            {

            }else
            {
                // 为了避免缓存被覆盖，重新指定 outputpath
                GDPTileSourceInfo localSourceInfo = (GDPTileSourceInfo) jobInfo.localSourceInfo;
                // A GDP local source whose cache version does not match the incoming one gets a
                // fresh directory, output/cache/gdp/<mapName>_<uuid>. When the versions match
                // case-insensitively, tileSourceInfo is left as given and the tiles share one
                // directory.
                GDPTileSourceInfo sourceInfo = new GDPTileSourceInfo();
                sourceInfo.setDirectoryPath(Tool.getOutputPath("output/cache/gdp/" + jobInfo.metaData.mapName + "_" + UUID.uuid()));
                // The local cache version is copied to the new source, so the written cache keeps
                // the version the local side reported.
                sourceInfo.setCacheVersion(localSourceInfo.getCacheVersion());
                jobInfo.tileSourceInfo = sourceInfo;
            }
        } else if (jobInfo.tileSourceInfo == null || TileSourceType.GDP.equals(jobInfo.tileSourceInfo.getType())) {
            // If the local source is not GDP and the incoming source is missing or GDP, the tiles
            // go to an SMTiles store under output/sqlite.
            jobInfo.tileSourceInfo = createSqliteSourceInfo(jobInfo);
        }
        // The job is saved after applyOutputPath runs, so output paths changed there are
        // written to the file.
        applyOutputPath(jobInfo);

        // A second deploy with the same jobId replaces the earlier job info.
        this.jobInfos.put(jobInfo.jobId, jobInfo);
        // 保存任务信息文件
        jobInfosHolder.save(jobInfos);

        MethodResult methodResult = new MethodResult();
        methodResult.succeed = true;
        return methodResult;
    }

    @Override
    public TileReceiveJobInfo getJobInfo(String jobId) {
        return this.jobInfos.get(jobId);
    }

    @Override
    public MethodResult receiveTiles(String jobId, TileInfo<?>[] tileInfos) {
        // jobId must already have been deployed, since the job's tileSourceInfo picks the storage.
        TileReceiveJobInfo jobInfo = this.getJobInfo(jobId);
        // The tile source is cached per job, so later calls reuse the one opened first.
        TileSource tileSource = this.getTileSource(jobId, jobInfo.tileSourceInfo);

        // tileset 不存在时只能是 create 状态，否则后面 put 肯定会失败
        Tileset tileset = tileSource.getTileset(jobInfo.metaData, true);
        // Tiles are put in array order. The first PutTileFailedException stops the loop and
        // returns its message, and tiles put before it stay written.
        for (TileInfo tileInfo : tileInfos) {
            try{
                tileset.put(tileInfo);
            }catch (PutTileFailedException exception){
                return new MethodResult(false,  exception.getMessage());
            }
        }

        return new MethodResult(true);
    }

    @Override
    public MethodResult receiveFile(String jobId, File file) {
        TileReceiveJobInfo jobInfo = this.getJobInfo(jobId);
        TileSource tileSource = this.getTileSource(jobId, jobInfo.tileSourceInfo);

        // tileset 不存在时只能是 create 状态，否则后面 put 肯定会失败
        Tileset tileset = tileSource.getTileset(jobInfo.metaData, true);
        // Only a GDP tileset accepts a whole file. Any other tileset returns a failed result
        // without reading the file.
        if (tileset instanceof GDPTileset) {
            ((GDPTileset) tileset).put(file);
            return new MethodResult(true);
        }
        return new MethodResult(false);
    }

    @Override
    public void dispose() {
        // Each source is released with this object as owner, which matches the owner passed in
        // getTileSource.
        for (Map.Entry<String, TileSource<?>> entry : this.tileSources.entrySet()) {
            TileSourceContainer.getInstance().remove(entry.getValue(), this);
        }
    }

    /**
     * 加载任务
     */
    private void loadJobs() {
        // A non-null map read from disk replaces the in-memory map. If nothing is read, the empty
        // map stays.
        Map<String, TileReceiveJobInfo> jobs = jobInfosHolder.read();
        if (jobs!=null) {
            this.jobInfos = jobs;
        }
    }

    private TileSource<?> getTileSource(String jobId, TileSourceInfo sourceInfo){
        // After the first call for a job, the cached source is returned and sourceInfo is ignored.
        if (this.tileSources.containsKey(jobId)){
            return this.tileSources.get(jobId);
        }
        // The source is acquired from the shared container with this object as owner, so dispose
        // can release it later.
        TileSource tileSource = TileSourceContainer.getInstance().get(sourceInfo, this);
        this.tileSources.put(jobId, tileSource);
        return tileSource;
    }

    private TileSourceInfo createSqliteSourceInfo(TileReceiveJobInfo jobInfo){
        SMTilesTileSourceInfo tileSourceInfo = new SMTilesTileSourceInfo();
        // Every SQLite output goes to the same output/sqlite path. The jobInfo argument is not
        // used.
        tileSourceInfo.outputPath(Tool.getOutputPath("output/sqlite"));
        return tileSourceInfo;
    }

    /**
     * 当输出瓦片发生了变化，影响服务的数据源，这里应配置到服务的数据源中
     * @param jobInfo
     */
    private void applyOutputPath(TileReceiveJobInfo jobInfo){

        // 3D sources (OSGB, terrain, realspace image) take their output path from the service's
        // local realspace provider. Any other source type becomes the map service's tile cache.
        if(jobInfo.tileSourceInfo instanceof OSGBTileSourceInfo
                ||jobInfo.tileSourceInfo instanceof TerrainTileSourceInfo
                || jobInfo.tileSourceInfo instanceof RealspaceImageTileSourceInfo) {
            // Without a component setting or provider setting for serviceName, the output path
            // stays unchanged.
            ComponentSetting componentSetting = ServerContainer.getCurrent().getConfig().getComponentSetting(jobInfo.serviceName);
            if (componentSetting == null) {
                return;
            }
            ProviderSetting providerSetting = ServerContainer.getCurrent().getConfig().getProviderSetting(componentSetting.providers);
            if (providerSetting == null) {
                return;
            }
            if (providerSetting.config != null && providerSetting.config instanceof LocalRealspaceProviderSetting) {
                // The output path is set to the provider's config file, so received tiles are
                // written where the 3D service reads them.
                LocalRealspaceProviderSetting conf = (LocalRealspaceProviderSetting) providerSetting.config;
                if( jobInfo.tileSourceInfo instanceof OSGBTileSourceInfo){
                    ((OSGBTileSourceInfo)jobInfo.tileSourceInfo).setOutputPath(conf.getConfigFile());
                }
                else if (jobInfo.tileSourceInfo instanceof TerrainTileSourceInfo)
                {
                    ((TerrainTileSourceInfo)jobInfo.tileSourceInfo).setOutputPath(conf.getConfigFile());
                }
                else if( jobInfo.tileSourceInfo instanceof RealspaceImageTileSourceInfo){
                    ((RealspaceImageTileSourceInfo)jobInfo.tileSourceInfo).setOutputPath(conf.getConfigFile());
                }
            }
        }
        else{
        // This branch handles map services. It returns early if the service is missing or its
        // config is not a MapConfig.
        ServerUtil serverUtil = new ServerUtil();
        ComponentSetting componentSetting = serverUtil.getComponentSetting(jobInfo.serviceName);
        if (componentSetting == null) {
            return;
        }
        Object config = componentSetting.config;
        if (!(config instanceof MapConfig)) {
            return;
        }
        MapConfig mapConfig = (MapConfig) config;

        // 此时应保证 可以配置为 新的切片路径或配置公共的缓存目录
        if (!mapConfig.isUseCache() || !mapConfig.getTileCacheConfig().equals(jobInfo.tileSourceInfo)) {
            mapConfig.setUseCache(true);
            mapConfig.setTileCacheConfig(jobInfo.tileSourceInfo);
            // The changed component setting is written back under the same service name.
            serverUtil.updateComponentConfig(jobInfo.serviceName, componentSetting);
        }
    }
    }
}
