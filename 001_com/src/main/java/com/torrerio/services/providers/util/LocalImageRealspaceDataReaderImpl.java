/*
 * Returns image tile bytes located by tile index, either from one file per tile or from
 * block-packed cache files. The constructor reads the BlockScale attribute from the config, and a
 * positive value switches lookups to block mode. getDataByIndex validates the request and builds
 * paths with the base class's naming helpers. It then does one of three things: combines the tiles
 * listed as quadkeys in extraTiles, extracts one tile from the block files by a level_y_x key, or
 * reads the single tile file, directly when it exists and through the CF cache reader otherwise.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Toolkit;
import com.torrerio.data.processing.CacheProcessTools;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalImageRealspaceDataReaderImpl extends LocalRealspaceDataReaderImpl {

    /**
     * Holds BlockScale from the config, or -1 when the attribute or the StoreType element is
     * absent; only values above zero enable block mode.
     */
    private int blockScale;

    public LocalImageRealspaceDataReaderImpl(String layerName, String configPath) {
        super(layerName, configPath);
        this.blockScale = readBlockScale(configPath);
    }

    private int readBlockScale(String configPath) {
        // Only the first sml:StoreType element is examined, and a non-numeric attribute makes
        // Integer.parseInt throw out of the constructor.
        Document dom = XMLTool.parse(new File(configPath));
        dom.getDocumentElement().normalize();
        NodeList obj = dom.getElementsByTagName("sml:StoreType");
        Node node = obj.item(0);
        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) node;
            String blockScaleStr = element.getAttribute("BlockScale");
            return blockScaleStr.isEmpty() ? -1 : Integer.parseInt(blockScaleStr);
        }
        return -1;
    }

    @Override
    public RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
        // Validation runs before any path is built.
        checkDataParam(dataParam);
        RealspaceDataResult result = new RealspaceDataResult();
        result.dataParam = dataParam;
        // The default tile path is resolved against the reader's own config path, while the
        // extra-tile and block lookups below use the layer's dataConfigPath;
        // getDataFileParentByIndex throws RealspaceException when its config file is missing.
        String parentDirPath = getDataFileParentByIndex(dataParam.dataName, dataParam.xIndex, dataParam.yIndex, dataParam.level, configPath, layer3d.oldCache, layer3d.layer3DType.equals(Layer3DType.VectorLayer));
        String fileName = getTileDataFileName(dataParam.xIndex, dataParam.yIndex, dataParam.dataVersion, dataParam.fileExtension, layer3d.oldCache);
        String filePath = parentDirPath + fileName;
        boolean oldCache = layer3d.oldCache;
        String dataConfigPath = layer3d.dataConfigPath;
        // The directory that holds the layer's data config, against which block-mode extra tiles
        // are resolved.
        File parentFile = new File(dataConfigPath).getParentFile();
        File imageFile = new File(filePath);
        if(dataParam.extraTiles != null && !dataParam.extraTiles.isEmpty()){
            String[] extraTileStrs = dataParam.extraTiles.split(";");
            boolean isVector = layer3d.layer3DType.equals(Layer3DType.VectorLayer);
            // In block mode each extra tile becomes level/x/y.ext under that directory, so quadkey
            // "12" with extension png gives "1/3/2.png". All paths go to a single
            // extractCacheFiles call with the layer's cache password.
            if (blockScale > 0) {
                List<String> filePaths = new ArrayList<String>();
                String postFile = "." + dataParam.fileExtension;
                for (int i = 0; i < extraTileStrs.length; i++) {
                    Info info = quadKeyToTileXY(extraTileStrs[i]);
                    String relativePath = info.level + "/" + info.x + "/" + info.y + postFile;
                    File file = new File(parentFile, relativePath);
                    filePaths.add(file.getAbsolutePath());
                }
                String[] strPaths = filePaths.toArray(new String[filePaths.size()]);
                byte[] extraTileData =  Toolkit.extractCacheFiles(strPaths, this.layer3d.cachePassword);
                result.dataContent = extraTileData;
                return result;
            }
            List<String> extraTilePaths = new ArrayList<String>();
            String dataName = dataParam.dataName;
            String parentDirPath2 = getDataFileParentByIndex(dataName, dataParam.xIndex, dataParam.yIndex, dataParam.level, dataConfigPath, oldCache, isVector);
            String fileName2 = getTileDataFileName(dataParam.xIndex, dataParam.yIndex, dataParam.dataVersion, dataParam.fileExtension, oldCache);
            // Outside block mode each quadkey goes through the same index naming as a regular
            // tile, so the old-cache and vector-layer layouts apply to it.
            for (int i = 0; i < extraTileStrs.length; i++) {
                Info info = quadKeyToTileXY(extraTileStrs[i]);
                String parentDirPath3 = getDataFileParentByIndex(dataName, info.x, info.y, info.level, dataConfigPath, oldCache, isVector);
                String fileName3 = getTileDataFileName(info.x, info.y, dataParam.dataVersion, dataParam.fileExtension, oldCache);
                String filePath2 = parentDirPath3 + fileName3;
                extraTilePaths.add(filePath2);
            }
            String[] strPaths = extraTilePaths.toArray(new String[extraTilePaths.size()]);
            byte[] extraTileData =  Toolkit.extractCacheFiles(strPaths, this.layer3d.cachePassword);
            result.dataContent = extraTileData;
        } else if (blockScale > 0) {
            // The block key is ordered level, row, column: level 3, y 5, x 7 gives "3_5_7". It is
            // looked up in the block files beside the data config.
            String cacheKey = dataParam.level+"_"+dataParam.yIndex+"_"+dataParam.xIndex;
            byte[] content = CacheProcessTools.extractCacheFile(new File(dataConfigPath).getParent(), blockScale, cacheKey, this.layer3d.cachePassword);
            result.dataContent = content;
        } else if (!imageFile.exists()) {
            result.dataContent = CFFileCacheReaderFactory.newInstance().extractCacheFile(imageFile.getAbsolutePath(), layer3d.cachePassword);
        } else {
            try {
                result.dataContent = FileUtils.readFileToByteArray(imageFile);
            } catch (IOException e) {
                // A read failure is only logged at debug level, and dataContent is left
                // unassigned.
                locLogger.debug("read file " + imageFile + " failed", e);
            }
        }
        return result;
    }

    /**
     * The file extension is checked for every request under the name filePostfix; negative column,
     * row or level is rejected only for FINDBYINDEX requests.
     */
    private void checkDataParam(RealspaceDataParam dataParam) {
        insureArgumentNotNull(dataParam.fileExtension, "filePostfix");
        if (DataFindType.FINDBYINDEX.equals(dataParam.dataFindType)) {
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
     * Each character's low two bits pick the quadrant: 0 sets y, 1 sets x and y, 2 sets x, and 3
     * sets neither. The first character is the highest bit, and the level is length minus one, so
     * "12" gives level 1, x 3 and y 2.
     */
    protected Info quadKeyToTileXY(String quadKey) {
        int tileX = 0;
        int tileY = 0;
        int level = quadKey.length() - 1;
        for (int i = level; i >= 0; i--) {
            int bit = 1 << i;
            char digit = quadKey.charAt(level - i);
            if (hasBit(digit, 2)) {
                if (!hasBit(digit, 1)) {
                    tileX |= bit;
                }
            } else {
                tileY |= bit;
                if (hasBit(digit, 1)) {
                    tileX |= bit;
                }
            }
        }
        Info info = new Info();
        info.x = tileX;
        info.y = tileY;
        info.level = level;
        return info;
    }

    private boolean hasBit(char digit, int bit) {
        return (digit & bit) != 0;
    }

    class Info{
        public int x=0;
        public int y=0;
        public int level=0;
    }
}
