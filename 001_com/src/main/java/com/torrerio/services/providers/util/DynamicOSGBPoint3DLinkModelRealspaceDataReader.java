/*
 * Generates and serves an S3MB cache of 3D link models placed at the points of a vector dataset,
 * building the config and individual tiles only when needed. init settles the dataset, the output
 * directory and the .scp config path. It then measures the tile width, creates the config and
 * records each tile's bounds by name. A request for a missing file is mapped, through its first
 * path segment, to those bounds, and just that tile is built. An edit listener registered at the
 * end of init regenerates the config, reloads the bounds and rebuilds the tiles that hold the
 * edited features' first points. configLock guards the config file, and buildLock serialises every
 * builder run.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.Point3DLinkModelCacheBuilder;
import com.torrerio.data.processing.TileInfos;
import com.torrerio.realspace.CacheFileType;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3DDataset;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.UserInfo;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.FeatureEditedListener;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.hsqldb.lib.StringUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

/**
 * 适用于osgb+点3D连接模型缓存的数据读取器
 */
public class DynamicOSGBPoint3DLinkModelRealspaceDataReader extends DynamicRealspaceDataReader {
    private static LocLogger logger = LogUtil.getLocLogger(DynamicOSGBPoint3DLinkModelRealspaceDataReader.class,
            DynamicOSGBPoint3DLinkModelRealspaceDataReader.resource);
    private String datasetName;// 工作空间中要发布的矢量数据集的名字
    private String dataSourceName;// 工作空间中要发布的矢量数据集归属数据源的别名
    /**
     * Created and registered at the end of init.
     */
    private FeatureEditedListener featureEditedListener = null;
    /**
     * getConfig returns the file as-is when it is present, and a failed rewrite deletes it so the
     * next call regenerates it.
     */
    private String cacheConfigPath;// 对应输出的目的地址下的配置文件scp的地址，用以标记该缓存文件是否生成
    private String cacheName;// 缓存名字

    private String modelPathFieldName;// 模型路径字段名字
    private String rotationXField;// X方向旋转字段
    private String rotationYField;// Y方向旋转字段
    private String rotationZField;// Z方向旋转字段
    private String scaleXField;// X方向缩放比例字段
    private String scaleYField;// Y方向缩放比例字段
    private String scaleZField;// Z方向缩放比例字段
    private String matrixField;// 自定义变换矩阵字段
    /**
     * Keys are tile names, matched against the first segment of a request path. The map is
     * replaced whole, never edited in place, so readers see either the old or the new set.
     */
    private volatile Map<String,Rectangle2D> tileBounds;//缓存瓦片的范围
    /**
     * Measured once in init from a builder with default settings, then applied to every later
     * builder by createCacheBuilder.
     */
    private double tileWidth;//瓦片宽度
    /**
     * The read lock covers the existence check; the write lock is held while the config is
     * generated or refreshed.
     */
    private ReentrantReadWriteLock configLock = new ReentrantReadWriteLock();
    /**
     * Held around every builder run. Where both locks are needed, the config write lock is taken
     * first, in getConfig and refreshConfigFile alike.
     */
    private ReentrantLock buildLock = new ReentrantLock();

    /**
     * The transform field names start as RotationX/Y/Z, ScaleX/Y/Z and Matrix. The setters below
     * replace them, and the change reaches every builder created afterwards because
     * createCacheBuilder reads the fields each time.
     */
    public DynamicOSGBPoint3DLinkModelRealspaceDataReader(Workspace workspace, String modelPathField) {
        super(workspace);
        this.modelPathFieldName = modelPathField;
        this.rotationXField = "RotationX";
        this.rotationYField = "RotationY";
        this.rotationZField = "RotationZ";
        this.scaleXField = "ScaleX";
        this.scaleYField = "ScaleY";
        this.scaleZField = "ScaleZ";
        this.matrixField = "Matrix";
    }

    public void setRotationXField(String rotationXField) {
        this.rotationXField = rotationXField;
    }

    public void setRotationYField(String rotationYField) {
        this.rotationYField = rotationYField;
    }

    public void setRotationZField(String rotationZField) {
        this.rotationZField = rotationZField;
    }

    public void setScaleXField(String scaleXField) {
        this.scaleXField = scaleXField;
    }

    public void setScaleYField(String scaleYField) {
        this.scaleYField = scaleYField;
    }

