/*
 * Stores and reads map tiles and tileset metadata in OTS through one OTSClient, using three tables
 * per tileset: a metadata table of key/value rows, a tiles table keyed by slice key, resolution, x
 * and y, and an images table keyed by tile id and part number. Writing a tile splits its bytes
 * into parts. It records the tile id and a JSON list of part numbers in the tiles row, and writes
 * each part as its own images row. Reading reverses this: it fetches the tiles row, batch-reads
 * the listed parts and joins them in part order. Batch reads and writes go through handler objects
 * built by replaceable factories, all with the same retry count; tables are created on demand
 * before metadata is written, and loading tilesets reads each tile type first, then the metadata
 * keys each created tileset asks for.
 */
package com.torrerio.services.tilesource.impl;

import static com.torrerio.services.tilesource.impl.ots.BatchGetRowRequestHandler.handleBatchGetRowResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.aliyun.openservices.ots.OTSClient;
import com.aliyun.openservices.ots.model.BatchGetRowRequest;
import com.aliyun.openservices.ots.model.CapacityUnit;
import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.Condition;
import com.aliyun.openservices.ots.model.CreateTableRequest;
import com.aliyun.openservices.ots.model.GetRowRequest;
import com.aliyun.openservices.ots.model.GetRowResult;
import com.aliyun.openservices.ots.model.ListTableResult;
import com.aliyun.openservices.ots.model.PrimaryKeyType;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.Row;
import com.aliyun.openservices.ots.model.RowExistenceExpectation;
import com.aliyun.openservices.ots.model.RowPrimaryKey;
import com.aliyun.openservices.ots.model.SingleRowQueryCriteria;
import com.aliyun.openservices.ots.model.TableMeta;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.impl.ots.BatchGetRowRequestHandler;
import com.torrerio.services.tilesource.impl.ots.BatchGetRowRequestHandler.BatchGetRowParam;
import com.torrerio.services.tilesource.impl.ots.BatchGetRowRequestHandler.OTSQueryResult;
import com.torrerio.services.tilesource.impl.ots.BatchWriteRowRequestHandler;
import com.torrerio.services.tilesource.impl.ots.BatchWriteRowRequestHandler.BatchWriteRowParam;
import com.torrerio.services.tilesource.impl.ots.OTSRequestResultContianer;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * An instance holds the client and three factories, and keeps no other state between calls.
 */
public class OTSHelper {
  /**
   * Message bundle for the localized logger below; it is declared first because static fields
   * initialize in textual order and the logger initializer reads it.
   */
  private static ResourceManager          resourceManager          = new ResourceManager(
                                                                       "resource.TileSourceProvider");
  private static LocLogger                logger                   = LogUtil.getLocLogger(
                                                                       OTSHelper.class,
                                                                       resourceManager);
  /**
   * Retry count passed to every batch read and write handler this class builds.
   */
  private static final int                defaultRetryCount        = 10;

  /**
   * Metadata keys that metaDataToMap encodes apart from the reflective field copy; version is
   * always written with versionValue.
   */
  private static final String             tileTypeKey              = "tileType";
  private static final String             resolutionsKey           = "resolutions";
  private static final String             versionKey               = "version";
  private static final String             versionValue             = "1.0.0";

  /**
   * separator joins tile id segments, while arrowSeparator and quote only shape the missing-part
   * log message in groupTileParts.
   */
  private static final String             separator                = "_";
  private static final String             arrowSeparator           = "->";
  private static final String             quote                    = "'";

  // upper bound on the bytes a single row may hold, primary key values included
  private static final int                maxRowLength             = 4000000;
  // upper bound on the bytes of a single tile part
  private static final int                maxPartLength            = 2000000;
  private static final String             charsetName              = "utf-8";

  private OTSClient                       client;

  /**
   * Default factories; the protected setters further down can replace each one, and the new one is
   * used by every later call that builds a handler or tileset.
   */
  private BatchWriteRowRequestHandlerFactory batchWriteRowRequestHandlerFactory = new BatchWriteRowRequestHandlerFactoryImpl();
  private BatchGetRowRequestHandlerFactory batchGetRowRequestHandlerFactory = new BatchGetRowRequestHandlerFactoryImpl();
  private TilesetFactory                  tilesetFactory           = new TilesetFactoryImpl();

  /**
   * The client is kept as given and every table operation goes through it, so calls on a helper
   * built with null end in a NullPointerException.
   */
  public OTSHelper(OTSClient ots) {
    super();
    client = ots;
  }

  public ListTableResult listTable() {
    return client.listTable();
  }

  /**
   * The tileset is built from metaData's tileset id and initialized with that metadata.
   */
  public Tileset newInstanceAndInit(MetaData metaData) {
    if (metaData == null) {
      return null;
    }
    return tilesetFactory.newInstanceAndInit(metaData.getTilesetId(), metaData,
        client);
  }

  /**
   * Concatenates the four values with no separator, and the double is printed by Double.toString,
   * so name roads, resolution 0.5, x 3, y 7 give roads0.537. Reads and writes pass the same
   * rounded resolution, so one tile always maps to one key.
   */
  private String buildSliceKey(String tilesetName, double resolution, long x, long y) {
    StringBuilder builder = new StringBuilder();
    builder.append(tilesetName);
    builder.append(resolution);
    builder.append(x);
    builder.append(y);
    return builder.toString();
  }

