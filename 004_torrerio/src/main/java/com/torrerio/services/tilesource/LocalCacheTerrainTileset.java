/*
 * Loads a terrain tile cache's XML configuration into a TerrainMetaData once, in the constructor,
 * and stores and reads tile files under the directory that holds that configuration. put and get
 * turn a tile's scale denominator into a level number, then use the path
 * baseDirectory/level/x/y.terrainz. getTileData(String) resolves a relative path under the same
 * directory and returns null for any path that lands outside it. All file reads go through
 * readFileBytes, which returns null rather than throwing.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileSplitType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 本地的地形切片缓存
 *
 */
public class LocalCacheTerrainTileset implements DataGetterFor3DCache, Tileset<TerrainMetaData, TerrainTileInfo> {
    protected static final LocLogger locLogger = LogUtil.getLocLogger(LocalCacheTerrainTileset.class);
    /**
     * Built once by parseMetaData in the constructor; getMetaData and getName return it unchanged.
     */
    private TerrainMetaData metaData;
    private String configPath;
    /**
     * Root of the tile tree and of the relative paths given to getTileData(String).
     */
    private String baseDirectory;

    /**
     * 构造方法
     *
     * @param config 地形缓存配置xml文件的路径
     */
    public LocalCacheTerrainTileset(String config) {
        this.configPath = config;
        // Tiles are stored next to the configuration file, in the same directory.
        baseDirectory = new File(config).getParent();
        metaData = parseMetaData();
    }

