/*
 * Reads realspace cache tiles from the local file system, and the image and dynamic TIN readers
 * extend it. A tile is found either by a path relative to the config directory or by tile index.
 * Index lookups turn column, row, level and data version into a directory and file name through
 * getDataFileParentByIndex, getTileDataDirNameByIndex and getTileDataFileName. The layout depends
 * on the old-cache flag, the vector-layer flag and the layer type. setLayer must run before index
 * lookups, because they read the cache flags, data config path and password from layer3d.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class LocalRealspaceDataReaderImpl extends AbstractRealspaceDataReader
        implements CacheRealspaceDataReader {

    /**
     * 未指定数据版本号时使用的默认值
     */
    private static final String DEFAULT_DATA_VERSION = "0000";  //$NON-NLS-1$

    /**
     * Set only through setLayer; getDataByIndex returns null while it is unset, but
     * getDataFileParentByIndex dereferences it directly.
     */
    protected Layer3D layer3d;

    public LocalRealspaceDataReaderImpl(String layerName, String configPath) {
        super(layerName, configPath);
    }

    @Override
    public void setCacheKey(String cacheKey) {
        super.setCacheKey(cacheKey);
    }

    @Override
    public String getCacheKey() {
        return super.getCacheKey();
    }

    @Override
    public String getDataName() {
        return super.getDataName();
    }

    @Override
    public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {
        return super.getDataUtil(dataParam);
    }

    /**
     * Resolves relativePath against the directory of the given config file and returns that file
     * whether or not it exists.
     */
    protected File getRelativeDataByConfig(String configFileNamePostfix, String relativePath) {
        File configFile = new File(configFileNamePostfix);
        File relativeFile = new File(configFile.getParentFile(), relativePath);
        if (relativeFile.exists()) {
            return relativeFile;
        }
        return relativeFile;
    }

    public RealspaceDataResult getDataByPath(RealspaceDataParam dataParam) {
        RealspaceDataResult result = new RealspaceDataResult();
        File configFile = null;
        try {
            // A failure to open the config is only logged as a warning.
            configFile = getConfigUtil(dataParam.compressType);
        } catch (RealspaceException e) {
            locLogger.warn("open config failed", e);
        }
        File runtimeDir = new File(configFile.getAbsolutePath()).getParentFile();
        File dataFile = new File(runtimeDir, dataParam.relativePath);
        // Paths that resolve outside the config directory, such as "../x", get a result that
        // carries only the request and no content.
        if (!isInsideDir(runtimeDir, dataFile)) {
            result.dataParam = dataParam;
            return result;
        }
        // Path lookups always pass an empty cache password.
        result.dataContent = CFFileCacheReaderFactory.newInstance().extractCacheFile(dataFile.getAbsolutePath(), "");
        result.dataParam = dataParam;
        return result;
    }

    /**
     * Canonical paths resolve ".." segments and links before the comparison. The appended
     * separator keeps a sibling such as /data/cache2 from matching the base /data/cache. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    protected boolean supportGetDataByPath(RealspaceDataParam dataParam) {
        return true;
    }

    @Override
    public File getConfig(CompressType compressType) throws RealspaceException {
        return super.getConfigUtil(compressType);
    }

    /**
     * This and the output, workspace, init, dispose, revision, version and projection methods
     * below all throw UnsupportedOperationException, so callers must not invoke them on this
     * reader.
     */
    public RealspaceDataResult[] outputDataToMemory(Output3DDataToMemoryParam dataParam) throws com.torrerio.services.components.commontypes.RealspaceException {
        throw new UnsupportedOperationException();
    }

    public void setOutputDir(String outputDir) {
        throw new UnsupportedOperationException();
    }

    public boolean cleanCacheData() throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLayer(Layer3D layer3d) {
        this.layer3d = layer3d;
    }

    public void setWorkspacePace(String wordspacePath) {
        throw new UnsupportedOperationException();
    }

    public void init() {
        throw new UnsupportedOperationException();
    }

    public void dispose() {
        throw new UnsupportedOperationException();
    }

    public RealspaceTilesRevisionInfo getTilesRevisionInfo(long revisionNumber) {
        throw new UnsupportedOperationException();
    }

    public String getVersion(RealspaceDataParam dataParam) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    public PrjCoordSys getLayerPrj() {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] getVectorIndex() throws RealspaceException {
        // The vector index is read from indexData.dat next to the ZIP config, and read errors are
        // wrapped in RealspaceException.
        File configFile = getConfigUtil(CompressType.ZIP);
        File indexData = new File(configFile.getParentFile(),"indexData.dat");
        try {
            return FileUtils.readFileToByteArray(indexData);
        } catch (IOException e) {
            throw new RealspaceException(e);
        }
    }


    /**
     * 根据索引的形式定位所需要的数据文件
     */
    protected RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
        if (layer3d == null) {
            return null;
        }
        boolean oldCache = layer3d.oldCache;
        String dataConfigPath = layer3d.dataConfigPath;
        boolean isMuilLayer = layer3d.layer3DType.equals(Layer3DType.VectorLayer);

        String dataName = dataParam.dataName;
        String parentDirPath = getDataFileParentByIndex(dataName, dataParam.xIndex, dataParam.yIndex, dataParam.level, dataConfigPath, oldCache, isMuilLayer);
        String fileName = getTileDataFileName(dataParam.xIndex, dataParam.yIndex, dataParam.dataVersion, dataParam.fileExtension, oldCache);
        String filePath = parentDirPath + fileName;

        // A second directory with the same tile layout is built under the output path plus
        // dataName. extractCacheFile returns the source file if it exists, and otherwise the same
        // file name in that directory.
        String outputs = getOutputDir();
        String dirName = outputs + File.separator + dataName;
        String targetDataDirName = getTileDataDirNameByIndex(dataParam.xIndex, dataParam.yIndex, dataParam.level, dirName, oldCache, isMuilLayer);
        File file = extractCacheFile(filePath, targetDataDirName, layer3d.cachePassword);
        // When neither file exists, the bytes are read from the source path through the CF cache
        // reader instead.
        if (file != null && file.exists()) {
            return getDataResultByDataFile(file, dataName, dataParam.relativePath);
        }
        return getDataResultByFilePath(filePath, dataName, dataParam.relativePath, layer3d.cachePassword);
    }

    private RealspaceDataResult getDataResultByFilePath(String filePath, String dataName, String relativePath, String cachePassword) {
        RealspaceDataResult result = new RealspaceDataResult();
        // Content always comes through the CF reader with the layer's cache password. The returned
        // param is rebuilt as a FINDBYPATH request that carries only dataName and relativePath.
        result.dataContent = CFFileCacheReaderFactory.newInstance().extractCacheFile(filePath, layer3d.cachePassword);
        RealspaceDataParam dataParam = new RealspaceDataParam();
        dataParam.dataFindType = DataFindType.FINDBYPATH;
        dataParam.dataName = dataName;
        dataParam.relativePath = relativePath;
        result.dataParam = dataParam;
        return result;
    }

    /**
     * 获取tile数据所在的目录
     */
    protected String getDataFileParentByIndex(String dataName, int xIndex, int yIndex, int level, String configDataPath, boolean isOldCache, boolean isMuilLayer) throws RealspaceException {
        // Throws before any path is built when the config file is missing. Otherwise tiles sit
        // under the config's directory, except for model layers, which go one directory higher.
        File configFile = new File(configDataPath);
        if (!configFile.exists()) {
            throw new RealspaceException("DATA_CONFIGFILE_NOTEXIST");
        }
        String datasetDirName = configFile.getParent();
        //如果是模型则返回模型数据目录
        if (Layer3DType.ModelLayer.equals(layer3d.layer3DType)) {
            datasetDirName = configFile.getParentFile().getParent();
        }

        return getTileDataDirNameByIndex(xIndex, yIndex, level, datasetDirName, isOldCache, isMuilLayer);
    }

    /**
     * 拼文件名，非旧版缓存会将数据版本号拼到文件名中。
     *
     * @param col              列号
     * @param row              行号
     * @param dataModifyVerson 数据修改版本号
     * @param filePostfix      文件扩展名
     * @param oldCache         是否为旧版缓存
     * @return
     */
    protected static String getTileDataFileName(int col, int row,
                                                String dataModifyVerson, String filePostfix, boolean oldCache) {
        // Column and row are zero-padded to at least four digits, and longer values are kept as
        // they are; a blank version falls back to DEFAULT_DATA_VERSION. Column 12, row 5, a blank
        // version and extension png give "0005_0012_0000.png", or "0005_0012.png" for the old
        // cache.
        String colStr = String.valueOf(col);
        String rowStr = String.valueOf(row);
        String tempdataModifyVerson = dataModifyVerson;
        if (StringUtils.isBlank(tempdataModifyVerson)) {
            tempdataModifyVerson = DEFAULT_DATA_VERSION;
        }
        String tileDataFileName = null;
        while (colStr.length() < 4) {
            colStr = "0" + colStr;     //$NON-NLS-1$
        }
        while (rowStr.length() < 4) {
            rowStr = "0" + rowStr;     //$NON-NLS-1$
        }
        if (oldCache) {
            tileDataFileName = rowStr + "_" + colStr;
        } else {
            tileDataFileName = rowStr + "_" + colStr + "_" + tempdataModifyVerson;
        }
        StringBuilder dataFileNameSB = new StringBuilder();
        dataFileNameSB.append(tileDataFileName).append(".").append(filePostfix);
        tileDataFileName = dataFileNameSB.toString();
        return tileDataFileName;
    }

    private String getOutputDir() {
        return Tool.getOutputPath("output");
    }

    /**
     * 获取索引对应的瓦片数据目录
     */
    protected static String getTileDataDirNameByIndex(int xIndex, int yIndex, int level, String datasetDirName, boolean isOldCache, boolean isMuilLayer) {
        // Old caches use the indexes directly. Newer caches group tiles: with p = (2*level+1)/3 in
        // integer division, x is divided by 2^(level+1-p) and y by 2^(level-p). At level 4, p is
        // 3, so xIndex 21 becomes 21/4 = 5 and yIndex 7 becomes 7/2 = 3.
        int x = 0;
        int y = 0;
        if (isOldCache) {
            x = xIndex;
            y = yIndex;
        } else {
            int param1 = (int) (2.0 * level + 1.0);
            int param2 = param1 / 3;
            // Shift binds looser than + and -, so this is 1 << (level + 1 - param2).
            x = xIndex / (1 << level + 1 - param2);
            y = yIndex / (1 << level - param2);
        }
        String tileDataDirName = datasetDirName;
        // The names are crossed: xStr holds the row value and yStr the column value, so the row
        // comes first in every layout below.
        String xStr = String.valueOf(y);
        String yStr = String.valueOf(x);

        while (xStr.length() < 4) {
            xStr = "0" + xStr;
        }
        while (yStr.length() < 4) {
            yStr = "0" + yStr;
        }
        // Old caches give base/level/row/; vector layers give base/row/col/ without the level; all
        // others give base/level/row/col/, for example base/4/0003/0005/ for the level 4 case. The
        // trailing separator lets callers append the file name directly.
        if (isOldCache) {
            tileDataDirName = tileDataDirName + File.separator + level + File.separator + xStr + File.separator;
        } else if (isMuilLayer) {
            tileDataDirName = tileDataDirName + File.separator + xStr + File.separator + yStr + File.separator;
        } else {
            tileDataDirName = tileDataDirName + File.separator + level + File.separator + xStr + File.separator + yStr + File.separator;
        }
        return tileDataDirName;
    }

    /**
     *
     * @param dataFilePath 数据文件
     * @param tileDataDirName 目标目录
     * @param cachePassword 缓存密码
     * @return 如果是普通文件 返回数据文件，不做任何处理
     */
    protected File extractCacheFile(String dataFilePath, String tileDataDirName, String cachePassword) {
        // A directory path is rejected, and an existing file is returned unchanged.
        File dataFile = new File(dataFilePath);
        if (dataFile.isDirectory()) {
            throw new IllegalArgumentException("RealspaceProviderHelper.extractCacheFile.path.isDir");
        } else if (dataFile.exists()) {
            return dataFile;
        }
        // Otherwise the same file name under tileDataDirName is returned, with its parent
        // directories created when absent, whether or not the file exists.
        File tempDataFile = new File(tileDataDirName + File.separator + dataFile.getName());
        if (!tempDataFile.exists()) {
            if (!tempDataFile.getParentFile().exists()) {
                tempDataFile.getParentFile().mkdirs();
            }
        } else {
            return tempDataFile;
        }
        return tempDataFile;
    }

    @Override
    public byte[] getFileBytesByPath(String filePath) {
        // Returns null for a missing file or a failed read, and read failures are logged as
        // warnings.
        byte[] bytes = null;
        File file = new File(filePath);
        if (!file.exists())
            return bytes;
        try {
            bytes = FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            locLogger.warn(e.getMessage(), e);
        }
        return bytes;
    }
}