  /**
   * Returns the stored bytes of one tile, or null when the row is missing, the read throws, tileId
   * or parts is blank, or no part comes back. It makes two round trips: a single-row read of the
   * tiles table for the tile id and part list, then one batch read of the images table for those
   * parts.
   */
  public byte[] getTileData(String tilesetName, Tile tile) {
    GetRowRequest getRowRequest = new GetRowRequest();
    SingleRowQueryCriteria queryCriteria = new SingleRowQueryCriteria(
        TableNameContainer.getTilesTableName(tilesetName));
    // 设置读取哪些列
    queryCriteria.addColumnsToGet(new String[] {TilesTableColumnName.tileIdColumn,
        TilesTableColumnName.partsColumn});
    // The key must match buildTileWriteParams exactly: slice key from the resolution string parsed
    // back to double, resolution column as that string, then x and y as longs, in that column
    // order.
    RowPrimaryKey primaryKey = new RowPrimaryKey();
    String resolutionStr = MBTilesUtil.getResolutionString(tile.resolution);
    String sliceKey = buildSliceKey(tilesetName,
        Double.valueOf(resolutionStr), tile.x, tile.y);
    primaryKey.addPrimaryKeyColumn(TilesTableColumnName.sliceKeyColumn,
        PrimaryKeyValue.fromString(sliceKey));
    primaryKey.addPrimaryKeyColumn(TilesTableColumnName.resolutionColumn,
        PrimaryKeyValue.fromString(resolutionStr));
    primaryKey.addPrimaryKeyColumn(TilesTableColumnName.xColumn,
        PrimaryKeyValue.fromLong(tile.x));
    primaryKey.addPrimaryKeyColumn(TilesTableColumnName.yColumn,
        PrimaryKeyValue.fromLong(tile.y));
    queryCriteria.setPrimaryKey(primaryKey);
    getRowRequest.setRowQueryCriteria(queryCriteria);
    GetRowResult getRowResult = null;

    // If getRow throws, the exception is only logged at debug level and getRowResult stays null,
    // so the method returns null as for a missing tile.
    try {
      getRowResult = client.getRow(getRowRequest);
    } catch (Exception e) {
      StringBuilder builder = new StringBuilder();
      builder.append("getTileFailed tilesetName:");
      builder.append(tilesetName);
      builder.append("; scaleDenominator:");
      builder.append(tile.scaleDenominator);
      builder.append("; resolution:");
      builder.append(tile.resolution);
      builder.append("; x:");
      builder.append(tile.x);
      builder.append("; y:");
      builder.append(tile.y);
      logger.debug(builder.toString(), e);
    }

    if (getRowResult == null || getRowResult.getRow() == null
        || getRowResult.getRow().getColumns() == null) {
      return null;
    } else {
      Map<String, ColumnValue> values = getRowResult.getRow().getColumns();
      ColumnValue tileIdValue = values.get(TilesTableColumnName.tileIdColumn);
      ColumnValue partxValue = values.get(TilesTableColumnName.partsColumn);
      String tileId = tileIdValue == null ? null : tileIdValue.asString();
      String partxStr = partxValue == null ? null : partxValue.asString();
      // A row whose tileId or parts column is absent or blank counts as no tile.
      if (StringUtils.isBlank(tileId) || StringUtils.isBlank(partxStr)) {
        return null;
      }

      // The parts column holds a JSON array such as [0,1,2] written by buildPartIndexJson, and
      // each number becomes one (tileId, part) key for the images table.
      int[] partIndex = parseIntArray(partxStr);
      List<Object[]> primaryKeyValues = Lists.newArrayList();
      for (int part : partIndex) {
        primaryKeyValues.add(new Object[] { tileId, part });
      }
      BatchGetRowParam batchGetRowParam = new BatchGetRowParam();
      batchGetRowParam.tableName = TableNameContainer.getImagesTableName(tilesetName);
      batchGetRowParam.primaryKeyNames = new String[] { ImagesTableColumnName.tileIdColumn,
          ImagesTableColumnName.partColumn };
      batchGetRowParam.primaryKeyTypes = new DataType[] { DataType.STRING, DataType.LONG };
      batchGetRowParam.primaryKeyValues = primaryKeyValues;
      batchGetRowParam.dataColumnNames = new String[] { ImagesTableColumnName.dataColumn };
      batchGetRowParam.dataColumnTypes = new DataType[] { DataType.BINARY };

      // Built with the constructor, not batchGetRowRequestHandlerFactory, so a replaced read
      // factory does not affect this path.
      BatchGetRowRequestHandler batchGetRowRequestHandler = new BatchGetRowRequestHandler(
          defaultRetryCount,
          client,
          new BatchGetRowParam[] { batchGetRowParam });
      // Unsuccessful rows and requests are logged at debug level only when batchGetRows returns
      // true; the successful rows are used either way.
      if (batchGetRowRequestHandler.batchGetRows()) {
        logUnsuccessfulResults(batchGetRowRequestHandler.getResultContainer(), 0);
      }
      OTSQueryResult result = handleBatchGetRowResult(
          batchGetRowRequestHandler.getResultContainer().successfulRowsMap,
          TableNameContainer.getImagesTableName(tilesetName),
          new String[] { ImagesTableColumnName.tileIdColumn,
              ImagesTableColumnName.partColumn },
          new String[] { ImagesTableColumnName.dataColumn });

      String[] selectedColumns = new String[] { ImagesTableColumnName.tileIdColumn,
          ImagesTableColumnName.partColumn,
          ImagesTableColumnName.dataColumn };
      List<ColumnValue[]> rows = selectColumns(result, selectedColumns);
      // Both grouping keys are the tileId column, so the result is keyed tileId -> tileId ->
      // joined bytes and is read back with tileId at both levels.
      Map<String, Map<String, byte[]>> tileData =
          groupTileParts(rows, selectedColumns, ImagesTableColumnName.tileIdColumn,
              ImagesTableColumnName.tileIdColumn,
              ImagesTableColumnName.partColumn, ImagesTableColumnName.dataColumn);
      // When no part of this tile id survived grouping, the result is null.
      Map<String, byte[]> partsData = tileData.get(tileId);
      if (partsData == null) {
        return null;
      }
      return partsData.get(tileId);
    }
  }

  /**
   * A blank name or null tile is ignored without error. Otherwise the tiles row and all part rows
   * go out in one handler call, and if updateRows returns false a PutTileFailedException is logged
   * at debug and thrown.
   */
  public void storeTileData(String tilesetName, TileInfo<byte[]> tileInfo) throws PutTileFailedException {
    if (StringUtils.isBlank(tilesetName) || tileInfo == null) {
      return;
    }
    List<BatchWriteRowParam> batchWriteRowParams = buildTileWriteParams(tilesetName, tileInfo);
    boolean success = batchWriteRowRequestHandlerFactory.newBatchWriteRowRequestHandler(defaultRetryCount,
        client,
        batchWriteRowParams.toArray(new BatchWriteRowParam[batchWriteRowParams.size()]))
        .updateRows();
    if (!success) {
      //有请求失败了
      PutTileFailedException exception = new PutTileFailedException();
      StringBuilder builder = new StringBuilder();
      builder.append("Store tile failed! Tile is ");
      builder.append(tileInfo.resolution);
      builder.append("_");
      builder.append(tileInfo.x);
      builder.append("_");
      builder.append(tileInfo.y);
      logger.debug(builder.toString(), exception);
      throw exception;
    }
  }

