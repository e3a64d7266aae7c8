/*
 * Reads and writes 3D model tiles (s3m or s3mb files) stored in a folder tree next to a config
 * file, and parses that config into tileset metadata. The constructor splits the config path into
 * the base folder and map name, then parses the config as JSON first. Any exception in that parse
 * falls back to XML, and the branch that succeeds decides the tile file extension: .s3mb for JSON
 * and .s3m for XML. put and get share one layout: each tile lives in a folder Tile_X_Y_0000 under
 * the base folder, which holds Tile_X_Y_0000 plus the extension and sub-tile files with extra
 * _level_number parts; formatTileIndex pads X and Y. getTileData(String) turns a relative tile
 * path into coordinates, loads the whole folder through get, and picks the matching sub-tile or
 * the main tile. Deleting, appending, clearing and existence checks throw
 * UnsupportedOperationException.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.FileType;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderMode;
import com.torrerio.services.components.commontypes.TileSplitType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.XMLTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * LocalCacheOSGBTileset 用于读取本地缓存中的倾斜摄影金字塔切片
 */
public class LocalCacheOSGBTileset implements DataGetterFor3DCache, Tileset<OSGBMetaData, OSGBTileInfo> {

    // 日志
    protected static final LocLogger locLogger = LogUtil.getLocLogger(LocalCacheOSGBTileset.class);
    // 切片仓库描述信息
    private OSGBMetaData metaData;
    // config文件路径
    private String configPath;
    // s3m、s3mb 所在路径
    private String basePath;
    // 切片数据类型：s3m 或 s3mb
    private S3mType s3mType = S3mType.S3MB;
    // 配置文件名（不含扩展名）
    private String mapName;

    public S3mType getS3mType() {
        return s3mType;
    }

    /**
     * The setter can override the extension chosen by the config parse; put, get and getTileData
     * read this field on every call, so a change affects only later calls.
     */
    public void setS3mType(S3mType s3mType) {
        this.s3mType = s3mType;
    }

    @Override
    public byte[] getConfigBytes() {
        // Rereads the config file on every call and returns null when it no longer exists or
        // cannot be read.
        return readFileBytes(configPath);
    }

    /**
     * 根据配置文件路径构造
     */
    public LocalCacheOSGBTileset(String config) {
        this.configPath = config;
        // The path must contain a / or \ separator, and its file name must contain a dot;
        // otherwise lastSeparatorIndex or lastIndexOf gives -1 and substring throws.
        int fileSplitIndex = lastSeparatorIndex(config);
        this.basePath = config.substring(0, fileSplitIndex);
        // Example: /data/city/scene.cfg gives basePath /data/city and mapName scene; the separator
        // itself belongs to neither.
        int start = ++fileSplitIndex;
        this.mapName = config.substring(start, config.lastIndexOf("."));
        // Parsing runs last because it needs configPath already set, and it overwrites s3mType.
        this.metaData = parseJsonMetaData();
    }

    /**
     * 获取路径中最后一个斜线的下标
     */
    private int lastSeparatorIndex(String filePath) {
        //先用/正斜杠找路径的最后一个分隔
        int index = StringUtils.lastIndexOf(filePath, "/");
        //没有/正斜杠再用\反斜杠找
        if (index < 0) {
            // The forward slash wins whenever one exists. For a mixed path like C:\a/b\c.x the
            // split falls at the /, giving base C:\a, even though a \ comes later.
            index = StringUtils.lastIndexOf(filePath, "\\");
        }
        return index;
    }

    @Override
    public OSGBMetaData getMetaData() {
        return this.metaData;
    }

    @Override
    public List<TileVersion> getVersions() {
        return null;
    }

    @Override
    public TileVersion createTileVersion(String desc, String parent, VersionUpdate update) {
        return null;
    }

