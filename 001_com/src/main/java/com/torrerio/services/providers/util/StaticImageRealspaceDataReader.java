/*
 * Reads cached tile data for a 3D layer, either from a tile store described in the layer's XML
 * config or from files under that config's directory. init must run first: it parses the config
 * and, when a TileStorageConnection element exists, opens a TileStorageManager of type MONGO3D.
 * getDataByIndex validates the request and then takes one of four read paths. The choice depends
 * on whether extra tiles are listed and whether blockScale is positive. Block-packed reads use the
 * open store or else the config's directory; otherwise per-tile file paths are built and read with
 * the layer's cache password.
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
import com.torrerio.tilestorage.TileStorageConnection;
import com.torrerio.tilestorage.TileStorageManager;
import com.torrerio.tilestorage.TileStorageType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 缓存数据读取类
 * 
 */
public class StaticImageRealspaceDataReader extends GeneralStaticRealspaceDataReader {
    /**
     * Set from layer.dataConfigPath in init. getDataByIndex uses it only for the single-tile path;
     * its other branches read layer.dataConfigPath through a local variable of the same name.
     */
    private String configPath;

    // 切割比例
    private int blockScale;

    // 使用MongoDB存储的缓存需要TileStorageManager
    private TileStorageManager storageManager;

    /**
     * Does nothing when layer is null. When the config has no TileStorageConnection element, it
     * returns without opening a store, storageManager stays null, and reads fall back to files.
     * Only the first such element is used. Child nodes with other names, such as whitespace text
     * nodes, are ignored.
     */
    @Override
    public void init() {
        if (layer != null) {
            this.configPath = layer.dataConfigPath;
            Document document = XMLTool.parse(new File(configPath));
            document.getDocumentElement().normalize();

            Node conNode = document.getElementsByTagName("TileStorageConnection").item(0);
            if (conNode == null) {
                return;
            }
            TileStorageConnection tileStorageConnection = new TileStorageConnection();
            NodeList conNodeList = conNode.getChildNodes();
            Node node = null;
            for (int i = 0; i < conNodeList.getLength(); i++) {
                node = conNodeList.item(i);
                switch (node.getNodeName()) {
                case "Server":
                    tileStorageConnection.setServer(node.getTextContent());
                    break;
                case "Database":
                    tileStorageConnection.setDatabase(node.getTextContent());
                    break;
                case "Name":
                    tileStorageConnection.setName(node.getTextContent());
                    break;
                case "User":
                    tileStorageConnection.setUser(node.getTextContent());
                    break;
                case "Password":
                    tileStorageConnection.setPassword(node.getTextContent());
                    break;
                default:
                    break;
                }
            }
            tileStorageConnection.setStorageType(TileStorageType.MONGO3D);
            storageManager = new TileStorageManager();
            storageManager.open(tileStorageConnection);
        }
    }

    /**
     * 设置切割比例
     * 
     * @param blockScale
     */
    public void setBlockscale(int blockScale) {
        this.blockScale = blockScale;
    }

    @Override
    public RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
        this.checkDataParam(dataParam);
        RealspaceDataResult result = new RealspaceDataResult();
        result.dataParam = dataParam;
        String fileName = getDataFileParentByIndex(dataParam.dataName, dataParam.xIndex, dataParam.yIndex,
                dataParam.level, configPath, layer.oldCache, layer.layer3DType.equals(Layer3DType.VectorLayer))
                + getTileDataFileName(dataParam.xIndex, dataParam.yIndex, dataParam.dataVersion, dataParam.fileExtension,
                        layer.oldCache);
        boolean oldCache = layer.oldCache;
        String configPath = layer.dataConfigPath;

        File file = new File(fileName);

        // 没有附加瓦片时只读取单个瓦片
        if (dataParam.extraTiles == null || dataParam.extraTiles.isEmpty()) {
            if (blockScale > 0) {
                // Keys have the form level_y_x: level 3, x 5 and y 7 give "3_7_5".
                String tileKey = dataParam.level + "_" + dataParam.yIndex + "_" + dataParam.xIndex;
                if (storageManager != null) {
                    result.dataContent = CacheProcessTools.extractCacheFile(storageManager, blockScale, tileKey);
                } else {
                    result.dataContent = CacheProcessTools.extractCacheFile(new File(configPath).getParent(),
                            blockScale, tileKey, layer.cachePassword);
                }
            } else {
                result.dataContent = Toolkit.extractCacheFile2(file.getAbsolutePath(), layer.cachePassword);
            }
        } else {
            // 读取以分号分隔的附加瓦片
            String[] pathList = dataParam.extraTiles.split(";");
            boolean isVectorLayer = layer.layer3DType.equals(Layer3DType.VectorLayer);

            // Block-packed batches are read from the tile store when one is open, as single reads are.
            if (blockScale > 0) {
                // Keys use the same level_y_x form as the single-tile case and are passed together
                // in one batch call.
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < pathList.length; i++) {
                    Info info = quadKeyToTileXY(pathList[i]);
                    list.add(info.level + "_" + info.y + "_" + info.x);
                }
                String[] keys = list.toArray(new String[list.size()]);
                if (storageManager != null) {
                    result.dataContent = CacheProcessTools.extractCacheFiles(storageManager, blockScale, keys);
                } else {
                    result.dataContent = CacheProcessTools.extractCacheFiles(new File(configPath).getParent(), blockScale,
                            keys, layer.cachePassword);
                }
            } else {
                List<String> list = new ArrayList<String>();
                String dataName = dataParam.dataName;
                this.getDataFileParentByIndex(dataName, dataParam.xIndex, dataParam.yIndex, dataParam.level, configPath,
                        oldCache, isVectorLayer);
                this.getTileDataFileName(dataParam.xIndex, dataParam.yIndex, dataParam.dataVersion,
                        dataParam.fileExtension, oldCache);
                // Each quadkey becomes a full file path with the request's dataVersion and
                // fileExtension, and all the files are read in one extractCacheFiles call.
                for (int i = 0; i < pathList.length; i++) {
                    Info info = quadKeyToTileXY(pathList[i]);
                    String tempFileName = getDataFileParentByIndex(dataName, info.x, info.y, info.level, configPath,
                            oldCache, isVectorLayer)
                            + getTileDataFileName(info.x, info.y, dataParam.dataVersion, dataParam.fileExtension,
                                    oldCache);
                    list.add(tempFileName);
                }
                result.dataContent = Toolkit.extractCacheFiles(list.toArray(new String[list.size()]), layer.cachePassword);
            }
        }
        return result;
    }

    /**
     * fileExtension is passed to insureArgumentNotNull under the name "filePostfix". Index bounds
     * are checked only when dataFindType is FINDBYINDEX, where a negative x, y or level throws
     * IllegalArgumentException with a localized message.
     */
    private void checkDataParam(RealspaceDataParam dataParam) {
        insureArgumentNotNull(dataParam.fileExtension, "filePostfix");

        if (DataFindType.FINDBYINDEX.equals(dataParam.dataFindType)) {
            // x,y,level<0
            if (dataParam.xIndex < 0) {
                throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "xIndex"));
            }
            if (dataParam.yIndex < 0) {
                throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "yIndex"));
            }
            if (dataParam.level < 0) {
                throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "level"));
            }
        }
    }
}