  /**
   * Builds one tiles-table row followed by one images-table row per part, so a tile cut into 3
   * parts yields 4 params. The tile id links the tiles row to its parts, and the parts column
   * lists part numbers 0 to parts-1.
   */
  List<BatchWriteRowParam> buildTileWriteParams(String tilesetName, TileInfo<byte[]> tileInfo) {
    List<BatchWriteRowParam> params = Lists.newArrayList();
    String tileId = buildTileId(tilesetName, tileInfo);
    //每一片瓦片的tileId和part主键列的长度
    int primaryValueLength = tileId.getBytes().length + 4;
    // For null tileData this list is empty, parts is 0 and the parts column becomes [].
    List<byte[]> partList = splitTileData(primaryValueLength, tileInfo.tileData);
    int parts = partList.size();

    //构造瓦片信息
    BatchWriteRowParam param = new BatchWriteRowParam();
    param.tableName = TableNameContainer.getTilesTableName(tilesetName);
    param.condition = getIgnoreCondition();
    // Resolution is normalized the same way getTileData does it, so a later read builds an
    // identical primary key.
    String resolutionStr = MBTilesUtil.getResolutionString(tileInfo.resolution);
    String sliceKey = buildSliceKey(tilesetName,
        Double.valueOf(resolutionStr), tileInfo.x, tileInfo.y);
    param.primaryKeyNames = new String[] { TilesTableColumnName.sliceKeyColumn,
                                          TilesTableColumnName.resolutionColumn,
                                          TilesTableColumnName.xColumn,
                                          TilesTableColumnName.yColumn };
    param.primaryKeyTypes = new DataType[] { DataType.STRING, DataType.STRING, DataType.LONG,
                                          DataType.LONG };
    param.primaryKeyValues = new Object[] { sliceKey, resolutionStr,
                                          tileInfo.x, tileInfo.y };
    param.dataColumnNames = new String[] { TilesTableColumnName.tileIdColumn,
        TilesTableColumnName.createTimeColumn, TilesTableColumnName.partsColumn };
    param.dataColumnTypes = new DataType[] { DataType.STRING, DataType.LONG, DataType.STRING };
    param.dataColumnValues = new Object[] { tileId, tileInfo.createTime,
        buildPartIndexJson(parts) };
    params.add(param);
    //构造瓦片数据
    for (int partIndex = 0; partIndex < parts; partIndex++) {
      // Each part gets a fresh param; reusing the tiles-row object would change the entry already
      // added to the list.
      param = new BatchWriteRowParam();
      param.tableName = TableNameContainer.getImagesTableName(tilesetName);
      param.condition = getIgnoreCondition();
      param.primaryKeyNames = new String[] { ImagesTableColumnName.tileIdColumn,
          ImagesTableColumnName.partColumn };
      param.primaryKeyTypes = new DataType[] { DataType.STRING, DataType.LONG };
      // The part number equals the position in partList, and this is the order groupTileParts uses
      // to join parts on read.
      param.primaryKeyValues = new Object[] { tileId, partIndex };
      param.dataColumnNames = new String[] { ImagesTableColumnName.dataColumn };
      param.dataColumnTypes = new DataType[] { DataType.BINARY };
      param.dataColumnValues = new Object[] { partList.get(partIndex) };
      params.add(param);

    }
    return params;
  }

  /**
   * Joins name, raw resolution, x and y with underscores: roads, a resolution printing as 0.5, 3
   * and 7 give roads_0.5_3_7. Unlike the slice key, the resolution is not rounded first. A blank
   * name or null tile throws IllegalArgumentException.
   */
  private String buildTileId(String tilesetName, TileInfo<byte[]> tileInfo) {
    if (StringUtils.isBlank(tilesetName) || tileInfo == null) {
      throw new IllegalArgumentException("arg cannot by null !");
    }
    StringBuilder builder = new StringBuilder();
    builder.append(tilesetName);
    builder.append(separator);
    builder.append(tileInfo.resolution);
    builder.append(separator);
    builder.append(tileInfo.x);
    builder.append(separator);
    builder.append(tileInfo.y);
    return builder.toString();
  }

  /**
   * Lists 0 to length-1 as a JSON array: 3 gives [0,1,2] and 0 gives [].
   */
  private String buildPartIndexJson(int length) {
    int[] indexArray = new int[length];
    for (int i = 0; i < length; i++) {
      indexArray[i] = i;
    }
    return JSON.toJSONString(indexArray);
  }

  /**
   * Any exception from ensureTableInited, whether from listing or creating tables, is logged at
   * debug level and reported as false.
   */
  public boolean addTilesetNameToServer(String tilesetName) {
    try {
      ensureTableInited(tilesetName);
    } catch (Exception e) {
      logger.debug("addTilesetNameToServer failed, tilesetName : " + tilesetName, e);
      return false;
    }
    return true;
  }

  /**
   * Each resolution is rounded through MBTilesUtil.getResolutionString and parsed back to double
   * before encoding, the same rounding used for tile keys; a null array is passed to JsonConverter
   * as null.
   */
  private String resolutionsToJson(double[] resoultions) {
    if (resoultions == null) {
      return JsonConverter.toJson(null);
    }
    double[] roundedResoultions = new double[resoultions.length];
    for (int i = 0; i < resoultions.length; i++) {
      roundedResoultions[i] = Double.valueOf(MBTilesUtil.getResolutionString(resoultions[i]));
    }
    return JsonConverter.toJson(roundedResoultions);
  }

  /**
   * Copies every public field of the metadata's runtime class, inherited public ones included,
   * into a map of JSON strings keyed by field name. resolutions and tileType are skipped in the
   * loop and written afterwards, version is always added, and a field that cannot be read is
   * logged and left out.
   */
  @SuppressWarnings("rawtypes")
  private Map<String, String> metaDataToMap(MetaData metaData) {
    Map<String, String> map = Maps.newHashMap();
    Class clazz = metaData.getClass();
    Field[] fields = clazz.getFields();
    for (Field f : fields) {
      String fieldName = f.getName();
      try {
        if (StringUtils.equals(fieldName, resolutionsKey) || StringUtils.equals(fieldName, tileTypeKey)) {
          continue;
        }
        Object fieldObj = f.get(metaData);
        String fieldValue = JsonConverter.toJson(fieldObj);
        map.put(fieldName, fieldValue);
      } catch (Exception e) {
        logger.debug("field get failed, fieldName is : " + fieldName, e);
      }
    }
    String resolutionJson = resolutionsToJson(metaData.resolutions);
    map.put(resolutionsKey, resolutionJson);
    // tileType comes from getTileType() rather than from a field, and loadTileTypes later reads it
    // back under the tileType key.
    String tileType = JsonConverter.toJson(metaData.getTileType());
    map.put(tileTypeKey, tileType);
    map.put(versionKey, JsonConverter.toJson(versionValue));
    return map;
  }