    private TerrainMetaData parseMetaData() {
        // The root element is taken as the document's first child; every lookup below is a direct
        // child of it, or of one of its children, by its sml-prefixed tag.
        Node config = XMLTool.parseFile(configPath).getFirstChild();
        TerrainMetaData metaData = new TerrainMetaData();
        // The origin is fixed here and is not read from the file.
        metaData.originalPoint = new Point2D(-180.0, 90.0);
        metaData.tileRuleVersion = getChildText(config, "sml:Version");
        metaData.cacheName = getChildText(config, "sml:CacheName");
        metaData.fileExtentName = getChildText(config, "sml:FileExtentName");
        metaData.storeType = getChildText(config, "sml:StoreType");
        String type = getChildText(config, "sml:TileSplitType");
        // An empty or missing tag leaves tileSplitType at its default; non-empty text must exactly
        // match a constant name, or valueOf throws IllegalArgumentException.
        if (StringUtils.isNotEmpty(type)) {
            metaData.tileSplitType = TileSplitType.valueOf(type);
        }
        Node heightRange = XMLTool.getChildNode(config, "sml:HeightRange");
        metaData.heightRangeMax = getChildText(heightRange, "sml:MaxHeight");
        metaData.heightRangeMin = getChildText(heightRange, "sml:MinHeight");
        Rectangle2D rectangle2D = new Rectangle2D();
        Node bounds = XMLTool.getChildNode(config, "sml:Bounds");
        // Bounds and Level0 are required: a missing tag yields "" from getChildText, and
        // parseDouble("") throws NumberFormatException.
        rectangle2D.setLeft(Double.parseDouble(getChildText(bounds, "sml:Left")));
        rectangle2D.setTop(Double.parseDouble(getChildText(bounds, "sml:Top")));
        rectangle2D.setRight(Double.parseDouble(getChildText(bounds, "sml:Right")));
        rectangle2D.setBottom(Double.parseDouble(getChildText(bounds, "sml:Bottom")));
        metaData.bounds = rectangle2D;

        Node level0 = XMLTool.getChildNode(config, "sml:Level0");
        metaData.level0Height = Double.parseDouble(getChildText(level0, "sml:Level0Height"));
        metaData.level0Width = Double.parseDouble(getChildText(level0, "sml:Level0Width"));

        NodeList levelsNode = XMLTool.getChildNode(config, "sml:Levels").getChildNodes();
        int length = levelsNode.getLength();
        List<Integer> levels = new ArrayList<Integer>();
        for (int i = 0; i < length; i++) {
            Node item = levelsNode.item(i);
            XMLTool.getChildNode(item, "sml:Level");

            // Only nodes with a child are kept, so whitespace text nodes between Level elements,
            // which have no children, are skipped.
            if (item.getFirstChild() != null) {
                levels.add(Integer.parseInt(item.getFirstChild().getNodeValue()));
            }
        }

        // Copied into an int array in document order; tilesBounds below pairs with this order by
        // index.
        metaData.levels = new int[levels.size()];
        for (int i = 0; i < levels.size(); i++) {
            metaData.levels[i] = levels.get(i);
        }
        metaData.hasSpatialIndex = getChildText(config, "sml:HasSpatialIndex");

        Node availableNode = XMLTool.getChildNode(config, "sml:Available");
        // Available is optional; without it tilesBounds, resolutions and scaleDenominators stay
        // unset.
        if (availableNode != null) {
            NodeList availableChild = availableNode.getChildNodes();
            int availableLength = availableChild.getLength();
            List<Node> availableList = new ArrayList<Node>();
            for (int i = 0; i < availableLength; i++) {
                Node item = availableChild.item(i);
                // Only children that contain a TileBounds element are counted, so i in the next
                // loop indexes TileBounds entries only.
                Node tileBounds = XMLTool.getChildNode(item, "sml:TileBounds");
                if (tileBounds != null) {
                    availableList.add(tileBounds);
                }
            }
            int size = availableList.size();
            metaData.tilesBounds = new TilesBounds[size];
            double[] resolutions = new double[size];
            double[] scaleDenominators = new double[size];
            for (int i = 0; i < size; i++) {
                Node item = availableList.get(i);
                TilesBounds tilesBounds = new TilesBounds();
                tilesBounds.startCol = Integer.parseInt(getChildText(item, "sml:StartCol"));
                tilesBounds.startRow = Integer.parseInt(getChildText(item, "sml:StartRow"));
                tilesBounds.endCol = Integer.parseInt(getChildText(item, "sml:EndCol"));
                tilesBounds.endRow = Integer.parseInt(getChildText(item, "sml:EndRow"));
                // The i-th TileBounds takes the i-th level, so Levels needs at least as many
                // entries as Available, or this index throws.
                tilesBounds.level = metaData.levels[i];
                metaData.tilesBounds[i] = tilesBounds;
                // With a 64-pixel tile, level0Width 180 at level 2 gives 180 / 4 / 64 = 0.703125
                // units per pixel.
                double tileResolution = metaData.level0Width / Math.pow(2, tilesBounds.level) / 64;
                resolutions[i] = tileResolution;
                // The scale is inverted to get its denominator, using the same 96 and degree unit
                // as getTilePath.
                double scaleDenominator = 1 / TileTool.resolutionToScale(tileResolution, 96, Unit.DEGREE);
                scaleDenominators[i] = scaleDenominator;
            }
            metaData.resolutions = resolutions;
            metaData.scaleDenominators = scaleDenominators;
        }
        metaData.mapName = metaData.cacheName;
        metaData.tilesetName = metaData.cacheName;
        // 64 matches the divisor in the resolution formula, so getTilePath's arithmetic recovers
        // the level.
        metaData.tileHeight = 64;
        metaData.tileWidth = 64;
        return metaData;
    }

    /**
     * Returns "" when the tag is absent; a present tag must contain a child node, whose value is
     * returned.
     */
    private String getChildText(Node node, String tagName) {
        Node child = XMLTool.getChildNode(node, tagName);
        if (child != null) {
            return child.getFirstChild().getNodeValue();
        }
        return "";
    }

