/*
 * Builds and locates 3D cache data for datasets and maps under one output folder: it writes cache
 * config files, cuts single tiles on demand, reads files into byte arrays and deletes cache
 * folders. getDataConfig and getDataConfigFrommap create configs through the platform cache
 * builders, while getData and getDataFrommap first look for an existing tile file and otherwise
 * build only that tile at one level. Every path is formed from outputFolder, so it must be set
 * through the constructor or setOutput before any other call. The tile paths are checked against
 * outputFolder by checkInsideOutputFolder, and folder creation goes through a per-instance lock.
 */
package com.torrerio.services.providers.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.Colors;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Maps;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Toolkit;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.CacheImageSize;
import com.torrerio.data.processing.CacheImageType;
import com.torrerio.data.processing.ImageCacheBuilder;
import com.torrerio.data.processing.MapCache3DBuilder;
import com.torrerio.data.processing.StorageType;
import com.torrerio.data.processing.TerrainCacheBuilder;
import com.torrerio.data.processing.VectorCacheBuilder;
import com.torrerio.mapping.Map;
import com.torrerio.realspace.Scene;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3DSettingGrid;
import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RealspaceCacheBuilderHelper {
    /**
     * Resolves the localized text for every error and warning raised here, looked up by message
     * key with the values passed as arguments.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCRealspaceProvider");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * Used only by checkCacheLevels, to warn when the rewritten config cannot be written or
     * closed.
     */
    private static LocLogger logger = locLoggerFactory.getLocLogger(RealspaceCacheBuilderHelper.class);
    /**
     * Root of every cache, config and tile path built by this class; it stays null when the
     * no-argument constructor is used until setOutput is called.
     */
    private String outputFolder;
    /**
     * Storage layout passed to the config and tile builders; the dynamic vector and map tile paths
     * set StorageType.Original directly, which is the same value.
     */
    private final static StorageType storageType = StorageType.Original;
    /**
     * 可重入锁 加在自动创建 缓存文件夹方法 给其加锁
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * 缺省的影像缓存默认片大小
     */
    public static final int DEFAULTIMAGESAMPLESIZE = 256;
    /**
     * 缺省的地形缓存默认片大小
     */
    public static final int DEFAULTTERRAINSAMPLESIZE = 128;

    /**
     * 地形批量生成时间时, 需要额外添加的后缀标识
     */
    public final static String TERRAINDATAFIX = "_Terrain";

    public RealspaceCacheBuilderHelper() {}

    /**
     * Sets the root folder that all later calls resolve their paths against.
     */
    public RealspaceCacheBuilderHelper(String output) {
        this.outputFolder = output;
    }

    /**
     * Replaces the root folder; paths built afterwards use the new value, and files made under the
     * old one are left in place.
     */
    public void setOutput(String output) {
        this.outputFolder = output;
    }

    /**
     * 获取批量生成时,获取配置文件
     *
     * @param ayer3D          数据集
     * @param dataType        地形 还是 影像
     * @param compressType    publish 的指定的压缩类型
     * @return 返回 缓存配置文件
     * @throws RealspaceException
     */
    public File getDataConfig(Dataset ayer3D, RealspaceDataType dataType, CompressType compressType) throws RealspaceException {
        // The cache name is "name@alias"; for example dataset "dem" in datasource alias "ds" gives
        // "dem@ds", and "dem@ds_Terrain" when the grid is cached as terrain.
        String datasetName = ayer3D.getName().trim();
        String cacheName = datasetName + "@" + ayer3D.getDatasource().getAlias();
        boolean terrainAsImage = false;
        DatasetType type;
        String configFile;
        if (ayer3D instanceof DatasetGrid) {
            // A grid becomes an image cache only when IMG is asked for; a null dataType or any
            // other value makes it terrain and adds the suffix.
            if (dataType != null && dataType.equals(RealspaceDataType.IMG)) {
                terrainAsImage = true;
            } else {
                //只缓存为地形时添加额外的后缀名
                cacheName = cacheName + TERRAINDATAFIX;
            }
        }
        type = ayer3D.getType();
        String trimmedCacheName = cacheName.trim();
        File config = null;
        String cacheFolder;
        if (compressType != null && !compressType.equals(CompressType.NONE)) {
            cacheFolder = outputFolder + File.separator + cacheName.trim() + "_" + compressType.name();
        } else {

            cacheFolder = outputFolder + File.separator + cacheName.trim();
        }
        // Checked after the folder name is built but before anything is written, so a dataset with
        // no type leaves no folder behind.
        if (type == null) {
            String message = resourceManager.getMessage("RealspaceProviderHelper.getDataConfig.ayer3DType.null", cacheName);
            throw new RealspaceException(message);
        }
        //主要针对 实时裁剪的配置文件
        if (ayer3D instanceof DatasetImage) {
            // Image datasets and grids cached as images share one config path, which also fills in
            // missing levels in the .sci3d file.
            config = createImageConfigFile(ayer3D, cacheFolder, cacheName, compressType);

        } else if (ayer3D instanceof DatasetGrid) {
            if (terrainAsImage) {
                config = createImageConfigFile(ayer3D, cacheFolder, cacheName, compressType);
            } else {
                //生成pci配置文件
                configFile = cacheFolder + File.separator + cacheName + ".sct";
                config = new File(configFile);
                File file = new File(cacheFolder);

                // The folder is created before the builder runs because toConfigFile writes into
                // it and does not make it here.
                if (!file.exists() && !file.mkdirs()) {
                    String message = resourceManager.getMessage("RealspaceProviderHelper.mkdirs.fail", file.getAbsolutePath());
                    throw new RealspaceException(message);
                }
                TerrainCacheBuilder terrainCacheBuilder = new TerrainCacheBuilder();
                terrainCacheBuilder.setDataset((DatasetGrid) ayer3D);
                terrainCacheBuilder.setCacheName(cacheName);
                // Only ZIP is passed through to the terrain builder; MIX and NONE both give an
                // uncompressed terrain cache.
                if (CompressType.ZIP.equals(compressType)) {
                    terrainCacheBuilder.setCompressType(com.torrerio.data.processing.CompressType.ZIP);
                } else {
                    terrainCacheBuilder.setCompressType(com.torrerio.data.processing.CompressType.NONE);
                }
                terrainCacheBuilder.setSampleSize(DEFAULTTERRAINSAMPLESIZE);
                terrainCacheBuilder.setStorageType(storageType);
                // The builder is given the path without an extension; the returned File assumes it
                // writes cacheName + ".sct" next to it.
                String tempOut = cacheFolder + File.separator + cacheName;
                boolean toConfigFile = terrainCacheBuilder.toConfigFile(tempOut);
                if (!toConfigFile) {
                    String message = resourceManager.getMessage("RealspaceProviderHelper.toConfigFile.fail", configFile);
                    throw new RealspaceException(message);
                }
            }


        } else if (ayer3D instanceof DatasetVector) {
            // createVectorConfig writes under outputFolder/cacheName with no compression suffix,
            // so the vector config is looked up there whatever the compress type.
            configFile = outputFolder + File.separator + trimmedCacheName + File.separator + trimmedCacheName + ".scv";
            config = new File(configFile);
            // An existing vector config is reused as is, so a changed dataset needs its cache
            // folder deleted, for example with cleanCacheData, before a new config is made.
            if (config.exists()) {
                return config;
            }
            createVectorConfig((DatasetVector) ayer3D, cacheName);
            config = new File(configFile);
        } else {
            // Any dataset that is not an image, grid or vector ends here, and the message names
            // its type.
            String message = resourceManager.getMessage("RealspaceProviderHelper.getDataConfig.dynamicReleaseLayer.unSupported",
                    type.toString());
            throw new RealspaceException(message);
        }
        return config;
    }

    /**
     * Writes the vector cache config to outputFolder/cacheName/cacheName plus the builder's
     * extension; getDataConfig and getVectorIndex both call it and then read files from that same
     * folder.
     */
    public void createVectorConfig(DatasetVector vector, String cacheName) throws RealspaceException {
        VectorCacheBuilder vectorBuilder = new VectorCacheBuilder();
        vectorBuilder.setDataset(vector);
        vectorBuilder.setStorageType(storageType);
        vectorBuilder.setCacheName(cacheName);
        // computeLevel must run before getLevel so the CAD check below sees the level worked out
        // for this dataset rather than the builder's default.
        vectorBuilder.computeLevel();
        if (vector.getType().equals(DatasetType.CAD) && vectorBuilder.getLevel() < 16 && vectorBuilder.getLevel() > 13) {
            //CAD 数据层级为14或15时提升到16
            vectorBuilder.setLevel(16);
        }
        String cacheFolder = outputFolder + File.separator + cacheName;
        File outfileFolder = new File(cacheFolder);
        if (!outfileFolder.exists() && !outfileFolder.mkdirs()) {
            String message = resourceManager.getMessage("RealspaceProviderHelper.mkdirs.fail", outfileFolder.getAbsolutePath());
            throw new RealspaceException(message);
        }
        // The path has no extension; getDataConfig later looks for it with ".scv" added.
        String outpath = cacheFolder + File.separator + cacheName;
        boolean toConfig = vectorBuilder.toConfigFile(outpath);
        if (!toConfig) {
            String message = resourceManager.getMessage("RealspaceProviderHelper.toConfigFile.fail", outpath);
            throw new RealspaceException(message);
        }
    }

    /**
     * 创建配置文件.
     *
     * @param ayer3D     数据集
     * @param outputPath 输出路径
     * @param cacheName  缓存文件名
     */
    public File createImageConfigFile(Dataset ayer3D, String outputPath, String cacheName, CompressType compressType)
            throws RealspaceException {
        // Writes an image cache config for an image or grid dataset into outputPath and returns
        // outputPath/cacheName.sci3d, failing with RealspaceException if the folder cannot be made
        // or the builder reports failure.
        boolean toConfigFile = false;
        String configFilePath = outputPath + File.separator + cacheName + ".sci3d";
        File configFile = new File(configFilePath);
        File file = new File(outputPath);

        if (!file.exists() && !file.mkdirs()) {
            String message = resourceManager.getMessage("RealspaceProviderHelper.mkdirs.fail", file.getAbsolutePath());
            throw new RealspaceException(message);
        }
        ImageCacheBuilder builder = new ImageCacheBuilder();
        // MIX selects the mixed JPG/PNG tile type; every other compress type, null included, gives
        // PNG tiles.
        if (CompressType.MIX.equals(compressType)) {
            builder.setImageType(CacheImageType.JPG_PNG);
        } else {
            builder.setImageType(CacheImageType.PNG);
        }

        // A grid is handed over as a grid so the builder renders it to image tiles; any other
        // dataset type sets no source on the builder.
        if (ayer3D instanceof DatasetImage) {
            builder.setDataset((DatasetImage) ayer3D);
        } else if (ayer3D instanceof DatasetGrid) {
            builder.setDatasetGrid((DatasetGrid) ayer3D);
        }
        builder.setCacheName(cacheName);
        builder.setStorageType(RealspaceCacheBuilderHelper.storageType);
        builder.setSampleSize(DEFAULTIMAGESAMPLESIZE);
        // Levels are worked out from the dataset before the config is written, and
        // checkCacheLevels may then add to that list in the file.
        builder.computeLevel();
        toConfigFile = builder.toConfigFile(outputPath + File.separator + cacheName);

        // 检查并补全 .sci3d 配置文件中的层级
        if (toConfigFile) {
            checkCacheLevels(configFile);

        }
        if (!toConfigFile) {
            String message = resourceManager.getMessage("RealspaceProviderHelper.toConfigFile.fail", configFilePath);
            throw new RealspaceException(message);
        }
        return configFile;
    }

    /**
     * 根据文件获取二进制数组
     *
     * @param file 文件路径
     * @return byte[] 文件内容
     * @throws RealspaceException 文件读取异常
     */
    public byte[] getBytesFromFile(File file) throws RealspaceException {
        // Reads the whole file into memory in 2048-byte chunks and returns the bytes; an empty
        // file gives an empty array.
        InputStream is = null;
        ByteArrayOutputStream os = null;
        byte[] result = null;

        try {
            byte[] buff = new byte[2048];
            os = new ByteArrayOutputStream();
            is = new FileInputStream(file);
            int n = is.read(buff);
            // read returns -1 at end of file, which ends the loop; a return of 0 would also end
            // it.
            while (n > 0) {
                os.write(buff, 0, n);
                n = is.read(buff);
            }
            os.flush();
            result = os.toByteArray();
        } catch (FileNotFoundException e) {
            String msg = resourceManager.getMessage("RealspaceConverter.getBytesFromFile.newFileInputStream.fail", file.getName());
            throw new RealspaceException(msg, e.getCause());
        } catch (IOException e) {
            String msg = resourceManager.getMessage("RealspaceConverter.getBytesFromFile.readFile.fail", file.getName());
            throw new RealspaceException(msg, e.getCause());
        } finally {
            // Both streams are closed here whether reading worked or not; a failure to close is
            // raised as RealspaceException.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                String msg = resourceManager.getMessage("RealspaceConverter.getBytesFromFile.closeInputStream.fail");
                throw new RealspaceException(msg, e.getCause());
            }
        }
        return result;
    }

    /**
     * 查找最小层级.修改 .sci3d 配置文件
     *
     * @param config .sci3d 配置文件路径
     */
    private void checkCacheLevels(File config) {
        // When the .sci3d config lists only level 0, appends levels 1 to 5 so the cache covers
        // levels 0 to 5, and rewrites the file; any other level list is left unchanged.
        FileWriterWithEncoding out;
        boolean needWrite = false;
        // A missing config, a missing root element or a missing sml:Levels node all return
        // quietly, so this method never fails getDataConfig.
        if (!config.exists()) {
            return;
        }
        InputStream is = null;
        Document document;
        try {
            is = new FileInputStream(config);
            document = XMLTool.parse(is);
            Element element = document.getDocumentElement();
            if (element == null) {
                return;
            }
            Node levelsNode = XMLTool.getChildNode(element, "sml:Levels");
            if (levelsNode == null) {
                return;
            }
            Node[] levelNodes = XMLTool.getChildNodes(levelsNode, "sml:Level");
            // The rewrite happens only for exactly one level whose trimmed text is "0"; for
            // example a list of "0" and "1" is not touched.
            if (levelNodes.length == 1 && levelNodes[0].getTextContent().trim().equals("0")) {
                needWrite = true;
                // New elements are appended after the existing one, so the order in the file
                // becomes 0, 1, 2, 3, 4, 5.
                for (int i = 1; i < 6; i++) {
                    Element ele = document.createElement("sml:Level");
                    ele.appendChild(document.createTextNode(String.valueOf(i)));
                    levelsNode.appendChild(ele);
                }
            }
        } catch (FileNotFoundException e) {
            return;
        }


        // The document is written back only when levels were added, which avoids re-encoding
        // configs that were already fine.
        if (needWrite) {
            String xml = XMLTransformUtils.toString(document);

            out = null;
            try {
                // The config is rewritten in GBK encoding, which replaces whatever encoding the
                // builder used for the file.
                out = new FileWriterWithEncoding(config, "GBK");
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                // On a write failure the XML is logged at warning level and no exception is
                // raised, so the caller still gets the original config.
                logger.warn(xml);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    logger.warn(resourceManager.getMessage("RealspaceProviderHelper.checkCacheLevels.closeOutputStream.fail",
                            e.getMessage()), e.getCause());
                }
            }
        }
    }

    /**
     * @param map 地图
     * @return 配置文件路径
     */
    public File getDataConfigFrommap(Map map) throws RealspaceException {
        // Builds a 3D map cache config for levels 0 to 15 in outputFolder/mapName and returns the
        // .sci3d path the builder is expected to write there.
        String mapName = map.getName();
        // The map name is trimmed for the folder but not for the cache name or the file name, so a
        // name with spaces around it yields a folder and a file whose names differ.
        String cacheFolder = outputFolder + File.separator + mapName.trim();
        File config = new File(cacheFolder);
        if (!config.exists() && !config.mkdirs()) {
            String message = resourceManager.getMessage("RealspaceProviderHelper.mkdirs.fail", config.getAbsolutePath());
            throw new RealspaceException(message);
        }
        MapCache3DBuilder builder = new MapCache3DBuilder();
        builder.setMap(map);
        builder.setCacheName(mapName);
        builder.setBeginLevel(0);
        builder.setEndLevel(15);
        builder.setStorageType(storageType);
        String tempOut = cacheFolder + File.separator + mapName;
        boolean toConfigFile = builder.toConfigFile(tempOut);
        if (!toConfigFile) {
            String message = resourceManager.getMessage("RealspaceProviderHelper.createImageConfigFile.toConfigFile.fail");
            throw new RealspaceException(message);
        }
        return new File(cacheFolder + File.separator + mapName + ".sci3d");
    }


    /**
     * 获取动态发布需要的数据, 支持的数据类型包括:影像(地形)数据集, 矢量数据集合
     *
     * @param ayer3D           数据集
     * @param dataType         地形 还是 影像
     * @param level            要裁剪的层
     * @param moduleX          要裁剪的 Ｘ坐标 值
     * @param moduleY          要裁剪的 Ｙ坐标 值
     * @param tempTileDataPath 临时存储目录
     * @param type             数据类型 （地形 tera ，矢量 vector ， 影像 cbi ）
     * @return 返回目标文件
     * @throws RealspaceException
     */
    public File getData(Dataset ayer3D, RealspaceDataType dataType, int level, int moduleX, int moduleY, String tempTileDataPath, String type,
            CompressType compressType, String cacheFolderFromClient) throws RealspaceException {
        // Same as the full overload with no grid display settings, so grids rendered as images use
        // only the builder's defaults or the vs3DResult rule.
        return getData(ayer3D, dataType, level, moduleX, moduleY, tempTileDataPath, type, compressType, cacheFolderFromClient, null);
    }

    /**
     * 获取动态发布需要的数据, 支持的数据类型包括:影像(地形)数据集, 矢量数据集合
     *
     * @param ayer3D           数据集
     * @param dataType         地形 还是 影像
     * @param level            要裁剪的层
     * @param moduleX          要裁剪的 Ｘ坐标 值
     * @param moduleY          要裁剪的 Ｙ坐标 值
     * @param tempTileDataPath 临时存储目录
     * @param type             数据类型 （地形 tera ，矢量 vector ， 影像 cbi ）
     * @return 返回目标文件
     * @throws RealspaceException
     */
    public File getData(Dataset ayer3D, RealspaceDataType dataType, int level, int moduleX, int moduleY, String tempTileDataPath, String type,
            CompressType compressType, String cacheFolderFromClient, Layer3DSettingGrid layer3DSettingGrid) throws RealspaceException {
        // Returns the tile file for one level and tile index, taking it from the cache when
        // present and otherwise building just that tile; it returns null only when the dataset is
        // not an image, grid or vector.
        boolean terrainAsImage = false;
        String cacheName;
        // A folder name from the client is used as is: no "@alias" and no terrain suffix are
        // added, but grids still switch to image caching when IMG is asked for.
        if (cacheFolderFromClient != null) {
            cacheName = cacheFolderFromClient.trim();
            if (ayer3D instanceof DatasetGrid) {
                if (dataType != null && dataType.equals(RealspaceDataType.IMG)) {
                    terrainAsImage = true;
                }
            }
        } else {
            cacheName = ayer3D.getName().trim();
            cacheName = cacheName + "@" + ayer3D.getDatasource().getAlias();
            if (ayer3D instanceof DatasetGrid) {
                if (dataType != null && dataType.equals(RealspaceDataType.IMG)) {
                    terrainAsImage = true;
                } else {
                    //只缓存为地形时添加额外的后缀名
                    cacheName = cacheName + TERRAINDATAFIX;
                }
            }
        }
        DatasetType type1 = ayer3D.getType();
        String cacheFolder = cacheName;
        // Vector caches never get the compression suffix, which matches where createVectorConfig
        // writes them.
        if (compressType != null && !compressType.equals(CompressType.NONE) && !(ayer3D instanceof DatasetVector)) {
            cacheFolder = cacheFolder + "_" + compressType.name();
        }
        // The folder, the tile folder and the tile path are each confined to outputFolder before
        // any folder is made or file is read, so a client folder with ".." cannot reach outside
        // it.
        checkInsideOutputFolder(outputFolder + File.separator + cacheFolder);
        // Gives outputFolder/cacheFolder/level/XXXX/YYYY/ for image and terrain data and
        // outputFolder/cacheFolder/XXXX/YYYY/ for vector types, with XXXX and YYYY the grouped
        // tile indexes.
        String cacheFolderPath = getCacheFolderPath(moduleX, moduleY, level, outputFolder + File.separator + cacheFolder,
                false, isVectorType(type1));
        String tileDataPath = cacheFolderPath + getTileDataFileName(moduleX, moduleY, tempTileDataPath, type, false);
        checkInsideOutputFolder(cacheFolderPath);
        checkInsideOutputFolder(tileDataPath);
        createFolder(cacheFolderPath);
        // extractCacheFile may return a File that was never created, so the exists check below
        // decides whether a tile must be built.
        File file = extractCacheFile(tileDataPath, cacheFolderPath, null);
        //尝试直接从缓存文件获取，如果不成功的话就动态发布
        if (file.exists()) {
            return file;
        } else {
            //动态发布地形或者影像
            if (ayer3D instanceof DatasetGrid && !terrainAsImage) {
                DatasetGrid ayer3DTerrain = (DatasetGrid) ayer3D;
                // The terrain builder is given outputFolder and the folder name with any
                // compression suffix, so it writes into the same tree the lookup above searched.
                TerrainCacheBuilder terrainBuilder = new TerrainCacheBuilder(ayer3DTerrain, outputFolder, cacheFolder);
                // The clip region is exactly this one tile, and begin and end level are both set
                // to the requested level, so only a single tile is produced.
                GeoRegion clipRegion = getClipRegion(level, moduleX, moduleY);
                terrainBuilder.setClipRegion(clipRegion);
                terrainBuilder.setBeginLevel(level);
                terrainBuilder.setEndLevel(level);
                if (CompressType.ZIP.equals(compressType)) {
                    terrainBuilder.setCompressType(com.torrerio.data.processing.CompressType.ZIP);
                } else {
                    terrainBuilder.setCompressType(com.torrerio.data.processing.CompressType.NONE);
                }
                terrainBuilder.setSampleSize(RealspaceCacheBuilderHelper.DEFAULTTERRAINSAMPLESIZE);
                boolean build = terrainBuilder.buildWithoutConfigFile();
                if (!build) {
                    String[] args = new String[] {String.valueOf(level), String.valueOf(moduleX), String.valueOf(moduleY), ayer3DTerrain.getName()};
                    String message = resourceManager.getMessage("RealspaceProviderHelper.getDataFileBydynamic.buildTerrain.fail", args);
                    throw new RealspaceException(message);
                }
                // The tile is taken from the names the builder reports; findTileFile fails unless
                // there is exactly one name and that file exists.
                String[] terrainFileNames = terrainBuilder.computeTerrainFileName();
                return findTileFile(terrainFileNames, level, moduleX, moduleY);

            } else if (ayer3D instanceof DatasetImage || ayer3D instanceof DatasetGrid) {
                //动态发布影像 或者 裁剪影像
                ImageCacheBuilder imageCacheBuilder = new ImageCacheBuilder();
                imageCacheBuilder.setOutputFolder(outputFolder);
                imageCacheBuilder.setCacheName(cacheFolder);
                //设置裁剪区域
                GeoRegion clipRegion = getClipRegion(level, moduleX, moduleY);
                imageCacheBuilder.setClipRegion(clipRegion);

                //设置图像类型
                if (compressType != null && compressType.equals(CompressType.MIX)) {
                    imageCacheBuilder.setImageType(CacheImageType.JPG_PNG);
                } else {
                    imageCacheBuilder.setImageType(CacheImageType.PNG);
                }
                if (ayer3D instanceof DatasetGrid) {
                    DatasetGrid demDataset = (DatasetGrid) ayer3D;
                    imageCacheBuilder.setDatasetGrid(demDataset);
                    // Display settings from the client apply only when the request also names its
                    // own cache folder, so requests using the default dataset-based name ignore
                    // them.
                    if (layer3DSettingGrid != null && cacheFolderFromClient != null) {
                        if (layer3DSettingGrid.colorTable != null) {
                            // toArray fills the array sized to the list, so the color table keeps
                            // the client's color order.
                            Color[] colors = new Color[layer3DSettingGrid.colorTable.size()];
                            colors = layer3DSettingGrid.colorTable.toArray(colors);
                            Colors colorsNew = new Colors(colors);
                            imageCacheBuilder.setColorTable(colorsNew);
                        }

                        imageCacheBuilder.setSpecialValue(layer3DSettingGrid.specialValue);
                        if (layer3DSettingGrid.specialValueColor != null) {
                            // Only red, green and blue are copied, so the special value color is
                            // always opaque here.
                            imageCacheBuilder.setSpecialValueColor(
                                    new Color(layer3DSettingGrid.specialValueColor.getRed(), layer3DSettingGrid.specialValueColor.getGreen(),
                                            layer3DSettingGrid.specialValueColor.getBlue()));
                        }
                        imageCacheBuilder.setSpecialValueTransparent(layer3DSettingGrid.specialValueTransparent);
                    }
                    // Grids whose names start with "vs3DResult" always get a green color table,
                    // -9999 as special value shown in red, and a clip region cut down to the
                    // dataset's own clip region; this overrides any client settings applied above.
                    if (demDataset.getName().startsWith("vs3DResult")) {
                        Color[] colors = new Color[] {new Color(0, 255, 0)};
                        Colors colorsNew = new Colors(colors);
                        imageCacheBuilder.setColorTable(colorsNew);
                        imageCacheBuilder.setSpecialValue(-9999.0);
                        imageCacheBuilder.setSpecialValueColor(new Color(255, 0, 0));
                        imageCacheBuilder.setClipRegion(Geometrist.intersect(demDataset.getClipRegion(), clipRegion));
                    }
                } else {
                    imageCacheBuilder.setDataset((DatasetImage) ayer3D);
                }

                imageCacheBuilder.setSampleSize(RealspaceCacheBuilderHelper.DEFAULTIMAGESAMPLESIZE);
                imageCacheBuilder.setBeginLevel(level);
                imageCacheBuilder.setEndLevel(level);
                // The image builder does not return file names, so the tile is looked up at
                // tileDataPath, the same path the cache lookup used above.
                boolean build = imageCacheBuilder.buildWithoutConfigFile();
                if (!build) {
                    String[] args = new String[] {String.valueOf(level), String.valueOf(moduleX), String.valueOf(moduleY), cacheName};
                    String message = resourceManager.getMessage("RealspaceProviderHelper.getDataFileBydynamic.buildImage.fail", args);
                    throw new RealspaceException(message);
                }
                return findTileFile(new String[] {tileDataPath}, level, moduleX, moduleY);
            }

            else if (ayer3D instanceof DatasetVector) {
                // The vector tile is built under cacheName, which for vectors equals cacheFolder
                // because no suffix was added above.
                checkInsideOutputFolder(outputFolder + File.separator + cacheName);
                File folder = new File(outputFolder + File.separator + cacheName);
                if (!folder.exists() && !folder.mkdirs()) {
                    String message = resourceManager.getMessage("RealspaceProviderHelper.mkdirs.fail", folder.getAbsolutePath());
                    throw new RealspaceException(message);
                }
                DatasetVector vector = (DatasetVector) ayer3D;
                VectorCacheBuilder builder = new VectorCacheBuilder(vector, outputFolder, cacheName);

                // Scene.toBounds takes the row index before the column, so moduleY is passed
                // before moduleX, the same order as getClipRegion and getDataFrommap.
                Rectangle2D rectangle2D = Scene.toBounds(level, moduleY, moduleX);
                builder.setDataset(vector);
                builder.setStorageType(StorageType.Original);
                builder.setBounds(rectangle2D);
                builder.setLevel(level);
                boolean buildWithoutConfigFile = builder.buildWithoutConfigFile();
                // The builder is disposed right after building and before the result is checked,
                // so it is released on both outcomes.
                builder.dispose();
                if (!buildWithoutConfigFile) {

                    String[] args = new String[] {String.valueOf(level), String.valueOf(moduleX), String.valueOf(moduleY), vector.getName()};
                    String message = resourceManager.getMessage("RealspaceProviderHelper.getDataFileBydynamic.buildVector.fail", args);
                    throw new RealspaceException(message);
                }
                // Recomputes the vector tile folder the same way getCacheFolderPath does: for
                // level 10 the group level is 7, so moduleX 100 becomes 100 / 8 = 12 and moduleY
                // 50 becomes 50 / 16 = 3, giving folders 0012/0003.
                int folderLevel = (int) (2.0 * level + 1.0) / 3;
                int folderModuleX = moduleX / (1 << (level - folderLevel));
                int folderModuleY = moduleY / (1 << (level + 1 - folderLevel));
                String folderModuleXStr = String.valueOf(folderModuleX);
                String folderModuleYStr = String.valueOf(folderModuleY);
                while (folderModuleXStr.length() < 4) { folderModuleXStr = "0" + folderModuleXStr; }
                while (folderModuleYStr.length() < 4) { folderModuleYStr = "0" + folderModuleYStr; }
                String filePath = outputFolder + File.separator + cacheName + File.separator + folderModuleXStr + File.separator
                        + folderModuleYStr + File.separator + getTileDataFileName(moduleX, moduleY, tempTileDataPath, type, false);
                checkInsideOutputFolder(filePath);
                File res = new File(filePath);


                // The vector file is returned without an existence check, unlike the terrain and
                // image branches.
                return res;

            }
        }
        return null;
    }

    /**
     * 根据指定的索引得到对应的Bounds
     *
     * @param level   层级
     * @param moduleX X坐标
     * @param moduleY Y坐标
     * @return
     * @throws RealspaceException
     */
    private GeoRegion getClipRegion(int level, int moduleX, int moduleY) throws RealspaceException {
        // Turns the tile bounds into a four-corner polygon in the order bottom-left, top-left,
        // top-right, bottom-right; a null result from toBounds raises RealspaceException.
        Rectangle2D bounds = Scene.toBounds(level, moduleY, moduleX);
        if (bounds == null) {
            throw new RealspaceException(resourceManager.getMessage("RealspaceProviderHelper.getClipRegionByIndex.getBounds.null"));
        }
        Point2Ds pnts = new Point2Ds();
        // Width and height are added back to left and bottom, so the corners land on the right and
        // top edges of the bounds.
        double width = bounds.getRight() - bounds.getLeft();
        double height = bounds.getTop() - bounds.getBottom();
        Point2D leftDownPnt2D = new Point2D(bounds.getLeft(), bounds.getBottom());
        Point2D leftUpPnt2D = new Point2D(bounds.getLeft(), bounds.getBottom() + height);
        Point2D rightUpPnt2D = new Point2D(bounds.getLeft() + width, bounds.getBottom() + height);
        Point2D rightDownPnt2D = new Point2D(bounds.getLeft() + width, bounds.getBottom());
        pnts.add(leftDownPnt2D);
        pnts.add(leftUpPnt2D);
        pnts.add(rightUpPnt2D);
        pnts.add(rightDownPnt2D);

        return new GeoRegion(pnts);
    }

    /**
     * Builds the folder holding one tile, ending in a separator so the file name can be added
     * directly.
     */
    private String getCacheFolderPath(int moduleX, int moduleY, int level, String cacheFolder,
            boolean tempConfig, boolean isVectrType) {
        String res;
        int levelFolder = 0;
        int moduleXFolder = 0;
        int moduleYFolder = 0;
        if (tempConfig) {
            levelFolder = level;
            moduleXFolder = moduleX;
            moduleYFolder = moduleY;
        } else {
            // The cast applies before the division, so the group level is floor((2·level + 1) /
            // 3): level 0 gives 0, level 1 gives 1, level 4 gives 3 and level 10 gives 7.
            levelFolder = (int) (2.0 * level + 1.0) / 3;
            // X is grouped by 2^(level − groupLevel) and Y by twice that; at level 0 moduleX is
            // kept and moduleY is halved, so tiles 0–1 in Y share folder 0000.
            moduleXFolder = moduleX / (1 << (level - levelFolder));
            moduleYFolder = moduleY / (1 << (level + 1 - levelFolder));
        }
        res = cacheFolder;
        String folderModuleX = String.valueOf(moduleXFolder);
        String folderModuleY = String.valueOf(moduleYFolder);
        // Indexes are zero-padded to at least four digits, for example 12 becomes "0012"; longer
        // numbers are left as they are.
        while (folderModuleX.length() < 4) { folderModuleX = "0" + folderModuleX; }
        while (folderModuleY.length() < 4) { folderModuleY = "0" + folderModuleY; }

        // The tempConfig layout uses the raw level and X index with no Y folder; every caller in
        // this class passes false.
        if (tempConfig) {
            res = res + File.separator + level + File.separator + folderModuleX + File.separator;
        } else {
            if (isVectrType) {
                res = res + File.separator + folderModuleX + File.separator + folderModuleY + File.separator;
            } else {
                res = res + File.separator + level + File.separator + folderModuleX + File.separator + folderModuleY + File.separator;
            }
        }
        return res;
    }

    /**
     * Resolves both outputFolder and the path to canonical form, which removes ".." and links, and
     * accepts the path only if it is outputFolder itself or lies beneath it.
     */
    private void checkInsideOutputFolder(String path) throws RealspaceException {
        try {
            String base = new File(outputFolder + File.separator).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling folder from passing: with base /data/out, the
            // target /data/outX/a fails because it does not start with "/data/out/".
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!target.equals(base) && !target.startsWith(basePrefix)) {
                throw new RealspaceException(resourceManager.getMessage("RealspaceProviderHelper.findFile.fail", path));
            }
        } catch (IOException e) {
            throw new RealspaceException(e.getMessage(), e);
        }
    }

    /**
     * Matches the type name, ignoring case, against the point, line, region, text, 3D point, line
     * and region, and CAD types; these choose the vector folder layout without a level folder.
     */
    private boolean isVectorType(DatasetType type) {
        boolean flag = false;
        String name = type.name().toString();
        if (name.equalsIgnoreCase("Point") || name.equalsIgnoreCase("Line") || name.equalsIgnoreCase("Region") || name.equalsIgnoreCase("Text") ||
                name.equalsIgnoreCase("LINEZ") || name.equalsIgnoreCase("POINTZ") || name.equalsIgnoreCase("REGIONZ") ||
                name.equalsIgnoreCase("CAD")) {
            flag = true;
        }
        return flag;
    }


    /**
     * The lock only serializes the check-and-create within one instance; two instances share no
     * lock.
     */
    private void createFolder(String cacheFolderPath) {
        File cacheFloder = new File(cacheFolderPath);
        lock.lock();
        try {

            if (!cacheFloder.exists()) {
                cacheFloder.mkdirs();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 根据索引和 后缀名的类型得到目标文件名
     *
     * @param moduleX           要裁剪的 Ｘ坐标 值
     * @param moduleY           要裁剪的 Ｙ坐标 值
     * @param tempTileDataPath  文件名中附加在坐标之后的部分
     * @param fileNameExtension 文件扩展名，不含点
     * @param isGroupStorage    数据是否分组存储
     * @return 返回目标文件名
     */
    public String getTileDataFileName(int moduleX, int moduleY, String tempTileDataPath, String fileNameExtension, boolean isGroupStorage) {
        // For example moduleX 5, moduleY 37, suffix "abc" and extension "png" give
        // "0005_0037_abc.png", or "0005_0037.png" with group storage.
        String moduleXStr = String.valueOf(moduleX);
        String moduleYStr = String.valueOf(moduleY);
        while (moduleXStr.length() < 4) { moduleXStr = "0" + moduleXStr; }
        while (moduleYStr.length() < 4) { moduleYStr = "0" + moduleYStr; }
        String tileName = "";
        if (isGroupStorage) {
            tileName = moduleXStr + "_" + moduleYStr;
        } else {
            tileName = moduleXStr + "_" + moduleYStr + "_" + tempTileDataPath;
        }
        // The extension is added after a dot, so callers pass it without one, such as the type
        // strings used in getData.
        tileName += "." + fileNameExtension;
        return tileName;
    }

    /**
     * 提取缓存数据到临时存储目录 返回提取后的文件对象
     *
     * @param extractFile    要提取的目标文件路径
     * @param toCacheFolder  保存路径
     * @param compressedFile 包含指定文件的 压缩包路径
     * @return 返回提取的文件对象
     */
    public File extractCacheFile(String extractFile, String toCacheFolder, String compressedFile) {
        // Returns the file if it already exists, else the same-named file in toCacheFolder if that
        // exists, else extracts into toCacheFolder; the returned File may still not exist, so
        // callers must check it.
        File file = new File(extractFile);
        // A directory path is rejected with IllegalArgumentException rather than
        // RealspaceException, so callers that catch only RealspaceException let it through.
        if (file.isDirectory()) {
            throw new IllegalArgumentException(resourceManager.getMessage("RealspaceProviderHelper.extractCacheFile.path.isDir",
                    new String[] {extractFile}));
        }
        if (file.exists()) {
            return file;
        } else {
            // In getData and getDataFrommap the tile path already lies in toCacheFolder, so this
            // names the same file that was just checked.
            File targetFile = new File(toCacheFolder + File.separator + file.getName());
            if (targetFile.exists()) {
                return targetFile;
            }

            if (!targetFile.getParentFile().exists()) {
                createFolder(targetFile.getParentFile().getAbsolutePath());
            }
            if (compressedFile == null) {
                // With no archive named, the one-argument form asks the toolkit to find the tile's
                // source itself; the result is not checked here.
                Toolkit.extractCacheFile(extractFile, toCacheFolder);
            } else {
                Toolkit.extractCacheFile(extractFile, toCacheFolder, compressedFile);
            }

            return targetFile;
        }
    }

    /**
     * 找到指定级别，Ｘ坐标和Ｙ坐标的DEM敦片
     *
     * @param tileFilesPath 片文件路径, 带文件名
     * @param level         level值
     * @param posX          X坐标
     * @param posY          Y坐标
     * @return 返回文件对象
     * @throws RealspaceException
     */
    private File findTileFile(String[] tileFilesPath, int level, int posX, int posY) throws RealspaceException {
        // A null or empty list means the builder reported no tile, and is raised as an error.
        if (tileFilesPath == null || tileFilesPath.length == 0) {
            throw new RealspaceException(resourceManager.getMessage("RealspaceProviderHelper.getTileDataFile.argument.fileNames.null"));
        }
        // More than one name for a single level and tile index is treated as a failure rather than
        // picking one.
        if (tileFilesPath.length > 1) {
            String msg = resourceManager.getMessage("RealspaceProviderHelper.getTileDataFile.findFile.fail",
                    new String[] {String.valueOf(level), String.valueOf(posX), String.valueOf(posY)});
            throw new RealspaceException(msg);// 如果找到的文件不止一个，则抛出例外
        } else {
            // The single file must exist on disk; a name the builder reported but never wrote
            // raises RealspaceException with its absolute path.
            String fileName = tileFilesPath[0];
            File file = new File(fileName);
            if (!file.exists()) {
                throw new RealspaceException(resourceManager.getMessage("RealspaceProviderHelper.findFile.fail", file.getAbsolutePath()));
            }
            return file;
        }
    }

    /**
     * 返回动态裁剪地图的结果文件
     *
     * @param map              输入地图
     * @param level            要裁剪的层
     * @param moduleX          要裁剪的 Ｘ坐标 值
     * @param moduleY          要裁剪的 Ｙ坐标 值
     * @param tempTileDataPath 临时存储目录
     * @param type             数据类型 （地形 tera ，矢量 vector ， 影像 cbi ）
     * @return 返回目标文件
     * @throws RealspaceException
     */
    public File getDataFrommap(Map map, int level, int moduleX, int moduleY, String tempTileDataPath, String type, String cacheFolderFromClient)
            throws RealspaceException {

        // A client folder name replaces the map name; unlike getData, no compression suffix or
        // type suffix is ever added for maps.
        String cacheName = map.getName();
        if (cacheFolderFromClient != null) {
            cacheName = cacheFolderFromClient;
        }
        checkInsideOutputFolder(outputFolder + File.separator + cacheName);
        // Maps use the level-based folder layout of image data,
        // outputFolder/cacheName/level/XXXX/YYYY/.
        String cacheFolderPath = getCacheFolderPath(moduleX, moduleY, level, outputFolder + File.separator + cacheName, false, false);
        tempTileDataPath = cacheFolderPath + getTileDataFileName(moduleX, moduleY, tempTileDataPath, type, false);
        checkInsideOutputFolder(cacheFolderPath);
        checkInsideOutputFolder(tempTileDataPath);
        createFolder(cacheFolderPath);
        File file = extractCacheFile(tempTileDataPath, cacheFolderPath, null);
        //尝试直接从缓存文件获取，如果不成功的话就动态发布
        if (file.exists()) {
            return file;
        } else {
            //动态发布地图缓存
            map.viewEntire();
            MapCache3DBuilder mapcacheBuilder = new MapCache3DBuilder(map, outputFolder, cacheName);
            Rectangle2D rectangle2D = Scene.toBounds(level, moduleY, moduleX);
            mapcacheBuilder.setBounds(rectangle2D);
            // The tile is a 256-pixel transparent PNG with margins filled, built at the requested
            // level only and limited to this tile's bounds.
            mapcacheBuilder.setImageSize(CacheImageSize.SIZE256);
            mapcacheBuilder.setImageType(CacheImageType.PNG);
            mapcacheBuilder.setStorageType(StorageType.Original);
            mapcacheBuilder.setBeginLevel(level);
            mapcacheBuilder.setEndLevel(level);
            mapcacheBuilder.setTransparent(true);
            mapcacheBuilder.setFillMargin(true);
            boolean build = mapcacheBuilder.buildWithoutConfigFile();
            if (!build) {
                String[] args = new String[] {String.valueOf(level), String.valueOf(moduleX), String.valueOf(moduleY), cacheName};
                String message = resourceManager.getMessage("RealspaceProviderHelper.getDataFileBydynamic.buildMapCache.fail", args);
                throw new RealspaceException(message);
            }
            String[] computeImageFileName = null;
            // As with terrain, the tile is found from the names the builder reports, and exactly
            // one existing file is required.
            computeImageFileName = mapcacheBuilder.computeImageFileName();

            return findTileFile(computeImageFileName, level, moduleX, moduleY);
        }

    }

    /**
     * 清理由参数指定路径的缓存数据(文件)
     *
     * @param relativePathInOutput 相对于output文件夹的路径
     * @return 删除成功 返回true;
     * @throws RealspaceException
     */
    public boolean cleanCacheData(String relativePathInOutput) throws RealspaceException {
        // The path is confined to outputFolder first, so a relative path with ".." cannot delete
        // anything outside it.
        String rm = outputFolder + File.separator + relativePathInOutput;
        checkInsideOutputFolder(rm);
        File file = new File(rm);
        // A plain file is deleted first, then deleteDirectory handles a folder tree, so the same
        // call removes either a single file or a whole cache folder.
        if (!file.isDirectory()) {
            file.delete();
        }
        try {
            FileUtils.deleteDirectory(file);
            return true;
        } catch (IOException e) {
            throw new RealspaceException(e.getMessage(), e);
        }
    }

    /**
     * 获取矢量索引, 如果索引文件不存则会创建矢量数据集的缓存配置以便生成索引
     *
     * @param vector 矢量数据集
     * @return 索引文件（indexData.dat）的二进制内容
     * @throws RealspaceException
     */
    public byte[] getVectorIndex(DatasetVector vector) throws RealspaceException {

        // Uses the same "name@alias" folder as getDataConfig for vectors, with no compression
        // suffix, and reads indexData.dat from it.
        String cacheName = vector.getName().trim();
        cacheName = cacheName + "@" + vector.getDatasource().getAlias();
        String indexFile = outputFolder + File.separator + cacheName + File.separator + "indexData.dat";
        File file = new File(indexFile);
        if (file.exists()) {
            return getBytesFromFile(file);
        }
        // When the index is missing the config is regenerated and the same path is read again, so
        // this expects the config step to leave indexData.dat there; if it does not,
        // getBytesFromFile raises RealspaceException.
        createVectorConfig(vector, cacheName);
        return getBytesFromFile(new File(indexFile));

    }

    /**
     * 根据名称从工作空间中查找数据集, 找不到时再查找地图
     *
     * @param workspace
     * @param mapName
     */
    public Object getdataSetFromWorkspace(Workspace workspace, String mapName) {
        // Looks up a dataset by name across datasources, then falls back to opening a map of that
        // name; it returns a Dataset, a Map, or null when neither matches.
        Object iObjDs = null;
        Datasources datasources = workspace.getDatasources();

        String prefix = mapName;
        if (null != datasources && datasources.getCount() > 0) {
            for (int i = 0; i < datasources.getCount(); i++) {
                Datasource datasource = datasources.get(i);
                // A name containing a datasource alias is cut before the character that precedes
                // the alias: "roads@ds" with alias "ds" gives "roads". The shortened name carries
                // over to the following datasources.
                if (mapName.contains(datasource.getAlias())) {
                    prefix = mapName.substring(0, mapName.lastIndexOf(datasource.getAlias()) - 1);
                }
                Dataset tempDT = datasource.getDatasets().get(prefix);
                // The first datasource that holds a dataset with that name wins, and the loop
                // stops there.
                if (null != tempDT) {
                    iObjDs = tempDT;
                    break;
                }
            }
        }

        if (null == iObjDs) {
            Maps maps = workspace.getMaps();
            if (null != maps && maps.getCount() > 0) {
                for (int i = 0; i < maps.getCount(); i++) {
                    // A map matches only when its name equals mapName exactly; the matching map is
                    // opened on a new Map bound to this workspace and returned.
                    if (mapName.equals(maps.get(i))) {
                        Map map = new Map(workspace);
                        map.open(mapName);
                        iObjDs = map;
                    }
                }
            }
        }
        return iObjDs;
    }


}