  /**
   * Writes one metadata-table row per map entry, with the key as primary key and the JSON text as
   * value. A blank name or null metadata returns true without writing. Tables are ensured first,
   * and a failure there returns false before any write; otherwise the result is what updateRows
   * returns.
   */
  public boolean updateOTSMetaData(String tilesetName, MetaData metaData) {
    if (StringUtils.isBlank(tilesetName) || metaData == null) {
      return true;
    }
    if (!addTilesetNameToServer(tilesetName)) {
      return false;
    }
    Map<String, String> metaDataMap = metaDataToMap(metaData);
    List<BatchWriteRowParam> batchWriteRowParams = Lists.newArrayList();
    for (Entry<String, String> entry : metaDataMap.entrySet()) {
      BatchWriteRowParam param = new BatchWriteRowParam();
      String key = entry.getKey();
      String value = entry.getValue();
      // A null value is stored as an empty string.
      if (value == null) {
        value = "";
      }
      param.tableName = TableNameContainer.getMetaDataInfosTableName(tilesetName);
      param.condition = getIgnoreCondition();
      param.primaryKeyNames = new String[] { MetaDataInfosTableColumnName.keyColumn };
      param.primaryKeyTypes = new DataType[] { DataType.STRING };
      param.primaryKeyValues = new Object[] { key };
      param.dataColumnNames = new String[] { MetaDataInfosTableColumnName.valueColumn };
      param.dataColumnTypes = new DataType[] { DataType.STRING };
      param.dataColumnValues = new Object[] { value };
      batchWriteRowParams.add(param);
    }
    BatchWriteRowParam[] params = batchWriteRowParams
        .toArray(new BatchWriteRowParam[batchWriteRowParams.size()]);
    BatchWriteRowRequestHandler handler = batchWriteRowRequestHandlerFactory.
        newBatchWriteRowRequestHandler(defaultRetryCount, client, params);
    return handler.updateRows();
  }

  /***
   * 将瓦片进行拆分
   *
   * @param primaryValueLength 瓦片 num、prikey 的长度和
   * @param tileData 瓦片字节数组
   * @return 拆分后的瓦片列表
   */
  private List<byte[]> splitTileData(int primaryValueLength, byte[] tileData) {
    // Returns one part for data shorter than the part limit, otherwise near-equal consecutive
    // parts. The limit is min(maxPartLength, maxRowLength - primaryValueLength), which is 2000000
    // for any key up to 2000000 bytes. For example, 4500001 bytes give ceil(2.25) = 3 parts with
    // base size 1500000 and remainder 1, so the sizes are 1500001, 1500000 and 1500000. Null data
    // gives an empty list.
    List<byte[]> result = Lists.newArrayList();
    if (tileData == null) {
      return result;
    }

    // A key longer than maxRowLength is rejected.
    if (maxRowLength < primaryValueLength) {
      throw new IllegalArgumentException("primaryValueLength must < maxRowLength");
    }

    int dataLength = maxRowLength - primaryValueLength;
    int partLength = dataLength > maxPartLength ? maxPartLength : dataLength;
    int totalLength = tileData.length;
    //不超过一条记录的容量，则不需要拆分
    if (partLength > totalLength) {
      // Empty data also lands here as one zero-length part. Data exactly one part long takes the
      // split path and still yields one part.
      result.add(tileData);
      return result;
    }
    //切分后分片的总数
    int partsCount = (int) Math.ceil((double) totalLength / partLength);
    //分配每一片的大小
    int[] partSizes = new int[partsCount];
    //平均每一片的大小
    int minPartSize = (int) Math.floor(totalLength / partsCount);
    //多余的字节，前 remainingSize 片各多放一个字节
    int remainingSize = totalLength % partsCount;
    // The sizes sum to totalLength: partsCount times minPartSize, plus one byte for each remainder
    // part.
    for (int i = 0; i < partsCount; i++) {
      if (remainingSize > 0) {
        partSizes[i] = minPartSize + 1;
      } else {
        partSizes[i] = minPartSize;
      }
      remainingSize--;
    }
    // Slices are consecutive half-open ranges, so each part starts where the previous one ended.
    int position = 0;
    for (int index = 0; index < partsCount; index++) {
      int start = position;
      int end = position + partSizes[index];
      result.add(ArrayUtils.subarray(tileData, start, end));
      position = end;
    }
    return result;
  }

  /**
   * IGNORE sets no row existence expectation, so a write made with it goes ahead whether or not
   * the row already exists, and storing the same tile again writes over its rows.
   */
  public static Condition getIgnoreCondition() {
    return new Condition(RowExistenceExpectation.IGNORE);
  }

  /**
   * Maps each requested name to a tileset whose type is the stored tileType, or Image when none is
   * found, and whose metadata comes from one batch read of all metadata tables. Null or empty
   * input gives an empty map, and repeated names collapse into one entry.
   */
  public Map<String, Tileset<?, ?>> loadTileSets(String[] tilesetNames) {
    Map<String, Tileset<?, ?>> tilesets = Maps.newHashMap();
    if (tilesetNames == null || tilesetNames.length < 1) {
      return tilesets;
    }
    Map<String, TileType> tileTypesMap = loadTileTypes(tilesetNames);
    for (String tilesetName : tilesetNames) {
      TileType tileType = tileTypesMap.get(tilesetName);
      if (tileType == null) {
        tileType = TileType.Image;
      }
      Tileset<?, ?> tileset = tilesetFactory.newInstance(tilesetName, tileType, client);
      tilesets.put(tilesetName, tileset);
    }

    // The tilesets must be built first, because each one decides which metadata keys are fetched
    // for it.
    Map<String, Map<String, String>> metaDataMapMap = fetchMetaDataByTileset(tilesets);
    for (String name : tilesetNames) {
      Tileset<?, ?> tileset = tilesets == null ? new OTSImageTileSet() : tilesets.get(name);

      Map<String, String> metaDataMap = metaDataMapMap.get(name);
      // Only an OTSTileSet can take the fetched metadata; any other tileset is returned
      // uninitialized, with a warning.
      if (!(tileset instanceof OTSTileSet)) {
        logger.warn(name + "is not OTSTileSet,cannot init!");
        continue;
      }
      OTSTileSet otsTileSet = (OTSTileSet) tileset;
      otsTileSet.createAndSetMetaData(metaDataMap);
    }
    return tilesets;
  }