    @Override
    public void put(OSGBTileInfo tileInfo) throws PutTileFailedException {
        // Uses the same extension rule as get, so a tile written here is found there under the
        // same s3mType.
        String sType = s3mType == S3mType.S3M ? ".s3m" : ".s3mb";
        // Example: x=1, y=-12 gives Tile_0001_-0012_0000, which is the folder and file name get
        // tries first.
        String tileName = "Tile_" + formatTileIndex(tileInfo.x) + "_" + formatTileIndex(tileInfo.y) + "_0000";
        String tilePath = basePath + File.separator + tileName;
        // The main tile goes to basePath/<tileName>/<tileName><ext>. Write errors are only logged,
        // so put returns normally even if nothing was written.
        writeFile(tilePath + File.separator + tileName + sType, tileInfo.tileData);
        OSGBSubTileInfo[] subTiles = tileInfo.osgbSubTileInfos;
        if (subTiles == null) {
            return;
        }
        // Each sub-tile becomes <tileName>_<level>_<number><ext> in the same folder, and get
        // splits that name back into six parts. A level or number containing an underscore would
        // not give six parts, so get would skip that file.
        for (OSGBSubTileInfo info : subTiles) {
            String subTileName = tileName + "_" + info.level + "_" + info.number;
            writeFile(tilePath + File.separator + subTileName + sType, info.tileData);
        }
    }

    private void writeFile(String filePath, byte[] data) {
        try {
            // Creates missing parent folders and overwrites any existing file. An IOException is
            // logged and not rethrown.
            FileUtils.writeByteArrayToFile(new File(filePath), data);
        } catch (IOException e) {
            locLogger.warn("write file" + filePath + "failed", e);
        }
    }

    @Override
    public void deleteAll() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(List<Tile> tiles) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean append(double[] toAppendScales, double[] toAppendResolutions, Rectangle2D toAppendBounds,
            String tileVersion) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear(Rectangle2D bounds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean exists(Tile tile) {
        throw new UnsupportedOperationException();
    }

    @Override
    public OSGBTileInfo get(Tile tile) {
        String sType = s3mType == S3mType.S3M ? ".s3m" : ".s3mb";
        OSGBTileInfo tileInfo = new OSGBTileInfo(tile, null, System.currentTimeMillis());
        String tileName = "Tile_" + formatTileIndex(tile.x) + "_" + formatTileIndex(tile.y) + "_0000";
        String tilePath = basePath + File.separator + tileName;
        String s3mbPath = tilePath + File.separator + tileName + sType;
        tileInfo.tileName = tileName;
        // Tries the folder with the _0000 suffix first; readFileBytes returns null when that file
        // is absent.
        tileInfo.tileData = readFileBytes(s3mbPath);
        // In the fallback layout without the suffix, tilePath also changes, so the sub-tile scan
        // below lists that folder, while s3mbPath still names the suffixed file.
        if (tileInfo.tileData == null) {
            String tileNo0 = "Tile_" + formatTileIndex(tile.x) + "_" + formatTileIndex(tile.y);
            tilePath = basePath + File.separator + tileNo0;
            tileInfo.tileData = readFileBytes(tilePath + File.separator + tileNo0 + sType);
        }
        // If neither folder exists, no sub-tiles are set and tileData may be null, but the method
        // still returns a non-null info.
        File file = new File(tilePath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                List<OSGBSubTileInfo> subTiles = new ArrayList<>();
                for (File subFile : files) {
                    //文件名不能和0 文件名相同
                    if (subFile.getAbsolutePath().equals(s3mbPath)) {
                        continue;
                    }
                    //文件后缀必须与数据类型一致，且前缀文件名相同
                    if (!subFile.isFile() || !subFile.getName().startsWith(tileName) || !subFile.getName().endsWith(sType)) {
                        continue;
                    }
                    // Cuts at the first occurrence of the extension. Example:
                    // Tile_0001_0002_0000_3_5.s3mb gives Tile_0001_0002_0000_3_5, which splits
                    // into six parts: z 0000, level 3 and number 5.
                    String subName = subFile.getName().substring(0, subFile.getName().indexOf(sType));
                    String[] nameArray = subName.split("_");
                    // The main tile name splits into only four parts, so it is dropped here too,
                    // even when the absolute-path check did not match it.
                    if (nameArray.length != 6) {
                        continue;
                    }
                    OSGBSubTileInfo subTileInfo = new OSGBSubTileInfo();
                    subTileInfo.z = nameArray[3];
                    subTileInfo.level = nameArray[4];
                    subTileInfo.number = nameArray[5];
                    subTileInfo.tileData = readFileBytes(subFile.getAbsolutePath());
                    subTiles.add(subTileInfo);
                }
                // Sub-tiles keep the order listFiles returned, and that order is not specified by
                // the platform.
                tileInfo.osgbSubTileInfos = subTiles.toArray(new OSGBSubTileInfo[subTiles.size()]);
            }
        }
        return tileInfo;
    }

