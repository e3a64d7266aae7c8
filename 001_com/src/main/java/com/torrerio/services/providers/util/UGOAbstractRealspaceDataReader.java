/*
 * Serves 3D realspace cache data from files on disk. Callers first set the layer, dataset,
 * workspace and output directory through the setters. Tiles are then found in one of two ways. A
 * relative path is resolved and checked to stay inside the data root. A row/column/level index is
 * turned into a zero-padded folder and file name. Files missing from the data root are extracted
 * through Toolkit into the output directory, which acts as a per-dataName local cache that
 * cleanCacheData removes. Version lookups scan sibling files named yyyy_xxxx_vvvv.ext and return
 * the highest version as four digits.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Dataset;
import com.torrerio.data.Toolkit;
import com.torrerio.data.processing.CacheBuilderOSGBTool;
import com.torrerio.data.processing.Tile;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Combines the vector and model index getters with the reader contract, and sends plain data reads
 * through the parent's getDataUtil.
 */
abstract class UGOAbstractRealspaceDataReader extends AbstractRealspaceDataReader implements ModelIndexGetter, UGORealspaceDataReader, VectorIndexGetter{

    protected static final String strTextureLevelFix = "_LOD_";
    protected static final String strFileNotExist = "RealspaceProviderHelper.getData.layer.dataName.file.notExist";

    protected static final String strRelativePathError = "RealspaceProviderHelper.getData.relativePath.error";
    protected static final String strDataName = "dataName";
    /**
     * Shared message bundle: each exception text is built by looking up a key such as
     * strFileNotExist together with its arguments.
     */
    protected static ResourceManager resource = new ResourceManager("com.torrerio.services.providers.UGCRealspaceProvider");
    // 缓存路径
    protected String outPutDir;
    protected Layer3D layer;
    // 数据集相关信息
    protected DatasetInfo datasetInfo;
    // 工作空间路径
    protected String workspacePath;
    protected Dataset dataset;
    /**
     * Used when a caller passes no version or a tile folder is missing. It has four digits to
     * match the padded version suffix of tile file names.
     */
    private static final String defaultVersion = "0000";

    /**
     * Also creates the folder if it is absent. Call this before any method that builds paths from
     * outPutDir, since new File with a null path throws NullPointerException.
     */
    public void setOutputDir(String outputDir) {
        this.outPutDir = outputDir;

        File cacheFolder = new File(outPutDir);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
    }

    @Override
    public void setCacheKey(String cacheKey) {
        super.setCacheKey(cacheKey);
    }

    @Override
    public String getCacheKey() {
        return super.getCacheKey();
    }

    public void setLayer(Layer3D layer) {
        this.layer = layer;
    }


    /**
     * Deletes only this data's subfolder, outPutDir/dataName, where extracted and converted files
     * are kept. An IOException from the delete is wrapped in RealspaceException.
     */
    public boolean cleanCacheData() throws RealspaceException {
        try {
            String dataName = getDataName();
            File cacheFolder = new File(outPutDir);
            File dataFolder = new File(cacheFolder, dataName);
            FileUtils.deleteDirectory(dataFolder);
            return true;
        } catch (IOException ex) {
            throw new RealspaceException(ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] getVectorIndex() throws RealspaceException {
        File zipFile = getConfigUtil(CompressType.ZIP);
        // The index file sits beside the ZIP config file. There is no existence check, so a
        // missing file shows up as a RealspaceException from the read.
        File indexFile = new File(zipFile.getParentFile(), "indexData.dat");
        byte[] content = null;
        try {
            content = FileUtils.readFileToByteArray(indexFile);
        } catch (IOException e) {
            throw new RealspaceException(e);
        }
        return content;
    }

    @Override
    public byte[] getModelIndex() throws RealspaceException {
        File configFile = getConfigUtil(CompressType.ZIP);

        if (!configFile.exists()) {
            throw new RealspaceException(resource.getMessage(strFileNotExist, new String[]{getDataName(),
                    configFile.getAbsolutePath()}));
        }


        // Scans the config folder for a plain file named exactly indexdata.index. If the folder
        // cannot be listed, listFiles returns null and the code falls through to the not-found
        // error.
        File fileSource = null;
        File dirParent = configFile.getParentFile();
        File[] files = dirParent.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory() && file.getName().equals("indexdata.index") ) {
                    fileSource = file;
                }
            }
        }