  /**
   * Builds one batch-read param per OTSTileSet, each asking that tileset's metadata table for the
   * keys it names. It runs them all in one handler call and turns each table's rows into a
   * key-to-value map keyed by tileset name.
   */
  private Map<String, Map<String, String>> fetchMetaDataByTileset(Map<String,
      Tileset<?, ?>> tilesetMap) {
    Map<String, Map<String, String>> resultMap = Maps.newHashMap();
    if (tilesetMap == null || tilesetMap.isEmpty()) {
      return resultMap;
    }
    // The array is sized for every entry but filled only for OTSTileSet values, and index advances
    // only when a slot is filled.
    BatchGetRowParam[] params = new BatchGetRowParam[tilesetMap.size()];
    int index = 0;
    for (Entry<String, Tileset<?, ?>> entry : tilesetMap.entrySet()) {
      if (!(entry.getValue() instanceof OTSTileSet)) {
        continue;
      }
      Map<String, String> metaDataMap = Maps.newHashMap();
      // An empty placeholder is recorded first; the map built from the query results replaces it,
      // keyed by the tileset name recovered from the table name.
      resultMap.put(entry.getKey(), metaDataMap);
      OTSTileSet otsTileSet = (OTSTileSet) entry.getValue();
      String[] tilesetMetaDataFieldNames = otsTileSet.getMetaDataFieldName();
      BatchGetRowParam param = new BatchGetRowParam();
      param.tableName = TableNameContainer.getMetaDataInfosTableName(entry.getKey());
      param.primaryKeyNames = new String[] { MetaDataInfosTableColumnName.keyColumn };
      param.primaryKeyTypes = new DataType[] { DataType.STRING };
      param.primaryKeyValues = toMetaDataKeyValues(tilesetMetaDataFieldNames);
      param.dataColumnNames = new String[] { MetaDataInfosTableColumnName.valueColumn };
      param.dataColumnTypes = new DataType[] { DataType.STRING };
      params[index] = param;
      index++;
    }
    BatchGetRowRequestHandler handler = batchGetRowRequestHandlerFactory.newBatchGetRowRequestHandler(defaultRetryCount, client, params);
    if (handler.batchGetRows()) {
      logUnsuccessfulResults(handler.getResultContainer(), 0);
    }
    // key是表名，值是请求返回的行
    Map<String, List<Row>> successfulRowsMap = handler.getResultContainer().successfulRowsMap;
    for (BatchGetRowParam param : params) {
      OTSQueryResult result = handleBatchGetRowResult(successfulRowsMap,
          param.tableName,
          param.primaryKeyNames,
          param.dataColumnNames);
      Map<String, String> configMap = queryResultToMap(result);
      resultMap.put(TableNameContainer.getTilesetName(param.tableName), configMap);
    }
    return resultMap;
  }

  /**
   * Rows with a null key or value are dropped, and a repeated key keeps its last value.
   */
  private Map<String, String> queryResultToMap(OTSQueryResult queryResult) {
    Map<String, String> resultMap = Maps.newHashMap();
    String[] columnNames = new String[] { MetaDataInfosTableColumnName.keyColumn,
                                        MetaDataInfosTableColumnName.valueColumn };
    List<ColumnValue[]> data = selectColumns(queryResult, columnNames);
    for (ColumnValue[] datum : data) {
      ColumnValue key = datum[0];
      ColumnValue value = datum[1];
      if (key != null && value != null) {
        resultMap.put(key.asString(), value.asString());
      }
    }
    return resultMap;
  }

  /**
   * Each non-empty name becomes a one-element key row for the single-column metadata primary key.
   */
  private List<Object[]> toMetaDataKeyValues(String[] keyNames) {
    List<Object[]> result = Lists.newArrayList();
    for (String keyName : keyNames) {
      if (StringUtils.isEmpty(keyName)) {
        continue;
      }
      result.add(new String[] { keyName });
    }
    return result;
  }

  /**
   * Reads only the tileType row of each tileset's metadata table, in one batch. It maps a tileset
   * name to a TileType only when the stored value, once quotes are stripped, names an enum
   * constant; missing or unknown values are left out, so loadTileSets falls back to Image.
   */
  private Map<String, TileType> loadTileTypes(String[] tilesetNames) {
    // key是瓦片名，值是对应的存放 tiletype 的表名
    Map<String, String> metaDataInfoTables = Maps.newHashMap();

    BatchGetRowParam[] batchGetRowParams = new BatchGetRowParam[tilesetNames.length];
    for (int i = 0; i < tilesetNames.length; i++) {
      // key 列的值，只有 tiletype 一个，用于查询瓦片类型
      List<Object[]> keyValues = Lists.newArrayList();
      String tilesetName = tilesetNames[i];
      // An empty name is skipped, which leaves its slot in batchGetRowParams null and adds no
      // table to look up.
      if (StringUtils.isEmpty(tilesetName)) {
        continue;
      }
      keyValues.add(new String[] { tileTypeKey });

      String metaDataInfosTableName = TableNameContainer.getMetaDataInfosTableName(tilesetName);
      metaDataInfoTables.put(tilesetName, metaDataInfosTableName);
      BatchGetRowParam param = new BatchGetRowParam();
      param.tableName = metaDataInfosTableName;
      param.primaryKeyNames = new String[] { MetaDataInfosTableColumnName.keyColumn };
      param.primaryKeyTypes = new DataType[] { DataType.STRING };
      param.primaryKeyValues = keyValues;
      param.dataColumnNames = new String[] { MetaDataInfosTableColumnName.valueColumn };
      param.dataColumnTypes = new DataType[] { DataType.STRING };
      batchGetRowParams[i] = param;
    }
    BatchGetRowRequestHandler batchGetRowRequestHandler = batchGetRowRequestHandlerFactory.newBatchGetRowRequestHandler(defaultRetryCount,
        client, batchGetRowParams);
    // Level 2 is none of logAtLevel's explicit cases, so these messages are logged at warn.
    if (batchGetRowRequestHandler.batchGetRows()) {
      //输出日志
      logUnsuccessfulResults(batchGetRowRequestHandler.getResultContainer(), 2);
    }
    // key是表名，值是请求返回的行
    Map<String, List<Row>> successRowMap = batchGetRowRequestHandler.getResultContainer().successfulRowsMap;
    Map<String, TileType> resultMap = Maps.newHashMap();
    // Rows are looked up by table name, and each map entry gives back the tileset name used as the
    // result key.
    for (Entry<String, String> entry : metaDataInfoTables.entrySet()) {
      List<Row> list = successRowMap.get(entry.getValue());
      if (list == null) {
        continue;
      }
      for (Row row : list) {
        ColumnValue value = row.getColumns().get(MetaDataInfosTableColumnName.valueColumn);
        if (value == null) {
          continue;
        }
        // Strips surrounding double quotes, so a JSON string value written through JsonConverter
        // in metaDataToMap still matches the enum constant name.
        String valueStr = StringUtils.strip(value.asString(), "\"");
        if (EnumUtils.isValidEnum(TileType.class, valueStr)) {
          TileType type = TileType.valueOf(valueStr);
          resultMap.put(entry.getKey(), type);
          // The first row with a valid type wins, and later rows are not examined.
          break;
        }
      }
    }
    return resultMap;
  }