    @Override
    public TerrainMetaData getMetaData() {
        return metaData;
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
    public void put(TerrainTileInfo tileInfo) throws PutTileFailedException {
        // The level in the path comes from the tile's scale denominator, not from a level field.
        writeFile(getTilePath(tileInfo), tileInfo.tileData);
    }

    /**
     * Converts the scale denominator back to a resolution, divides level0Width by it and by
     * tileWidth to get roughly 2^level, then counts halvings.
     */
    private String getTilePath(Tile tileInfo) {
        // 由比例尺反复折半推算出切片所在的层级
        double scale = (metaData.level0Width / TileTool.scaleToResolution(1.0 / tileInfo.scaleDenominator, 96, Unit.DEGREE)) / metaData.tileWidth;
        int level = 0;
        // Example: level0Width 180 at level 3 gives resolution 180/8/64, so scale = 8; it halves
        // 8→4→2→1, stopping within 0.1 of 1 at level 3. A start below 0.9 yields level 0.
        while (Math.abs(scale - 1) > 0.1 && scale > 0.9) {
            scale = scale / 2;
            level++;
        }
        // Layout is level, then x, then y with a fixed .terrainz extension, regardless of
        // fileExtentName.
        return baseDirectory + File.separator + level + File.separator + tileInfo.x + File.separator + tileInfo.y + ".terrainz";
    }

    @Override
    public TerrainTileInfo get(Tile tile) {
        // tileData stays null when no file exists at the computed path.
        TerrainTileInfo terrainTileInfo = new TerrainTileInfo(tile, null, System.currentTimeMillis());
        terrainTileInfo.tileData = readFileBytes(getTilePath(tile));
        return terrainTileInfo;
    }

    @Override
    public void deleteAll() {

    }

    @Override
    public void delete(List<Tile> tiles) {

    }

    @Override
    public boolean exists(Tile tile) {
        return false;
    }

    @Override
    public void close() {

    }

    @Override
    public String getName() {
        return metaData.tilesetName;
    }

    @Override
    public boolean append(double[] toAppendScales, double[] toAppendResolutions, Rectangle2D toAppendBounds, String tileVersion) {
        return false;
    }

    @Override
    public void clear(Rectangle2D bounds) {

    }

    @Override
    public TilesetDesc getTilesetDesc() {
        return null;
    }

    @Override
    public double findResolutionByScaleDenominator(double scaleDenominator) {
        return 0;
    }

    private void writeFile(String filePath, byte[] content) {
        // Commons IO creates missing parent directories; an IOException is logged as a warning,
        // not thrown.
        try {
            FileUtils.writeByteArrayToFile(new File(filePath), content);
        } catch (IOException e) {
            locLogger.warn("write file" + filePath + "failed", e);
        }
    }

    private byte[] readFileBytes(String filePath) {
        // Returns null both when the file is absent and when reading fails; the failure case is
        // logged.
        byte[] fileBytes = null;
        try {
            if (!new File(filePath).exists()) return null;
            fileBytes = FileUtils.readFileToByteArray(new File(filePath));
        } catch (IOException e) {
            locLogger.warn("read file" + filePath + "failed", e);
        }
        return fileBytes;
    }

    @Override
    public byte[] getConfigBytes() {
        return readFileBytes(configPath);
    }

    @Override
    public byte[] getTileData(String tilePath) {
        // tilePath is relative to baseDirectory and may hold separators or "..", so the joined
        // path is checked before reading.
        String filePath = baseDirectory  + File.separator +tilePath;
        if (!isInsideBaseDirectory(filePath)) {
            return null;
        }
        return readFileBytes(filePath);
    }

    private boolean isInsideBaseDirectory(String filePath) {
        try {
            // Canonical paths resolve "." and ".." segments and symbolic links, so the test
            // compares the real locations.
            String base = new File(baseDirectory + File.separator).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The trailing separator stops a sibling such as /data/cache2 from matching a base of
            // /data/cache.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            locLogger.warn("resolve file" + filePath + "failed", e);
            // A path that cannot be resolved is treated as outside, so getTileData returns null.
            return false;
        }
    }

    @Override
    public byte[] getTileData(int x, int y, int level) {
        return null;
    }
}
