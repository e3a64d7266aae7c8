/*
 * Reads 3D tile data from a local cache, either as separate tile files or packed in blocks, with
 * the layout chosen by a BlockScale attribute read once from the XML config. Requests arrive
 * either by relative path or by x/y/level index, and each may carry extra tiles as
 * semicolon-separated quadkeys, which quadKeyToTileXY decodes into x, y and level. When blockScale
 * is positive, tiles are read with a "level_y_x" key, a directory and blockScale. Otherwise each
 * tile is read as its own file path. Reading goes through a CFFileCacheReader using the layer's
 * cachePassword.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalTinRealspaceDataReaderImpl extends LocalRealspaceDataReaderImpl {

    /**
     * Set once in the constructor. A value above zero selects the block reads. Both -1 (not
     * configured) and 0 select the per-file reads, because every branch tests blockScale > 0.
     */
    private  int blockScale;

    public LocalTinRealspaceDataReaderImpl(String layerName, String configPach) {
        super(layerName, configPach);
        // The config is parsed a second time here, apart from the superclass. A non-numeric
        // BlockScale throws NumberFormatException, so the reader is never built.
        this.blockScale = readBlockScale(configPach) ;
    }

    // 读取配置文件中的数据块大小，未配置时返回 -1
    private int readBlockScale(String configPath) {
        File configFile = new File(configPath);
        Document doc = XMLTool.parse(configFile);
        doc.getDocumentElement().normalize();

        NodeList elementsByTagName = doc.getElementsByTagName("sml:StoreType");
        // Only the first sml:StoreType element in document order is used; any later ones are
        // ignored.
        Node nod = elementsByTagName.item(0);
        if (nod == null || nod.getNodeType() != Node.ELEMENT_NODE) {
            return -1;
        }
        Element element = (Element) nod;
        String value = element.getAttribute("BlockScale");
        // DOM getAttribute returns an empty string for an absent attribute, so a StoreType element
        // without BlockScale also gives -1.
        return value.isEmpty() ? -1 : Integer.parseInt(value);
    }

    /**
     * Rejects a null relativePath or one containing "..". It then resolves the path against the
     * folder of the config picked by compressType, without checking that the file exists.
     */
    public File getDataFileByPath(RealspaceDataParam dataParam) throws RealspaceException {
        insureArgumentNotNull(dataParam.relativePath, "relativePath");
        insureRelativePathNotContainDotDot(dataParam.relativePath);

        File config = getConfig(dataParam.compressType);
        // Taking the absolute path first means a bare config file name still has a parent folder.
        File spaorkaPath = new File(config.getAbsolutePath()).getParentFile();
        return new File(spaorkaPath, dataParam.relativePath);
    }


    /**
     * dataParam 中的 relativePath 是查询到的瓦片的相对路径。
     * dataParam 中的 compressType 这锅已经不起效了！
     */
    @Override
    public RealspaceDataResult getDataByPath(RealspaceDataParam dataParam) {
        //定义要返回的数据结果对象
        RealspaceDataResult dataResult = new RealspaceDataResult();
        // relativePath must contain a dot, or substring(-1) throws. The extension runs from the
        // first dot to the end, so "12/345/678.ext" gives ".ext".
        String fileExtension = dataParam.relativePath.substring(dataParam.relativePath.indexOf("."));

        File config = new File(configPath);
        // In this method tiles are found relative to this reader's configPath, whatever
        // compressType says.
        File spaorkaPath = config.getParentFile();
        // 相对路径指向的瓦片文件目录
        File dataFile = resolveDataFile(spaorkaPath, dataParam.relativePath);

        CFFileCacheReader cacheReader = CFFileCacheReaderFactory.newInstance();
        // .sct 缓存文件直接读取
        if (dataFile.getAbsolutePath().endsWith(".sct")) {
            File testDataFile = new File(spaorkaPath, dataParam.relativePath);
            dataResult.dataContent = cacheReader.extractCacheFile(testDataFile.getAbsolutePath(), layer3d.cachePassword);
            dataResult.dataParam = dataParam;
            return dataResult;
        }

        dataResult.dataParam = dataParam;

        // When extraTiles is present, relativePath only supplies the extension, and the tile it
        // names is not itself read.
        if (dataParam.extraTiles != null && !dataParam.extraTiles.isEmpty()) {
            String[] array = dataParam.extraTiles.split(";");

            if (blockScale > 0) {
                List list = new ArrayList();
                for (int j = 0; j < array.length; j++) {
                    LocalTinRealspaceDataReaderImpl.Info info = quadKeyToTileXY(array[j]);
                    // For example, quadkey "12" decodes to x=3, y=2, level=1 and gives the block
                    // key "1_2_3".
                    String relativePath = info.level + "_" +info.y + "_"  + info.x ;
                    list.add(relativePath);
                }
                String[] relativePathArray = (String[]) list.toArray(new String[list.size()]);
                dataResult.dataContent = cacheReader.extractCacheFiles(spaorkaPath.getAbsolutePath(), blockScale, relativePathArray, layer3d.cachePassword);
                return dataResult;
            } else {
                String filePath = "";
                List filePathList = new ArrayList();
                for (int j = 0; j < array.length; j++) {
                    LocalTinRealspaceDataReaderImpl.Info info = quadKeyToTileXY(array[j]);
                    // The per-file layout is level/x/y plus the extension, so quadkey "12" with
                    // ".ext" becomes "1/3/2.ext" under spaorkaPath.
                    String relativePath = info.level + "/" + info.x + "/" + info.y + fileExtension;
                    filePathList.add(new File(spaorkaPath, relativePath).getAbsolutePath());
                }
                String[] filePathArray = (String[])filePathList.toArray(new String[filePathList.size()]);
                dataResult.dataContent = cacheReader.extractCacheFiles(filePathArray, layer3d.cachePassword);
                return dataResult;
            }
        } else {
            if (blockScale > 0) {
                // Expects "level/x/y.ext" with at least three segments. For example,
                // "12/345/678.ext" becomes "12_678_345", the same level_y_x key used for
                // extraTiles.
                String[] array = dataParam.relativePath.split("/");
                String relativePath = array[0] + "_";
                relativePath += array[2].substring(0, array[2].indexOf(".")) + "_";
                relativePath += array[1];
                dataResult.dataContent = cacheReader.extractCacheFile(spaorkaPath.getAbsolutePath(), blockScale, relativePath, layer3d.cachePassword);
            } else {
                File targeDataFile = new File(spaorkaPath, dataParam.relativePath);
                dataResult.dataContent = cacheReader.extractCacheFile(targeDataFile.getAbsolutePath(), layer3d.cachePassword);
            }
        }
        return dataResult;
    }

    /**
     * 按照 索引 的方式获取数据
     * @param dataParam 数据参数，可通过 extraTiles 一次获取多个瓦片
     * @return result
     */
    @Override
    public RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
        // fileExtension is required on every call. Negative indexes are rejected only for
        // FINDBYINDEX requests.
        checkDataParam(dataParam);
        RealspaceDataResult dataResult = new RealspaceDataResult();
        dataResult.dataParam = dataParam;
        // oldCache and whether the layer is a VectorLayer both shape the folder and file names
        // that the inherited helpers build.
        boolean oldCache = layer3d.oldCache;
        String layerConfigPath = layer3d.dataConfigPath;
        // The single-tile path is built from this reader's configPath with the layer's old-cache
        // and vector layout; the extraTiles branch below uses the layer config.
        String parent = getDataFileParentByIndex(dataParam.dataName, dataParam.xIndex, dataParam.yIndex, dataParam.level, this.configPath, oldCache, layer3d.layer3DType.equals(Layer3DType.VectorLayer));
        String dataFileName = getTileDataFileName(dataParam.xIndex, dataParam.yIndex, dataParam.dataVersion, dataParam.fileExtension, oldCache);
        String dataFilePath = parent + dataFileName;
        File dataFile = new File(dataFilePath);
        File config = new File(layerConfigPath);
        // Block reads and the multi-tile per-file reads find tiles from the folder of the layer's
        // dataConfigPath.
        File spaorkaPath = config.getParentFile();
        CFFileCacheReader cacheReader = CFFileCacheReaderFactory.newInstance();
        if (dataParam.extraTiles != null && !dataParam.extraTiles.isEmpty()) {
            String[] array = dataParam.extraTiles.split(";");

            boolean isOldVector = layer3d.layer3DType.equals(Layer3DType.VectorLayer);

            if (blockScale > 0) {
                List list = new ArrayList();
                for (int j = 0; j < array.length; j++) {
                    LocalTinRealspaceDataReaderImpl.Info info = quadKeyToTileXY(array[j]);
                    String relativePath = info.level + "_" +info.y + "_"  + info.x ;
                    list.add(relativePath);
                }
                String[] relativePathArray = (String[]) list.toArray(new String[list.size()]);
                dataResult.dataContent = cacheReader.extractCacheFiles(spaorkaPath.getAbsolutePath(), blockScale, relativePathArray, layer3d.cachePassword);
                return dataResult;
            }else{
                List filePathList = new ArrayList();

                //本地元数据的文件路径是一定的，这一步无所谓的
                String dataName = dataParam.dataName;
                String rootDatasetPath=getDataFileParentByIndex(dataName, dataParam.xIndex, dataParam.yIndex, dataParam.level, layerConfigPath, oldCache, isOldVector);
                String rootDataFileName = getTileDataFileName(dataParam.xIndex, dataParam.yIndex, dataParam.dataVersion, dataParam.fileExtension, oldCache);
                //逐个瓦片计算文件路径
                for (int j = 0; j < array.length; j++) {
                    LocalTinRealspaceDataReaderImpl.Info info = quadKeyToTileXY(array[j]);
                    //计算每个瓦片的id所对应的文件夹路径
                    String fileParent = getDataFileParentByIndex(dataName, info.x, info.y, info.level, layerConfigPath, oldCache, isOldVector);
                    String per_fileName = getTileDataFileName(info.x, info.y, dataParam.dataVersion, dataParam.fileExtension, oldCache);
                    filePathList.add(fileParent + per_fileName);
                }
                String[] filePathArray = (String[])filePathList.toArray(new String[filePathList.size()]);
                dataResult.dataContent = cacheReader.extractCacheFiles(filePathArray, layer3d.cachePassword);
                return dataResult;
            }
        } else {
            if (blockScale > 0) {
                // Builds the same level_y_x block key, taken straight from the request's indexes.
                String relativePath = dataParam.level + "_" +dataParam.yIndex + "_"  + dataParam.xIndex ;
                dataResult.dataContent = cacheReader.extractCacheFile(spaorkaPath.getAbsolutePath(), blockScale, relativePath, layer3d.cachePassword);
            } else {
                // dataFile is the path built before the branch from this.configPath.
                dataResult.dataContent = cacheReader.extractCacheFile(dataFile.getAbsolutePath(), layer3d.cachePassword);
            }
        }
        return dataResult;

    }

    /**
     * Both paths are made absolute and normalized, so ".." segments collapse before the prefix
     * test. Path.startsWith compares whole name elements, so "cache2" does not match a base of
     * "cache". A null base means the working directory. The returned File is the one not
     * normalized.
     */
    private File resolveDataFile(File base, String relativePath) {
        Path basePath = (base == null ? new File("") : base).toPath().toAbsolutePath().normalize();
        File file = new File(base, relativePath);
        Path filePath = file.toPath().toAbsolutePath().normalize();
        if (!filePath.startsWith(basePath)) {
            throw new IllegalArgumentException("relativePath argument.outOf.cacheDirectory");
        }
        return file;
    }

    /**
     * Throws IllegalArgumentException. A missing fileExtension is reported under the name
     * "filePostfix".
     */
    private void checkDataParam(RealspaceDataParam dataParam){
        insureArgumentNotNull(dataParam.fileExtension, "filePostfix");

        if (DataFindType.FINDBYINDEX.equals(dataParam.dataFindType)){
            if (dataParam.xIndex < 0) {
                throw new IllegalArgumentException("xIndex argument.lessThan.zero");
            }

            if (dataParam.yIndex < 0) {
                throw new IllegalArgumentException("yIndex argument.lessThan.zero");
            }

            if (dataParam.level < 0) {
                throw new IllegalArgumentException("level argument.lessThan.zero");
            }
        }
    }

    /**
     * Masks the char's code. For '0' to '3' the two low bits equal the digit's value.
     */
    private boolean testBit(char i, int pos) {
        return (i & pos) != 0;
    }

    /**
     * The first char is the highest bit, and level is length minus one. Digit '0' sets y, '1' sets
     * x and y, '2' sets x, and '3' sets neither. For "12": at mask 2, '1' sets x=2 and y=2; at
     * mask 1, '2' sets x=3, which gives x=3, y=2, level=1. An empty key gives level -1 with x=y=0.
     */
    protected LocalTinRealspaceDataReaderImpl.Info quadKeyToTileXY(String quadKey) {
        int tileX = 0;
        int tileY = 0;
        int level = quadKey.length() - 1;
        for (int i = level; i >= 0; i--) {
            int mask = 1 << i;
            char digit = quadKey.charAt(level - i);
            if (testBit(digit, 2)) {
                if (!testBit(digit, 1)) {
                    tileX |= mask;
                }
            } else {
                tileY |= mask;
                if (testBit(digit, 1)) {
                    tileX |= mask;
                }
            }
        }

        LocalTinRealspaceDataReaderImpl.Info info = new LocalTinRealspaceDataReaderImpl.Info();
        info.x = tileX;
        info.y = tileY;
        info.level = level;
        return info;
    }

    /**
     * This is a non-static inner class, so each instance holds its enclosing reader.
     */
    class Info {
        public int x = 0;
        public int y = 0;
        public int level = 0;

        public Info() {}
    }
}