  /***
   * 对于不成功的 get请求，将请求信息输出到日志中
   * */
  private void logUnsuccessfulResults(OTSRequestResultContianer<BatchGetRowRequest, Row, RowPrimaryKey> resultContianer,
                                      int level) {
    // Logs the tables with unsuccessful rows on one line, each name followed by a comma and a
    // space, then the count of failed batch requests, both at the given level. Null or empty
    // collections log nothing.
    if (resultContianer == null) {
      return;
    }
    if (resultContianer.unSuccessfulRowsMap != null) {
      Set<String> unsuccessfulTables = resultContianer.unSuccessfulRowsMap.keySet();
      if (!unsuccessfulTables.isEmpty()) {
        StringBuilder sb = new StringBuilder();
        sb.append("Get TileType failed, table name is:");
        for (String tableName : unsuccessfulTables) {
          sb.append(tableName);
          sb.append(", ");
        }
        logAtLevel(sb, level, null);
      }
    }
    if (resultContianer.unSuccessfulRequests != null) {
      List<BatchGetRowRequest> requests = resultContianer.unSuccessfulRequests;
      if (!requests.isEmpty()) {
        StringBuilder sb = new StringBuilder();
        sb.append(requests.size());
        sb.append(" BatchGetRowRequest failed when get TileType");
        logAtLevel(sb, level, null);
      }
    }
  }

  // level: 0 debug, 1 info, 3 error, anything else warn
  private void logAtLevel(StringBuilder sb, int level, Exception exception) {
    switch (level) {
    case 0:
      if (exception == null ) {
        logger.debug(sb.toString());
      } else {
        logger.debug(sb.toString(), exception);
      }
      break;
    case 1:
      if (exception == null ) {
        logger.info(sb.toString());
      } else {
        logger.info(sb.toString(), exception);
      }
      break;
    case 3:
      if (exception == null ) {
        logger.error(sb.toString());
      } else {
        logger.error(sb.toString(), exception);
      }
      break;
    default:
      if (exception == null ) {
        logger.warn(sb.toString());
      } else {
        logger.warn(sb.toString(), exception);
      }
      break;
    }
  }

  /***
   * 从查询结果中选择需要的列
   * @param queryResult 查询结果
   * @param columns 指定需要从 queryResult 中选择的列
   * @return 返回所选列的值，列的顺序以 columns 指定的列的顺序为准
   * */
  private List<ColumnValue[]> selectColumns(OTSQueryResult queryResult, String[] columns) {
    // selectedColumnIndex[j] holds the position of columns[j] in the result's column list. If a
    // name repeats there, the last match wins, and a name missing from it keeps the default 0.
    int[] selectedColumnIndex = new int[columns.length];
    for (int i = 0; i < queryResult.columns.length; i++) {
      for (int j = 0; j < columns.length; j++) {
        if (StringUtils.equals(queryResult.columns[i], columns[j])) {
          selectedColumnIndex[j] = i;
        }
      }
    }

    List<ColumnValue[]> result = Lists.newArrayList();
    // Each output row is rebuilt in the requested order, so with columns {key, value}, newRow[0]
    // is the key and newRow[1] the value.
    for (ColumnValue[] row : queryResult.values) {
      ColumnValue[] newRow = new ColumnValue[columns.length];
      for (int i = 0; i < columns.length; i++) {
        newRow[i] = row[selectedColumnIndex[i]];
      }
      result.add(newRow);
    }

    return result;
  }