    /**
     * 将切片行列号补零为四位，如 1 转换为 0001，-1 转换为 -0001
     */
    private String formatTileIndex(long tileNum) {
        // Example: 7 gives 0007, -7 gives -0007, and 12345 keeps all five digits. Zero is not
        // positive, so it becomes -0000, and a folder for index 0 must be named that way for get
        // to find it.
        String suffix = Math.abs(tileNum) + "";
        StringBuilder builder = tileNum > 0 ? new StringBuilder("") : new StringBuilder("-");
        int suffixLength = suffix.length();
        if (suffixLength < 4) {
            for (int i = 0; i < 4 - suffixLength; i++) {
                builder.append("0");
            }
        }
        return builder.append(suffix).toString();
    }

    /**
     * 根据文件路径，读取为byte数组，文件不存在或读取失败时返回null
     */
    private byte[] readFileBytes(String filePath) {
        try {
            File file = new File(filePath);
            // A missing file yields null without logging; only read errors are logged.
            if (!file.exists()) {
                return null;
            }
            return FileUtils.readFileToByteArray(new File(filePath));
        } catch (IOException e) {
            locLogger.warn("read file" + filePath + "failed", e);
            return null;
        }
    }

    @Override
    public void close() {

    }

    @Override
    public String getName() {
        // Returns the config file name with its extension, as set by whichever parse succeeded.
        return this.metaData.tilesetName;
    }

    @Override
    public TilesetDesc getTilesetDesc() {
        return null;
    }

    @Override
    public double findResolutionByScaleDenominator(double scaleDenominator) {
        throw new UnsupportedOperationException();
    }