        if (fileSource == null) {
            throw new RealspaceException(resource.getMessage("AbstractRealspaceDataReader.getModelIndex.findmodexIndex.fail", dirParent.getAbsolutePath()));
        }
        try {
            return FileUtils.readFileToByteArray(fileSource);
        } catch (IOException e) {
            // Once the file has been found, a read failure returns an empty array rather than an
            // exception.
            return new byte[0];
        }
    }

    @Override
    public final RealspaceDataResult getData(RealspaceDataParam query) throws RealspaceException {
        // Declared final so that subclasses cannot replace the request flow in the parent's
        // getDataUtil.
        return super.getDataUtil(query);
    }

    @Override
    public RealspaceDataResult[] outputDataToMemory(Output3DDataToMemoryParam param) throws RealspaceException {
        // 读取数据源，不支持此功能
        throw new UnsupportedOperationException();
    }

    /**
     * Maps each tile one-to-one to a result holding the tile's bytes and a param rebuilt from its
     * bounds, scale, column (as xIndex) and row (as yIndex). A null array gives null; an empty
     * array gives an empty result array.
     */
    protected RealspaceDataResult[] buildOutputDataResult(Tile[] tiles){
        if (tiles == null) {
            return null;
        }
        RealspaceDataResult[] results = new RealspaceDataResult[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            Tile tile = tiles[i];
            RealspaceDataResult dataResult = new RealspaceDataResult();
            dataResult.dataContent = tile.getData();
            RealspaceDataParam param = new RealspaceDataParam();
            param.bounds = CommontypesConversion.getRectangle2D(tile.getBounds());
            param.scale = tile.getScale();
            param.xIndex = tile.getColumn();
            param.yIndex = tile.getRow();
            dataResult.dataParam = param;
            results[i] = dataResult;
        }
        return results;
    }

    @Override
    public RealspaceTilesRevisionInfo getTilesRevisionInfo(long startRevision) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDataset(Dataset dataset) {
        this.dataset = dataset;
    }

    @Override
    protected String getDataName() {
        // The layer's dataName takes precedence over the dataset. With only a dataset, the name is
        // name@alias, e.g. roads@src.
        if (layer != null) {
            return layer.dataName;
        }
        if (dataset != null) {
            return String.format("%s@%s", dataset.getName(), dataset.getDatasource().getAlias());
        }
        return "";
    }

    @Override
    public File getConfigUtil(CompressType compressType) throws RealspaceException {
        return getConfig(compressType);
    }

    // 此方法只在工作空间已设置的情况下使用
    protected File getRelativeDataByWorkspace(RealspaceDataParam query) throws RealspaceException {
        // Both query fields must be non-null. The workspace path must have been set through
        // setWorkspacePace and be non-empty.
        insureArgumentNotNull(query.dataName, strDataName);
        insureArgumentNotNull(query.relativePath, "relativePath");
        String relativePath = query.relativePath.trim();
        String workspacePath = this.workspacePath;
        if (workspacePath == null || workspacePath.equals("")) {
            throw new RealspaceException("workspacePath is not initialized");
        }
        // 获取相对路径对应数据的相关信息
        String relativeUrl = null;
        // 转换为实际访问的文件路径
        relativeUrl = workspacePath + File.separator + relativePath;
        File tempFile = new File(relativeUrl);
        try {
            // Rejects relative paths such as ../other that resolve outside the workspace. The
            // check uses canonical paths, so a resolution failure raises an IOException, which is
            // wrapped here.
            if (!isInsideFolder(new File(workspacePath), tempFile)) {
                throw new RealspaceException(resource.getMessage(strRelativePathError, relativePath));
            }
        } catch (IOException e) {
            throw new RealspaceException(e);
        }
        return tempFile;
    }

    private static boolean isInsideFolder(File baseFolder, File file) throws IOException {
        // Canonical paths collapse .. segments and symbolic links before the comparison. The
        // trailing separator in prefix stops a sibling such as /data/ws2 from matching the base
        // /data/ws, while /data/ws itself and /data/ws/a/b both pass.
        String basePath = baseFolder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }


    // 当前直接返回传入的缓存文件
    private File resolveCacheFile(File cacheFile, String relativePath) {
        // Returns the name unchanged, so tryGetCacheWithConverter hands back the same missing
        // file.
        return cacheFile;
    }

    /**
     * Pluggable step that turns a cache file into another form. canConvert is the test, and
     * convert returns the file to serve.
     */
    public static interface RealspaceCacheConverter {
        boolean canConvert(File cacheFile);

        File convert(File cacheFile, String relativePath);
    }

    /**
     * Non-static inner class: it reads the enclosing reader's layer to get the config path, so it
     * can only be created with an outer instance.
     */
    public class O3MCacheConverter implements RealspaceCacheConverter {

        private static final String s3mExtension = ".s3m";
        private static final String osgbExtension = ".osgb";

        @Override
        public boolean canConvert(File cacheFile) {
            // Returns true only for a non-null file whose name ends in .s3m and whose sibling
            // .osgb file exists; e.g. tiles/a.s3m needs tiles/a.osgb.
            if (cacheFile == null)
                return false;

            if (!cacheFile.getName().endsWith(s3mExtension)) {
                return false;
            }

            File osgbFile = getOsgbFile(cacheFile);
            if (osgbFile.exists()) {
                return true;
            }

            return false;
        }

        public File convert(File cacheFile, String relativePath) {
            // An existing file is returned as is. Otherwise the target is the file itself when
            // relativePath is empty, or its copy under outPutDir/dataName.
            if (cacheFile.exists())
                return cacheFile;

            File o3mFile = null;
            if (StringUtils.isEmpty(relativePath)) {
                o3mFile = cacheFile;
            } else {
                o3mFile = getLocalCacheFile(relativePath);
            }

            if (o3mFile.exists()) {
                return o3mFile;
            }
            // The tool is initialised with the layer's config path and writes the s3m output into
            // the target's parent folder. It is disposed in finally even if the conversion throws,
            // and any failure in dispose is only logged at debug level.
            CacheBuilderOSGBTool builderOSGBTool = null;
            try {
                builderOSGBTool = new CacheBuilderOSGBTool();
                builderOSGBTool.Initialise(UGOAbstractRealspaceDataReader.this.layer.dataConfigPath);
                builderOSGBTool.osgb2s3m(getOsgbFile(cacheFile).getAbsolutePath(), o3mFile.getParent());
            } finally {
                try {
                    if (builderOSGBTool != null)
                        builderOSGBTool.dispose();
                } catch (Exception ex) {
                    locLogger.debug("exception occur when O3MCacheConverter convert cache", ex);
                }
            }
            return o3mFile;
        }

        private File getOsgbFile(File cacheFile) {
            // Replaces a trailing .s3m with .osgb in the same folder: dir/tile.s3m becomes
            // dir/tile.osgb.
            String osgbName = StringUtils.removeEnd(cacheFile.getName(), s3mExtension);
            return new File(cacheFile.getParentFile(), osgbName + osgbExtension);
        }
    }



    // 获取压缩数据
    protected RealspaceDataResult getDataResultByByteData(byte[] compresseData, RealspaceDataParam query) throws RealspaceException {
        // 数据为空时返回空
        if (ArrayUtils.isEmpty(compresseData)) {
            return null;
        }
        RealspaceDataResult result = new RealspaceDataResult();
        // 存储数据副本
        result.dataContent = compresseData.clone();
        // 设置请求内容
        result.dataParam = query;
        return result;
    }

    @Override
    public void setWorkspacePace(String path) {
        // Stores the root read by getRelativeDataByWorkspace.
        this.workspacePath = path;
    }

    @Override
    public void dispose() {

    }

    /**
     * 根据配置文件路径获取相对路径对应的数据
     */
    protected File getRelativeDataByConfig(String configPath, String relativePath) {
        // 获取相对路径对应数据的相关信息
        // 获取配置文件
        File config = new File(configPath);
        // 获取该数据所在上一级目录
        File relativeData = config.getParentFile();
        // Model layers keep their config file one level below the data root, so the root becomes
        // the config file's grandparent. The layer must already be set.
        if (layer.layer3DType.equals(Layer3DType.ModelLayer)) {
            relativeData = relativeData.getParentFile();
        }
        try {
            // A path that resolves outside the root, or cannot be resolved at all, gives null
            // instead of an exception.
            if (!isInsideFolder(relativeData, new File(relativeData, relativePath))) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // 获取到具体文件
        File tempFile = tryGetCacheWithConverter(new File(relativeData, relativePath), relativePath);
        if (tempFile.exists()) {
            return tempFile;
        }
        // 本地缓存数据文件
        File localFile = getLocalCacheFile(relativePath);
        // 创建上一级目录
        if (!localFile.getParentFile().exists()) {
            // Returns null when the local folder cannot be created.
            if (!localFile.getParentFile().mkdirs()) {
                return null;
            }
        }
        // 本地数据不存在，则拷贝数据到当前数据文件目录
        if (!localFile.exists()) {
            // Extraction writes into the local file's folder using the layer's cachePassword. A
            // file that was already extracted is reused.
            Toolkit.extractCacheFile(tempFile.getAbsolutePath(), localFile.getParentFile().getAbsolutePath(), layer.cachePassword);
        }
        return tryGetCacheWithConverter(localFile, relativePath);
    }

    protected File tryGetCacheWithConverter(File normalCache, String relativePath) {
        // An existing file is returned unchanged; a missing one goes through resolveCacheFile.
        if (!normalCache.exists()) {
            // 文件不存在时交给 resolveCacheFile 处理
            return resolveCacheFile(normalCache, relativePath);
        }
        return normalCache;
    }

    private File getLocalCacheFile(String relativePath) {
        File cacheFolder = new File(outPutDir);
        // Local copy location is outPutDir/dataName/relativePath. It uses the layer's dataName
        // even where getDataName would fall back to the dataset.
        File dataFolder = new File(cacheFolder, layer.dataName);
        return new File(dataFolder, relativePath);
    }

    protected static String getTileDataDirNameByIndex(int xIndex, int yIndex, int level, String dataConfigPath,
                                                      boolean isOldType,
                                                      boolean isVector) {
        int newXIndex;
        int newYIndex;
        if (isOldType) {
            newXIndex = xIndex;
            newYIndex = yIndex;
        } else {
            // The new layout groups tiles using splitLevel = floor((2*level+1)/3). Example for
            // level 10, x 100, y 50: splitLevel is 7, the x folder is 100/16 = 6 and the y folder
            // is 50/8 = 6, giving root/10/0006/0006/. Vector layers drop the level:
            // root/0006/0006/. The old layout uses the raw y only: root/10/0050/.
            int splitLevel = (int) ((2 * level + 1.0) / 3);
            newXIndex = xIndex / (1 << (level + 1 - splitLevel));
            newYIndex = yIndex / (1 << (level - splitLevel));
        }
        String dataFilePrevicePath = dataConfigPath;
        // 获取数据文件所在路径
        String dirName2Str = String.valueOf(newYIndex);
        String dirName3Str = String.valueOf(newXIndex);
        // Zero-pads to at least four digits. Longer numbers such as 12345 are left as they are.
        for (; dirName2Str.length() < 4; ) {
            dirName2Str = "0" + dirName2Str;
        }
        for (; dirName3Str.length() < 4; ) {
            dirName3Str = "0" + dirName3Str;
        }
        // 构造数据文件所在文件夹路径
        String datadirName = dataFilePrevicePath + File.separator + level
                + File.separator + dirName2Str + File.separator;
        if (isOldType) {
            // 构造数据文件所在文件夹路径
            datadirName = dataFilePrevicePath + File.separator + level
                    + File.separator + dirName2Str + File.separator;

        } else {
            if (isVector) {
                // 矢量缓存文件层次结构与影像等不同
                datadirName = dataFilePrevicePath + File.separator + dirName2Str + File.separator + dirName3Str + File.separator;
            } else {
                // 构造数据文件所在文件夹路径
                datadirName = dataFilePrevicePath + File.separator + level
                        + File.separator + dirName2Str + File.separator + dirName3Str + File.separator;
            }
        }
        return datadirName;
    }

    protected static String getTileDataFileName(int xIndex, int yIndex, String version, String fileExtension,
                                                boolean isOldType) {
        String xIndex2Str = String.valueOf(xIndex);
        String yIndex2Str = String.valueOf(yIndex);
        // A null or blank version falls back to 0000. Example for x 5, y 12 and extension s3mb:
        // the new layout gives 0012_0005_0000.s3mb, the old layout gives 0012_0005.s3mb. The row
        // always comes before the column.
        if (version == null || StringUtils.isBlank(version)) {
            version = defaultVersion;
        }
        for (; xIndex2Str.length() < 4; ) {
            xIndex2Str = "0" + xIndex2Str;
        }
        for (; yIndex2Str.length() < 4; ) {
            yIndex2Str = "0" + yIndex2Str;
        }
        String dataFileName = null;
        if (isOldType) {
            dataFileName = yIndex2Str + "_" + xIndex2Str;
            dataFileName = dataFileName + "" + "." + fileExtension;
        } else {
            dataFileName = yIndex2Str + "_" + xIndex2Str + "_" + version;
            dataFileName = dataFileName + "" + "." + fileExtension;
        }
        return dataFileName;
    }

    // 获取到缓存文件
    protected File extractCacheFile(String relativePath, String fileParentPath, String cachePassword) {

        // 转换为实际访问的文件路径
        File tempFile = new File(relativePath);
        // Lookup order is the source path itself, then a file with the same name in
        // fileParentPath, and only then extraction from the cache archive into fileParentPath. A
        // directory path is refused.
        if (tempFile.isDirectory()){
            throw new IllegalArgumentException(resource.getMessage("RealspaceProviderHelper.extractCacheFile.path.isDir", new String[] { relativePath }));
        }
        // 查找的数据存在，直接返回
        if (tempFile.exists()) {
            return tempFile;
        }
        // 在预定义（一般是缓存目录）路径下查找对应的数据
        tempFile = new File(fileParentPath + File.separator + tempFile.getName());
        // 结果存在，直接返回
        if (tempFile.exists()) {
            return tempFile;
        }
        // 上一级文件夹路径
        File parentDir = tempFile.getParentFile();

        // 查询的数据文件不存在，检查上一级文件夹路径是否存在
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        // 文件夹存在，把相应的数据文件提取出来
        if (cachePassword == null) {
            Toolkit.extractCacheFile(relativePath, fileParentPath);
        } else {
            Toolkit.extractCacheFile(relativePath, fileParentPath, cachePassword);
        }

        return tempFile;
    }

    /*
     * 获取到数据版本号
     * 1. 没有版本号缓存文件的结构： +----Scene +---10
     * +---1000 +----0000_0000.s3mb 2. 有版本号缓存文件的结构，可以看到同一个格子的数据如
     * 0000_0000.BPointCommon，有多个版本的。<br/> +----ScenePLOD +----Point
     * +---10 +---1000 +----0000_0000_0000.BPointCommon
     * +---0000_0000_0001.BPointCommon +----0000_0001_0000.BPointCommon
     * +----0000_0001_0001.BPointCommon +----BuildingPLOD +----Building +---10
     * +---1000 +----0000_0000_0000.SMGeometry +----0000_0000_0000.SMLabel
     * +---0000_0000_0001.SMGeometry +----0000_0000_0001.SMLabel
     */
    @Override
    public String getVersion(RealspaceDataParam param) throws RealspaceException {

        // Path lookups read the version from the requested file's name. Every other find type
        // computes the tile folder from xIndex, yIndex and level.
        if (DataFindType.FINDBYPATH.equals(param.dataFindType)) {
            return findVersionByPath(param.dataName, param.relativePath);
        } else {
            return getVersionByIndex(param);
        }
    }

    private String findVersionByPath(String dataName, String relativePath) throws RealspaceException {
        File source = locateDataFile(dataName, relativePath);
        if (!source.exists())
            throw new RealspaceException(resource.getMessage(
                    "RealspaceProviderHelper.findData.byPath.fail", source.getAbsolutePath()));

        // --------------------------------------------
        // 定位到配置文件所在目录
        // --------------------------------------------
        File fileParent = source.getParentFile();

        // --------------------------------------------
        // 根据文件名查找版本信息
        // --------------------------------------------
        String fileName = source.getName();
        if (fileName.indexOf('.') == -1 && fileName.indexOf('_') == -1) {
            throw new RealspaceException(resource
                    .getMessage("RealspaceProviderHelpe.getDataVersion.tileData.dataVersion.notExist"));
        }
        // For 0000_0001_0001.BPointCommon, the extension is BPointCommon and the prefix, cut at
        // the last underscore, is 0000_0001. This lets every version of that tile be compared.
        String fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);
        // 0000_0001_0001.BPointCommon
        String dataFileNameLatestVersion = fileName.substring(0, fileName.lastIndexOf('_'));

        return getLatestVersion(dataFileNameLatestVersion, fileExtension, fileParent);
    }

    private File locateDataFile(String dataName, String relativePath) throws RealspaceException {
        insureArgumentNotNull(dataName, "dataName");
        insureArgumentNotNull(relativePath, "relativePath");
        relativePath = relativePath.trim();

        // --------------------------------------------
        // 验证配置文件路径可用性
        // --------------------------------------------
        final String cfgPath = layer.dataConfigPath;
        File cfgFile = new File(cfgPath);
        if (!cfgFile.exists()) {
            throw new RealspaceException(resource.getMessage(
                    "RealspaceProviderHelper.getData.layer.dataName.file.notExist", new String[]{dataName, cfgPath}));
        }

        // --------------------------------------------
        // kml/kmz 处理序列并去序列化，只考虑顶级配置文件getVersion 需要注意这个
        // --------------------------------------------

        Layer3DType msLayerType = layer.layer3DType;
        String filePath = cfgFile.getParent();
        String tempPath = relativePath;
        if (msLayerType != null) {
            String fileExtension = null;
            if (msLayerType.equals(Layer3DType.KMLLayer) || msLayerType.equals(Layer3DType.KMZLayer)) {
                if (tempPath.endsWith(".kml")) {
                    fileExtension = ".kml";
                } else if (tempPath.endsWith(".kmz")) {
                    fileExtension = ".kmz";
                }
                if (fileExtension != null) {
                    String tmpPath = tempPath.substring(0, tempPath.length() - 4);
                    // For KML/KMZ layers, every underscore-plus-digits run is removed from the
                    // path before the extension; e.g. doc_3.kml becomes doc.kml, so the request
                    // maps onto the unsuffixed file.
                    tmpPath = tmpPath.replaceAll("_\\d+", "");
                    // 更换文件名称
                    tempPath = tmpPath + fileExtension;
                }
            }
            // --------------------------------------------
            // 进行相对路径修正（子级配置）
            // --------------------------------------------
            if (msLayerType.equals(Layer3DType.ModelLayer)) {
                filePath = cfgFile.getParentFile().getParent();
            }
        }

        // 查找指定目录下是否存在该缓存文件，若不存在，则从缓存zip中提取该文件并存至指定的目录返回，若存在，则直接返回
        try {
            // Paths that resolve outside the data root are refused before anything is extracted.
            if (!isInsideFolder(new File(filePath), new File(filePath, tempPath))) {
                throw new RealspaceException(resource.getMessage(strRelativePathError, relativePath));
            }
        } catch (IOException e) {
            throw new RealspaceException(e);
        }
        // The extraction target mirrors the relative folder under outPutDir: doc.kml goes into
        // outPutDir itself, and a/b.s3mb goes into outPutDir/a.
        String fileParent = new File(new File(outPutDir), tempPath).getParent();
        return extractCacheFile(filePath + File.separator + tempPath, fileParent, layer.cachePassword);
    }

    /**
     * 获取给定目录下同名的文件的最大版本号
     *
     */
    private String getLatestVersion(String targetDataFileName, String fileExtension,
                                    File fileParent) throws RealspaceException {
        // Matches plain files that start with the prefix and end with the extension, strips the
        // extension, and reads the digits after the last underscore. Files 0000_0001_0000 and
        // 0000_0001_0003 give 3, returned as 0003. A non-numeric suffix is logged and skipped but
        // still counts as a match. If nothing matches, a RealspaceException is thrown.
        targetDataFileName = targetDataFileName.trim();
        File[] childFiles = fileParent.listFiles();
        boolean isFileExist = false;
        String targetFileVersion;
        int max = 0;

        if (childFiles != null) {
            for (int i = 0; i < childFiles.length; i++) {
                File f = childFiles[i];
                if (f.isDirectory()) {
                    continue;
                }
                String dataFileName = f.getName().trim();
                if (!dataFileName.startsWith(targetDataFileName) || !dataFileName.endsWith(fileExtension)) {
                    continue;
                }
                // 文件名称
                String versionalDataName = dataFileName.substring(0, dataFileName.lastIndexOf(fileExtension) - 1);
                isFileExist = true;
                // 若缓存文件存在，则按照规范，其文件名称必然存在"_xxxx"版本号后缀
                // 文件版本号
                String tempversion = versionalDataName.substring(versionalDataName.lastIndexOf('_') + 1);
                // 将tempversion转成数字
                try {
                    int version = Integer.parseInt(tempversion);
                    // 版本数取最大值max
                    if (version > max) {
                        max = version;
                    }
                } catch (NumberFormatException exception) {
                    String string = Tool.getExceptionMsg("error in parasing", exception);
                    locLogger.warn(string);
                }
            }
        }
        if (!isFileExist) {
            throw new RealspaceException(resource.getMessage("RealspaceProviderHelper.getLatestVersion.dir.childFile.notExist"));
        }
        // max starts at 0, so matches that have no parsable version produce 0000.
        targetFileVersion = String.valueOf(max);
        // 版本长度小于4的在前面补0方便输出
        for (; targetFileVersion.length() < 4; ) {
            String version2Str = targetFileVersion;
            targetFileVersion = "0" + version2Str;
        }
        return targetFileVersion;
    }

    /**
     * 根据行列号获取数据版本号，旧缓存不支持
     */
    private String getVersionByIndex(RealspaceDataParam param) throws RealspaceException {

        boolean isOldType = layer.oldCache;
        // Old caches hold only one version per cell, so index lookups are refused for them.
        if (isOldType) {
            // 旧缓存，一个格子的数据无多版本；
            throw new RealspaceException(resource.getMessage("RealspaceProviderHelpe.getDataVersion.getByOldCacheModel.notSupported"));
        } else {
            // 新缓存
            // 获取到数据文件夹路径
            boolean isVector = layer.layer3DType.equals(Layer3DType.VectorLayer);
            // getConfig(null) supplies the config path. Only vector layers use the folder layout
            // without a level.
            String fileParent = getDataFileParentByIndex(param.dataName, param.xIndex, param.yIndex, param.level,
                    getConfig(null).getAbsolutePath(), isOldType, isVector);

            File childFileDir = new File(fileParent);
            // 数据文件不存在，默认版本号为 0000
            if (!childFileDir.exists()) {
                return defaultVersion;
            }
            String xIndex2Str = String.valueOf(param.xIndex);
            String yIndex2Str = String.valueOf(param.yIndex);
            for (; xIndex2Str.length() < 4; ) {
                xIndex2Str = "0" + xIndex2Str;
            }
            for (; yIndex2Str.length() < 4; ) {
                yIndex2Str = "0" + yIndex2Str;
            }
            // The prefix puts the row before the column, matching getTileDataFileName.
            String fileName = yIndex2Str + "_" + xIndex2Str;
            fileName = fileName.trim();

            // 在指定文件夹下，寻找符合的版本号
            return getLatestVersion(fileName, param.fileExtension, childFileDir);
        }
    }

    protected String getDataFileParentByIndex(String dataName, int xIndex, int yIndex, int level,
                                              String cfgPath, boolean isOldType, boolean isVector) throws RealspaceException {

        // 验证配置文件路径可用性
        File configFile = new File(cfgPath);
        // The config file must exist, or a RealspaceException is thrown. The data root is the
        // config file's folder, or that folder's parent for model layers.
        if (!configFile.exists()) {
            throw new RealspaceException(resource.getMessage("DATA_CONFIGFILE_NOTEXIST", dataName));
        }

        // 查询数据根目录
        String dataUrl = configFile.getParent();
        /*
         * 模型图层将dataUrl定位到配置文件所在目录的上一级
         */
        if (Layer3DType.ModelLayer.equals(layer.layer3DType)) {
            dataUrl = configFile.getParentFile().getParent();
        }
        return getTileDataDirNameByIndex(xIndex, yIndex, level, dataUrl, isOldType, isVector);
    }

    public PrjCoordSys getLayerPrj() {
        // Needs setDataset to have been called; setting a layer alone is not enough.
        return CommontypesConversion.getPrjCoordSys(dataset.getPrjCoordSys());
    }

    /**
     * Created per instance because the inner converter class needs this reader. setConverter may
     * replace it.
     */
    private RealspaceCacheConverter cacheConverter = new O3MCacheConverter();

    /**
     * 获取将缓存文件转为s3m的转换器
     */
    public RealspaceCacheConverter getConverter() {
        return cacheConverter;
    }

    public void setConverter(RealspaceCacheConverter converter) {
        this.cacheConverter = converter;
    }
}