  /***
   * 对查询结果 rows 中的数据进行分组
   * 分成 二级结构，分组 keyColumnName1 -> keyColumnName2, 结果中 rows 中的值有多组时,
   * 根据 partIndexColumnName 列的值，将 dataColumnName 列的值进行拼接，并且以 data_part_index 的顺序进行拼接,
   * 依据 partIndexColumnName 列
   * rows 中的数据可以有无关的列，但是主键，partIndex, data的配对关系 必须指定，并且行经过 columnNames 指定的列进行选择，
   * 也就是说，rows 的行列，通过columnNames知道其含义（即每一列的含义和类型）
   *
   * */
  private Map<String, Map<String, byte[]>> groupTileParts(List<ColumnValue[]> rows,
      String[] columnNames,
      String keyColumnName1,
      String keyColumnName2,
      String partIndexColumnName,
      String dataColumnName) {

    // Column positions are found by name first, and -1 marks one that is not found.
    Map<String, Map<String, byte[]>> tileData = Maps.newHashMap();
    int keyColumnIndex1 = -1;
    int keyColumnIndex2 = -1;
    int partIndexColumnIndex = -1;
    int dataColumnIndex = -1;

    // Two of the names may be the same column, as when getTileData passes tileId for both keys;
    // both indexes then point at that column.
    for (int i = 0; i < columnNames.length; i++) {
      String columnName = columnNames[i];
      if (StringUtils.equals(columnName, keyColumnName1)) {
        keyColumnIndex1 = i;
      }
      if (StringUtils.equals(columnName, keyColumnName2)) {
        keyColumnIndex2 = i;
      }
      if (StringUtils.equals(columnName, partIndexColumnName)) {
        partIndexColumnIndex = i;
      }
      if (StringUtils.equals(columnName, dataColumnName)) {
        dataColumnIndex = i;
      }
    }
    // 指定的列信息中没有对应的指示列，因此直接返回空
    if (keyColumnIndex1 < 0 || keyColumnIndex2 < 0 || partIndexColumnIndex < 0 || dataColumnIndex < 0) {
      return tileData;
    }

    // First pass: key1 -> key2 -> a list of parts indexed by part number.
    Map<String, Map<String, List<byte[]>>> tilePartsMap = Maps.newHashMap();

    /*
     * 瓦片小块按 partIndexColumnName 列的值放入列表中。
     * 若有缺失的瓦片小块，结果可能不完整。
     * */
    for (ColumnValue[] row : rows) {
      ColumnValue keyValue1 = row[keyColumnIndex1];
      ColumnValue keyValue2 = row[keyColumnIndex2];
      ColumnValue partIndexValue = row[partIndexColumnIndex];
      ColumnValue data = row[dataColumnIndex];
      // A row missing any of the four values is skipped entirely.
      if (isNull(keyValue1) || isNull(keyValue2) || isNull(partIndexValue) || isNull(data)) {
        continue;
      }
      String key1 = keyValue1.asString();
      if (!tilePartsMap.containsKey(key1)) {
        Map<String, List<byte[]>> tilePartsSlot = Maps.newHashMap();
        tilePartsMap.put(key1, tilePartsSlot);
      }
      String key2 = keyValue2.asString();
      Map<String, List<byte[]>> tilePartsSlot = tilePartsMap.get(key1);
      if (!tilePartsSlot.containsKey(key2)) {
        tilePartsSlot.put(key2, Lists.<byte[]>newArrayList());
      }
      // The long part value is narrowed to int. A repeated part number keeps the last row's data,
      // and a negative one makes set throw IndexOutOfBoundsException.
      Integer partIndex = (int) partIndexValue.asLong();
      byte[] dataBytes = data.asBinary();
      List<byte[]> dataList = tilePartsMap.get(key1).get(key2);
      // The part is placed at its partIndex position, whatever order the rows arrive in. Gaps are
      // filled with null until their part arrives.
      while (dataList.size() <= partIndex) {
        dataList.add(null);
      }
      dataList.set(partIndex, dataBytes);
    }

    // 拼接
    for (Entry<String, Map<String, List<byte[]>>> tilesetEntry : tilePartsMap.entrySet()) {
      // Second pass: for each key pair, the present parts are joined in part order. A gap left by
      // a missing part is logged at debug and skipped, so parts 0 and 2 without 1 give part 0
      // followed by part 2.
      for (Entry<String, List<byte[]>> entry2 : tilesetEntry.getValue().entrySet()) {
        List<byte[]> tileDataParts = entry2.getValue();
        List<byte[]> partsList = Lists.newArrayList();
        for (int i = 0; i < tileDataParts.size(); i++) {
          byte[] part = tileDataParts.get(i);
          if (part == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Cannot find data part '");
            sb.append(i);
            sb.append("'(");
            sb.append(tilesetEntry.getKey());
            sb.append(arrowSeparator);
            sb.append(entry2.getKey());
            sb.append(arrowSeparator);
            sb.append(quote);
            sb.append(i);
            sb.append(quote);
            sb.append(")");
            logger.debug(sb.toString());
          } else {
            partsList.add(part);
          }
        }

        byte[][] df = new byte[partsList.size()][];
        for (int i = 0; i < partsList.size(); i++) {
          df[i] = partsList.get(i);
        }
        // Starts from null because ArrayUtils.addAll returns a copy of the other array when one
        // side is null, so the first part becomes the starting result.
        byte[] dataPart = null;
        for (byte[] part : df) {
          dataPart = ArrayUtils.addAll(dataPart, part);
        }
        if (!tileData.containsKey(tilesetEntry.getKey())) {
          Map<String, byte[]> parts = Maps.newHashMap();
          tileData.put(tilesetEntry.getKey(), parts);
        }
        tileData.get(tilesetEntry.getKey()).put(entry2.getKey(), dataPart);
      }
    }
    return tileData;
  }

  private boolean isNull(Object obj) {
    return obj == null;
  }

  /**
   * Default write factory, which creates a new handler per call from the given retry count, client
   * and params.
   */
  private class BatchWriteRowRequestHandlerFactoryImpl implements BatchWriteRowRequestHandlerFactory {

    @Override
    public BatchWriteRowRequestHandler newBatchWriteRowRequestHandler(int defaultRetryCount,
        OTSClient client, BatchWriteRowParam[] rowParams) {
      return new BatchWriteRowRequestHandler(defaultRetryCount, client, rowParams);
    }
  }

  /**
   * From then on, storeTileData and updateOTSMetaData use the given write factory.
   */
  protected void setBatchWriteRowRequestHandlerFactory(BatchWriteRowRequestHandlerFactory factory) {
    this.batchWriteRowRequestHandlerFactory = factory;
  }

  private class BatchGetRowRequestHandlerFactoryImpl implements BatchGetRowRequestHandlerFactory {

    @Override
    public BatchGetRowRequestHandler newBatchGetRowRequestHandler(int defaultRetryCount,
        OTSClient client, BatchGetRowParam[] prarms) {
      return new BatchGetRowRequestHandler(defaultRetryCount, client, prarms);
    }

  }

  /**
   * From then on, fetchMetaDataByTileset and loadTileTypes use the given read factory; getTileData
   * builds its handler directly and is not affected.
   */
  protected void setBatchGetRowRequestHandlerFactory(BatchGetRowRequestHandlerFactory factory) {
    this.batchGetRowRequestHandlerFactory = factory;
  }

  private class TilesetFactoryImpl implements TilesetFactory {

    @Override
    public Tileset<?,?> newInstance(String tilesetName, TileType tileType, OTSClient ots) {
      return OTSTileSetFactory.newInstance(tilesetName, tileType, ots);
    }

    @Override
    public Tileset<?,?> newInstanceAndInit(String tilesetName, MetaData metaData, OTSClient ots) {
      // Takes the id from metaData and ignores the tilesetName argument.
      return OTSTileSetFactory.newInstanceAndInit(metaData.getTilesetId(), metaData, ots);
    }
  }

  /**
   * From then on, loadTileSets and newInstanceAndInit use the given factory to build tilesets.
   */
  protected void setTilesetFactory(TilesetFactory factory) {
    this.tilesetFactory = factory;
  }

  public enum ValueType {
    String, Integer, Binary
  }

  /**
   * Parses JSON array text into ints; blank input gives an empty array.
   */
  private int[] parseIntArray(String str) {
    if (StringUtils.isBlank(str)) {
      return new int[0];
    }
    JSONArray superArray = JSON.parseArray(str);
    int[] result = new int[superArray.size()];
    for (int i = 0; i < superArray.size(); i++) {
      try {
        int index = superArray.getIntValue(i);
        result[i] = index;
      } catch (NumberFormatException e) {
        // 非数字的值保留为 0
      }
    }
    return result;
  }

