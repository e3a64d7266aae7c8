/*
 * Serves terrain and grid image blocks kept in tile storage for one block data set, using rows of
 * the metadatas_blockset collection as metadata. The constructor opens a memory cache for the base
 * storage and loads the Name/Value rows for its ID into a TerrainMetaData. getConfig renders that
 * metadata as an XML cache description. getTile turns a request into one or more cache keys and
 * extracts their data from the storage manager chosen for the requested data version. The
 * storage-manager map, keyed by block data name, is shared with the other terrain tilesets the
 * reader builds.
 */
package com.torrerio.services.tilesource.impl;

import com.alibaba.fastjson.JSON;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.torrerio.data.processing.CacheProcessTools;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.GeoBounds;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.TerrainMetaData;
import com.torrerio.services.tilesource.TerrainTileInfo;
import com.torrerio.services.tilesource.TerrainTileset;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.tilestorage.TileStorageManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MongoDBRealspaceTerrainTileset implements TerrainTileset {

  private final int tilesetId;
  private final DBCollection metadataCollection;
  /**
   * Must hold an entry under tilesetName, which the constructor and close use directly; it may
   * also hold tilesetName_fileVersion entries that getTile looks up.
   */
  private final Map<String, TileStorageManager> storageManagers;
  /**
   * 元信息
   */
  private TerrainMetaData metaData;
  /**
   * 数据名称
   */
  private String tilesetName;

  /**
   * Both factories are static and shared by all instances; getConfig makes a new DocumentBuilder
   * and Transformer from them on each call.
   */
  private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
  private static TransformerFactory transformerFactory = TransformerFactory.newInstance();

  public MongoDBRealspaceTerrainTileset(int tilesetId, DBCollection metaDataCollection,
                                        String tilesetName, Map<String, TileStorageManager> storageManagers) {
    this.tilesetId = tilesetId;
    metadataCollection = metaDataCollection;
    this.storageManagers = storageManagers;
    this.tilesetName = tilesetName;
    // Needs an entry under tilesetName; a missing one throws NullPointerException before any
    // metadata is loaded.
    CacheProcessTools.openMemoryCache(storageManagers.get(tilesetName).getInfo().getName());
    metaData = loadTerrainMetaData();
  }

  /**
   * 构建返回的xml配置文件中的元数据信息
   */
  @Override
  public byte[] getConfig() {
    try {
      StringBuilder sb = new StringBuilder();
      sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SuperMapCache xmlns:sml=\"http://www.torrerio.com/SuperMapCache/vectorltile\">\n");
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      Document document = documentBuilder.newDocument();
      // Child element names carry the sml prefix, which is declared on this root element as an
      // attribute.
      Element rootElement = document.createElement("SuperMapCache");
      rootElement.setAttribute("xmlns:sml", "http://www.torrerio.com/SuperMapCache");
      document.appendChild(rootElement);
      Element version = document.createElement("sml:Version");
      version.setTextContent("2.000000");
      rootElement.appendChild(version);
      Element cachePath = document.createElement("sml:NetCachePath");
      rootElement.appendChild(cachePath);
      Element localPath = document.createElement("sml:LocalCachePath");
      rootElement.appendChild(localPath);
      Element cacheName = document.createElement("sml:CacheName");
      cacheName.setTextContent(getName());
      rootElement.appendChild(cacheName);
      Element compressType = document.createElement("sml:CompressType");
      compressType.setTextContent("ZIP");
      rootElement.appendChild(compressType);
      Element cellWidth = document.createElement("sml:CellWidth");
      cellWidth.setTextContent("128");
      rootElement.appendChild(cellWidth);
      Element cellHeight = document.createElement("sml:CellHeight");
      cellHeight.setTextContent("128");
      rootElement.appendChild(cellHeight);
      Element res = document.createElement("sml:FileExtentName");
      // The extension depends on the stored DataType: GridImage uses the stored FileExtentName, or
      // webp when none was stored; GridTerrain always uses bil; any other type gets Terrainz. A
      // missing DataType makes equals throw, and the catch below then returns null.
      if (getMetaData().dataType.equals("GridImage")) {
        if (metaData.fileExtentName != null) {
          res.setTextContent(metaData.fileExtentName);
        } else {
          res.setTextContent("webp");
        }
      } else if (getMetaData().dataType.equals("GridTerrain")) {
        res.setTextContent("bil");
      } else {
        res.setTextContent("Terrainz");
      }
      rootElement.appendChild(res);
      Element storeType = document.createElement("sml:StoreType");
      storeType.setTextContent("PureFiles");
      // BlockScale repeats the BlockFactor value, which getTile also passes to extraction.
      storeType.setAttribute("BlockScale", metaData.factor + "");
      rootElement.appendChild(storeType);

      Element heightRange = document.createElement("sml:HeightRange");
      rootElement.appendChild(heightRange);
      Element maxheight = document.createElement("sml:MaxHeight");
      // Heights are copied as the raw strings from the MaxHeight and MinHeight rows; a missing row
      // gives an element with no text.
      maxheight.setTextContent(metaData.heightRangeMax);
      heightRange.appendChild(maxheight);
      Element minheight = document.createElement("sml:MinHeight");
      minheight.setTextContent(metaData.heightRangeMin);
      heightRange.appendChild(minheight);

      Element bounds = document.createElement("sml:Bounds");
      rootElement.appendChild(bounds);
      Element left = document.createElement("sml:Left");
      left.setTextContent(String.valueOf(metaData.bounds.getLeft()));
      bounds.appendChild(left);
      Element top = document.createElement("sml:Top");
      top.setTextContent(String.valueOf(metaData.bounds.getTop()));
      bounds.appendChild(top);
      Element right = document.createElement("sml:Right");
      right.setTextContent(String.valueOf(metaData.bounds.getRight()));
      bounds.appendChild(right);
      Element bottom = document.createElement("sml:Bottom");
      bottom.setTextContent(String.valueOf(metaData.bounds.getBottom()));
      bounds.appendChild(bottom);

      Element level0 = document.createElement("sml:Level0");
      rootElement.appendChild(level0);
      Element level0Width = document.createElement("sml:Level0Width");
      level0Width.setTextContent("180.000000");
      level0.appendChild(level0Width);
      Element level0Height = document.createElement("sml:Level0Height");
      level0Height.setTextContent("180.000000");
      level0.appendChild(level0Height);

      Element levels = document.createElement("sml:Levels");
      rootElement.appendChild(levels);
      // Levels are listed inclusively, so StartLevel 0 and EndLevel 2 give three Level elements
      // (0, 1 and 2); a start above the end gives none.
      for (int i = metaData.startLevel; i <= metaData.endLevel; i++) {
        Element level = document.createElement("sml:Level");
        level.setTextContent(String.valueOf(i));
        levels.appendChild(level);
      }

      Element hasSpatialIndex = document.createElement("sml:HasSpatialIndex");
      hasSpatialIndex.setTextContent("TRUE");
      rootElement.appendChild(hasSpatialIndex);


      // Only the history keys are listed, and these are the dataVersion values getTile looks up;
      // the mapped file versions are used only inside getTile.
      if (metaData.history != null) {
        Element history = document.createElement("sml:History");
        rootElement.appendChild(history);
        Set<Map.Entry<String, String>> entrySet = metaData.history.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
          Element version1 = document.createElement("sml:Version");
          version1.setTextContent(entry.getKey());
          history.appendChild(version1);
        }
      }


      OutputStream os = new ByteArrayOutputStream();
      StreamResult result = new StreamResult(os);
      // Secure processing is switched on for the shared factory before each transformer is made.
      transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      Transformer transformer = transformerFactory.newTransformer();
      // Output bytes are encoded in GB18030, with indentation on.
      transformer.setOutputProperty(OutputKeys.ENCODING, "GB18030");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      DOMSource source = new DOMSource(document);
      transformer.transform(source, result);
      return ((ByteArrayOutputStream) os).toByteArray();
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public TerrainMetaData getMetaData() {
    return this.metaData;
  }

  @Override
  public TerrainTileInfo getTile(RealspaceDataParam realspaceDataParam) {
    // Key building runs outside the try block, but a null key array makes extraction throw inside
    // it, so getTile then returns null.
    String[] cacheKeys = buildCacheKeys(realspaceDataParam);
    try {
      TerrainTileInfo tileInfo = new TerrainTileInfo();
      String fileVersion = "";
      // The requested dataVersion is mapped to a file version through the History row; with
      // history {"a":"3"}, a dataset named dem and dataVersion a, the storage key is dem_3.
      if (metaData.history != null) {
        fileVersion = metaData.history.get(realspaceDataParam.dataVersion);
      }
      TileStorageManager storageManager = storageManagers.get(tilesetName + "_" + fileVersion);
      // Falls back to the base storage when there is no history (the key ends in _), the version
      // is unknown (the key ends in _null), or no storage exists for that file version.
      if (storageManager == null) {
        storageManager = storageManagers.get(tilesetName);
      }

      tileInfo.tileData = extractTileData(storageManager, metaData.factor, cacheKeys);
      return tileInfo;
    } catch (Exception e) {
      return null;
    }
  }

  private byte[] extractTileData(TileStorageManager storage, int factor, String[] cacheKeys) {
    // A single key is copied into a fresh one-element array, and several keys are passed through
    // as they are; both paths use the block factor from the metadata.
    if (cacheKeys.length == 1) {
      return CacheProcessTools.extractCacheFiles(storage, metaData.factor, new String[]{cacheKeys[0]});
    } else {
      return CacheProcessTools.extractCacheFiles(storage, metaData.factor, cacheKeys);
    }
  }

  /**
   * Keys come from a non-empty extraTiles list first, then from the level/y/x index for
   * FINDBYINDEX requests, and otherwise from the relative path.
   */
  private String[] buildCacheKeys(RealspaceDataParam realspaceDataParam) {
    String tileIndexList = realspaceDataParam.extraTiles;
    String relativePath = realspaceDataParam.relativePath;
    ArrayList<String> keyList = new ArrayList<String>();
    if (tileIndexList == null || tileIndexList.isEmpty()) {
      if (realspaceDataParam.dataFindType.equals(DataFindType.FINDBYINDEX)) {
        // Index keys put the row before the column: level 5, yIndex 10 and xIndex 20 give 5_10_20.
        String cacheKey = realspaceDataParam.level + "_" + realspaceDataParam.yIndex + "_"
          + realspaceDataParam.xIndex;
        keyList.add(cacheKey);
      } else {
        //处理relativepath地形数据
        String[] strings = relativePath.split("/|.terrainz");
        if (strings.length != 3) {
          return null;
        }
        String temp = strings[2];
        strings[2] = strings[1];
        strings[1] = temp;
        keyList.add(StringUtils.join(strings, "_"));
      }

    } else {
      // Semicolon-separated indexes each become their own key; an empty segment between two
      // semicolons reaches encodeTileIndex as an empty string and becomes -1_0_0.
      String[] tileIndexes = tileIndexList.split(";");
      for (int i = 0; i < tileIndexes.length; ++i) {
        keyList.add(encodeTileIndex(tileIndexes[i]));
      }
    }

    return keyList.toArray(new String[keyList.size()]);
  }

  /**
   * Encodes a string of index characters as level_order_value, where the level is the character
   * count minus one and the first character sets the highest bit. A character with mask 2 clear
   * sets its order bit and copies its mask-1 bit into value; with mask 2 set, the order bit stays
   * clear and value gets the inverse of mask 1. For "12", '1' sets order and value bit 2 and '2'
   * sets value bit 1, giving 1_2_3.
   */
  private String encodeTileIndex(String tileIndex) {
    int value = 0;
    int order = 0;
    int length = tileIndex.length() - 1;
    for (int i = length; i >= 0; --i) {

      int veg = 1 << i;
      char currentIndex = tileIndex.charAt(length - i);

      if (!hasBitFlag(currentIndex, 2)) {
        order |= veg;
        if (hasBitFlag(currentIndex, 1)) {
          value |= veg;
        }
      } else {
        if (!hasBitFlag(currentIndex, 1)) {
          value |= veg;
        }
      }
    }
    return "" + length + "_" + order + "_" + value;
  }

  private boolean hasBitFlag(char tileIndex, int mask) {
    return (tileIndex & mask) != 0;
  }

  @Override
  public void close() {
    // Closes the storage manager stored under this dataset's own name.
    storageManagers.get(tilesetName).close();
  }

  @Override
  public String getName() {
    // Returns the BlockDataName value loaded into the metadata, not the name passed to the
    // constructor.
    return this.metaData.tilesetName;
  }

  @Override
  public double findResolutionByScaleDenominator(double scaleDenominator) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<TileVersion> getVersions() {
    return null;
  }

  @Override
  public TileVersion createTileVersion(String tileVersion, String parentVersion, VersionUpdate versionUpdate) {
    return null;
  }

  @Override
  public void put(TileInfo<?> tileInfo) throws PutTileFailedException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void deleteAll() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void delete(List<Tile> list) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean append(double[] appendScales, double[] appendResolutions,
                        Rectangle2D appendBounds, String history) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void clear(Rectangle2D rect2D) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean exists(Tile tile) {
    throw new UnsupportedOperationException();
  }

  @Override
  public TileInfo<?> get(Tile tile) {
    throw new UnsupportedOperationException();
  }

  @Override
  public TilesetDesc getTilesetDesc() {
    return null;
  }

  private TerrainMetaData loadTerrainMetaData() {
    TerrainMetaData metaData = new TerrainMetaData();
    // All Name/Value rows with this tileset's ID are applied in cursor order, so a repeated key
    // keeps the last value.
    DBObject object = new BasicDBObject().append("ID", tilesetId);
    DBCursor metadataCursor = metadataCollection.find(object);
    try {
      while (metadataCursor.hasNext()) {
        DBObject currentObject = metadataCursor.next();
        String key = currentObject.get("Name").toString();
        Object value = currentObject.get("Value");
        applyMetaData(metaData, key, value);
      }
    } finally {
      metadataCursor.close();
    }
    return metaData;
  }

  private void applyMetaData(TerrainMetaData metaData, String dataName, Object value) {
    // Unknown names are ignored; BlockDataName sets both the tileset name and the map name.
    if ("BlockDataName".equals(dataName)) {
      metaData.tilesetName = value.toString();
      metaData.mapName = metaData.tilesetName;
    } else if ("DataType".equals(dataName)) {
      metaData.dataType = value.toString();
    } else if ("BlockFactor".equals(dataName)) {
      // Integer.valueOf throws NumberFormatException for a value such as 4.5; it is not caught, so
      // it aborts construction.
      metaData.factor = Integer.valueOf(value.toString()).intValue();
    } else if ("StartLevel".equals(dataName)) {
      metaData.startLevel = Integer.valueOf(value.toString()).intValue();
    } else if ("EndLevel".equals(dataName)) {
      metaData.endLevel = Integer.valueOf(value.toString()).intValue();
    } else if ("GeoBounds".equals(dataName)) {
      GeoBounds geoBounds = parseJsonValue(value.toString(), GeoBounds.class);
      // Unreadable GeoBounds leave bounds and origin untouched; the origin is the top-left corner.
      if (geoBounds != null) {
        metaData.bounds = toRectangle2D(geoBounds);
        metaData.originalPoint = new Point2D(geoBounds.left, geoBounds.top);
      }
    } else if ("History".equals(dataName)) {
      // If the parsed value is not a map the cast fails at once; non-string values inside a map
      // fail only where they are used as a String.
      metaData.history = (Map<String, String>) JSON.parse(value.toString());
    } else if ("MinHeight".equals(dataName)) {
      metaData.heightRangeMin = value.toString();
    } else if ("MaxHeight".equals(dataName)) {
      metaData.heightRangeMax = value.toString();
    } else if ("FileExtentName".equals(dataName)) {
      metaData.fileExtentName = value.toString();
    }
    // Runs for every row, whatever its name, so any tileset with at least one metadata row ends
    // with the single scale denominator 0.0.
    metaData.scaleDenominators = new double[]{0.0D};
  }

  /**
   * Only a JSONException becomes null, and the caller then skips the field.
   */
  private <T> T parseJsonValue(String jsonValue, Class<T> valueType) {
    try {
      return JsonConverter.parseJson(jsonValue, valueType);
    } catch (JSONException e) {
      return null;
    }
  }

  private Rectangle2D toRectangle2D(GeoBounds geoBounds) {
    // Arguments are passed as left, bottom, right, top.
    return new Rectangle2D(geoBounds.left, geoBounds.bottom, geoBounds.right, geoBounds.top);
  }

}