    public void setScaleZField(String scaleZField) {
        this.scaleZField = scaleZField;
    }

    public void setMatrixField(String matrixField) {
        this.matrixField = matrixField;
    }

    @Override
    public File getConfig(CompressType compressType) throws RealspaceException {
        File cacheConfigFile = new File(cacheConfigPath);
        Point3DLinkModelCacheBuilder cacheBuilder = null;
        try{
            configLock.readLock().lock();
            // Fast path under the read lock: an existing config is returned without building
            // anything.
            if(cacheConfigFile.exists()){
                return cacheConfigFile;
            }
        }finally {
            configLock.readLock().unlock();
        }
        try {
            configLock.writeLock().lock();
            buildLock.lock();
            // The builder is disposed in the finally block whether or not generation succeeds.
            cacheBuilder = createCacheBuilder();

            //生成配置文件
            if (!cacheBuilder.toConfigAndIndexFile(cacheConfigFile.getAbsolutePath())) {
                throw new RealspaceException("Generate Config File Failed!");
            }
            // 读取配置文件，删除boundingbox字段
            StringBuilder jsonString = new StringBuilder();
            BufferedReader reader = null;
            try {
                // The generated file is read back line by line, and the lines are joined without
                // separators before being parsed as JSON.
                reader = new BufferedReader(new FileReader(new File(cacheConfigFile.getAbsolutePath())));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line);
                }
            } catch (FileNotFoundException e) {
                throw new RealspaceException("Generate Config File Failed!");
            } catch (IOException e) {
                // The partly processed config is deleted so that its existence does not mark the
                // cache as ready.
                cacheConfigFile.delete();
                throw new RealspaceException("Generate Config File Failed!");
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        cacheConfigFile.delete();
                        throw new RealspaceException("Generate Config File Failed!");
                    }
                }
            }
            JSONObject jsonObject = new JSONObject(jsonString.toString());
            // Each entry of the "tiles" array loses its "boundingbox" key, and the rest of the
            // JSON is written back over the same file.
            JSONArray tiles = jsonObject.getJSONArray("tiles");
            for (int i = 0; i < tiles.length(); i++) {
                JSONObject oneTile = (JSONObject) tiles.get(i);
                oneTile.remove("boundingbox");
            }
            try {
                PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(new File(cacheConfigFile.getAbsolutePath()))));
                writer.write(jsonObject.toString());
                writer.close();
            } catch (IOException e) {
                cacheConfigFile.delete();
                throw new RealspaceException("Generate Config File Failed!");
            }

        }finally {
            configLock.writeLock().unlock();
            buildLock.unlock();
            if(cacheBuilder!=null){
                cacheBuilder.dispose();
            }
        }

        return cacheConfigFile;
    }

    public File getDataFileByPath(RealspaceDataParam dataParam) throws RealspaceException {
        File dir = new File(cacheConfigPath).getParentFile();
        // Request paths are confined to the directory of the config file.
        File dataFile = new File(dir, dataParam.relativePath);
        if (!isWithinDirectory(dir, dataFile)) {
            throw new RealspaceException("Invalid relative path!");
        }
        if(dataFile.exists()){
            return dataFile;
        }
        //根据瓦片文件名查询范围
        String strs[] = dataParam.relativePath.split("/");
        Rectangle2D bbox = this.tileBounds.get(strs[0]);
        Point3DLinkModelCacheBuilder cacheBuilder = null;
        // An unknown tile name skips building, and the returned file may then not exist.
        if(bbox!=null){//根据该范围建立一个新的缓存写入文件到磁盘（不写配置文件）
            try{
                buildLock.lock();
                cacheBuilder = createCacheBuilder();
                // Building over just this tile's bounds writes its files and leaves the config
                // file untouched; only buildLock is taken.
                cacheBuilder.setBounds(bbox);
                if(!cacheBuilder.buildWithoutConfigFile())
                    throw new RealspaceException("Generate Cache File Failed!");
            }finally {
                buildLock.unlock();
                if(cacheBuilder!=null){
                    cacheBuilder.dispose();
                }
            }
        }

        // The target path is returned whether or not the build produced it.
        return dataFile;
    }

    @Override
    public void init() {
        try {
            if (null != this.layer) {
                // This branch requires a Layer3DDataset. Any other layer type makes
                // getLayer3DDataset throw a RuntimeException, which the catch below does not wrap.
                this.datasetName = getLayer3DDataset().dataset.name;
                this.dataSourceName = getLayer3DDataset().dataset.dataSourceName;
                this.cacheName = this.layer.dataName;
                Layer3DDataset l3dDataset = getLayer3DDataset();
                this.dataset = getDataset(l3dDataset.dataset);
                if (StringUtil.isEmpty(l3dDataset.preCachePath)) {
                    // preCachePath为空时，配置文件放在outPutDir里，放在outPutDir/cacheName/cacheName.scp
                    File outDir = new File(outPutDir);
                    // E.g. outPutDir /out and dataName "Models" give /out/Models/Models.scp.
                    outDir = new File(outDir, String.format("%s/%s.scp", this.layer.dataName, this.layer.dataName));
                    this.cacheConfigPath = outDir.getAbsolutePath();
                } else {
                    // preCachePath不为空时，配置文件放在配置的地址Dir里，放在Dir/cacheName/cacheName.scp
                    this.cacheConfigPath = Tool.getUniqueAbsoluteFilePath(new File(new File(workspacePath), l3dDataset.preCachePath)
                            .getAbsolutePath());
                    // outPutDir moves to the grandparent of the config so builders write beside
                    // it, e.g. /w/pre/Models/Models.scp gives /w/pre.
                    this.outPutDir = new File(this.cacheConfigPath).getParentFile().getParent();
                }
            } else {
                if (null != this.dataset){
                    this.datasetName = dataset.getName();
                    this.dataSourceName = dataset.getDatasource().getAlias();
                    this.cacheName = String.format("%s@%s", dataset.getName(), dataset.getDatasource().getAlias());
                    File cacheConfigFile = new File(this.outPutDir);
                    cacheConfigFile = new File(cacheConfigFile, String.format("%s/%s.scp", this.cacheName, this.cacheName));
                    this.cacheConfigPath = cacheConfigFile.getAbsolutePath();
                }
            }
            tileBounds = new HashMap<String, Rectangle2D>();
            // The tile width must be known before getConfig runs, because every builder, including
            // the one that writes the config, is configured with it.
            Point3DLinkModelCacheBuilder tempBuilder = new Point3DLinkModelCacheBuilder((DatasetVector) dataset,outPutDir,cacheName);
            tileWidth = tempBuilder.getTileWidth();
            tempBuilder.dispose();
            // 获取瓦片范围
            getConfig(null);
            // The getConfig(null) call above ensures the config exists before the tile list is
            // read; its compressType argument is unused.
            ArrayList<TileInfos> tileInfos = createCacheBuilder().getTileInfosArray();
            for(int i=0;i<tileInfos.size();i++){
                this.tileBounds.put(tileInfos.get(i).getName(),tileInfos.get(i).getBounds());
            }
            // 注册删除编辑监听
            registerFeatureListener();
        } catch (RealspaceException e) {
            // A RealspaceException from config generation is rethrown unchecked, since init
            // declares no checked exceptions.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
        // Index-based requests yield no result from this reader; tile files are reached by path
        // through getDataFileByPath.
        return null;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the prefix test.
     * The separator appended to the base keeps /cache2 from matching /cache. A null directory
     * means the current directory, and an IOException counts as outside.
     */
    private static boolean isWithinDirectory(File dir, File file) {
        try {
            String base = (dir == null ? new File("") : dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private Layer3DDataset getLayer3DDataset() {
        if (!(this.layer instanceof Layer3DDataset)) {
            throw new RuntimeException();
        }
        return (Layer3DDataset) this.layer;
    }

    /**
     * Returns a fresh builder configured from the current field values, with S3MB output, four
     * processing threads and the tile width from init. The caller must dispose it.
     */
    private Point3DLinkModelCacheBuilder createCacheBuilder(){
        Point3DLinkModelCacheBuilder cacheBuilder = new Point3DLinkModelCacheBuilder((DatasetVector) dataset,outPutDir,cacheName);
        cacheBuilder.setFileType(CacheFileType.S3MB);
        cacheBuilder.setModelPathField(modelPathFieldName);
        cacheBuilder.setProcessThreadsCount(4);
        cacheBuilder.setTileWidth(tileWidth);
        cacheBuilder.setRotateXField(rotationXField);
        cacheBuilder.setRotateYField(rotationYField);
        cacheBuilder.setRotateZField(rotationZField);
        cacheBuilder.setScaleXField(scaleXField);
        cacheBuilder.setScaleYField(scaleYField);
        cacheBuilder.setScaleZField(scaleZField);
        cacheBuilder.setMatrixField(matrixField);
        return cacheBuilder;
    }

    // 添加事件监听
    private void registerFeatureListener() {
        this.featureEditedListener = new FeatureEditedLisnterImpl();
        EventUtils.registerEventListener(FeatureEditedListener.class, this.featureEditedListener);
    }

    /**
     * 矢量数据增加、修改、删除监听
     */
    private class FeatureEditedLisnterImpl implements FeatureEditedListener {
        /**
         * Hash of the workspace connection info, compared as a string with the hash carried by
         * each event.
         */
        private String workspaceConnectionHash = "";

        public FeatureEditedLisnterImpl() {
            workspaceConnectionHash = String.valueOf(CommontypesConversion.getWorkspaceConnectionInfo(
                    DynamicOSGBPoint3DLinkModelRealspaceDataReader.this.workspace.getConnectionInfo()).hashCode());
        }

        @Override
        public void notifyCleared(String workspaceHash, String datasourceName, String datasetName, UserInfo userInfo) {
            // A cleared dataset passes this filter but triggers no regeneration.
            if (!isSameDataset(workspaceHash, datasourceName, datasetName)) {
                return;
            }
        }

        @Override
        public void notifyDeleted(String workspaceHash, String datasourceName, String datasetName,
                                  List<com.torrerio.services.components.commontypes.Feature> features, UserInfo userInfo) {
            if (!isSameDataset(workspaceHash, datasourceName, datasetName)) {
                return;
            }

            try {
                // The config is regenerated before the bounds are reloaded, so tile lookups use
                // the tiles of the edited dataset.
                this.refreshConfigFile();
            } catch (RealspaceException e) {
                throw new IllegalArgumentException(e);
            }
            this.reloadTileBounds();
            ArrayList<Point2D> points = new ArrayList<Point2D>();
            for(int i=0;i<features.size();i++){
                com.torrerio.services.components.commontypes.Geometry geometry = features.get(i).geometry;
                // Only each feature's first geometry point is used to find its tile.
                points.add(new Point2D(geometry.points[0].x, geometry.points[0].y));
            }
            HashMap<String,Rectangle2D> tileList= this.findIntersectingTiles(points);
            for(Rectangle2D tileBound:tileList.values()){
                try {
                    // Failures are rethrown unchecked, so one failed tile stops the rebuild of the
                    // rest.
                    this.buildTileCache(tileBound);
                } catch (RealspaceException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }

        @Override
        public void notifyUpdated(String workspaceHash, String datasourceName, String datasetName,
                                  List<FeatureEditedItem> features, UserInfo userInfo) {
            if (!isSameDataset(workspaceHash, datasourceName, datasetName)) {
                return;
            }
            try {
                this.refreshConfigFile();
            } catch (RealspaceException e) {
                throw new IllegalArgumentException(e);
            }
            this.reloadTileBounds();
            ArrayList<Point2D> points = new ArrayList<Point2D>();
            for(int i=0;i<features.size();i++){
                com.torrerio.services.components.commontypes.Geometry geometrySource = features.get(i).sourceFeature.geometry;
                com.torrerio.services.components.commontypes.Geometry geometryTarget = features.get(i).targetFeature.geometry;
                // Both the old and the new position are collected, so a model moved from one tile
                // to another rebuilds both tiles.
                points.add(new Point2D(geometrySource.points[0].x, geometrySource.points[0].y));
                points.add(new Point2D(geometryTarget.points[0].x, geometryTarget.points[0].y));
            }
            HashMap<String,Rectangle2D> tileList= this.findIntersectingTiles(points);
            for(Rectangle2D tileBound:tileList.values()){
                try {
                    this.buildTileCache(tileBound);
                } catch (RealspaceException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }

        /**
         * Unlike getConfig, this regenerates the config over the full dataset bounds even when the
         * file exists, and it does not strip the boundingbox entries.
         */
        private void refreshConfigFile() throws RealspaceException{
            Point3DLinkModelCacheBuilder cacheBuilder = null;
            File cacheConfigFile = new File(cacheConfigPath);
            try{
                configLock.writeLock().lock();
                buildLock.lock();
                cacheBuilder = createCacheBuilder();
                cacheBuilder.setBounds(dataset.getBounds());
                //生成配置文件
                if (!cacheBuilder.toConfigAndIndexFile(cacheConfigFile.getAbsolutePath())) {
                    throw new RealspaceException("Generate Config File Failed!");
                }
            }finally {
                configLock.writeLock().unlock();
                buildLock.unlock();
                if(cacheBuilder!=null){
                    cacheBuilder.dispose();
                }
            }
            //完成刷新配置文件
        }

        /**
         * A new map is filled and then published in one assignment, so concurrent readers see
         * either the old or the new tile bounds.
         */
        private void reloadTileBounds(){
            // Reads the tile list from the config regenerated just before, then publishes it.
            Point3DLinkModelCacheBuilder cacheBuilder = createCacheBuilder();
            try {
                ArrayList<TileInfos> tileInfos = cacheBuilder.getTileInfosArray();
                Map<String,Rectangle2D> newTileBounds = new HashMap<String, Rectangle2D>();
                for(int i=0;i<tileInfos.size();i++){
                    newTileBounds.put(tileInfos.get(i).getName(),tileInfos.get(i).getBounds());
                }
                tileBounds = newTileBounds;
            } finally {
                cacheBuilder.dispose();
            }
        }

        /**
         * Returns each tile that contains at least one point, once per tile name, with a copy of
         * its bounds. For example, three points in tile A and one in tile B give two entries.
         * Points inside no tile add nothing.
         */
        private HashMap<String,Rectangle2D> findIntersectingTiles(ArrayList<Point2D> points){
            HashMap<String,Rectangle2D> tileList = new HashMap<String,Rectangle2D>();
            for(int i=0;i<points.size();i++){
                for(Map.Entry<String,Rectangle2D> entry:tileBounds.entrySet()){
                    if(entry.getValue().contains(points.get(i))){
                        if(tileList.containsKey(entry.getKey()))
                            continue;
                        tileList.put(entry.getKey(),new Rectangle2D(entry.getValue()));
                    }
                }
            }
            return tileList;
        }

        private void buildTileCache(Rectangle2D bbox) throws RealspaceException {
            Point3DLinkModelCacheBuilder cacheBuilder = null;
            // A null bound does nothing; otherwise only buildLock is taken, as in
            // getDataFileByPath.
            if(bbox!=null){//根据该范围建立一个新的缓存写入文件到磁盘（不写配置文件）
                try{
                    buildLock.lock();
                    cacheBuilder = createCacheBuilder();
                    cacheBuilder.setBounds(bbox);
                    if(!cacheBuilder.buildWithoutConfigFile())
                        throw new RealspaceException("Generate Cache File Failed!");
                }finally {
                    buildLock.unlock();
                    if(cacheBuilder!=null){
                        cacheBuilder.dispose();
                    }
                }
            }
        }

        @Override
        public void notifyAdded(String workspaceHash, String datasourceName, String datasetName,
                                List<com.torrerio.services.components.commontypes.Feature> features, UserInfo userInfo) {
            if (!isSameDataset(workspaceHash, datasourceName, datasetName)) {
                return;
            }
            try {
                // Same refresh, reload and rebuild sequence as notifyDeleted, located by each
                // added feature's first point.
                this.refreshConfigFile();
            } catch (RealspaceException e) {
                throw new IllegalArgumentException(e);
            }
            this.reloadTileBounds();
            ArrayList<Point2D> points = new ArrayList<Point2D>();
            for(int i=0;i<features.size();i++){
                com.torrerio.services.components.commontypes.Geometry geometry = features.get(i).geometry;
                points.add(new Point2D(geometry.points[0].x, geometry.points[0].y));
            }
            HashMap<String,Rectangle2D> tileList= this.findIntersectingTiles(points);
            for(Rectangle2D tileBound:tileList.values()){
                try {
                    this.buildTileCache(tileBound);
                } catch (RealspaceException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }

        private boolean isSameDataset(String workspaceHash, String datasourceName, String datasetName) {
            // Matches only when the workspace hash, the data source alias and the dataset name all
            // equal the values this reader captured in init.
            if (workspaceConnectionHash.equals(workspaceHash) && datasourceName.equals(dataSourceName)
                    && datasetName.equals(DynamicOSGBPoint3DLinkModelRealspaceDataReader.this.datasetName)) {
                return true;
            }
            return false;
        }
    }
}
