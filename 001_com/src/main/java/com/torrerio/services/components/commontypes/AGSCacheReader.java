/*
 * Reads the metadata of an ArcGIS-style tile cache from the files under a directory and returns it
 * as an AGSMetaData. readArcGISCacheMetadata looks for conf.xml under three spellings and parses
 * it as a DOM. From it come the tile origin, size, DPI, levels of detail, spatial reference, image
 * format and storage settings. It then parses conf.cdi for the full extent, which also serves as
 * the initial extent. Every file lookup first tries the sibling directories named in defaultPaths,
 * under the given name and under a name with its part after "_alllayers" upper-cased. Only then
 * does it walk the tree under dirPath.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.providers.resource.ArcGISCacheProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AGSCacheReader {
    /**
     * dirPath is the root for the tree walk, and defaultPaths are directory names resolved as
     * siblings of dirPath.
     */
    protected Path dirPath;
    protected String[] defaultPaths;
    protected static ResourceManager rm = new ResourceManager(ArcGISCacheProviderResource.class);
    protected static LocLogger logger = LogUtil.getLocLogger(AGSCacheV1Reader.class, rm);

    public AGSCacheReader(Path dirPath, String[] defaultPaths) {
        this.dirPath = dirPath;
        this.defaultPaths = defaultPaths;
    }

    /**
     * When no conf.xml is found, the returned metadata has none of its fields filled. Missing or
     * malformed values in either file surface as parse or number-format exceptions, and the stream
     * is closed in either case.
     */
    public AGSMetaData readArcGISCacheMetadata() throws IOException, SAXException, ParserConfigurationException {
        AGSMetaData agsMetaData = new AGSMetaData();
        DocumentBuilderFactory builderFactory = XMLTool.newDocumentBuilderFactory(false);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        InputStream inputStream = findConfigStream();
        try {
            if (inputStream != null) {
                Document root = builder.parse(inputStream);
                agsMetaData.tileCacheInfo = readTileCacheInfo(root);
                agsMetaData.tileImageInfo = readTileImageInfo(root);
                agsMetaData.cacheStorageInfo = readCacheStorageInfo(root);
                // conf.cdi is opened on its own. If it cannot be found, parse is handed a null
                // stream, which DocumentBuilder rejects with an IllegalArgumentException.
                agsMetaData.fullExtent = readFullExtent(dirPath, defaultPaths, builder);
                agsMetaData.initialExtent = agsMetaData.fullExtent;
            }
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return agsMetaData;
    }


    /**
     * The first spelling that yields a stream wins, which covers case-sensitive file systems.
     */
    private InputStream findConfigStream() {
        String[] names = {"conf.xml", "Conf.xml", "CONF.xml"};
        for (String name : names) {
            InputStream stream = getFileInputStream(name);
            if (stream != null) {
                return stream;
            }
        }
        return null;
    }

    /**
     * Sibling default directories are tried before the slower tree walk. IOExceptions are logged
     * at debug level and reported as null, and the caller owns and must close the returned stream.
     */
    protected InputStream getFileInputStream(String fileName) {
        if (dirPath == null) {
            return null;
        }
        InputStream stream;
        try {
            stream = getFileStreamByFileName(fileName);
            if (stream != null) {
                return stream;
            }

            Path filePath = getPathByFileName(fileName);
            if (filePath == null) {
                return null;
            }
            stream = Files.newInputStream(filePath);
        } catch (IOException e) {
            logger.debug("AGSCacheReader.getFileInputStream.IOException", e);
            return null;
        }
        return stream;
    }

    protected InputStream getFileStreamByFileName(String fileName) {
        InputStream stream;
        String _fileName = normalizeFileName(fileName);
        Path fileDirPath = dirPath;
        if (fileDirPath == null) {
            return null;
        }
        try {
            if (ArrayUtils.isNotEmpty(defaultPaths)) {
                for (String path : defaultPaths) {
                    // resolveSibling puts the candidate next to dirPath. For example, dirPath
                    // /data/cache/Layers with the default path "Layers" gives
                    // /data/cache/Layers/conf.xml. The exact name is tried before the normalized
                    // one in each directory.
                    Path filePath = fileDirPath.resolveSibling(path)
                            .resolve(fileName);
                    if (Files.exists(filePath)) {
                        stream = Files.newInputStream(filePath);
                        return stream;
                    }
                    filePath = fileDirPath.resolveSibling(path)
                            .resolve(_fileName);
                    if (Files.exists(filePath)) {
                        stream = Files.newInputStream(filePath);
                        return stream;
                    }
                }
            }
        } catch (IOException e) {
            logger.debug("AGSCacheReader.getFileInputStream.IOException", e);
            return null;
        }
        return null;
    }

    /**
     * Upper-cases the text between the end of "_alllayers" and the last dot. For example,
     * "_alllayers/L01/R0000abcd.bundle" becomes "_alllayers/L01/R0000ABCD.bundle". The name is
     * returned unchanged when that span is empty or there is no dot.
     */
    private String normalizeFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String key = "_alllayers";
        StringBuilder sb = new StringBuilder(fileName);
        int start = fileName.indexOf(key) + key.length();
        int end = sb.lastIndexOf(".");
        if (fileName.length() < end || start >= end) {
            return fileName;
        }
        sb.replace(start, end, fileName.substring(start, end).toUpperCase());
        return sb.toString();
    }

    /**
     * Walks at most 8 levels below dirPath and follows symbolic links. Loops and unreadable
     * entries reach visitFileFailed and are skipped. Path.endsWith compares whole name elements,
     * so "conf.xml" does not match "myconf.xml". The walk stops at the first match, and which of
     * several matches is found depends on the file system's listing order.
     */
    protected Path getPathByFileName(String fileName) throws IOException {
        final List<Path> resultList = new ArrayList<Path>();
        Set<FileVisitOption> fileVisitOptions = new HashSet<FileVisitOption>();
        fileVisitOptions.add(FileVisitOption.FOLLOW_LINKS);
        Files.walkFileTree(dirPath,
                fileVisitOptions,
                8,
                new FileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir,
                            BasicFileAttributes attrs) throws IOException {
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFile(Path file,
                            BasicFileAttributes attrs) throws IOException {
                        if (file.endsWith(fileName)) {
                            resultList.add(file);
                            return FileVisitResult.TERMINATE;
                        }
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFileFailed(Path file,
                            IOException exc) throws IOException {
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path dir,
                            IOException exc) throws IOException {
                        return FileVisitResult.CONTINUE;
                    }

                });
        if (resultList.isEmpty()) {
            return null;
        } else {
            return resultList.get(0);
        }
    }

    /**
     * Builds one LODInfo per LODInfo element anywhere in the document, in document order. Child
     * names are matched case-insensitively, and absent children leave the field at its default.
     * The result is null, not an empty array, when there are no such elements.
     */
    protected LODInfo[] getlodInfos(Document root) {
        NodeList lodInfoNodes = root.getElementsByTagName("LODInfo");
        LODInfo[] lodInfos = null;
        if (lodInfoNodes != null && lodInfoNodes.getLength() > 0) {
            int count = lodInfoNodes.getLength();
            lodInfos = new LODInfo[count];
            for (int i = 0; i < count; i++) {
                LODInfo curLod = new LODInfo();// 当前LOD
                Node lodInfoNode = lodInfoNodes.item(i);
                NodeList lodChildList = lodInfoNode.getChildNodes();
                if (lodChildList != null && lodChildList.getLength() > 0) {
                    int len = lodChildList.getLength();
                    for (int n = 0; n < len; n++) {
                        Node lodPropertyNode = lodChildList.item(n);
                        String lodNodeName = lodPropertyNode.getNodeName();
                        if ("LevelID".equalsIgnoreCase(lodNodeName)) {
                            curLod.level = Integer.parseInt(getNodeText(lodPropertyNode));
                        } else if ("Scale".equalsIgnoreCase(lodNodeName)) {
                            curLod.scale = Double.parseDouble(getNodeText(lodPropertyNode));
                        } else if ("Resolution".equalsIgnoreCase(lodNodeName)) {
                            curLod.resolution = Double.parseDouble(getNodeText(lodPropertyNode));
                        }
                    }
                }
                lodInfos[i] = curLod;
            }
        }
        return lodInfos;
    }

    private ArcGISMapExtend readFullExtent(Path dirPath, String[] defaultPaths, DocumentBuilder builder) throws IOException, SAXException {
        InputStream cdiInputStream = null;
        try {
            cdiInputStream = getFileInputStream("conf.cdi");
            final Document root = builder.parse(cdiInputStream);
            double xmin = Double.parseDouble(getElementText(root, "XMin"));
            double ymin = Double.parseDouble(getElementText(root, "YMin"));
            double xmax = Double.parseDouble(getElementText(root, "XMax"));
            double ymax = Double.parseDouble(getElementText(root, "YMax"));
            return new ArcGISMapExtend(xmin, ymin, xmax, ymax);
        } finally {
            IOUtils.closeQuietly(cdiInputStream);
        }

    }

    /**
     * Each tag is read from its first occurrence anywhere in the document. A missing required tag
     * yields an empty string and a NumberFormatException.
     */
    private TileCacheInfo readTileCacheInfo(Document root) {
        TileCacheInfo tileCacheInfo = new TileCacheInfo();
        double x = Double.parseDouble(getElementText(root, "X"));
        double y = Double.parseDouble(getElementText(root, "Y"));
        tileCacheInfo.tileOrigin = new Point2D(x, y);
        tileCacheInfo.tileCols = Integer.parseInt(getElementText(root,
                "TileCols"));
        tileCacheInfo.tileRows = Integer.parseInt(getElementText(root,
                "TileRows"));
        tileCacheInfo.dpi = Double.parseDouble(getElementText(root, "DPI"));
        // A missing or unreadable PreciseDPI falls back to the plain DPI value instead of failing.
        try {
            tileCacheInfo.preciseDPI = Double.parseDouble(getElementText(root,
                    "PreciseDPI"));
        } catch (NumberFormatException e) {
            tileCacheInfo.preciseDPI = tileCacheInfo.dpi;
        }

        tileCacheInfo.lodInfos = getlodInfos(root);

        SpatialReference spatialReference = new SpatialReference();
        spatialReference.wkt = getElementText(root, "WKT");
        String wkid = getElementText(root, "WKID");
        // WKID and LatestWKID are optional, and blank values leave the spatial reference's
        // defaults in place.
        if (StringUtils.isNotBlank(wkid)) {
            spatialReference.wkid = Integer.parseInt(wkid);
        }

        String latestWkid = getElementText(root, "LatestWKID");
        if (StringUtils.isNotBlank(latestWkid)) {
            spatialReference.latestWKID = Integer.parseInt(latestWkid);
        }
        tileCacheInfo.spatialReference = spatialReference;

        return tileCacheInfo;
    }

    private CacheStorageInfo readCacheStorageInfo(Document root) {
        CacheStorageInfo cacheStorageInfo = new CacheStorageInfo();
        cacheStorageInfo.packetSize = Integer.parseInt(getElementText(root,
                "PacketSize"));
        // StorageFormat must match a constant name exactly, or Enum.valueOf throws
        // IllegalArgumentException.
        cacheStorageInfo.storageFormat = Enum.valueOf(StorageFormat.class,
                getElementText(root, "StorageFormat"));
        return cacheStorageInfo;
    }

    private TileImageInfo readTileImageInfo(Document root) {
        TileImageInfo tileImageInfo = new TileImageInfo();
        tileImageInfo.cacheTileFormat = getElementText(root, "CacheTileFormat");
        tileImageInfo.compressionQuality = Integer.parseInt(getElementText(
                root, "CompressionQuality"));
        // Any value other than "true", ignoring case, gives false.
        tileImageInfo.antialiasing = Boolean.parseBoolean(getElementText(root,
                "Antialiasing"));
        return tileImageInfo;
    }

    /**
     * Returns the value of the node's first child, which for a simple element is its text. A null
     * node gives an empty string.
     */
    private String getNodeText(Node node) {
        String value = "";
        if (node != null) {
            value = node.getFirstChild().getNodeValue();
        }
        return value;
    }

    /**
     * Uses only the first element with the tag, wherever it sits, and returns an empty string when
     * there is none.
     */
    private String getElementText(Document root, String tag) {
        NodeList elementNodes = root.getElementsByTagName(tag);
        String value = "";
        if (elementNodes != null && elementNodes.getLength() > 0) {
            Node node = elementNodes.item(0);
            value = getNodeText(node);
        }
        return value;
    }
}
