/*
 * Serves a tile cache stored as files beside an XML configuration file. The constructor parses
 * that file once into RealspaceImageMetaData and derives per-level resolutions and scale
 * denominators. Lookups turn a column, row and level, or a tile's scale denominator, into a nested
 * directory and a zero-padded file name under the configuration's directory. Reads return null for
 * missing or unreadable files, and write failures are logged instead of thrown.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalCacheImageTileset implements DataGetterFor3DCache, Tileset<RealspaceImageMetaData, RealspaceImageTileInfo> {
    protected static final LocLogger locLogger = LogUtil.getLocLogger(LocalCacheImageTileset.class);
    private RealspaceImageMetaData metaData;
    private String configPath;
    private String baseDir;

    /**
     * instanceName is the configuration path and must contain "/"; otherwise lastIndexOf gives -1
     * and substring throws StringIndexOutOfBoundsException. Parsing runs here, so configuration
     * errors surface at construction.
     */
    public LocalCacheImageTileset(String instanceName) {
        this.configPath = instanceName;
        this.baseDir = instanceName.substring(0, instanceName.lastIndexOf("/"));
        metaData = parseMetaData();

    }

    private RealspaceImageMetaData parseMetaData() {
        Node node = XMLTool.parseFile(configPath).getFirstChild();
        RealspaceImageMetaData metaData = new RealspaceImageMetaData();
        // The origin is fixed at (-180, 90) regardless of the parsed Bounds element.
        metaData.originalPoint = new Point2D(-180.0, 90.0);
        metaData.tileRuleVersion = getChildText(node, "sml:Version");
        metaData.netCachePath = getChildText(node, "sml:NetCachePath");
        metaData.localCachePath = getChildText(node, "sml:LocalCachePath");
        metaData.cacheName = getChildText(node, "sml:CacheName");
        metaData.storeType = getChildText(node, "sml:StoreType");
        metaData.description = getChildText(node, "sml:Description");
        metaData.fileExtentName = getChildText(node, "sml:FileExtentName");
        metaData.type = getChildText(node, "sml:Type");
        metaData.updateDataVersion = getChildText(node, "sml:UpdateDataVersion");
        // getChildText yields "" for an absent or empty element, and parsing "" throws
        // NumberFormatException, so each numeric element read here is effectively required.
        metaData.width = Double.parseDouble(getChildText(node, "sml:Width"));
        metaData.height = Double.parseDouble(getChildText(node, "sml:Height"));
        metaData.cellWidth = Integer.parseInt(getChildText(node, "sml:CellWidth"));
        metaData.cellHeight = Integer.parseInt(getChildText(node, "sml:CellHeight"));
        Rectangle2D bounds = new Rectangle2D();
        Node childNode = XMLTool.getChildNode(node, "sml:Bounds");
        bounds.setLeft(Double.parseDouble(getChildText(childNode, "sml:Left")));
        bounds.setTop(Double.parseDouble(getChildText(childNode, "sml:Top")));
        bounds.setRight(Double.parseDouble(getChildText(childNode, "sml:Right")));
        bounds.setBottom(Double.parseDouble(getChildText(childNode, "sml:Bottom")));
        metaData.bounds = bounds;
        Node level0Node = XMLTool.getChildNode(node, "sml:Level0");
        // The Level0Width text goes into level0Width and the Level0Height text into level0Height.
        // Tile path levels and resolutions depend on level0Width.
        metaData.level0Height = Double.parseDouble(getChildText(level0Node, "sml:Level0Height"));
        metaData.level0Width = Double.parseDouble(getChildText(level0Node, "sml:Level0Width"));
        Node levelsNode = XMLTool.getChildNode(node, "sml:Levels");
        NodeList childNodes = levelsNode.getChildNodes();
        int length = childNodes.getLength();
        List<Integer> levelsList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            Node item = childNodes.item(i);
            // Children without a child node, such as whitespace text, are skipped. Each remaining
            // text must parse as an integer, and document order is kept.
            if (item.getFirstChild() != null) {
                levelsList.add(Integer.parseInt(item.getFirstChild().getNodeValue()));
            }
        }

        metaData.levels = new int[levelsList.size()];
        double[] resolutions = new double[levelsList.size()];
        double[] scaleDenominators = new double[levelsList.size()];
        for (int i = 0; i < levelsList.size(); i++) {
            metaData.levels[i] = levelsList.get(i);
            // Each level halves level0Width, and the result is divided by cellWidth: level0Width
            // 180, level 2 and cellWidth 256 give 180 / 4 / 256 = 0.17578125 degrees per pixel.
            resolutions[i] = metaData.level0Width / Math.pow(2, levelsList.get(i)) / metaData.cellWidth;
            scaleDenominators[i] = 1 / TileTool.resolutionToScale(resolutions[i], 96, Unit.DEGREE);
        }
        metaData.resolutions = resolutions;
        metaData.scaleDenominators = scaleDenominators;
        //补全原有数据
        metaData.mapName = metaData.cacheName;
        metaData.tileHeight = metaData.cellHeight;
        metaData.tileWidth = metaData.cellWidth;
        return metaData;
    }

    private String getChildText(Node node, String nodePath) {
        Node childNode = XMLTool.getChildNode(node, nodePath);
        if (childNode != null && childNode.getFirstChild() != null) {
            return childNode.getFirstChild().getNodeValue();
        }
        return "";
    }

    @Override
    public byte[] getConfigBytes() {
        return readFile(this.configPath);
    }


    @Override
    public byte[] getTileData(String fileName) {
        String filePath = baseDir + File.separator + fileName;
        // The name is resolved against baseDir and rejected with null when its canonical path
        // falls outside, so "../other/x.png" returns null.
        if (!isInsideBaseDir(filePath)) {
            return null;
        }
        return readFile(filePath);
    }

    private boolean isInsideBaseDir(String filePath) {
        try {
            // Canonical forms resolve "." and "..", and Path.startsWith compares whole name
            // elements, so a sibling directory named baseDir plus "2" does not count as inside.
            File base = new File(baseDir + File.separator).getCanonicalFile();
            File target = new File(filePath).getCanonicalFile();
            return target.toPath().startsWith(base.toPath());
        } catch (IOException e) {
            locLogger.warn("resolve file" + filePath + "failed", e);
            return false;
        }
    }


    @Override
    public RealspaceImageMetaData getMetaData() {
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
    public void put(RealspaceImageTileInfo tileInfo) throws PutTileFailedException {
        // 保存文件
        String filePath = tileFilePath(tileInfo);
        // writeFile logs an IOException without rethrowing, so put completes without
        // PutTileFailedException.
        writeFile(filePath, tileInfo.tileData);
    }

    private void writeFile(String filePath, byte[] tileData) {
        try {
            FileUtils.writeByteArrayToFile(new File(filePath), tileData);
        } catch (IOException e) {
            locLogger.warn("write file" + filePath + "failed", e);
        }
    }

    private byte[] readFile(String filePath) {
        try {
            if (!new File(filePath).exists()) {
                return null;
            }
            return FileUtils.readFileToByteArray(new File(filePath));
        } catch (IOException e) {
            locLogger.warn("read file" + filePath + "failed", e);
            return null;
        }
    }

    private String tileFilePath(Tile tile) {
        //获取分辨率
        double sceneBoundsWidth = metaData.level0Width;
        // Turns the scale denominator back into a 96 dpi resolution. levelWidth is the level's
        // pixel width and levelScale the number of tiles across: a resolution of level0Width / 8 /
        // cellWidth, as parseMetaData gives for level 3, yields 8.
        double resolution = TileTool.scaleToResolution(1.0 / tile.scaleDenominator, 96, Unit.DEGREE);
        double levelWidth = sceneBoundsWidth / resolution;
        double levelScale = levelWidth / metaData.cellWidth;
        double temp = levelScale;
        // 每次减半直到接近 1，次数即为层级
        int level = 0;
        // The level is recovered by halving until the value is within 0.1 of 1. For example, 8
        // gives level 3. A ratio at or below about 1.1 stops the loop, so coarser ratios give
        // level 0.
        while (temp > 1.1) {
            temp = temp / 2;
            level++;
        }
        String tileDirectoryPath = tileDirectoryPath((int) tile.x, (int) tile.y, level, baseDir, false);

        String tileFileName = tileFileName((int) tile.x, (int) tile.y, metaData.fileExtentName, false);
        return tileDirectoryPath + tileFileName;
    }

    @Override
    public byte[] getTileData(int tileCol, int tileRow, int level) {
        String tileDirectoryPath = tileDirectoryPath(tileCol, tileRow, level, baseDir, false);
        String tileFileName = tileFileName(tileCol, tileRow, metaData.fileExtentName, false);
        String tilePath = tileDirectoryPath + tileFileName;
        return readFile(tilePath);
    }

    private String tileDirectoryPath(int tileCol, int tileRow, int level, String baseDir, boolean flat) {
        String result;

        int nTileCol = 0;
        int nTileRow = 0;
        if (flat) {
            nTileCol = tileCol;
            nTileRow = tileRow;
        } else {
            // The cast applies before the integer division. Level 3 gives (int) 7.0 / 3 = 2, so
            // columns group by 4 and rows by 2, and column 13, row 5 lands in buckets 3 and 2. At
            // level 0 columns pair up and rows stay ungrouped.
            int dirRank = (int) (level * 2.0 + 1) / 3;
            nTileCol = tileCol / (1 << (level + 1 - dirRank));
            nTileRow = tileRow / (1 << (level - dirRank));
        }
        String cacheRow = baseDir;
        String col = String.valueOf(nTileRow);
        result = String.valueOf(nTileCol);

        // Buckets are left-padded with zeros to four digits, and longer values stay unchanged. The
        // row bucket (in col) is the outer directory and the column bucket (in result) the inner
        // one, so the example gives baseDir/3/0002/0003/.
        while (col.length() < 4) {
            col = "0" + col;
        }
        while (result.length() < 4) {
            result = "0" + result;
        }
        if (flat) {
            cacheRow = cacheRow + File.separator + level + File.separator + col + File.separator;
        } else {
            cacheRow = cacheRow + File.separator + level + File.separator + col + File.separator + result + File.separator;
        }

        return cacheRow;
    }

    private String tileFileName(int tileCol, int tileRow, String extType, boolean flat) {
        String fileName;

        // 补0
        String col = String.valueOf(tileCol);
        String row = String.valueOf(tileRow);
        String line = "0000";

        // Continuing the example, column 13, row 5 and extension png become 0005_0013_0000.png.
        // Every caller here passes flat as false, so the fixed 0000 suffix is always present.
        while (col.length() < 4) {
            col = "0" + col;
        }
        while (row.length() < 4) {
            row = "0" + row;
        }

        String tileLabel = null;
        if (flat) {
            tileLabel = row + "_" + col;
        } else {
            tileLabel = row + "_" + col + "_" + line;
        }

        fileName = tileLabel + "." + extType;
        return fileName;
    }

    @Override
    public RealspaceImageTileInfo get(Tile tile) {
        // A missing or unreadable file leaves tileData null rather than failing.
        RealspaceImageTileInfo tileInfo = new RealspaceImageTileInfo(tile, null, System.currentTimeMillis());
        tileInfo.tileData = readFile(tileFilePath(tile));
        return tileInfo;
    }

    @Override
    public void deleteAll() {

    }

    @Override
    public void delete(List<Tile> list) {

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
        return metaData.cacheName;
    }

    @Override
    public boolean append(double[] scales, double[] resolutions, Rectangle2D bounds, String desc) {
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

}