    /**
     * 解析Json格式的meta数据，解析失败时按xml格式解析
     */
    private OSGBMetaData parseJsonMetaData() {
        // Any exception in the try block drops the partly built JSON result and reparses the file
        // as XML. Causes include a missing required key, a wrong value type, a missing extensions
        // object or an unreadable file.
        OSGBMetaData metaData = null;
        JSONObject obj;
        String content;

        try {
            // Decodes the bytes with the platform default charset.
            content = new String(readFileBytes(this.configPath));
            metaData = new OSGBMetaData();
            if (content == null) {
                return null;
            }
            //生成文件的时候最后一个/左侧字符串为文件名
            metaData.tilesetName = new File(this.configPath).getName();
            // The file name up to its last dot, which matches the mapName field set in the
            // constructor.
            metaData.mapName = metaData.tilesetName.substring(0, metaData.tilesetName.lastIndexOf("."));
            obj = new JSONObject(content);

            //设置文件类型
            this.s3mType = S3mType.S3MB;
            // Extensions节点信息
            MetaDataForS3mb ms = new MetaDataForS3mb();
            metaData.metaDataForS3mb = ms;
            // These keys are optional, and an absent one leaves its field at the default.
            // geoBounds, heightRange, lodType, position, pyramidSplitType, tiles and version below
            // are required, because their getters throw when the key is missing.
            if (obj.has("asset")) {
                ms.asset = obj.getString("asset");
            }
            if (obj.has("crs")) {
                ms.crs = obj.getString("crs");
            }
            if (obj.has("dataType")) {
                ms.dataType = obj.getString("dataType");
            }
            JSONObject extensions = obj.optJSONObject("extensions");
            if (extensions.has("IDFieldName")) {
                ms.iDFieldName = extensions.getString("IDFieldName");
            }
            if (extensions.has("hasSpatialIndex")) {
                metaData.hasSpatialIndex = extensions.getString("hasSpatialIndex");
            }
            if (extensions.has("processType")) {
                metaData.processType = extensions.getString("processType");
            }
            if (extensions.has("renderMode")) {
                // getEnum throws if the text names no constant, which also sends the parse to the
                // XML branch.
                metaData.renderMode = extensions.getEnum(RenderMode.class, "renderMode");
            }
            if (extensions.has("s3m:FileType")) {
                metaData.fileType = extensions.getEnum(FileType.class, "s3m:FileType");
            }
            if (extensions.has("s3m:TextureSharing")) {
                ms.textureSharing = extensions.getString("s3m:TextureSharing");
            }
            if (extensions.has("s3m:TileSplitType")) {
                metaData.tileSplitType = extensions.getEnum(TileSplitType.class, "s3m:TileSplitType");
            }
            if (extensions.has("s3m:TransparencyOptimization")) {
                metaData.transparencyOptimization = extensions.getString("s3m:TransparencyOptimization");
            }
            if (extensions.has("s3m:VertexWeightMode")) {
                metaData.vertexWeightMode = extensions.getString("s3m:VertexWeightMode");
            }
            if (extensions.has("scales")) {
                JSONArray jsonArray = extensions.getJSONArray("scales");
                if (jsonArray.length() != 0) {
                    // Only the first entry of scales is kept, so metaData.scales has at most one
                    // element on this path.
                    JSONObject scale = jsonArray.getJSONObject(0);
                    OsgbScale oScale = new OsgbScale();
                    oScale.caption = scale.getInt("caption");
                    oScale.tileWidth = scale.getDouble("tilewidth");
                    oScale.value = scale.getDouble("value");
                    metaData.scales = new OsgbScale[1];
                    metaData.scales[0] = oScale;
                }
            }

            JSONObject geoBounds = obj.getJSONObject("geoBounds");
            GeoBounds gb = new GeoBounds();
            gb.bottom = geoBounds.getDouble("bottom");
            gb.left = geoBounds.getDouble("left");
            gb.right = geoBounds.getDouble("right");
            gb.top = geoBounds.getDouble("top");
            metaData.geoBounds = gb;
            JSONObject heightRange = obj.getJSONObject("heightRange");
            ms.heightMax = heightRange.getDouble("max");
            ms.heightMin = heightRange.getDouble("min");

            ms.lodType = obj.getString("lodType");

            JSONObject position = obj.getJSONObject("position");
            Point3D pe = new Point3D();
            pe.x = position.getDouble("x");
            pe.y = position.getDouble("y");
            pe.z = position.getDouble("z");
            metaData.position = pe;
            metaData.pyramidSplitType = obj.getString("pyramidSplitType");

            JSONArray tiles = obj.getJSONArray("tiles");
            int index = tiles.length();
            metaData.tileInfos = new ArrayList<>();
            for (int i = 0; i < index; i++) {
                JSONObject tile = tiles.getJSONObject(i);
                OSGBTileInfo ti = new OSGBTileInfo();
                String url = tile.getString("url");
                // This replaces a literal pair of backslashes, then any single backslash, with "/"
                // so that the lastIndexOf("/") below finds the folder boundary.
                url = url.replace("\\\\", "/").replace("\\", "/");
                ti.tileName = url;
                // Drops the first character and everything from the last slash on. Example:
                // /Tile_0001_-0002_0000/a.s3mb gives Tile_0001_-0002_0000, which splits into four
                // parts, so x=1 and y=-2. Other shapes leave x and y unset, and a url with no
                // slash makes substring throw.
                String[] tiName = url.substring(1, url.lastIndexOf("/")).split("_");
                if (tiName.length == 4) {
                    ti.x = Long.parseLong(tiName[1]);
                    ti.y = Long.parseLong(tiName[2]);
                }
                BoundingSphere bs = new BoundingSphere();
                JSONObject boundingbox = tile.getJSONObject("boundingbox");
                JSONObject max = boundingbox.getJSONObject("max");
                JSONObject min = boundingbox.getJSONObject("min");
                // The center is the midpoint of the box, and the radius is the full x extent.
                // Example: x from 4 to 10 gives center x 7 and r 6.
                bs.x = (max.getDouble("x") + min.getDouble("x")) / 2;
                bs.y = (max.getDouble("y") + min.getDouble("y")) / 2;
                bs.z = (max.getDouble("z") + min.getDouble("z")) / 2;
                bs.r = max.getDouble("x") - min.getDouble("x");
                ti.boundingSphere = bs;
                metaData.tileInfos.add(ti);
            }
            // Stored as text, so a version of 1 becomes 1.0.
            metaData.tileRuleVersion = obj.getDouble("version") + "";
        } catch (Exception e) {
            //设置文件类型
            this.s3mType = S3mType.S3M;
            // Exceptions from the XML parse are not caught here, so they propagate out of the
            // constructor.
            metaData = parseXmlMetaData();
        }
        return metaData;
    }