  /**
   * Lists every table and keeps the tileset name that TableNameContainer recovers from each, in
   * table order and without removing repeats.
   */
  public String[] getTileSetNames() {
    ListTableResult listTableResult = this.listTable();
    if (listTableResult == null) {
      return ArrayUtils.EMPTY_STRING_ARRAY;
    } else {
      List<String> tableNames = listTableResult.getTableNames();
      if (tableNames == null || tableNames.isEmpty()) {
        return ArrayUtils.EMPTY_STRING_ARRAY;
      }
      //获取到的表名列表中，可能有的表名和瓦片集名无关，需要过滤掉这些表名。
      List<String> tilesetNames = Lists.newArrayList();
      for (String name : tableNames) {
        String tilesetName = TableNameContainer.getTilesetName(name);
        //如果表名和瓦片集名无关，则 tilesetName 会为 null 或空字符串
        if (StringUtils.isNoneBlank(tilesetName)) {
          tilesetNames.add(tilesetName);
        }
      }
      return tilesetNames.toArray(new String[tilesetNames.size()]);
    }
  }

  /**
   * Creates whichever of the three tables is missing: metadata first, then tiles, then images. If
   * the table list or its names are null, all three are created without checking. Errors from
   * listing or creating reach the caller, and addTilesetNameToServer turns them into false.
   */
  public void ensureTableInited(String tilesetName) {
    ListTableResult listTableResult = this.listTable();
    if (listTableResult == null || listTableResult.getTableNames() == null) {
      createMetaDataTable(tilesetName);
      createTilesTable(tilesetName);
      createImagesTable(tilesetName);
      return;
    }

    //判断元数据表是否存在
    if (!listTableResult.getTableNames().contains(TableNameContainer.getMetaDataInfosTableName(tilesetName))) {
      createMetaDataTable(tilesetName);
    }

    //判断瓦片表是否存在
    if (!listTableResult.getTableNames().contains(TableNameContainer.getTilesTableName(tilesetName))) {
      createTilesTable(tilesetName);
    }
    //判断瓦片图片表是否存在
    if (!listTableResult.getTableNames().contains(TableNameContainer.getImagesTableName(tilesetName))) {
      createImagesTable(tilesetName);
    }
  }

  private void createImagesTable(String tilesetName) {
    CreateTableRequest createTableRequest = new CreateTableRequest();
    TableMeta imagesTableMeta = new TableMeta(TableNameContainer.getImagesTableName(tilesetName));
    //创建主键，tileId和part
    imagesTableMeta.addPrimaryKeyColumn(ImagesTableColumnName.tileIdColumn, PrimaryKeyType.STRING);
    imagesTableMeta.addPrimaryKeyColumn(ImagesTableColumnName.partColumn, PrimaryKeyType.INTEGER);
    // Both reserved capacity units are 0, so no reserved read or write throughput is requested.
    CapacityUnit reservedThroughput = new CapacityUnit(0, 0);
    createTableRequest.setTableMeta(imagesTableMeta);
    createTableRequest.setReservedThroughput(reservedThroughput);
    createTable(createTableRequest);
  }

  /**
   * The key column order here must match the order in which getTileData and buildTileWriteParams
   * add primary key columns.
   */
  private void createTilesTable(String tilesetName) {
    CreateTableRequest createTableRequest = new CreateTableRequest();
    TableMeta tileTableMeta = new TableMeta(TableNameContainer.getTilesTableName(tilesetName));
    //创建主键，slicekey,resolution,x,y
    tileTableMeta.addPrimaryKeyColumn(TilesTableColumnName.sliceKeyColumn,
        PrimaryKeyType.STRING);
    tileTableMeta.addPrimaryKeyColumn(TilesTableColumnName.resolutionColumn,
        PrimaryKeyType.STRING);
    tileTableMeta.addPrimaryKeyColumn(TilesTableColumnName.xColumn,
        PrimaryKeyType.INTEGER);
    tileTableMeta.addPrimaryKeyColumn(TilesTableColumnName.yColumn,
        PrimaryKeyType.INTEGER);

    CapacityUnit reservedThroughput = new CapacityUnit(0, 0);
    createTableRequest.setTableMeta(tileTableMeta);
    createTableRequest.setReservedThroughput(reservedThroughput);
    createTable(createTableRequest);
  }

  /**
   * The metadata table has a single string key column, and each metadata entry is one row.
   */
  private void createMetaDataTable(String tilesetName) {
    CreateTableRequest createTableRequest = new CreateTableRequest();

    TableMeta tableMeta = new TableMeta(TableNameContainer.getMetaDataInfosTableName(tilesetName));
    tableMeta.addPrimaryKeyColumn(MetaDataInfosTableColumnName.keyColumn,
        PrimaryKeyType.STRING);
    CapacityUnit reservedThroughput = new CapacityUnit(0, 0);
    createTableRequest.setTableMeta(tableMeta);
    createTableRequest.setReservedThroughput(reservedThroughput);
    createTable(createTableRequest);
  }

  /**
   * Every create request passes through here, and exceptions from the client are not caught.
   */
  private void createTable(CreateTableRequest createTableRequest) {
    this.client.createTable(createTableRequest);
  }

  /**
   * Column names are shared by the table definitions, the batch params and the result lookups, so
   * renaming one changes the stored schema and what existing tables match.
   */
  public static class MetaDataInfosTableColumnName {
    static final String keyColumn = "key";
    static final String valueColumn = "value";
  }

  public static class TilesTableColumnName {
    // 本列由 tilesetName、resolution、x、y 直接拼接而成
    static final String sliceKeyColumn = "sliceKey";
    static final String resolutionColumn = "resolution";
    static final String yColumn = "y";
    static final String xColumn = "x";

    static final String tileIdColumn = "tileId";
    static final String partsColumn = "parts";
    static final String createTimeColumn = "create_time";
  }

  public static class ImagesTableColumnName {
    static final String tileIdColumn = "tileId";
    static final String partColumn = "part";
    static final String dataColumn = "data";
  }

  /**
   * Type tags passed to the batch handlers with the column names and values; each types array
   * lines up by position with its names array.
   */
  public enum DataType {
    LONG, BINARY, STRING
  }

  /**
   * Builds tilesets for loadTileSets and newInstanceAndInit, and setTilesetFactory swaps the
   * implementation.
   */
  interface TilesetFactory {
    Tileset<?, ?> newInstance(String tilesetName, TileType tileType, OTSClient ots);

    Tileset<?, ?> newInstanceAndInit(String tilesetName, MetaData metaData, OTSClient ots);
  }

  interface BatchWriteRowRequestHandlerFactory {
    BatchWriteRowRequestHandler newBatchWriteRowRequestHandler(int defaultRetryCount,
        OTSClient client, BatchWriteRowParam[] rowParams);
  }

  interface BatchGetRowRequestHandlerFactory {
    BatchGetRowRequestHandler newBatchGetRowRequestHandler(int defaultRetryCount,
        OTSClient client, BatchGetRowParam[] prarms);
  }
}