    /**
     * 解析xml格式的meta数据
     */
    private OSGBMetaData parseXmlMetaData() {
        OSGBMetaData metaData = new OSGBMetaData();
        metaData.tileInfos = new ArrayList<>();
        //生成文件的时候最后一个/左侧字符串为文件名
        metaData.tilesetName = new File(this.configPath).getName();
        metaData.mapName = metaData.tilesetName.substring(0, metaData.tilesetName.lastIndexOf("."));
        //解析xml
        Node metaDataNode = XMLTool.parse(new ByteArrayInputStream(readFileBytes(this.configPath))).getFirstChild();

        // getChildValue returns an empty string for a missing element, so absent optional fields
        // become empty strings rather than null.
        metaData.tileRuleVersion = getChildValue(metaDataNode, "sml:Version");
        // FileType is required: a missing element gives valueOf(""), which throws
        // IllegalArgumentException.
        metaData.fileType = FileType.valueOf(getChildValue(metaDataNode, "sml:FileType"));
        String s = getChildValue(metaDataNode, "sml:RenderMode");
        // A missing or empty element gives Normal; any other text must match a RenderMode constant
        // name exactly.
        if (s != null && s.equals("")) {
            // 如果是空字符串，则默认为 Normal
            metaData.renderMode = RenderMode.Normal;
        } else {
            metaData.renderMode = RenderMode.valueOf(getChildValue(metaDataNode, "sml:RenderMode"));
        }
        String tileSplitType = getChildValue(metaDataNode, "sml:TileSplitType");
        // Unlike RenderMode, a missing split type leaves the field unset instead of applying a
        // default.
        if (tileSplitType != null && !tileSplitType.equals("")) {
            metaData.tileSplitType = TileSplitType.valueOf(tileSplitType);
        }
        metaData.pyramidSplitType = getChildValue(metaDataNode, "sml:PyramidSplitType");

        // CategoryRange is optional, but when it is present both bounds must parse as numbers.
        Node categoryRange = XMLTool.getChildNode(metaDataNode, "sml:CategoryRange");
        if (categoryRange != null) {
            CategoryRange cr = new CategoryRange();
            cr.maxCategory = Double.parseDouble(getChildValue(categoryRange, "sml:MaxCategory"));
            cr.minCategory = Double.parseDouble(getChildValue(categoryRange, "sml:MinCategory"));
            metaData.categoryRange = cr;
        }
        metaData.processType = getChildValue(metaDataNode, "sml:ProcessType");
        Node scales = XMLTool.getChildNode(metaDataNode, "sml:Scales");
        if (scales != null) {
            Node scaleNode = XMLTool.getChildNode(metaDataNode, "sml:Scales");
            NodeList scaleNodesList = scaleNode.getChildNodes();
            int num = scaleNodesList.getLength();
            List<OsgbScale> scaleList = new ArrayList<>();
            for (int i = 0; i < num; i++) {
                OsgbScale sc = new OsgbScale();
                Node scNode = scaleNodesList.item(i);
                // Only children holding a sml:Value element count, so the array can be shorter
                // than the child node count. Caption and TileWidth must also be present in those
                // children.
                Node value = XMLTool.getChildNode(scNode, "sml:Value");
                if (value != null) {
                    sc.value = Double.parseDouble(getChildValue(scNode, "sml:Value"));
                    sc.caption = Integer.valueOf(getChildValue(scNode, "sml:Caption"));
                    sc.tileWidth = Double.parseDouble(getChildValue(scNode, "sml:TileWidth"));
                    scaleList.add(sc);
                }
            }
            metaData.scales = scaleList.toArray(new OsgbScale[scaleList.size()]);
        }
        metaData.hasSpatialIndex = getChildValue(metaDataNode, "sml:HasSpatialIndex");
        metaData.transparencyOptimization = getChildValue(metaDataNode, "sml:TransparencyOptimization");
        metaData.vertexWeightMode = getChildValue(metaDataNode, "sml:VertexWeightMode");
        Point3D position = new Point3D();
        // Position is required; a missing coordinate gives parseDouble(""), which throws
        // NumberFormatException.
        Node oPosition = XMLTool.getChildNode(metaDataNode, "sml:Position");
        position.x = Double.parseDouble(getChildValue(oPosition, "sml:X"));
        position.y = Double.parseDouble(getChildValue(oPosition, "sml:Y"));
        position.z = Double.parseDouble(getChildValue(oPosition, "sml:Z"));
        metaData.position = position;

        GeoBounds gb = new GeoBounds();
        Node bounds = XMLTool.getChildNode(metaDataNode, "sml:Bounds");
        // Bounds are optional; without them geoBounds stays unset.
        if (bounds != null) {
            gb.left = Double.parseDouble(getChildValue(bounds, "sml:Left"));
            gb.top = Double.parseDouble(getChildValue(bounds, "sml:Top"));
            gb.right = Double.parseDouble(getChildValue(bounds, "sml:Right"));
            gb.bottom = Double.parseDouble(getChildValue(bounds, "sml:Bottom"));
            metaData.geoBounds = gb;
        }
        // Each child of sml:OSGFiles that holds a sml:FileName becomes one tile entry, in document
        // order.
        Node fileNameNode = XMLTool.getChildNode(metaDataNode, "sml:OSGFiles");
        NodeList fileNamelList = fileNameNode.getChildNodes();
        int fileNum = fileNamelList.getLength();
        for (int i = 0; i < fileNum; i++) {
            OSGBTileInfo ti = new OSGBTileInfo();
            Node node = fileNamelList.item(i);
            Node fileName = XMLTool.getChildNode(node, "sml:FileName");
            if (fileName != null) {
                String tilePath = fileName.getFirstChild().getNodeValue();
                ti.tileName = tilePath;
                // Backslashes become slashes only to find the index; the substring is cut from the
                // original text, which has the same length. Example: \Tile_0003_0004_0000\a.s3m
                // gives Tile_0003_0004_0000, so x=3 and y=4.
                String tileNum = tilePath.substring(1, tilePath.replace("\\", "/").lastIndexOf("/"));
                String[] tiName = tileNum.split("_");
                if (tiName.length == 4) {
                    ti.x = Long.parseLong(tiName[1]);
                    ti.y = Long.parseLong(tiName[2]);
                }
                BoundingSphere bs = new BoundingSphere();
                Node boundingSphere = XMLTool.getChildNode(node, "sml:BoundingSphere");
                // Unlike the JSON branch, the center and radius are read directly rather than
                // derived from a box.
                bs.x = Double.parseDouble(getChildValue(boundingSphere, "sml:CenterX"));
                bs.y = Double.parseDouble(getChildValue(boundingSphere, "sml:CenterY"));
                bs.z = Double.parseDouble(getChildValue(boundingSphere, "sml:CenterZ"));
                bs.r = Double.parseDouble(getChildValue(boundingSphere, "sml:Radius"));
                ti.boundingSphere = bs;
                metaData.tileInfos.add(ti);
            }
        }
        return metaData;

    }

    /**
     * 从Node中获取指定名字childNodeName的子节点value值，子节点不存在时返回空字符串
     */
    private String getChildValue(Node node, String childNodeName) {
        Node childNode = XMLTool.getChildNode(node, childNodeName);
        if (childNode != null) {
            // Returns only the first child node's value, so an element with mixed content yields
            // just its first text piece.
            return childNode.getFirstChild().getNodeValue();
        }
        return "";
    }


    /**
     * S3M is chosen when the config parses as XML, and S3MB when it parses as JSON.
     */
    public enum S3mType {
        S3M,
        S3MB
    }

    @Override
    public byte[] getTileData(String tilePath) {
        OSGBTileInfo dataInfo = new OSGBTileInfo();
        String sType = getS3mType() == S3mType.S3M ? ".s3m" : ".s3mb";
        // tilePath must contain a slash, and the part before the last one is the tile folder.
        // Example: Tile_0001_0002_0000/Tile_0001_0002_0000_3_5.s3mb gives folder
        // Tile_0001_0002_0000, with x=1 and y=2.
        dataInfo.tileName = tilePath.substring(0, tilePath.lastIndexOf("/"));

        String[] tiName = dataInfo.tileName.split("_");
        if (tiName.length >= 3) {
            dataInfo.x = Long.parseLong(tiName[1]);
            dataInfo.y = Long.parseLong(tiName[2]);
        }
        // get rebuilds the folder and file names from x and y alone, so each call reads the main
        // tile and every sub-tile in that folder from disk.
        dataInfo = get(dataInfo);
        if (dataInfo != null) {
            // Takes the text between the first slash and the first extension match. In the example
            // above that is Tile_0001_0002_0000_3_5, whose parts 3, 4 and 5 select z 0000, level 3
            // and number 5.
            String subTileName = tilePath.substring(tilePath.indexOf("/") + 1, tilePath.indexOf(sType));
            String[] subList = subTileName.split("_");
            if (subList.length == 6 && dataInfo.osgbSubTileInfos != null) {
                for (OSGBSubTileInfo subTileInfo : dataInfo.osgbSubTileInfos) {
                    if (subTileInfo.z != null && subTileInfo.z.equals(subList[3]) &&
                            subTileInfo.level != null && subTileInfo.level.equals(subList[4]) &&
                            subTileInfo.number != null && subTileInfo.number.equals(subList[5])) {
                        return subTileInfo.tileData;
                    }
                }
            }
            // A path naming the main tile, or a sub-tile not found on disk, returns the main tile
            // data, which may be null.
            return dataInfo.tileData;
        }
        return null;
    }

    @Override
    public byte[] getTileData(int x, int y, int level) {
        return null;
    }

    /**
     * The config file name without its extension, as derived in the constructor.
     */
    String getMapName() {
        return mapName;
    }

    /**
     * 获取s3m、s3mb 所在文件夹路径
     */
    String getBasePath() {
        // Has no trailing separator, so callers join it with File.separator as put and get do.
        return basePath;
    }

}
